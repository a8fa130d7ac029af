/*
 * Picks, on a background thread, up to three downloaded records whose package state is one of the
 * six states checked in doInBackground, and hands them to a callback when done. The query excludes
 * records using the stored install time, which recordInstallTime copies from a temporary
 * preference key, so that copy must run first for the filter to use the new value.
 */
package com.syrimex.market.feature;

import android.content.Context;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.DownloadedRecord;
import com.syrimex.market.download.DownloadedRecordDao;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.util.thread.SelroVanAsyncTask;

import java.util.ArrayList;
import java.util.List;

public final class InstalledTaskLoader {
    Context context;

    public InstalledTaskLoader(Context context) {
        this.context = context;
    }

    public final void loadInstalledTasks(final InstalledTaskCallback callback) {
        new SelroVanAsyncTask() {
            @Override
            public Object doInBackground() {
                // Defaults to 0 when recordInstallTime has never run; the value reaches the query
                // as a decimal string.
                long installTime = PrefsHelper.getLong2(context, null, "installTime", 0L);
                ArrayList<DownloadedRecord> records = DownloadedRecordDao.listRecentExcluding(
                        context, String.valueOf(installTime));
                if (records != null && records.size() != 0) {
                    ArrayList<DownloadedRecord> targetRecords = null;
                    int count = 0;
                    // Null records are skipped, and a record with no cached state is ignored
                    // without counting toward the limit.
                    for (DownloadedRecord r : records) {
                        if (r == null) {
                            continue;
                        }
                        final PackageState state = DownloadCache.getState(context,
                                r.toAppInfo().category, r.toAppInfo().categoryId);
                        if (state != null) {
                            // Only these six states qualify; matches keep the query's order, and
                            // the list is allocated lazily so nothing is built when no record
                            // matches.
                            if (state.isDownloadReady() || state.isDownloadSuccess()
                                    || state.isChecking() || state.isDecompressing()
                                    || state.isSilentInstalling() || state.isWaitingInstall()) {
                                if (targetRecords == null) {
                                    targetRecords = new ArrayList<DownloadedRecord>(3);
                                }
                                targetRecords.add(r);

                                count++;
                                // Stops at the third match, e.g. five qualifying records yield
                                // only the first three.
                                if (count >= 3) {
                                    break;
                                }
                            }
                        }
                    }
                    // An empty result becomes null, so the callback receives null both when the
                    // query returns nothing and when no record qualifies.
                    return targetRecords != null && targetRecords.size() > 0 ? targetRecords : null;
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                // Runs after doInBackground with its result; the callback gets the list or null,
                // and a null callback is simply skipped.
                List<DownloadedRecord> tasks = (List<DownloadedRecord>) result;
                super.onPostExecute(tasks);
                if (callback != null) {
                    callback.onTasksLoaded(tasks);
                }
            }
        }.execute(new String[]{""});
    }

    /**
     * Promotes the value stored under installTimeTemp to installTime, writing 0 when the temporary
     * key was never set.
     */
    public static void recordInstallTime(Context context) {
        long installTimeTemp =
                PrefsHelper.getLong2(context, null, "installTimeTemp", 0L);
        PrefsHelper.putLong(context, null, "installTime", installTimeTemp);
    }

    /**
     * Receives the matched records, at most three, or null when none matched.
     */
    public static interface InstalledTaskCallback {
        void onTasksLoaded(List<DownloadedRecord> tasks);
    }
}
