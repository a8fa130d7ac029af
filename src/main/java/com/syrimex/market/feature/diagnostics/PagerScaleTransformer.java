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
        float offset = ((((float) view.getLeft()) - ((float) this.pager.getScrollX())) + ((float) ((view.getMeasuredWidth() / 2) - (this.pager.getMeasuredWidth() / 2)))) * 0.13f;
        offset /= (float) this.pager.getMeasuredWidth();
        // A page one pager width off centre gives offset = 0.13, scale 0.87, and a shift of 0.13 × the
        // 180dp margin toward the centre.
        float scale = 1.0f - Math.abs(offset);
        if (scale > 0.0f) {
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationX(-(((float) this.pageMargin) * offset));
        }
    }
}
