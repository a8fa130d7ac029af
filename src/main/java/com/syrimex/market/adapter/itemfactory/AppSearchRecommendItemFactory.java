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

import me.evdanor.a.k;
import me.evdanor.a.l;

/**
 * Search result rows that can open a recommendation view under one selected row. netClient is
 * handed to that view for its loading.
 */
public final class AppSearchRecommendItemFactory extends l {

    /**
     * Position of the one row whose recommendations are open; -1 means none. All holders of this
     * factory share it, so opening a new row moves the selection, and the old row hides its view
     * when it is rebound.
     */
    int selectedPosition = -1;
    AppSearchRecommendListener listener;
    RequestOwner netClient;

    public AppSearchRecommendItemFactory(RequestOwner netClient, AppSearchRecommendListener listener) {
        this.listener = listener;
        this.netClient = netClient;
    }

    @Override
    public boolean a(Object data) {
        return data instanceof AppInfo;
    }

    @Override
    public k a(ViewGroup parent) {
        return new AppSearchRecommendHolder(parent);
    }

    public interface AppSearchRecommendListener {
        void onItemClick(int position, AppInfo appInfo);

        void onDownloadClick(View view, String buttonStatus, int position, AppInfo appInfo);
    }

    public final class AppSearchRecommendHolder extends k {
        RecommendByAppView recommendView;
        private ImageView cornerView;
        private TextView titleView;
        private DownloadButton downloadButton;
        private SelroVanImageView iconView;
        private TextView infoView;
        private TextView descriptionView;
        private LinearLayout labelLayout;

        AppSearchRecommendHolder(ViewGroup parent) {
            super(R.layout.list_item_app_search, parent);
        }

        @Override
        public final void a() {
            iconView = (SelroVanImageView) b(R.id.image_listItemAppSearch_icon);
            cornerView = (ImageView) b(R.id.imageView_listItemAppSearch_corner);
            titleView = (TextView) b(R.id.textView_listItemAppSearch_title);
            downloadButton = (DownloadButton) b(R.id.downloadButton_listItemAppSearch_downloadButton);
            infoView = (TextView) b(R.id.textView_listItemAppSearch_info);
            descriptionView = (TextView) b(R.id.textView_listItemAppSearch_description);
            labelLayout = (LinearLayout) b(R.id.layout_listItemAppSearch_label);
            recommendView = (RecommendByAppView) b(R.id.recommendView_listItemAppSearch_recommend);
        }

        @Override
        public final void a(Context context) {
            downloadButton.setOnDownloadClickListener(new DownloadButton.OnDownloadClickListener() {
                @Override
                public void onDownloadClick(View v, String buttonStatus, int position) {
                    // The listener hears every download click, whatever the status, before the
                    // recommendation check below.
                    if (listener != null)
                        listener.onDownloadClick(v, buttonStatus, z, (AppInfo) A);
                    // Show recommendations once a download actually starts and the network is available
                    if (buttonStatus.equals("download") || buttonStatus.equals("update") ||
                            buttonStatus.equals("incrementalUpdate") || buttonStatus.equals("resume")) {
                        // When offline, the click is still reported, but nothing is loaded and
                        // selectedPosition keeps its old value.
                        if (NetworkUtils.isConnected(v.getContext())) {
                            recommendView.loadRecommend((AppInfo) A, z, ((AppInfo) A).category, netClient);
                            recommendView.setVisibility(View.VISIBLE);
                            selectedPosition = z;
                        }

                    }
                }
            });
            y.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(z, (AppInfo) A);
                }
            });
        }

        @Override
        public final void a(int position, Object data) {
            AppInfo appInfo = (AppInfo) data;

            AppItemBinder.setTitle(titleView, appInfo);
            AppItemBinder.setIcon(iconView, appInfo);
            AppItemBinder.setSizeAndTag(infoView, appInfo);
            downloadButton.bindApp(appInfo, position);
            AppItemBinder.setIncompatibleIcon(titleView, appInfo);
            AppItemBinder.setTagsAndVisibility(labelLayout, descriptionView, appInfo);
            // Here the corner flag comes from adVisible instead of AppItemBinder.setFlagIcon.
            if (appInfo.adVisible) {
                cornerView.setImageResource(R.drawable.ic_app_flag_recommend);
                cornerView.setVisibility(View.VISIBLE);
            } else {
                cornerView.setVisibility(View.GONE);
            }

            // This must come after the setTagsAndVisibility call above. For highlighted items, the
            // tag visibility and description set here replace what that call wrote.
            if (appInfo.highlight) {
                AppItemBinder.updateTagVisibility(labelLayout, appInfo);
                AppItemBinder.setDescription(descriptionView, appInfo);
            } else {
                AppItemBinder.setTagsAndVisibility(labelLayout, descriptionView, appInfo);
            }

            // Rebinding the selected row reloads its recommendations, so they show again when the
            // row comes back into view. Every other row hides the view, which a reused holder may
            // have left visible.
            if (selectedPosition == position) {
                recommendView.loadRecommend(appInfo, position, appInfo.category, netClient);
                recommendView.setVisibility(View.VISIBLE);
            } else {
                recommendView.setVisibility(View.GONE);
            }

        }
    }

}
