/*
 * Produces recycler cells for AppInfo items in a horizontal list, each with an icon, a name, a
 * subtitle, an optional heat label and a download button. An optional style string chosen at
 * construction drives most of the differences: cell height, button visibility, which subtitle
 * appears, the background selector and whether the heat label shows. onConfigViews applies styling
 * and click wiring once per holder, and onSetData applies per-item values. Both click paths report
 * to the AppItemListener with the row's adapter position, and statPosition and statExtra are
 * passed unchanged into each download button binding.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.FontDrawable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import me.evdanor.adapter.RecyclerItemHolder;
import me.evdanor.adapter.RecyclerItemFactory;

/**
 * 横向应用列表项Item工厂
 */
public final class HorizontalAppItemFactory extends RecyclerItemFactory {
    /**
     * Passed through to DownloadButton.bindAppInfo; it stays -1 unless a caller assigns it.
     */
    public int statPosition = -1;
    String statExtra = null;
    AppItemListener clickListener;
    String style;
    /**
     * A value of zero means the layout's own color is kept; see onConfigViews.
     */
    int titleColor;
    int subtitleColor;

    public HorizontalAppItemFactory(AppItemListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * style is compared against the fixed keys "timeaxis", "timeaxis_down", "hot", "goodlike",
     * "reserve" and "background"; null or any other value takes the default branches.
     */
    public HorizontalAppItemFactory(String style, AppItemListener clickListener) {
        this.clickListener = clickListener;
        this.style = style;
    }

    @Override
    public final boolean accepts(Object data) {
        // Accepts every AppInfo with no further check.
        return data instanceof AppInfo;
    }

    @Override
    public final RecyclerItemHolder createHolder(ViewGroup parentView) {
        return new AppItemHolder(parentView);
    }

    final class AppItemHolder extends RecyclerItemHolder {
        private TextView nameView;
        private TextView subtitleView;
        private SelroVanImageView iconView;
        private TextView rankHeatView;
        private RelativeLayout itemLayout;
        private DownloadButton downloadButton;

        AppItemHolder(ViewGroup parent) {
            super(R.layout.list_item_horizontal_app, parent);
        }

        @Override
        public final void onFindViews() {
            itemLayout = (RelativeLayout) findViewById(R.id.rl_app_item_layout);
            iconView = (SelroVanImageView) findViewById(R.id.image_app_icon);
            nameView = (TextView) findViewById(R.id.text_app_name);
            subtitleView = (TextView) findViewById(R.id.text_app_subtitle);
            downloadButton = (DownloadButton) findViewById(R.id.item_app_operation);
            rankHeatView = (TextView) findViewById(R.id.text_horizontalAppItem_rankHeat);
        }

        @Override
        public final void onSetData(int position, Object object) {
            AppInfo appInfo = (AppInfo) object;
            ViewGroup.LayoutParams layoutParams = itemLayout.getLayoutParams();
            // Height is reset on each bind. "timeaxis" cells are 140dp with no download button,
            // and every other style is 170dp with the button shown.
            if ("timeaxis".equals(style)) {
                layoutParams.height = DensityUtil.dpToPx(itemLayout.getContext(), 140);
                downloadButton.setVisibility(View.GONE);
            } else {
                layoutParams.height = DensityUtil.dpToPx(itemLayout.getContext(), 170);
                downloadButton.setVisibility(View.VISIBLE);
            }
            itemLayout.setLayoutParams(layoutParams);
            // For the "background" style the index given to the button is one less than the row
            // position, so position 3 becomes 2; other styles pass the position unchanged.
            downloadButton.bindAppInfo((AppInfo) itemData,
                    "background".equals(style) ? position - 1 : position,
                    statPosition,
                    statExtra);
            iconView.loadImage(appInfo.iconUrl, 7701);
            nameView.setText(appInfo.packageName);
            // createTime is parsed as milliseconds and formatted with the pattern from the string
            // resource in Locale.US. A non-numeric createTime makes Long.parseLong throw
            // NumberFormatException.
            if (("timeaxis_down".equals(style) || "timeaxis".equals(style)) && !TextUtils.isEmpty(appInfo.createTime)) {
                DateFormat format = new SimpleDateFormat(rowView.getContext()
                        .getString(R.string.text_HorizontalScrollApp_time), Locale.US);
                subtitleView.setText(format.format(Long.parseLong(appInfo.createTime)));
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                if ("goodlike".equals(style) && !TextUtils.isEmpty(appInfo.likePercentage)) {
                    // Keeps the text before the first "(", so "95%(120)" becomes "95%". An input
                    // of only "(" splits to an empty array, and the subtitle is then left as it
                    // was.
                    String[] split = appInfo.likePercentage.split("\\(");
                    if (split.length > 0) {
                        subtitleView.setText(split[0]);
                        subtitleView.setVisibility(View.VISIBLE);
                    }
                } else if ("reserve".equals(style)) {
                    // In "reserve" style the subtitle is always shown. A reserved app with whole
                    // set and a createTime gets a formatted date, other reserved apps get the
                    // uncertain-time text, and unreserved apps get their formatted status.
                    subtitleView.setVisibility(View.VISIBLE);
                    if (appInfo.reserved) {
                        if (appInfo.whole && !TextUtils.isEmpty(appInfo.createTime)) {
                            DateFormat format = new SimpleDateFormat(
                                    rowView.getContext().getString(R.string.text_reserve_item_time), Locale.US);
                            subtitleView.setText(format.format(Long.parseLong(appInfo.createTime)));
                        } else {
                            subtitleView.setText(R.string.text_reserve_item_time_uncertain);
                        }
                    } else {
                        subtitleView.setText(appInfo.formatStatus(subtitleView.getContext()));
                    }
                } else if (appInfo.reserved) {
                    subtitleView.setVisibility(View.GONE);
                } else {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(appInfo.formatStatus(subtitleView.getContext()));
                }

            }

            if ("hot".equals(style)) {
                // Only "hot" cells fill the heat label, so a score2 of 98 renders as "98℃". The
                // label's visibility is set in onConfigViews.
                rankHeatView.setText(String.format("%s℃", appInfo.score2));
            }
        }

        @Override
        public final void onConfigViews(Context context) {
            // Colors are applied once per holder; because both fields default to 0, they only take
            // effect if set before holders are created.
            if (titleColor != 0) {
                nameView.setTextColor(titleColor);
            }
            if (subtitleColor != 0) {
                subtitleView.setTextColor(subtitleColor);
            }
            // Both callbacks read itemData and getRowAdapterPosition at click time, so a recycled
            // holder reports its current item. The download callback also forwards the index the
            // button hands back.
            downloadButton.setOnDownloadClickListener(new DownloadButton.OnDownloadClickListener() {
                @Override
                public final void onDownloadClick(View view, String buttonText, int appIndex) {
                    if (clickListener != null) {
                        clickListener.onAppItemAction(getRowAdapterPosition(), appIndex, (AppInfo) itemData);
                    }
                }
            });
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onAppClick(getRowAdapterPosition(), (AppInfo) itemData);
                    }
                }
            });
            // "background" and "hot" cells get the white selector, and every other style gets the
            // plain one.
            if (!"background".equals(style) && !"hot".equals(style)) {
                itemLayout.setBackgroundResource(R.drawable.selector_bg_horizontal_item);
            } else {
                itemLayout.setBackgroundResource(R.drawable.selector_bg_horizontal_item_white);
            }
            if ("hot".equals(style)) {
                rankHeatView.setVisibility(View.VISIBLE);
                FontDrawable fontDrawable = new FontDrawable(rowView.getContext(), FontDrawable.Icon.HOT_FIRE);
                fontDrawable.setTextColor(rankHeatView.getCurrentTextColor());
                rankHeatView.setCompoundDrawablesWithIntrinsicBounds(fontDrawable, null, null, null);
            } else {
                rankHeatView.setVisibility(View.GONE);
                // The cast requires itemLayout's layout params to be MarginLayoutParams; any other
                // type throws ClassCastException. This is the same params object that onSetData
                // resizes.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemLayout.getLayoutParams();
                layoutParams.topMargin = 0;
                itemLayout.setLayoutParams(layoutParams);
            }
        }
    }
}
