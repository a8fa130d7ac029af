/*
 * Builds search-result rows for AppInfo items in a list adapter and forwards their clicks to an
 * AppSearchListener. The factory matches any AppInfo and creates an AppSearchHolder for it. The
 * holder inflates list_item_app_search and looks up its views once in onFindViews. It then wires
 * click handlers in onConfigViews and fills the views from the item in onSetData. onConfigViews
 * uses downloadButton and appContentLayout, so it depends on onFindViews having assigned them
 * first.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.AppItemBinder;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.RecommendByAppView;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class AppSearchItemFactory extends ListItemFactory {

    /**
     * Receives item and download clicks. It may be null; each handler checks it before calling, so
     * a null listener simply drops the clicks.
     */
    AppSearchListener listener;

    public AppSearchItemFactory(AppSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean accepts(Object data) {
        // instanceof is false for null, so a null item is never matched here.
        return data instanceof AppInfo;
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new AppSearchHolder(parent);
    }

    public interface AppSearchListener {
        void onItemClick(int position, AppInfo appInfo);

        /**
         * Only the clicked view reaches this method; the holder drops the button status and
         * position that the DownloadButton reports.
         */
        void onDownloadClick(View view);
    }

    public final class AppSearchHolder extends ListItemHolder {
        private ImageView cornerView;
        private TextView titleView;
        private DownloadButton downloadButton;
        private SelroVanImageView iconView;
        private TextView infoView;
        private TextView descriptionView;
        private LinearLayout labelLayout;
        private RecommendByAppView recommendView;

        @Override
        public final void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.image_listItemAppSearch_icon);
            cornerView = (ImageView) findViewById(R.id.imageView_listItemAppSearch_corner);
            titleView = (TextView) findViewById(R.id.textView_listItemAppSearch_title);
            downloadButton = (DownloadButton) findViewById(R.id.downloadButton_listItemAppSearch_downloadButton);
            infoView = (TextView) findViewById(R.id.textView_listItemAppSearch_info);
            descriptionView = (TextView) findViewById(R.id.textView_listItemAppSearch_description);
            labelLayout = (LinearLayout) findViewById(R.id.layout_listItemAppSearch_label);
            appContentLayout = (RelativeLayout) findViewById(R.id.layout_listItemAppSearch_appContent);
            recommendView = (RecommendByAppView) findViewById(R.id.recommendView_listItemAppSearch_recommend);
            // The same layout backs AppSearchRecommendItemFactory's rows, where this view can be
            // shown. Here it is hidden at lookup, and nothing in this holder makes it visible
            // again.
            recommendView.setVisibility(View.GONE);
        }

        @Override
        public final void onSetData(int position, Object data) {
            AppInfo appInfo = (AppInfo) data;
            // A null item hides rowView and skips every binder below. The VISIBLE call that follows
            // shows it again the next time this holder is bound to an AppInfo.
            if (appInfo == null) {
                rowView.setVisibility(View.GONE);
                return;
            }
            rowView.setVisibility(View.VISIBLE);
            AppItemBinder.setTitle(titleView, appInfo);
            AppItemBinder.setIcon(iconView, appInfo);
            AppItemBinder.setSizeAndTag(infoView, appInfo);
            AppItemBinder.setFlagIcon(cornerView, appInfo);
            downloadButton.bindApp(appInfo, position);
            AppItemBinder.setIncompatibleIcon(titleView, appInfo);
            AppItemBinder.setTagsAndVisibility(labelLayout, descriptionView, appInfo);
        }

        public AppSearchHolder(ViewGroup parent) {
            super(R.layout.list_item_app_search, parent);
        }

        @Override
        public final void onConfigViews(Context context) {
            downloadButton.setOnDownloadClickListener(new DownloadButton.OnDownloadClickListener() {
                @Override
                public void onDownloadClick(View v, String buttonStatus, int position) {
                    if (listener != null)
                        listener.onDownloadClick(v);
                }
            });
            // The click target is appContentLayout rather than rowView. itemPosition and itemData
            // are read at click time, so the handler reports whatever item the holder is bound to
            // at that moment, not the item it had when the listener was attached.
            appContentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(itemPosition, (AppInfo) itemData);
                }
            });
        }

        /**
         * Declared below the methods but assigned in onFindViews, like the other views.
         */
        private RelativeLayout appContentLayout;

    }

}
