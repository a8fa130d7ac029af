/*
 * Builds rows for finished downloads, turning each DownloadedRecord into an AppInfo and binding
 * the title, icon, download button, size, version and time from it. While the package is being
 * unpacked, the row swaps its info area for a progress area fed by the install manager's current
 * xpk task and greys out the cancel icon. Row clicks and cancel clicks go to
 * DownloadedItemListener with the record bound at click time. onFindViews fills the view fields
 * that onConfigViews and onSetData rely on, so it has to run first.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.DownloadedRecord;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.download.install.XpkInstallTask;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.AppItemBinder;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.FontDrawable;

import java.util.Locale;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

/**
 * Builds rows for DownloadedRecord items. The holder casts its data to DownloadedRecord, which
 * relies on the type check in accepts(Object).
 */
public final class DownloadedManageItemFactory extends ListItemFactory {

    /**
     * May be null; both click handlers check for it before calling.
     */
    DownloadedItemListener listener;

    public DownloadedManageItemFactory(DownloadedItemListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object object) {
        return object instanceof DownloadedRecord;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new DownloadedItemHolder(parent);
    }

    public interface DownloadedItemListener {
        void onItemClick(DownloadedRecord downloadedRecord);

        void onCancelClick(DownloadedRecord downloadedRecord);
    }

    final class DownloadedItemHolder extends ListItemHolder {

        private View processLayout;
        private TextView versionView;
        private TextView sizeView;
        private TextView timeView;
        private TextView statusView;
        private TextView progressPercentView;
        private TextView titleView;
        private ImageView cancelView;
        private View infoLayout;
        private ProgressBar progressBar;
        private DownloadButton downloadButton;
        private SelroVanImageView iconView;

        DownloadedItemHolder(ViewGroup parent) {
            super(R.layout.list_item_downloaded_manage, parent);
        }

        @Override
        public final void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.image_downloadedItem_icon);
            titleView = (TextView) findViewById(R.id.text_downloadedItem_title);
            downloadButton = (DownloadButton) findViewById(R.id.button_downloadedItem_download);
            cancelView = (ImageView) findViewById(R.id.image_downloadedItem_cancel);
            infoLayout = findViewById(R.id.layout_downloadedItem_info);
            sizeView = (TextView) findViewById(R.id.text_downloadedItem_size);
            versionView = (TextView) findViewById(R.id.text_downloadedItem_version);
            timeView = (TextView) findViewById(R.id.text_downloadedItem_time);
            processLayout = findViewById(R.id.layout_downloadedItem_process);
            progressBar = (ProgressBar) findViewById(R.id.progress_downloadedItem_progress);
            progressPercentView = (TextView) findViewById(R.id.text_downloadedItem_progress);
            statusView = (TextView) findViewById(R.id.text_downloadedItem_status);
        }

        @Override
        public final void onSetData(int position, Object object) {
            AppInfo appInfo = ((DownloadedRecord) object).toAppInfo();

            // 名称和图标
            AppItemBinder.setTitle(titleView, appInfo);
            AppItemBinder.setXpkIcon(titleView, appInfo);
            AppItemBinder.setIcon(iconView, appInfo);

            // Both progress displays of the button are turned off, so it shows neither download
            // nor decompress progress here; the row's own progress area covers decompression.
            downloadButton.setShowDownloadProgress(false);
            downloadButton.setShowDecompressProgress(false);
            downloadButton.bindApp(appInfo, position);

            // 大小
            AppItemBinder.setSizeText(sizeView, appInfo);

            // 版本
            versionView.setText(String.format("v%s", appInfo.developerName));

            // 下载时间
            String downloadTime = appInfo.bundleId;
            // An empty time clears the text timeView already had.
            if (!StringUtils.isEmpty(downloadTime)) {
                timeView.setText(downloadTime);
            } else {
                timeView.setText(null);
            }

            // onSetData receives no Context, so the row view's context is used for the install
            // lookup and the strings.
            Context context = rowView.getContext();
            // This runs on every bind, so a reused holder always ends with either the progress
            // area or the info area visible, never both.
            bindDecompressProgress(appInfo, context);

        }

        // 解压进度
        private void bindDecompressProgress(final AppInfo appInfo, final Context context) {
            boolean showDecompressProgress = false;
            int decompressPercent = 0;
            String decompressProgressStr = null;
            String decompressStatusStr = null;
            PackageState packageState = DownloadManager2.getInstance(context).getPackageState(appInfo);
            // Progress is shown only when the package is DECOMPRESSING and the install queue's
            // current xpk task is for this same app; any other state, or a task for another app,
            // falls through to the normal info display.
            if (packageState == PackageState.DECOMPRESSING) {
                final XpkInstallTask task = InstallManager.getInstance()
                        .taskQueue.xpkTask;
                // The task must match on both package name and version code, so unpacking a
                // different version of the same package does not show on this row.
                if (task != null && appInfo.category.equals(task.packageName)
                        && appInfo.categoryId == task.versionCode) {
                    showDecompressProgress = true;
                    // The percent is copiedBytes × 100 / totalBytes with integer division, or 0
                    // when totalBytes is zero or less; 30 of 120 bytes gives 3000 / 120 = 25,
                    // shown as "25%".
                    decompressPercent = (int) (task.totalBytes <= 0 ? 0 : task.copiedBytes * 100 / task.totalBytes);
                    decompressProgressStr = String.format(Locale.getDefault(), "%d%%", decompressPercent);
                    decompressStatusStr = context.getString(R.string.text_downloadManage_decompressing);
                }
            }
            if (showDecompressProgress) {
                // A disabled cancel view does not fire its click listener, so the record cannot be
                // cancelled while it is being unpacked; the light grey icon marks this.
                cancelView.setEnabled(false);
                cancelView.setImageDrawable(new FontDrawable(context, FontDrawable.Icon.CANCEL_BIG).setTextColor(context.getResources().getColor(R.color.selrovan_gray_light)));
                progressBar.setProgress(decompressPercent);
                statusView.setText(decompressStatusStr);
                statusView.setVisibility(StringUtils.isEmpty(decompressStatusStr) ? View.INVISIBLE : View.VISIBLE);
                progressPercentView.setText(decompressProgressStr);
                progressPercentView.setVisibility(StringUtils.isEmpty(decompressProgressStr) ? View.INVISIBLE : View.VISIBLE);

                processLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
            } else {
                // This branch restores the enabled state and the primary-colour icon, so a holder
                // that last showed an unpacking app does not keep a disabled cancel view.
                cancelView.setEnabled(true);
                cancelView.setImageDrawable(new FontDrawable(context, FontDrawable.Icon.CANCEL_BIG).setTextColor(SkinManager.getInstance(context).getPrimaryColor()));
                processLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onConfigViews(Context context) {
            // Sets the first icon only; bindDecompressProgress replaces it on each bind according
            // to the decompress state.
            cancelView.setImageDrawable(new FontDrawable(context, FontDrawable.Icon.CANCEL_BIG).setTextColor(SkinManager.getInstance(context).getPrimaryColor()));
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // itemData is read when clicked, so the listener gets the record bound to
                        // this row at that moment.
                        listener.onCancelClick((DownloadedRecord) itemData);
                    }
                }
            });

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick((DownloadedRecord) itemData);
                    }
                }
            });
        }
    }
}
