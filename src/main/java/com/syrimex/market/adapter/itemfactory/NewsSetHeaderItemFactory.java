/*
 * Builds the header row of a news set detail list: a screen-wide banner, an icon, a title, a
 * description and a follow button. onConfigViews runs once per holder. It sizes the banner,
 * prepares both looks of the button (backgrounds, text colours and plus icon) and stores them in
 * fields. onSetData then picks one look from NewsSet.concerned, so it relies on onConfigViews
 * having filled those fields first. A tap on the button only calls onConcernClick with no
 * argument, and the button changes look only when the row is bound again with new data.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.NewsSet;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.StateListBuilder;
import com.syrimex.market.widget.TextDrawable;

/**
 * 专题详情列表头部Item
 */
public final class NewsSetHeaderItemFactory extends me.evdanor.adapter.ListItemFactory {
    /**
     * May be null; the click handler checks it first.
     */
    NewsSetHeaderCallback listener;

    public NewsSetHeaderItemFactory(NewsSetHeaderCallback listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof NewsSet;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new NewsSetHeaderViewHolder(parent);
    }

    public interface NewsSetHeaderCallback {
        void onConcernClick();
    }

    final class NewsSetHeaderViewHolder extends me.evdanor.adapter.ListItemHolder {

        /**
         * Prepared in onConfigViews for the followed and not-followed states and swapped in by
         * onSetData.
         */
        private Drawable concernedBackground;
        private Drawable notConcernedBackground;
        private Drawable concernIcon;
        private ColorStateList concernedTextColors;
        private int notConcernedTextColor;

        private SelroVanImageView bannerView;
        private SelroVanImageView iconView;
        private TextView titleView;
        private TextView descriptionView;
        private TextView concernView;
        NewsSetHeaderViewHolder(ViewGroup parent) {
            super(R.layout.list_item_news_set_detail_header, parent);
        }

        @Override
        public final void onFindViews() {
            bannerView = (SelroVanImageView) findViewById(R.id.imageView_newSetDetail_banner);
            iconView = (SelroVanImageView) findViewById(R.id.imageView_newSetDetail_icon);
            titleView = (TextView) findViewById(R.id.textView_newSetDetail_title);
            descriptionView = (TextView) findViewById(R.id.textView_newSetDetail_description);
            concernView = (TextView) findViewById(R.id.textView_newSetDetail_concern);
        }

        @Override
        public final void onSetData(int position, Object item) {
            NewsSet data = (NewsSet) item;
            // Followed shows no icon, the translucent selector background and the layout's own
            // text colours. Not followed shows the plus icon, the rounded skin background and the
            // contrast-chosen colour.
            if (data.concerned) {
                concernView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                concernView.setText(R.string.concerned);
                concernView.setBackgroundDrawable(concernedBackground);
                concernView.setTextColor(concernedTextColors);
            } else {
                concernView.setCompoundDrawablesWithIntrinsicBounds(concernIcon, null, null, null);
                concernView.setText(R.string.concern);
                concernView.setBackgroundDrawable(notConcernedBackground);
                concernView.setTextColor(notConcernedTextColor);
            }
            iconView.loadImage(data.iconUrl, 8803);
            // A null or empty bannerUrl falls back to the bundled header background image.
            if (!TextUtils.isEmpty(data.bannerUrl)) {
                bannerView.displayImage(data.bannerUrl);
            } else {
                bannerView.displayResourceImage(R.drawable.image_header_background);
            }
            titleView.setText(data.title);
            descriptionView.setText(data.description);
        }

        @Override
        public final void onConfigViews(final Context context) {
            // The banner fills the screen width and its height is about 0.583 of that, so a 1080
            // px wide screen gives a banner roughly 630 px tall.
            int bannerWidth = context.getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
            layoutParams.width = bannerWidth;
            layoutParams.height = (int) (bannerWidth * 0.5833333F);
            bannerView.setLayoutParams(layoutParams);
            concernView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onConcernClick();
                }
            });

            concernedBackground = context.getResources().getDrawable(R.drawable.selector_btn_oval_black_translucence);
            // Both shapes use radius 50 for rounded ends. The state list shows the pressed shape
            // while the button is touched and the normal shape otherwise.
            GradientDrawable defaultDrawable = new ShapeBuilder(concernView.getContext()).normalStyle().radius(50.0F).build();
            GradientDrawable pressedDrawable = new ShapeBuilder(concernView.getContext()).pressedStyle().radius(50.0F).build();
            notConcernedBackground = new StateListBuilder().addPressed(pressedDrawable).addDefault(defaultDrawable).build();
            // On the skin's colour the word and its plus are white, or black on a skin too light for white; followed keeps the theme's word colour.
            concernedTextColors = concernView.getTextColors();
            // calculateContrast returns a ratio from 1 to 21 and throws unless the primary colour
            // is opaque. Pure yellow against white gives about 1.07, which is below 3, so yellow
            // gets black.
            notConcernedTextColor = ColorUtils.calculateContrast(Color.WHITE, SkinManager.getSkin(context).getPrimaryColor()) < 3 ? Color.BLACK : Color.WHITE;

            // Tinted here, after notConcernedTextColor is computed, so this must stay below that
            // line; the glyph is size 9.
            TextDrawable tintedListIcon = new FontDrawable(concernView.getContext(), FontDrawable.Icon.ADD).setTextColor(notConcernedTextColor);
            tintedListIcon.setTextSize(9.0F);
            concernIcon = tintedListIcon;
            bannerView.setImageType(7705);
        }
    }
}
