package com.syrimex.market.feature.diagnostics;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.syrimex.market.util.DensityUtil;

public final class PagerScaleTransformer implements ViewPager.PageTransformer {
    private ViewPager pager;
    private int pageMargin;

    public PagerScaleTransformer(Context context) {
        this.pageMargin = DensityUtil.dpToPx(context, 180);
    }

    @Override
    public final void transformPage(View view, float position) {
        if (this.pager == null) {
            // The pager is taken from the first page's parent, so every page must sit directly
            // inside the same ViewPager.
            this.pager = (ViewPager) view.getParent();
        }
        // Offset of the page centre from the pager centre, scaled relative to the pager width
        float f = ((((float) view.getLeft()) - ((float) this.pager.getScrollX())) + ((float) ((view.getMeasuredWidth() / 2) - (this.pager.getMeasuredWidth() / 2)))) * 0.13f;
        f /= (float) this.pager.getMeasuredWidth();
        // A page one pager width off centre gives f = 0.13, scale 0.87, and a shift of 0.13 × the
        // 180dp margin toward the centre.
        float abs = 1.0f - Math.abs(f);
        if (abs > 0.0f) {
            view.setScaleX(abs);
            view.setScaleY(abs);
            view.setTranslationX(-(((float) this.pageMargin) * f));
        }
    }
}
