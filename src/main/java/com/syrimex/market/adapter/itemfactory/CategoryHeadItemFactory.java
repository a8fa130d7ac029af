/*
 * Builds a navigation header row from a BannerGroup. Its first eight items fill eight areas, laid
 * out as two lines of four, each with a title and an icon. Areas without an item turn INVISIBLE
 * and keep their slot; gift-zone items are removed with GONE. A line is hidden when none of its
 * four areas is visible. Clicks map an area's tag back to the item index and report it with the
 * row position.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.BannerGroup;
import com.syrimex.market.model.NavItem;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;

public final class CategoryHeadItemFactory extends me.evdanor.adapter.ListItemFactory {

    CategoryHeadListener listener;

    public CategoryHeadItemFactory(CategoryHeadListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object o) {
        return o instanceof BannerGroup;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new CategoryHeadHolder(parent);
    }

    /**
     * 入口条目
     */
    public final class CategoryHeadHolder extends me.evdanor.adapter.ListItemHolder {

        /**
         * Nine area views exist, but only the first eight are bound to data and clickable; area 9
         * only gets its title tinted.
         */
        private View area1View;
        private View area2View;
        private View area3View;
        private View area4View;
        private View area5View;
        private View area6View;
        private View area7View;
        private View area8View;
        private View area9View;
        private View line1View;
        private View line2View;
        private SelroVanImageView area1IconView;
        private SelroVanImageView area2IconView;
        private SelroVanImageView area3IconView;
        private SelroVanImageView area4IconView;
        private SelroVanImageView area5IconView;
        private SelroVanImageView area6IconView;
        private SelroVanImageView area7IconView;
        private SelroVanImageView area8IconView;
        private TextView area1TitleView;
        private TextView area2TitleView;
        private TextView area3TitleView;
        private TextView area4TitleView;
        private TextView area5TitleView;
        private TextView area6TitleView;
        private TextView area7TitleView;
        private TextView area8TitleView;
        private TextView area9TitleView;
        private ImageView goIcon;

        public CategoryHeadHolder(ViewGroup parent) {
            super(R.layout.list_item_category_head, parent);
        }

        @Override
        public final void onFindViews() {
            this.area1View = findViewById(R.id.layout_categoryHeadItem_area1);
            this.area2View = findViewById(R.id.layout_categoryHeadItem_area2);
            this.area3View = findViewById(R.id.layout_categoryHeadItem_area3);
            this.area4View = findViewById(R.id.layout_categoryHeadItem_area4);
            this.area5View = findViewById(R.id.layout_categoryHeadItem_area5);
            this.area6View = findViewById(R.id.layout_categoryHeadItem_area6);
            this.area7View = findViewById(R.id.layout_categoryHeadItem_area7);
            this.area8View = findViewById(R.id.layout_categoryHeadItem_area8);
            this.area9View = findViewById(R.id.layout_categoryHeadItem_area9);
            this.area1IconView = (SelroVanImageView) findViewById(R.id.image_categoryHeadItem_area1_icon);
            this.area2IconView = (SelroVanImageView) findViewById(R.id.image_categoryHeadItem_area2_icon);
            this.area3IconView = (SelroVanImageView) findViewById(R.id.image_categoryHeadItem_area3_icon);
            this.area4IconView = (SelroVanImageView) findViewById(R.id.image_categoryHeadItem_area4_icon);
            this.area5IconView = (SelroVanImageView) findViewById(R.id.image_categoryHeadItem_area5_icon);
            this.area6IconView = (SelroVanImageView) findViewById(R.id.image_categoryHeadItem_area6_icon);
            this.area7IconView = (SelroVanImageView) findViewById(R.id.image_categoryHeadItem_area7_icon);
            this.area8IconView = (SelroVanImageView) findViewById(R.id.image_categoryHeadItem_area8_icon);
            this.area1TitleView = (TextView) findViewById(R.id.text_categoryHeadItem_area1_title);
            this.area2TitleView = (TextView) findViewById(R.id.text_categoryHeadItem_area2_title);
            this.area3TitleView = (TextView) findViewById(R.id.text_categoryHeadItem_area3_title);
            this.area4TitleView = (TextView) findViewById(R.id.text_categoryHeadItem_area4_title);
            this.area5TitleView = (TextView) findViewById(R.id.text_categoryHeadItem_area5_title);
            this.area6TitleView = (TextView) findViewById(R.id.text_categoryHeadItem_area6_title);
            this.area7TitleView = (TextView) findViewById(R.id.text_categoryHeadItem_area7_title);
            this.area8TitleView = (TextView) findViewById(R.id.text_categoryHeadItem_area8_title);
            this.area9TitleView = (TextView) findViewById(R.id.text_categoryHeadItem_area9_title);
            this.line1View = findViewById(R.id.layout_categoryHeadItem_line1);
            this.line2View = findViewById(R.id.layout_categoryHeadItem_line2);
            this.goIcon = (ImageView) findViewById(R.id.image_categoryHeadItem_go);
        }

        @Override
        public final void onConfigViews(Context context) {
            // One shared listener serves all areas, and the tag tells them apart. The bounds check
            // skips areas with no item, since a group may have fewer than eight. The listener is
            // called without a null check, so a click needs it set.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    int areaIndex = (Integer) v.getTag();
                    if (areaIndex < ((BannerGroup) itemData).items.size()) {
                        listener.onAreaClick(((BannerGroup) itemData).items.get(areaIndex), itemPosition, areaIndex);
                    }
                }
            };
            this.area1View.setOnClickListener(onClickListener);
            this.area2View.setOnClickListener(onClickListener);
            this.area3View.setOnClickListener(onClickListener);
            this.area4View.setOnClickListener(onClickListener);
            this.area5View.setOnClickListener(onClickListener);
            this.area6View.setOnClickListener(onClickListener);
            this.area7View.setOnClickListener(onClickListener);
            this.area8View.setOnClickListener(onClickListener);

            // Tags 0..7 match the indices passed to getAreaItem in onSetData.
            this.area1View.setTag(0);
            this.area2View.setTag(1);
            this.area3View.setTag(2);
            this.area4View.setTag(3);
            this.area5View.setTag(4);
            this.area6View.setTag(5);
            this.area7View.setTag(6);
            this.area8View.setTag(7);
            goIcon.setImageDrawable(new FontDrawable(goIcon.getContext(), FontDrawable.Icon.ENTER_ARROW));

            // An alpha of 178 out of 255 is about 70% opacity over the skin's primary color.
            area9TitleView.setTextColor(ColorUtils.setAlphaComponent(SkinManager.getInstance(context).getPrimaryColor(), 178));
        }

        @Override
        public final void onSetData(int position, Object objectCategory) {
            BannerGroup bannerGroup = (BannerGroup) objectCategory;

            bindAreaItem(area1View, area1TitleView, area1IconView, getAreaItem(bannerGroup, 0));
            bindAreaItem(area2View, area2TitleView, area2IconView, getAreaItem(bannerGroup, 1));
            bindAreaItem(area3View, area3TitleView, area3IconView, getAreaItem(bannerGroup, 2));
            bindAreaItem(area4View, area4TitleView, area4IconView, getAreaItem(bannerGroup, 3));
            if (area1View.getVisibility() != View.VISIBLE && area2View.getVisibility() != View.VISIBLE
                    && area3View.getVisibility() != View.VISIBLE && area4View.getVisibility() != View.VISIBLE) {
                line1View.setVisibility(View.GONE);
            } else {
                line1View.setVisibility(View.VISIBLE);
            }

            bindAreaItem(area5View, area5TitleView, area5IconView, getAreaItem(bannerGroup, 4));
            bindAreaItem(area6View, area6TitleView, area6IconView, getAreaItem(bannerGroup, 5));
            bindAreaItem(area7View, area7TitleView, area7IconView, getAreaItem(bannerGroup, 6));
            bindAreaItem(area8View, area8TitleView, area8IconView, getAreaItem(bannerGroup, 7));
            if (area5View.getVisibility() != View.VISIBLE && area6View.getVisibility() != View.VISIBLE
                    && area7View.getVisibility() != View.VISIBLE && area8View.getVisibility() != View.VISIBLE) {
                line2View.setVisibility(View.GONE);
            } else {
                line2View.setVisibility(View.VISIBLE);
            }
        }

        /**
         * A gift-zone item hides the area with GONE and returns before touching the title and
         * icon. A null item makes the area INVISIBLE so the grid keeps its shape.
         */
        private void bindAreaItem(View areaView, TextView areaTitleView, SelroVanImageView areaIconView, NavItem navItem) {
            if (navItem != null) {
                if (areaView != null && areaView.getContext().getString(R.string.jump_type_giftZone).equals(navItem.actionType)) {
                    areaView.setVisibility(View.GONE);
                    return;
                }

                if (areaTitleView != null) {
                    areaTitleView.setText(navItem.name);
                }
                if (areaIconView != null) {
                    areaIconView.loadImage(navItem.iconUrl, 7713);
                }
                // Needed because a recycled holder may have hidden this area for an earlier group.
                if (areaView != null && areaView.getVisibility() != View.VISIBLE) {
                    areaView.setVisibility(View.VISIBLE);
                }
            } else {
                if (areaView.getVisibility() != View.INVISIBLE) {
                    areaView.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Returns null when items is null or the index is past the end, e.g. with 5 items, indices
         * 5 to 7 give null.
         */
        private NavItem getAreaItem(BannerGroup bannerGroup, int position) {
            if (bannerGroup.items != null && bannerGroup.items.size() > position) {
                return bannerGroup.items.get(position);
            }
            return null;
        }
    }

    /**
     * 监听器
     */
    public interface CategoryHeadListener {

        /**
         * 条目点击了
         */
        void onAreaClick(NavItem navItem, int position, int areaIndex);
    }
}
