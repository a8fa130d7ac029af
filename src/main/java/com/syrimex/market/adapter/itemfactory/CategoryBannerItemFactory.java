/*
 * Makes RecyclerView items that show each BannerItem as a rounded image that highlights when
 * pressed. A click reports the item's adapter position and its BannerItem to the listener.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.model.BannerItem;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.sketch.SketchImageView;

public final class CategoryBannerItemFactory extends me.evdanor.adapter.RecyclerItemFactory {

    CategoryBannerListener listener;

    public CategoryBannerItemFactory(CategoryBannerListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object o) {
        return o instanceof BannerItem;
    }

    @Override
    public final me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new CategoryBannerHolder(parent);
    }

    /**
     * 入口条目
     */
    public final class CategoryBannerHolder extends me.evdanor.adapter.RecyclerItemHolder {

        private SelroVanImageView imageView;

        public CategoryBannerHolder(ViewGroup parent) {
            super(R.layout.list_item_category_banner, parent);
        }

        @Override
        public final void onFindViews() {
            this.imageView = (SelroVanImageView) findViewById(R.id.image_categoryBannerItem_icon);
        }

        @Override
        public final void onConfigViews(Context context) {
            // The look is set once per holder here, so onSetData only has to load a new URL when
            // the holder is reused.
            this.imageView.setImageType(8802);
            this.imageView.setShowPressedStatusEnabled(true);
            this.imageView.setImageShape(SketchImageView.ImageShape.ROUNDED_RECT);
            // A corner radius of 6dp is converted to pixels for the current screen density.
            this.imageView.setImageShapeCornerRadius(DensityUtil.dpToPx(context, 6));
            this.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time instead of being stored at bind, and
                        // the listener is skipped when null.
                        listener.onBannerClick(getRowAdapterPosition(), (BannerItem) itemData);
                    }
                }
            });
        }

        @Override
        public final void onSetData(int position, Object objectCategory) {
            BannerItem banner = (BannerItem) objectCategory;

            this.imageView.loadImage(banner.bannerUrl);
        }
    }

    /**
     * 监听器
     */
    public interface CategoryBannerListener {

        /**
         * 条目点击了
         */
        void onBannerClick(int position, BannerItem bannerItem);
    }
}
