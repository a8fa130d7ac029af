/*
 * Reads every record from DownloadedRecordDao and looks up each app's PackageState in
 * DownloadCache. It then shows one numbered text block per record in a MessageDialog with an OK
 * button. A null or empty list, or an empty built string, falls back to a fixed no-records
 * message.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.DownloadedRecord;
import com.syrimex.market.download.DownloadedRecordDao;
import com.syrimex.market.model.PackageState;

import java.util.List;

public final class ShowDownloadedRecordsItem extends DeveloperTestItem {
    private Activity activity;

    public ShowDownloadedRecordsItem(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOptionClick(BaseAdapter adapter, DebugItem item) {
        List<DownloadedRecord> downloadedRecordList = DownloadedRecordDao.listAll(activity);
        // Stays null unless at least one record exists; the isEmpty check further down turns that
        // into the fallback text.
        String downloadedRecords = null;

        if (downloadedRecordList != null && !downloadedRecordList.isEmpty()) {
            // Numbering starts at 1, so three records print as 1, 2 and 3.
            int index = 1;
            StringBuilder builder = new StringBuilder();
            for (DownloadedRecord downloadedRecord : downloadedRecordList) {
                // The state lookup is keyed by the app's category and categoryId. toAppInfo is
                // called again for each field below rather than being kept in a local.
                PackageState packageState = DownloadCache.getState(activity,
                        downloadedRecord.toAppInfo().category,
                        downloadedRecord.toAppInfo().categoryId);
                String packageStateName;
                // A null state prints a fixed placeholder, so name() is never called on null.
                if (packageState != null) {
                    packageStateName = packageState.name();
                } else {
                    packageStateName = "包名空白";
                }

                builder.append(" ");
                builder.append(index);
                builder.append(": ");
                builder.append(downloadedRecord.toAppInfo().appName);
                builder.append(" 包名:");
                builder.append(downloadedRecord.toAppInfo().packageName);
                builder.append(" 版本号：");
                builder.append(downloadedRecord.toAppInfo().versionCode);
                builder.append(" 存储路径：");
                // filePath comes from the record itself, not from toAppInfo like the other fields.
                builder.append(downloadedRecord.filePath);
                builder.append(" md5：");
                builder.append(downloadedRecord.toAppInfo().md5);
                builder.append(" 大小：");
                builder.append(downloadedRecord.toAppInfo().sizeBytes);
                builder.append(" 安装状态");
                builder.append(packageStateName);
                // The two newlines leave a blank line between records.
                builder.append("\n\n");
                index++;
            }
            downloadedRecords = builder.toString();
        }

        if (TextUtils.isEmpty(downloadedRecords)) {
            downloadedRecords = "当前无已下载记录";
        }

        // This is a dialog builder; the StringBuilder of the same name exists only inside the if
        // block above.
        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
        builder.message = downloadedRecords;
        builder.setConfirmButton(R.string.ok).show();
    }

    @Override
    public final String getTitle() {
        return "显示已下载记录";
    }

    @Override
    public final CharSequence getDescription() {
        return "将所有已下载记录的全部信息弹窗显示";
    }
}
