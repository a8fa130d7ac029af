/*
 * Binds AppSet search results to rows of list_item_search_appset for a list adapter: three icon
 * slots, a title, the number of apps in the set and a description. The factory accepts any AppSet.
 * Each holder looks up its views, then in onConfigViews sets the row click and attaches fixed
 * icons to the count texts, and onSetData fills in the text for each item. Row taps are passed to
 * an optional OnSearchAppSetClickListener with the holder's position and bound set.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

/**
 * 应用搜索集合项工厂
 */
public final class SearchAppSetItemFactory extends ListItemFactory {
    /**
     * May be null, in which case taps are ignored.
     */
    OnSearchAppSetClickListener listener;

    public SearchAppSetItemFactory(final OnSearchAppSetClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof AppSet;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new SearchAppSetHolder(parent);
    }

    public interface OnSearchAppSetClickListener {
        void onSearchAppSetClick(int position, AppSet appSet);
    }

    public final class SearchAppSetHolder extends ListItemHolder {
        private FrameLayout frameIcon1;
        private FrameLayout frameIcon2;
        private FrameLayout frameIcon3;
        private SelroVanImageView imageIcon1;
        private SelroVanImageView imageIcon2;
        private SelroVanImageView imageIcon3;
        private View emptyIcon1;
        private View emptyIcon2;
        private View emptyIcon3;
        private TextView titleText;
        private TextView incloudAppCountText;
        private TextView collectCountText;
        private TextView descriptionText;

        public SearchAppSetHolder(ViewGroup parent) {
            super(R.layout.list_item_search_appset, parent);
        }

        @Override
        public final void onFindViews() {
            this.frameIcon1 = (FrameLayout) findViewById(R.id.framelayout_appset_icon1);
            this.frameIcon2 = (FrameLayout) findViewById(R.id.framelayout_appset_icon2);
            this.frameIcon3 = (FrameLayout) findViewById(R.id.framelayout_appset_icon3);
            this.imageIcon1 = (SelroVanImageView) findViewById(R.id.networkimage_appset_icon1);
            this.imageIcon2 = (SelroVanImageView) findViewById(R.id.networkimage_appset_icon2);
            this.imageIcon3 = (SelroVanImageView) findViewById(R.id.networkimage_appset_icon3);
            this.emptyIcon1 = findViewById(R.id.view_appset_emptyIcon1);
            this.emptyIcon2 = findViewById(R.id.view_appset_emptyIcon2);
            this.emptyIcon3 = findViewById(R.id.view_appset_emptyIcon3);
            this.titleText = (TextView) findViewById(R.id.textview_appset_title);
            this.incloudAppCountText = (TextView) findViewById(R.id.text_appSet_incloud_app_count);
            this.collectCountText = (TextView) findViewById(R.id.text_appSet_collect_count);
            this.descriptionText = (TextView) findViewById(R.id.textview_appset_description);
        }

        @Override
        public final void onConfigViews(Context context) {
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        // itemPosition and itemData are read at tap time, so the callback refers
                        // to the set the reused row now shows.
                        listener.onSearchAppSetClick(itemPosition, (AppSet) itemData);
                    }
                }
            });

            // Both count icons use the view_num colour at size 13 and are attached once here,
            // since onSetData changes only the text next to them.
            TextDrawable appCountIcon = new FontDrawable(context, FontDrawable.Icon.TAB_SOFTWARE).setTextColor(context.getResources().getColor(R.color.view_num));
            appCountIcon.setTextSize(13.0f);
            incloudAppCountText.setCompoundDrawablesWithIntrinsicBounds(appCountIcon, null, null, null);

            TextDrawable collectIcon = new FontDrawable(context, FontDrawable.Icon.COLLECT).setTextColor(context.getResources().getColor(R.color.view_num));
            collectIcon.setTextSize(13.0f);
            collectCountText.setCompoundDrawablesWithIntrinsicBounds(collectIcon, null, null, null);
        }

        @Override
        public final void onSetData(int position, Object data) {
            AppSet appSet = ((AppSet) data);

            // A non-empty icon URL is loaded and its frame shown. A null or empty one makes the
            // frame INVISIBLE, keeping the slot's width, and shows the empty placeholder. Slots 2
            // and 3 work the same way.
            if (!TextUtils.isEmpty(appSet.icon1)) {
                imageIcon1.loadImage(appSet.icon1, 8803);
                frameIcon1.setVisibility(View.VISIBLE);
                emptyIcon1.setVisibility(View.GONE);
            } else {
                frameIcon1.setVisibility(View.INVISIBLE);
                emptyIcon1.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(appSet.icon2)) {
                imageIcon2.loadImage(appSet.icon2, 8803);
                frameIcon2.setVisibility(View.VISIBLE);
                emptyIcon2.setVisibility(View.GONE);
            } else {
                frameIcon2.setVisibility(View.INVISIBLE);
                emptyIcon2.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(appSet.icon3)) {
                imageIcon3.loadImage(appSet.icon3, 8803);
                frameIcon3.setVisibility(View.VISIBLE);
                emptyIcon3.setVisibility(View.GONE);
            } else {
                frameIcon3.setVisibility(View.INVISIBLE);
                emptyIcon3.setVisibility(View.VISIBLE);
            }

            titleText.setText(appSet.name);
            // Shows size, the number of apps in the set, as a bare number. For example, a size of
            // 12 gives "12".
            incloudAppCountText.setText("" + appSet.size);
            // The collect count is hidden on every bind, so the icon attached to it in
            // onConfigViews never shows in this row.
            collectCountText.setVisibility(View.GONE);
            descriptionText.setText(appSet.description);
        }

    }
}
