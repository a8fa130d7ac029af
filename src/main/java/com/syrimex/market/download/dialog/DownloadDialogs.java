/*
 * Builds the download error dialogs from string resources, fills each dialog's title, message and
 * asset, then calls show with the given context.
 */
package com.syrimex.market.download.dialog;

import android.content.Context;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;

public final class DownloadDialogs {

    /**
     * hijackHost and asset.packageName (the display name) fill the message format in that order. asset must be non-null
     * or writeExtras refuses.
     */
    public static void showDownloadHijack(Context context, AppInfo asset, String hijackHost) {
        ReDownloadDialog dialog = new ReDownloadDialog();
        dialog.title = context.getString(R.string.title_dialogDownload_downloadError);
        dialog.message = context.getString(R.string.message_dialogDownload_downloadHijack, hijackHost, asset.packageName);
        dialog.asset = asset;
        dialog.show(context);
    }

    /**
     * 增量更新差分出错提示
     */
    public static void showDiffError(Context context, AppInfo asset) {
        // asset is not checked here; if it is null, IncrementUpdateErrorDialog's writeExtras logs
        // that and refuses.
        IncrementUpdateErrorDialog dialog = new IncrementUpdateErrorDialog();
        dialog.title = context.getString(R.string.title_dialogDownload_diffError);
        dialog.message = context.getString(R.string.message_dialogDownload_diffError);
        dialog.asset = asset;
        dialog.show(context);
    }

}
