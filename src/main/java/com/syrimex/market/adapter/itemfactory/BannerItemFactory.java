/*
 * Turns every String item of a list into a full-width banner row. accepts claims any String,
 * createHolder builds a BannerItem, and the holder loads the string as an image URL into a banner
 * view whose height follows the screen width.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.widget.SelroVanImageView;

public final class BannerItemFactory extends me.evdanor.adapter.ListItemFactory {
    @Override
    public final boolean accepts(Object data) {
        return data instanceof String;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new BannerItem(parent);
    }

    final class BannerItem extends me.evdanor.adapter.ListItemHolder {
        /**
         * This field is looked up by hand in onFindViews and not through a binding class, so
         * onFindViews must run before onConfigViews or onSetData use it.
         */
        private SelroVanImageView bannerImageView;

        @Override
        public final void onSetData(int position, Object data) {
            String url = (String) data;
            bannerImageView.a(url, 7705);
        }

        BannerItem(ViewGroup parent) {
            super(R.layout.list_item_act_banner, parent);
        }

        @Override
        public final void onFindViews() {
            bannerImageView = (SelroVanImageView) findViewById(R.id.image_actBannerListItem_banner);
        }

        @Override
        public final void onConfigViews(Context context) {
            ViewGroup.LayoutParams layoutParams = bannerImageView.getLayoutParams();
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
            // The height is a fixed fraction of the width, truncated by the int cast. On a
            // 1080-pixel-wide screen, 1080 * 0.39583334 is about 427.5, so the height is 427.
            layoutParams.height = (int) (layoutParams.width * 0.39583334f);
            bannerImageView.setLayoutParams(layoutParams);
        }
    }
}
