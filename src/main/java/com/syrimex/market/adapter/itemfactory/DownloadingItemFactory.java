/*
 * Builds rows for downloads in progress, turning each DownloadProviderRecord into an AppInfo and
 * showing the title, icon, a progress bar and a "done/total" size label. The row also shows the
 * speed and a status that depends on the download status code. onSetData first writes the size
 * label and may then overwrite it with a status message, so the order of those steps decides what
 * the user sees. Row clicks and cancel clicks go to DownloadingItemListener with the record bound
 * at click time. onFindViews must run before the other two holder methods, which use the view
 * fields it sets.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.download.DownloadProviderRecord;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.AppItemBinder;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

/**
 * Builds rows for DownloadProviderRecord items. The holder's casts rely on the type check in
 * accepts(Object).
 */
public final class DownloadingItemFactory extends ListItemFactory {

    /**
     * May be null; both click handlers check for it before calling.
     */
    DownloadingItemListener listener;

    public DownloadingItemFactory(DownloadingItemListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object object) {
        return object instanceof DownloadProviderRecord;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new DownloadingItemHolder(parent);
    }

    public interface DownloadingItemListener {
        void onItemClick(DownloadProviderRecord downloadProviderRecord);

        void onCancelClick(DownloadProviderRecord downloadProviderRecord);
    }

    final class DownloadingItemHolder extends ListItemHolder {

        private TextView titleView;
        private TextView speedView;
        private TextView pauseFlagView;
        private TextView percentView;
        private ImageView cancelView;
        private ProgressBar progressBar;
        private DownloadButton downloadButton;
        private SelroVanImageView iconView;

        DownloadingItemHolder(ViewGroup parent) {
            super(R.layout.list_item_downloading_manage, parent);
        }

        @Override
        public final void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.image_downloadingItem_icon);
            titleView = (TextView) findViewById(R.id.text_downloadingItem_title);
            progressBar = (ProgressBar) findViewById(R.id.progress_downloadingItem_downloadProgress);
            percentView = (TextView) findViewById(R.id.text_downloadingItem_percent);
            speedView = (TextView) findViewById(R.id.text_downloadingItem_speed);
            pauseFlagView = (TextView) findViewById(R.id.text_downloadingItem_pauseFlag);
            downloadButton = (DownloadButton) findViewById(R.id.button_downloadingItem_download);
            cancelView = (ImageView) findViewById(R.id.button_downloadingItem_cancel);
        }

        @Override
        public final void onSetData(int position, Object object) {
            AppInfo appInfo = ((DownloadProviderRecord) object).toAppInfo();

            // 名称和图标
            AppItemBinder.setTitle(titleView, appInfo);
            AppItemBinder.setXpkIcon(titleView, appInfo);
            AppItemBinder.setIcon(iconView, appInfo);

            // Both built-in progress displays of the button are off; this row draws its own
            // progress bar and labels.
            downloadButton.setShowDownloadProgress(false);
            downloadButton.setShowDecompressProgress(false);
            downloadButton.bindApp(appInfo, position);

            // 进度条
            int progress = appInfo.sizeBytes <= 0 ? 0 : (int) (appInfo.downloadedBytes * 100 / appInfo.sizeBytes);
            // The value is downloadedBytes × 100 / sizeBytes with integer division, or 0 when the
            // size is zero or less; 30 MB of 120 MB gives 25.
            progressBar.setProgress(progress);

            // 百分比
            long currentBytes = appInfo.downloadedBytes;
            long totalBytes = appInfo.sizeBytes;
            String currentSize = Formatter.formatShortFileSize(progressBar.getContext(), currentBytes);
            // A size of exactly -1 shows as "0B"; any other value, including other negatives, goes
            // to the formatter.
            String totalSize = totalBytes == -1 ? "0B" : Formatter.formatShortFileSize(progressBar.getContext(), totalBytes);
            // The size label built here is read back further down by the queueing check, so it
            // must be set before the status branches run.
            String formatPercent = currentSize + "/" + totalSize;
            percentView.setText(formatPercent);

            // 速度
            String speed = appInfo.channel;
            // When the speed is empty, speedView keeps whatever text it held from an earlier bind
            // of this holder.
            if (!StringUtils.isEmpty(speed)) {
                speedView.setText(speed);
            }

            // Status checks run in order: paused (197), then error, then the normal state.
            // A paused download hides speed and percent and shows only the pause flag.
            if (DownloadProviderRecord.isInsufficientSpace(appInfo.downloadStatus)) {
                pauseFlagView.setVisibility(View.VISIBLE);
                speedView.setVisibility(View.GONE);
                percentView.setVisibility(View.GONE);
            } else {
                // An error replaces the size label with the failure message and hides both the
                // speed and the pause flag.
                if (DownloadProviderRecord.isError(appInfo.downloadStatus)) {
                    speedView.setVisibility(View.GONE);
                    pauseFlagView.setVisibility(View.GONE);
                    percentView.setVisibility(View.VISIBLE);
                    percentView.setText(R.string.text_downloadManage_downloadFaild);
                } else {
                    pauseFlagView.setVisibility(View.GONE);

                    // 已下载大小以“0.00”开头时显示排队中
                    String oldValue = percentView.getText().toString().trim();
                    // percentView still holds the "done/total" label set above, so this tests
                    // whether the formatted downloaded size starts with "0.00"; if it does, the
                    // label is replaced by the queueing message.
                    if (!StringUtils.isEmpty(oldValue) && oldValue.startsWith("0.00")) {
                        speedView.setVisibility(View.VISIBLE);
                        percentView.setVisibility(View.VISIBLE);
                        percentView.setText(R.string.text_downloadManage_queueing);
                    } else {
                        // Otherwise the size label stays as set, and both the speed and the size
                        // label are shown.
                        speedView.setVisibility(View.VISIBLE);
                        percentView.setVisibility(View.VISIBLE);
                    }

                    // These two checks run last and override the text and visibility chosen above:
                    // device-not-found shows the queueing message with the speed INVISIBLE,
                    // keeping its space, and waiting-for-network shows the retrying message.
                    if (DownloadProviderRecord.isDeviceNotFound(appInfo.downloadStatus)) {
                        speedView.setVisibility(View.INVISIBLE);
                        percentView.setVisibility(View.VISIBLE);
                        percentView.setText(R.string.text_downloadManage_queueing);
                    } else if (DownloadProviderRecord.isWaitingForNetwork(appInfo.downloadStatus)) {
                        speedView.setVisibility(View.VISIBLE);
                        percentView.setVisibility(View.VISIBLE);
                        percentView.setText(R.string.text_downloadManage_retrying);
                    }
                }
            }

        }

        @Override
        public final void onConfigViews(Context context) {
            TextDrawable cancelDrawable = new FontDrawable(context, FontDrawable.Icon.CANCEL_BIG);
            // The cancel icon is sized and coloured once per holder; rebinding never changes it.
            cancelDrawable.setTextSize(15.0F);
            cancelView.setImageDrawable(cancelDrawable.setTextColor(SkinManager.getInstance(context).getPrimaryColor()));
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // itemData is read when clicked, so the listener gets the record bound to
                        // this row at that moment.
                        listener.onCancelClick((DownloadProviderRecord) itemData);
                    }
                }
            });

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick((DownloadProviderRecord) itemData);
                    }
                }
            });
        }
    }
}
