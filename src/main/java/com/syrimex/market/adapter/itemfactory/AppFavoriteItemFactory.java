/*
 * Binds favorite-app rows in a list. The factory claims any AppInfo item and builds one holder per
 * row from the collect-show layout. Each holder fills in the icon, package name, version, date,
 * and either a status label or a download button. A holder looks up its views and wires its click
 * listeners once. It then receives data again every time its row is reused, so each bind has to
 * reset every view it changes. The click handlers read the holder's current itemData when the tap
 * happens, not when the handler was set up.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

/**
 * The listener passed to the constructor is shared by every holder this factory creates.
 */
public final class AppFavoriteItemFactory extends ListItemFactory {
    OnAppFavoriteListener listener;

    final class AppFavoriteViewHolder extends ListItemHolder {
        private SelroVanImageView iconView;
        private TextView nameText;
        private TextView versionText;
        private TextView timeText;
        private DownloadButton downloadButton;
        private TextView warningText;
        private View divider;

        @Override
        public final void onSetData(int position, Object data) {
            AppInfo appInfo = (AppInfo) data;
            this.iconView.loadImage(appInfo.iconUrl, 7701);
            // The name line shows the app's packageName field.
            this.nameText.setText(appInfo.packageName);
            String versionName = appInfo.versionNameOld;
            // With no version, the divider is set INVISIBLE rather than GONE, so the row keeps its
            // spacing.
            if (TextUtils.isEmpty(versionName)) {
                this.versionText.setText(null);
                this.divider.setVisibility(View.INVISIBLE);
            } else {
                // The version name is inserted into a format string resource, so the surrounding
                // wording comes from resources rather than from the data.
                this.versionText.setText(this.rowView.getContext().getString(R.string.text_appFavorite_favoriteVersion, versionName));
                this.divider.setVisibility(View.VISIBLE);
            }
            this.timeText.setText(appInfo.dateText);
            // sortOrder 1 shows the red "off" status and -1 shows the "not included" status; both
            // hide the download button. Any other value shows the download button bound at
            // position.
            if (appInfo.sortOrder == 1) {
                this.downloadButton.setVisibility(View.GONE);
                this.warningText.setVisibility(View.VISIBLE);
                this.warningText.setText(R.string.text_appFavorite_statusOff);
                this.warningText.setTextColor(this.warningText.getContext().getResources().getColor(R.color.selrovan_red));
            } else if (appInfo.sortOrder == -1) {
                this.downloadButton.setVisibility(View.GONE);
                this.warningText.setVisibility(View.VISIBLE);
                this.warningText.setText(R.string.text_appFavorite_statusNotInclude);
                this.warningText.setTextColor(this.warningText.getContext().getResources().getColor(R.color.text_title));
            } else {
                this.downloadButton.setVisibility(View.VISIBLE);
                this.warningText.setVisibility(View.GONE);
                // bindApp gets the row position as well as the app, so the button knows which row
                // it belongs to.
                this.downloadButton.bindApp(appInfo, position);
            }
        }

        /**
         * Inflates list_item_collect_show into the given parent; onFindViews then looks up the
         * row's children by id.
         */
        AppFavoriteViewHolder(ViewGroup viewGroup) {
            super(R.layout.list_item_collect_show, viewGroup);
        }

        @Override
        public final void onFindViews() {
            this.iconView = (SelroVanImageView) findViewById(R.id.collect_app_icon);
            this.nameText = (TextView) findViewById(R.id.collect_app_name);
            this.versionText = (TextView) findViewById(R.id.collect_app_version);
            this.timeText = (TextView) findViewById(R.id.collect_app_time);
            this.warningText = (TextView) findViewById(R.id.collect_app_warring);
            this.downloadButton = (DownloadButton) findViewById(R.id.collect_app_download);
            this.divider = findViewById(R.id.view_appset_collect_divider);
        }

        @Override
        public final void onConfigViews(Context context) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // A tap with no listener set does nothing.
                    if (AppFavoriteItemFactory.this.listener != null) {
                        AppFavoriteItemFactory.this.listener.onItemClick((AppInfo) AppFavoriteViewHolder.this.itemData);
                    }
                }
            };
            this.rowView.setOnClickListener(clickListener);
            this.rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    AppFavoriteItemFactory.this.listener.onItemLongClick((AppInfo) AppFavoriteViewHolder.this.itemData);
                    // Returning false leaves the long press unconsumed, so Android can still
                    // deliver the ordinary click when the finger lifts, and both listener methods
                    // may run for one gesture.
                    return false;
                }
            });
        }
    }

    public interface OnAppFavoriteListener {
        void onItemClick(AppInfo appInfo);

        void onItemLongClick(AppInfo appInfo);
    }

    public AppFavoriteItemFactory(OnAppFavoriteListener onAppFavoriteListener) {
        this.listener = onAppFavoriteListener;
    }

    @Override
    public final boolean accepts(Object obj) {
        // Any AppInfo is accepted. A null item fails instanceof and is not accepted.
        return obj instanceof AppInfo;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup viewGroup) {
        return new AppFavoriteViewHolder(viewGroup);
    }
}
