/*
 * Binds AppSet objects to cards of list_item_appset_horizontal in a recycler adapter: up to three
 * icons, a title, view and like counts and an ad label. The holder looks up its views and sets the
 * view-count icon in onFindViews, sets the row click and the label background in onConfigViews,
 * and fills the card in onSetData. The titleColor and countColor fields let the owner tint the
 * text, and zero keeps the layout's colours. Clicks go to an optional
 * OnHorizontalAppSetClickListener along with the row's layout position.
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
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

import me.evdanor.adapter.RecyclerItemHolder;
import me.evdanor.adapter.RecyclerItemFactory;

/**
 * 横向展示的应用集合项工厂
 */
public final class HorizontalAppSetItemFactory extends RecyclerItemFactory {
    /**
     * Zero means keep the layout's title colour. A non-zero value is applied on each bind, and
     * setting it back to zero does not restore the default on a card that was already tinted.
     */
    int titleColor;
    /**
     * Zero means unset. It is read in onFindViews() for the icon and on every bind for the text, so
     * a change after onFindViews() has run reaches the text but not that holder's icon.
     */
    int countColor;
    /**
     * May be null, in which case a row tap does nothing.
     */
    OnHorizontalAppSetClickListener clickListener;

    public HorizontalAppSetItemFactory(final OnHorizontalAppSetClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof AppSet;
    }

    @Override
    public final RecyclerItemHolder createHolder(ViewGroup parent) {
        return new HorizontalAppSetHolder(parent);
    }

    public interface OnHorizontalAppSetClickListener {
        void onHorizontalAppSetClick(int position, AppSet appSet);
    }

    public final class HorizontalAppSetHolder extends RecyclerItemHolder {

        private FrameLayout frameIcon1;
        private FrameLayout frameIcon2;
        private FrameLayout frameIcon3;
        private SelroVanImageView imageIcon1;
        private SelroVanImageView imageIcon2;
        private SelroVanImageView imageIcon3;
        private View emptyIcon1;
        private View emptyIcon2;
        private View emptyIcon3;
        private TextView adText;
        private TextView titleText;
        private TextView viewCountText;
        private TextView likeCountText;

        public HorizontalAppSetHolder(ViewGroup parent) {
            super(R.layout.list_item_appset_horizontal, parent);
        }

        @Override
        public final void onFindViews() {
            this.frameIcon1 = (FrameLayout) findViewById(R.id.frameLayout_horizontal_appSet_icon1);
            this.frameIcon2 = (FrameLayout) findViewById(R.id.frameLayout_horizontal_appSet_icon2);
            this.frameIcon3 = (FrameLayout) findViewById(R.id.frameLayout_horizontal_appSet_icon3);
            this.imageIcon1 = (SelroVanImageView) findViewById(R.id.networkImage_horizontal_appSet_icon1);
            this.imageIcon2 = (SelroVanImageView) findViewById(R.id.networkImage_horizontal_appSet_icon2);
            this.imageIcon3 = (SelroVanImageView) findViewById(R.id.networkImage_horizontal_appSet_icon3);
            this.emptyIcon1 = findViewById(R.id.view_horizontal_appSet_emptyIcon1);
            this.emptyIcon2 = findViewById(R.id.view_horizontal_appSet_emptyIcon2);
            this.emptyIcon3 = findViewById(R.id.view_horizontal_appSet_emptyIcon3);
            this.adText = (TextView) findViewById(R.id.text_horizontal_appSet_ad);
            this.titleText = (TextView) findViewById(R.id.textView_horizontal_appSet_title);
            this.viewCountText = (TextView) findViewById(R.id.textView_horizontal_appSet_viewCount);
            this.likeCountText = (TextView) findViewById(R.id.textView_horizontal_appSet_likeCount);

            // The icon takes countColor when it is set, otherwise the grey font-icon colour, at
            // size 12. It is built once per holder here, so it stays fixed for that holder's life.
            if (countColor != 0) {
                TextDrawable viewCountIcon = new FontDrawable(viewCountText.getContext(), FontDrawable.Icon.PASSWORD_STATUS).setTextColor(countColor);
                viewCountIcon.setTextSize(12.0f);
                viewCountText.setCompoundDrawablesWithIntrinsicBounds(viewCountIcon, null, null, null);
            } else {
                TextDrawable viewCountIcon = new FontDrawable(viewCountText.getContext(), FontDrawable.Icon.PASSWORD_STATUS).setTextColor(viewCountText.getContext().getResources().getColor(R.color.font_icon_grey));
                viewCountIcon.setTextSize(12.0f);
                viewCountText.setCompoundDrawablesWithIntrinsicBounds(viewCountIcon, null, null, null);
            }
        }

        @Override
        public final void onConfigViews(Context context) {
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (clickListener != null) {
                        // Uses the holder's layout position at tap time rather than a stored bind
                        // position, and reads itemData at tap time too, so the reported pair
                        // matches the card as it is now laid out.
                        clickListener.onHorizontalAppSetClick(getRowLayoutPosition(), (AppSet) itemData);
                    }
                }
            });

            // Solid background with corner radius 2.0 for the ad label, built once because it does
            // not depend on the item.
            adText.setBackgroundDrawable(new ShapeBuilder(context).solidColor(R.color.selrovan_blue).cornerRadius(2.0f).build());
        }

        @Override
        public final void onSetData(int position, Object data) {
            AppSet appSet = ((AppSet) data);

            // Each slot follows the same rule. A URL loads the image and shows the frame. A null
            // or empty one hides the frame as INVISIBLE, keeping its place, and shows the
            // placeholder.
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

            if (titleColor != 0)
                titleText.setTextColor(titleColor);
            // Like titleColor, only a non-zero value is applied, so zero leaves whatever colour
            // the reused card already had.
            if (countColor != 0) {
                viewCountText.setTextColor(countColor);
            }
            titleText.setText(appSet.name);
            viewCountText.setText("" + appSet.viewCount);
            // The like count, the set's favorites count, is shown for every item.
            likeCountText.setText("" + appSet.favoritesCount);
            likeCountText.setVisibility(View.VISIBLE);

            // Both branches set visibility, so a reused card never keeps the label from an earlier
            // ad item.
            if (appSet.ad) {
                adText.setVisibility(View.VISIBLE);
            } else {
                adText.setVisibility(View.GONE);
            }
        }
    }
}
