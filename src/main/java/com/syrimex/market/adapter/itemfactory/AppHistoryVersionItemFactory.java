/*
 * Binds one row of an app's history-version list: icon, "v" plus versionName, size, create time, a
 * download button and an update note that expands or collapses. The expanded state is stored on
 * the AppInfo in xpkFlag, not in the holder. A row click flips that flag and animates to the new
 * state, and onSetData applies the stored flag again on each bind. onConfigViews creates
 * expandController, which onSetData uses, so the configuration step has to come before any data is
 * bound.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.ExpandIndicatorView;
import com.syrimex.market.widget.ExpandableHeightView;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class AppHistoryVersionItemFactory extends ListItemFactory {

    @Override
    public final boolean accepts(Object obj) {
        return obj instanceof AppInfo;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new AppHistoryVersionHolder(parent);
    }

    public final class AppHistoryVersionHolder extends ListItemHolder {
        ViewGroup expandLayout;
        ExpandIndicatorView expandIndicator;
        ExpandableHeightView expandController;
        private SelroVanImageView iconImage;
        private TextView versionText;
        private TextView sizeText;
        private TextView timeText;
        private TextView updateInfoText;
        private DownloadButton downloadButton;

        public AppHistoryVersionHolder(ViewGroup parent) {
            super(R.layout.list_item_app_history_verison, parent);
        }

        public final void onFindViews() {
            this.iconImage = (SelroVanImageView)this.findViewById(R.id.image_appHistoryVersionItem_icon);
            this.versionText = (TextView)this.findViewById(R.id.text_appHistoryVersionItem_version);
            this.sizeText = (TextView)this.findViewById(R.id.text_appHistoryVersionItem_size);
            this.timeText = (TextView)this.findViewById(R.id.text_appHistoryVersionItem_time);
            this.downloadButton = (DownloadButton)this.findViewById(R.id.button_appHistoryVersionItem_operation);
            this.updateInfoText = (TextView)this.findViewById(R.id.text_appHistoryVersionItem_updateInfo);
            this.expandLayout = (ViewGroup)this.findViewById(R.id.layout_appHistoryVersionItem_expand);
            this.expandIndicator = (ExpandIndicatorView)this.findViewById(R.id.indicator_appHistoryVersionItem_expand);
        }

        public final void onSetData(int position, Object obj) {
            AppInfo appInfo = (AppInfo)obj;
            // Both history flags are set on the shared AppInfo object before it is handed to the
            // download button, so the change is visible to every other holder of that object.
            appInfo.historyVersion = true;
            iconImage.displayImage(appInfo.iconUrl);
            versionText.setText("v" + appInfo.versionName);
            // sizeBytes is shown through the platform's file-size formatter in the row's locale.
            sizeText.setText(Formatter.formatFileSize(sizeText.getContext(), appInfo.sizeBytes));
            timeText.setText(appInfo.createTime);
            appInfo.historyDownload = true;
            downloadButton.bindApp(appInfo, position);
            // A null or empty description falls back to a fixed string resource, so the note is
            // never blank.
            if (!TextUtils.isEmpty(appInfo.description)) {
                updateInfoText.setText(appInfo.description);
            } else {
                updateInfoText.setText(R.string.text_appHistoryVersion_emptyUpdateInfo);
            }

            // Applies the item's stored expanded state to this holder, which may have shown
            // another item before.
            expandController.measureHeights(appInfo.xpkFlag);
        }

        public final void onConfigViews(Context context) {
            // The controller wraps the whole row. Its setExpanded shows or hides the note area and
            // keeps the indicator's checked state equal to the expanded flag.
            this.expandController = new ExpandableHeightView(this.rowView) {
                @Override
                public final void setExpanded(boolean expanded) {
                    expandLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
                    expandIndicator.setChecked(expanded);
                }
            };
            this.rowView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // The toggle works on the item currently bound (itemData), not the one bound
                    // when the listener was made. For example, a collapsed row (false) becomes
                    // true and animates open.
                    AppInfo info = (AppInfo)itemData;
                    info.xpkFlag = !info.xpkFlag;
                    expandController.animate(info.xpkFlag);
                }
            });
            this.iconImage.setImageType(7701);
        }
    }
}
