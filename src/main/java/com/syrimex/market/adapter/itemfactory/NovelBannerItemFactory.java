/*
 * Shows a Banner as a single inset image row. A tap logs a book_topbanner_click event and asks the
 * banner to open itself with the Activity given at construction, the label book_free and a null
 * third argument. onConfigViews sizes the image and sets the click once per holder, and onSetData
 * only loads the image URL.
 */
package com.syrimex.market.adapter.itemfactory;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.Banner;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.SelroVanImageView;

public final class NovelBannerItemFactory extends me.evdanor.adapter.ListItemFactory {
    /**
     * Used for both the statistics send and Banner.open, in place of the holder's context.
     */
    Activity activity;

    public NovelBannerItemFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof Banner;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new NovelBannerViewHolder(parent);
    }

    public final class NovelBannerViewHolder extends me.evdanor.adapter.ListItemHolder {
        SelroVanImageView bannerImage;

        public NovelBannerViewHolder(ViewGroup parent) {
            super(R.layout.list_item_novel_banner, parent);
        }

        @Override
        public final void onFindViews() {
            bannerImage = (SelroVanImageView) findViewById(R.id.book_item_img);
        }

        @Override
        public final void onSetData(int i, Object item) {
            Banner banner = (Banner) item;
            bannerImage.displayImage(banner.imgUrl);
        }

        @Override
        public final void onConfigViews(final Context context) {
            // The width is the screen width minus 20 dp and the height is 0.41666666 of that. With
            // a 1080 px screen and a 60 px inset, the width is 1020 and the height 425.
            ViewGroup.LayoutParams layoutParams = bannerImage.getLayoutParams();
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(context, 20);
            layoutParams.height = (int) (layoutParams.width * 0.41666666F);
            bannerImage.setLayoutParams(layoutParams);
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The banner is read from itemData at tap time, so a reused holder opens its
                    // current banner.
                    StatFactory.createEventBuilder("book_topbanner_click").send(activity);
                    ((Banner) NovelBannerViewHolder.this.itemData).open(activity, "book_free", null);
                }
            });
            bannerImage.setImageType(7702);
        }
    }
}
