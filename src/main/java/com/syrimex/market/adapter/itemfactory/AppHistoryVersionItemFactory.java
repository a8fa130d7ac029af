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

import me.evdanor.a.k;
import me.evdanor.a.l;

/**
 * Row for one historical version of an app, with an expandable area for the update notes.
 */
public final class AppHistoryVersionItemFactory extends l {

    @Override
    public final boolean a(Object obj) {
        return obj instanceof AppInfo;
    }

    @Override
    public final k a(ViewGroup parent) {
        return new AppHistoryVersionHolder(parent);
    }

    public final class AppHistoryVersionHolder extends k {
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

        public final void a() {
            this.iconImage = (SelroVanImageView)this.b(R.id.image_appHistoryVersionItem_icon);
            this.versionText = (TextView)this.b(R.id.text_appHistoryVersionItem_version);
            this.sizeText = (TextView)this.b(R.id.text_appHistoryVersionItem_size);
            this.timeText = (TextView)this.b(R.id.text_appHistoryVersionItem_time);
            this.downloadButton = (DownloadButton)this.b(R.id.button_appHistoryVersionItem_operation);
            this.updateInfoText = (TextView)this.b(R.id.text_appHistoryVersionItem_updateInfo);
            this.expandLayout = (ViewGroup)this.b(R.id.layout_appHistoryVersionItem_expand);
            this.expandIndicator = (ExpandIndicatorView)this.b(R.id.indicator_appHistoryVersionItem_expand);
        }

        public final void a(int position, Object obj) {
            AppInfo appInfo = (AppInfo)obj;
            // This mutates the item. Both history flags are set before bindApp, so the button
            // receives them already true.
            appInfo.historyVersion = true;
            iconImage.displayImage(appInfo.iconUrl);
            versionText.setText("v" + appInfo.versionName);
            sizeText.setText(Formatter.formatFileSize(sizeText.getContext(), appInfo.sizeBytes));
            timeText.setText(appInfo.createTime);
            appInfo.historyDownload = true;
            downloadButton.bindApp(appInfo, position);
            // Empty notes fall back to a fixed string, so the expanded area is never blank.
            if (!TextUtils.isEmpty(appInfo.description)) {
                updateInfoText.setText(appInfo.description);
            } else {
                updateInfoText.setText(R.string.text_appHistoryVersion_emptyUpdateInfo);
            }

            // Restores the expand state stored on the item, without animating, so a rebound row
            // keeps whatever the user last chose.
            expandController.measureHeights(appInfo.xpkFlag);
        }

        /**
         * expandController is assigned only here, and binding dereferences it, so this must run
         * before the first bind.
         */
        public final void a(Context context) {
            this.expandController = new ExpandableHeightView(this.y) {
                @Override
                public final void setExpanded(boolean expanded) {
                    expandLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
                    expandIndicator.setChecked(expanded);
                }
            };
            // Tapping anywhere on the row toggles the flag on the bound item and animates to the
            // new state.
            this.y.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    AppInfo info = (AppInfo)A;
                    info.xpkFlag = !info.xpkFlag;
                    expandController.animate(info.xpkFlag);
                }
            });
            this.iconImage.setImageType(7701);
        }
    }
}
