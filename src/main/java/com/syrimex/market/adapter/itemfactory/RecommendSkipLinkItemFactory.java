/*
 * Renders one list row that shows up to five icon-and-name links taken from a List of SplashAd,
 * and opens the tapped one. The factory hands the adapter a SkipLinkViewHolder for any List item.
 * The holder finds its five fixed slots in onFindViews, and onConfigViews then tags each slot with
 * its index and attaches one shared click listener, so it depends on those fields being found
 * first. onSetData fills slot n from list element n or hides the slot. A tap reads the slot's tag
 * back to pick the SplashAd from the bound list, sends a "skipLink" stat event with its id and
 * calls jump on it with the Activity held by ActivityRef.
 */
package com.syrimex.market.adapter.itemfactory;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.SplashAd;
import com.syrimex.market.widget.SelroVanImageView;

import java.util.List;

/**
 * 推荐跳转链接列表项工厂
 */
public final class RecommendSkipLinkItemFactory extends me.evdanor.adapter.ListItemFactory {
    /**
     * Source of the Activity used for the stat event and the jump; when it is null, taps on the
     * slots do nothing.
     */
    ActivityRef activityRef;

    public RecommendSkipLinkItemFactory(ActivityRef activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public final boolean accepts(Object o) {
        // Any List is accepted whatever its element type; elements are only cast to SplashAd when
        // bindSkipLink or a tap reads them, so Lists bound to this row must hold SplashAd.
        return (o instanceof List);
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new SkipLinkViewHolder(parent);
    }

    @SuppressWarnings("unused")
    public final class SkipLinkViewHolder extends me.evdanor.adapter.ListItemHolder {
        private ViewGroup itemLayout0;
        private SelroVanImageView icon0;
        private TextView name0;

        private ViewGroup itemLayout1;
        private SelroVanImageView icon1;
        private TextView name1;

        private ViewGroup itemLayout2;
        private SelroVanImageView icon2;
        private TextView name2;

        private ViewGroup itemLayout3;
        private SelroVanImageView icon3;
        private TextView name3;

        private ViewGroup itemLayout4;
        private SelroVanImageView icon4;
        private TextView name4;

        @Override
        public final void onSetData(int i, Object o) {
            List<SplashAd> iconLinks = (List<SplashAd>) o;
            // On a null or empty list nothing is rebound, so the five slots keep whatever state
            // they last had.
            if (iconLinks != null && iconLinks.size() > 0) {
                bindSkipLink(itemLayout0, icon0, name0, iconLinks);
                bindSkipLink(itemLayout1, icon1, name1, iconLinks);
                bindSkipLink(itemLayout2, icon2, name2, iconLinks);
                bindSkipLink(itemLayout3, icon3, name3, iconLinks);
                bindSkipLink(itemLayout4, icon4, name4, iconLinks);
            }
        }

        /**
         * Fills one slot from the list element at the slot's tag index, or clears and hides the
         * slot. For a list of 3 links, slots 0 to 2 become visible with icon and name, while slots
         * 3 and 4 get a null image, null text and GONE; elements past index 4 are never shown.
         */
        private void bindSkipLink(ViewGroup itemLayout, SelroVanImageView icon, TextView name, List<SplashAd> iconLinks) {
            // The tag is this slot's fixed index 0–4, set in onConfigViews(Context). Binding before
            // the tags are set would unbox a null tag.
            int position = ((int) itemLayout.getTag());

            if (position < iconLinks.size()) {
                SplashAd iconLinkBean = iconLinks.get(position);
                icon.displayImage(iconLinkBean.icon);
                name.setText(iconLinkBean.name);
                itemLayout.setVisibility(View.VISIBLE);
            } else {
                icon.setImageDrawable(null);
                name.setText(null);
                itemLayout.setVisibility(View.GONE);
            }
        }

        SkipLinkViewHolder(ViewGroup parent) {
            // Inflates list_item_recommend_skip_link through the base holder; every id looked up
            // in onFindViews must exist in that layout.
            super(R.layout.list_item_recommend_skip_link, parent);
        }

        @Override
        public final void onFindViews() {
            itemLayout0 = (ViewGroup) findViewById(R.id.layout_recommendSkinLinkItem_item0);
            itemLayout1 = (ViewGroup) findViewById(R.id.layout_recommendSkinLinkItem_item1);
            itemLayout2 = (ViewGroup) findViewById(R.id.layout_recommendSkinLinkItem_item2);
            itemLayout3 = (ViewGroup) findViewById(R.id.layout_recommendSkinLinkItem_item3);
            itemLayout4 = (ViewGroup) findViewById(R.id.layout_recommendSkinLinkItem_item4);
            icon0 = (SelroVanImageView) findViewById(R.id.image_recommendSkinLinkItem_icon0);
            icon1 = (SelroVanImageView) findViewById(R.id.image_recommendSkinLinkItem_icon1);
            icon2 = (SelroVanImageView) findViewById(R.id.image_recommendSkinLinkItem_icon2);
            icon3 = (SelroVanImageView) findViewById(R.id.image_recommendSkinLinkItem_icon3);
            icon4 = (SelroVanImageView) findViewById(R.id.image_recommendSkinLinkItem_icon4);
            name0 = (TextView) findViewById(R.id.text_recommendSkinLinkItem_name0);
            name1 = (TextView) findViewById(R.id.text_recommendSkinLinkItem_name1);
            name2 = (TextView) findViewById(R.id.text_recommendSkinLinkItem_name2);
            name3 = (TextView) findViewById(R.id.text_recommendSkinLinkItem_name3);
            name4 = (TextView) findViewById(R.id.text_recommendSkinLinkItem_name4);
        }

        @Override
        public final void onConfigViews(final Context context) {
            // 绑定下标
            itemLayout0.setTag(0);
            itemLayout1.setTag(1);
            itemLayout2.setTag(2);
            itemLayout3.setTag(3);
            itemLayout4.setTag(4);

            // All five icons use the same image type setting, so a change meant for every slot
            // must be made on all five lines.
            icon0.setImageType(7708);
            icon1.setImageType(7708);
            icon2.setImageType(7708);
            icon3.setImageType(7708);
            icon4.setImageType(7708);

            // Caps the loaded image size at twice each icon's layout width and height, so a 48×48
            // layout size gives a 96×96 limit. The layout must give the icons fixed pixel sizes;
            // MATCH_PARENT (-1) or WRAP_CONTENT (-2) would be doubled into negative values.
            icon0.getOptions().setMaxSize(icon0.getLayoutParams().width * 2, icon0.getLayoutParams().height * 2);
            icon1.getOptions().setMaxSize(icon1.getLayoutParams().width * 2, icon1.getLayoutParams().height * 2);
            icon2.getOptions().setMaxSize(icon2.getLayoutParams().width * 2, icon2.getLayoutParams().height * 2);
            icon3.getOptions().setMaxSize(icon3.getLayoutParams().width * 2, icon3.getLayoutParams().height * 2);
            icon4.getOptions().setMaxSize(icon4.getLayoutParams().width * 2, icon4.getLayoutParams().height * 2);

            /**
             * 跳转监听
             */
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activityRef != null) {
                        // The tag is the slot number set above, and it indexes the list currently
                        // held in itemData; bindSkipLink makes a slot visible only when its number
                        // is below that list's size.
                        int index = (int) view.getTag();
                        ActivityRef finalActivityRef = activityRef;
                        SplashAd item = (SplashAd) ((List) itemData).get(index);
                        // 统计跳转Link
                        StatFactory.createEventWithString("skipLink", item.id).send(finalActivityRef.activity);
                        item.jump(finalActivityRef.activity, "", null);
                    }
                }
            };
            // One listener serves all five slots and tells them apart only by the clicked view's
            // tag.
            itemLayout0.setOnClickListener(clickListener);
            itemLayout1.setOnClickListener(clickListener);
            itemLayout2.setOnClickListener(clickListener);
            itemLayout3.setOnClickListener(clickListener);
            itemLayout4.setOnClickListener(clickListener);
        }
    }

    /**
     * Wraps the Activity given to the factory; the click listener reads its activity field at tap
     * time.
     */
    public static final class ActivityRef {
        Activity activity;

        public ActivityRef(Activity activity) {
            this.activity = activity;
        }
    }
}
