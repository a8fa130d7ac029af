/*
 * Fills the decorative pages before and after the banners with a local drawable, passed in as an
 * Integer resource id. The page is sized exactly like the banner pages so the pager keeps one
 * height.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrimex.market.R;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.SelroVanImageView;

public final class BannerImageItemFactory extends me.evdanor.adapter.PagerItemFactory {
    private boolean wide;

    @Override
    public final boolean accepts(Object o) {
        // Any Integer is accepted and treated as a drawable resource id, so no other Integer items
        // should be put in the same adapter.
        return o instanceof Integer;
    }

    @Override
    public final View createView(Context context, ViewGroup parent, int position, Object o) {
        int drawableId = ((Integer) o);

        View view = LayoutInflater.from(context).inflate(R.layout.fragment_banner, parent, false);

        SelroVanImageView imageView = (SelroVanImageView) view.findViewById(R.id.image_banner);
        Point bannerSize = BannerItemFactory3.computeBannerSize(context, wide);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = bannerSize.x;
        layoutParams.height = bannerSize.y;
        imageView.setLayoutParams(layoutParams);
        // Adds 20dp to whatever bottom padding the layout already has. FIT_XY then stretches the
        // drawable over the remaining area, ignoring its aspect ratio.
        imageView.setPadding(imageView.getPaddingLeft(), imageView.getPaddingTop(), imageView.getPaddingRight(), imageView.getPaddingBottom() + DensityUtil.dpToPx(context, 20));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        imageView.setImageResource(drawableId);

        return view;
    }

    public BannerImageItemFactory(boolean wide) {
        this.wide = wide;
    }
}
