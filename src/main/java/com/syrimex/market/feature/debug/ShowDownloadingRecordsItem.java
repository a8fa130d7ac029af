/*
 * Calls DownloadQuery.getAllTasks and lists every task it returns in a MessageDialog. For each
 * task it looks up a PackageState in DownloadCache and appends the raw status, control, byte
 * counts, visibility, deleted flag, uri, state and package name. A null or empty list shows a
 * fixed no-tasks message instead.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.DownloadProviderRecord;
import com.syrimex.market.download.DownloadQuery;
import com.syrimex.market.model.PackageState;

import java.util.List;

public final class ShowDownloadingRecordsItem extends DeveloperTestItem{
    private Activity activity;

    public ShowDownloadingRecordsItem(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOptionClick(BaseAdapter adapter, DebugItem item) {
        List<DownloadProviderRecord> downloadingRecordList = DownloadQuery.getAllTasks(activity);
        final String downloadingRecords;

        // Created before the check, but only read when the list has entries.
        StringBuilder builder = new StringBuilder();
        if (downloadingRecordList != null && !downloadingRecordList.isEmpty()) {
            int index = 1;
            for (DownloadProviderRecord downloadingRecord : downloadingRecordList) {
                // The id argument to getState is always 0 here; only the category from toAppInfo
                // varies from task to task.
                PackageState packageState = DownloadCache.getState(activity, downloadingRecord.toAppInfo().category, 0);
                String packageStateName;
                // A null state prints the fixed placeholder instead of calling name().
                if (packageState != null) {
                    packageStateName = packageState.name();
                } else {
                    packageStateName = "包名空白";
                }


                builder.append(" ");
                builder.append(index);
                builder.append(": ");
                builder.append(downloadingRecord.toAppInfo().appName);
                builder.append(" 状态:");
                // status, control, visibility and deleted are appended as raw values, with no
                // conversion to readable text.
                builder.append(downloadingRecord.status);
                builder.append(" 控制位：");
                builder.append(downloadingRecord.control);
                builder.append(" 已下载：");
                builder.append(downloadingRecord.currentBytes);
                builder.append(" 总大小：");
                builder.append(downloadingRecord.totalBytes);
                builder.append(" 可见：");
                builder.append(downloadingRecord.visibility);
                builder.append(" 已删除:");
                builder.append(downloadingRecord.deleted);
                builder.append(" 链接：");
                builder.append(downloadingRecord.uri);
                // These two labels have no leading space, so they run straight on from the uri and
                // from the state name.
                builder.append("安装状态 ");
                builder.append(packageStateName);
                builder.append("包名 ");
                builder.append(downloadingRecord.toAppInfo().packageName);
                // The two newlines put a blank line between tasks.
                builder.append("\n\n");
                index++;
            }
            downloadingRecords = builder.toString();
        } else {
            downloadingRecords = null;
        }

        // downloadingRecords is null for an empty list; TextUtils.isEmpty also counts an empty
        // string, so either case shows the fallback.
        final String downLoadedRecordsDesc = TextUtils.isEmpty(downloadingRecords) ?
                "当前无下载中记录" : downloadingRecords;
        MessageDialog.Builder dialog = new MessageDialog.Builder(activity);
        dialog.message = downLoadedRecordsDesc;
        dialog.setConfirmButton(R.string.ok).show();
    }

    @Override
    public final String getTitle() {
        return "显示下载中记录";
    }

    @Override
    public final CharSequence getDescription() {
        return "将所有下载中记录的全部信息弹窗显示";
    }
}
