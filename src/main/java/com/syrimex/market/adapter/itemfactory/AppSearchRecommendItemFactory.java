/*
 * Builds search-result rows for AppInfo items that can expand an inline list of related apps once
 * a download starts. All clicks go to an AppSearchRecommendListener. A download click with a
 * starting status and a connected network loads recommendations into that row's RecommendByAppView
 * and records the row in selectedPosition. selectedPosition is a field of the factory, so every
 * holder it creates shares it. onSetData compares each bound position against it to show or hide
 * the recommendations when holders are recycled, which means only one row's panel is remembered at
 * a time.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.RequestOwner;
import com.syrimex.market.util.AppItemBinder;
import com.syrimex.market.util.NetworkUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.RecommendByAppView;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class AppSearchRecommendItemFactory extends ListItemFactory {

    /**
     * Adapter position of the row whose recommendations are open, or -1 for none, since no row
     * position equals -1. Example: a download started on row 4 sets it to 4, and afterwards only
     * the holder bound to position 4 shows the recommend view.
     */
    int selectedPosition = -1;
    AppSearchRecommendListener listener;
    /**
     * Handed to loadRecommend so that recommendation requests are made through it.
     */
    RequestOwner netClient;

    public AppSearchRecommendItemFactory(RequestOwner netClient, AppSearchRecommendListener listener) {
        this.listener = listener;
        this.netClient = netClient;
    }

    @Override
    public boolean accepts(Object data) {
        return data instanceof AppInfo;
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new AppSearchRecommendHolder(parent);
    }

    public interface AppSearchRecommendListener {
        void onItemClick(int position, AppInfo appInfo);

        void onDownloadClick(View view, String buttonStatus, int position, AppInfo appInfo);
    }

    public final class AppSearchRecommendHolder extends ListItemHolder {
        RecommendByAppView recommendView;
        private ImageView cornerView;
        private TextView titleView;
        private DownloadButton downloadButton;
        private SelroVanImageView iconView;
        private TextView infoView;
        private TextView descriptionView;
        private LinearLayout labelLayout;

        AppSearchRecommendHolder(ViewGroup parent) {
            // Uses the same layout as AppSearchItemFactory's rows, so the view IDs below match
            // that file.
            super(R.layout.list_item_app_search, parent);
        }

        @Override
        public final void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.image_listItemAppSearch_icon);
            cornerView = (ImageView) findViewById(R.id.imageView_listItemAppSearch_corner);
            titleView = (TextView) findViewById(R.id.textView_listItemAppSearch_title);
            downloadButton = (DownloadButton) findViewById(R.id.downloadButton_listItemAppSearch_downloadButton);
            infoView = (TextView) findViewById(R.id.textView_listItemAppSearch_info);
            descriptionView = (TextView) findViewById(R.id.textView_listItemAppSearch_description);
            labelLayout = (LinearLayout) findViewById(R.id.layout_listItemAppSearch_label);
            // Unlike the plain search holder, this view is not hidden at lookup; onSetData sets
            // its visibility on every bind.
            recommendView = (RecommendByAppView) findViewById(R.id.recommendView_listItemAppSearch_recommend);
        }

        @Override
        public final void onConfigViews(Context context) {
            downloadButton.setOnDownloadClickListener(new DownloadButton.OnDownloadClickListener() {
                @Override
                public void onDownloadClick(View v, String buttonStatus, int position) {
                    if (listener != null)
                        listener.onDownloadClick(v, buttonStatus, itemPosition, (AppInfo) itemData);
                    // Show recommendations once a download actually starts and the network is available
                    if (buttonStatus.equals("download") || buttonStatus.equals("update") ||
                            buttonStatus.equals("incrementalUpdate") || buttonStatus.equals("resume")) {
                        // Without a connection the listener has still received the click above,
                        // but the row does not expand and selectedPosition keeps its old value.
                        if (NetworkUtils.isConnected(v.getContext())) {
                            // itemData and itemPosition are read at click time, so the
                            // recommendations load for the item this holder currently shows.
                            recommendView.loadRecommend((AppInfo) itemData, itemPosition, ((AppInfo) itemData).category, netClient);
                            recommendView.setVisibility(View.VISIBLE);
                            // Storing the position lets onSetData reopen the panel when this
                            // position is bound again. A download in another row replaces it, and
                            // the earlier row's panel closes on its next bind.
                            selectedPosition = itemPosition;
                        }

                    }
                }
            });
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(itemPosition, (AppInfo) itemData);
                }
            });
        }

        @Override
        public final void onSetData(int position, Object data) {
            AppInfo appInfo = (AppInfo) data;

            AppItemBinder.setTitle(titleView, appInfo);
            AppItemBinder.setIcon(iconView, appInfo);
            AppItemBinder.setSizeAndTag(infoView, appInfo);
            downloadButton.bindApp(appInfo, position);
            AppItemBinder.setIncompatibleIcon(titleView, appInfo);
            AppItemBinder.setTagsAndVisibility(labelLayout, descriptionView, appInfo);
            // adVisible selects the recommend flag drawable for the corner; otherwise the corner
            // is hidden. The plain search rows use setFlagIcon for this instead.
            if (appInfo.adVisible) {
                cornerView.setImageResource(R.drawable.ic_app_flag_recommend);
                cornerView.setVisibility(View.VISIBLE);
            } else {
                cornerView.setVisibility(View.GONE);
            }

            // For highlighted items, tag visibility and description are set by two separate binder
            // calls; other items go through setTagsAndVisibility.
            if (appInfo.highlight) {
                AppItemBinder.updateTagVisibility(labelLayout, appInfo);
                AppItemBinder.setDescription(descriptionView, appInfo);
            } else {
                AppItemBinder.setTagsAndVisibility(labelLayout, descriptionView, appInfo);
            }

            // Every bind of the selected position calls loadRecommend again, so scrolling that row
            // away and back starts a new load. All other positions hide the view, so a recycled
            // holder does not carry a panel over from an earlier row.
            if (selectedPosition == position) {
                recommendView.loadRecommend(appInfo, position, appInfo.category, netClient);
                recommendView.setVisibility(View.VISIBLE);
            } else {
                recommendView.setVisibility(View.GONE);
            }

        }
    }

}
