/*
 * Works out in the background which server-side app records have an update for an app recorded
 * locally, and stores the result. Each record's category value is looked up with LocalAppDao.
 * Records where the local likeCount is below the record's categoryId are flagged and saved through
 * DownloadHelper.saveUpdateInfo. The remaining matched records have their stored update info
 * cleared.
 */
package com.syrimex.market.download;

import android.content.Context;
import android.text.TextUtils;

import com.syrimex.market.download.increment.IncrementUpdateManager;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.thread.SelroVanAsyncTask;

import java.util.ArrayList;

public class AppUpdateCheckTask extends SelroVanAsyncTask {
    private Context context;
    private ArrayList<AppInfo> infos;

    public AppUpdateCheckTask(Context context, ArrayList<AppInfo> infos){
        this.context = context;
        this.infos = infos;
    }

    @Override
    public final Object doInBackground() {
        // A null list returns before either DownloadHelper call, so no stored update info changes.
        if (infos == null) {
            return null;
        }

        ArrayList<AppInfo> hasUpdate = new ArrayList<AppInfo>();
        ArrayList<AppInfo> noUpdate = new ArrayList<AppInfo>();

        for (AppInfo info : infos) {
            // The market's own entry goes into neither list, so its stored update info is neither
            // saved nor cleared; the same holds below for records with no local app.
            if (info.category.equals("com.syrimex.market")) {
                continue;
            }

            LocalAppInfo app = LocalAppDao.findLocalApp(context,
                    info.category);
            if (app == null) {
                continue;
            }
            // The comparison is strict: local 4 against record 5 goes to hasUpdate, while 5
            // against 5 goes to noUpdate and is cleared.
            if (app.toAppItem().likeCount < info.categoryId) {
                info.reinstallRequired = !app.toAppItem().installed
                        || TextUtils.equals(
                        app.toAppItem().serviceStatus,
                        info.tagLine);
                info.highlighted = app.toAppItem().categoryId == info.categoryId
                        && app.toAppItem().highlighted;
                if (!info.incrementEligible) {
                    IncrementUpdateManager.getPendingUpdates().add(info.category);
                }

                hasUpdate.add(info);
            } else {
                noUpdate.add(info);
            }
        }

        DownloadHelper.saveUpdateInfo(context, hasUpdate);

        DownloadHelper.clearUpdateInfo(context, noUpdate);
        return null;
    }
}
