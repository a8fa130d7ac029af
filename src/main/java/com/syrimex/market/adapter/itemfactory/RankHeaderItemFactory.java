/*
 * Binds a ShowDetail to a rank card's header row. In title-only mode, the default, only the
 * description is shown. Otherwise the row also shows a "more" label, an arrow tinted with the
 * skin's primary color, and a divider. The divider is hidden only for the first row after the
 * adapter's headers. A custom titleColor is applied in onConfigViews, and only in title-only mode.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.net.response.ShowDetail;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.widget.FontDrawable;

/**
 * 排行卡片标题项
 */
public final class RankHeaderItemFactory extends me.evdanor.adapter.ListItemFactory {
    @Override
    public final boolean accepts(Object data) {
        return data instanceof ShowDetail;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new RankHeaderHolder(parent);
    }

    public interface RankHeaderCallback {
    }

    /**
     * Read only in onConfigViews, not on each bind; white counts as "no custom color".
     */
    public int titleColor = Color.WHITE;
    /**
     * Decides the layout mode for every row of this factory; defaults to title only.
     */
    boolean titleOnly = true;
    private RankHeaderCallback headerListener = null;

    public final class RankHeaderHolder extends me.evdanor.adapter.ListItemHolder {

        private TextView moreText;
        private TextView titleText;
        private ImageView arrowIcon;
        private View dividerView;

        public RankHeaderHolder(ViewGroup parent) {
            super(R.layout.list_header_rank_title, parent);
        }

        @Override
        public final void onFindViews() {
            // moreText is bound to the view with the title id and titleText to the one with the
            // subTitle id; the code uses them that way throughout.
            moreText = (TextView) findViewById(R.id.textview_listHeaderRankTitle_title);
            titleText = (TextView) findViewById(R.id.textview_listHeaderRankTitle_subTitle);
            arrowIcon = (ImageView) findViewById(R.id.imageView_listHeaderRankTitle_more);
            dividerView = findViewById(R.id.view_listHeaderTankTitle_divider);
        }

        @Override
        public final void onConfigViews(Context context) {
            // The listener does nothing, so a tap on the row triggers no action here.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Both conditions are needed: the color is skipped outside title-only mode and when it
            // is white.
            if (titleOnly && titleColor != Color.WHITE) {
                titleText.setTextColor(titleColor);
            }
        }

        @Override
        public final void onSetData(int position, Object object) {
            ShowDetail data = (ShowDetail) object;
            // Every view's visibility is set on each bind in both branches, so a recycled holder
            // keeps no state from its previous row.
            if (titleOnly) {
                titleText.setText(data.description);
                moreText.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                arrowIcon.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            } else {
                moreText.setText(data.moreLabel);
                titleText.setText(data.description);
                Context context = rowView.getContext();
                // A new arrow drawable is built on each bind, tinted with the current skin's
                // primary color.
                arrowIcon.setImageDrawable(new FontDrawable(context, FontDrawable.Icon.ENTER_ARROW).withColor(SkinManager.from(context).getPrimaryColor()));
                moreText.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                arrowIcon.setVisibility(View.VISIBLE);
                // The divider is hidden only when position equals attachedAdapter.getHeaderCount();
                // every other position shows it.
                if (position == RankHeaderItemFactory.this.attachedAdapter.getHeaderCount()) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
