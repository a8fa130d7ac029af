/*
 * Checks installed apps in batches for incremental update patches, writes the returned patch data
 * into the local packages table as one content-provider batch, and can also report checksum data.
 * onCreate starts checkIncrementUpdates, which takes the next batch from updateCache, sends it,
 * and stores the patches. It repeats until no batch remains, unless packageChanged is set, in
 * which case it moves on to sendCrcOrFinish. sendCrcOrFinish loops one patch per request while
 * Wi-Fi stays connected. onDestroy broadcasts "notify_check_increment_update_complete", the signal
 * DumpService waits for.
 */
package com.syrimex.market.service;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.syrimex.market.activity.MainActivity;
import com.syrimex.market.sql.SqlBatch;
import com.syrimex.market.sql.SqlUpdater;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.LocalAppInfo;
import com.syrimex.market.download.increment.IncrementUpdateManager;
import com.syrimex.market.download.increment.PatchItem;
import com.syrimex.market.download.increment.PatchListResponse;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppIUCheckRequest;
import com.syrimex.market.net.request.SendAppCRCRequest;
import com.syrimex.market.util.AutoUpdateUtil;
import com.syrimex.market.util.NetworkUtils;
import com.syrimex.market.util.thread.SelroVanAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class IncrementUpdateService extends Service {

    Service self;

    /**
     * When false, each response starts the next batch. When true, checking ends after one
     * response, the CRC-or-stop path is taken, and a package-status broadcast is sent.
     */
    public boolean packageChanged;

    /**
     * When true, sendCrcOrFinish stops the service instead of sending checksum data.
     */
    public boolean finishAfterCheck;

    /**
     * Filled once by collectUpdates and drained one patch at a time by popNextUpdate.
     */
    HashMap<String, PatchItem> pendingUpdates = new HashMap<>();

    /**
     * Filled once by loadPendingUpdates on the first round; takeUpdateBatch draws each batch from
     * it.
     */
    HashMap<String, PatchItem> updateCache = new HashMap<>();
    /**
     * Guards the one-time load, so later rounds work on what remains in the cache.
     */
    boolean incrementListLoaded;

    boolean crcSent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        self = this;
        // Without a network connection the service stops before any request is made.
        if (!NetworkUtils.isNetworkConnected(this)) {
            stopSelf();
        } else {
            checkIncrementUpdates();
        }
    }

    final void checkIncrementUpdates() {
        SelroVanAsyncTask asyncTask = new SelroVanAsyncTask() {

            @Override
            public final Object doInBackground() {
                if (!incrementListLoaded) {
                    IncrementUpdateManager.loadPendingUpdates(self, updateCache);
                    incrementListLoaded = true;
                }
                String batchUpdates = IncrementUpdateManager.takeUpdateBatch(IncrementUpdateService.this, updateCache);
                // An empty batch means every app has been checked; stopping the service leads to
                // the completion broadcast in onDestroy.
                if (TextUtils.isEmpty(batchUpdates)) {
                    stopSelf();
                    return null;
                }

                AppIUCheckRequest checkIncremental = new AppIUCheckRequest(getBaseContext(), batchUpdates,
                        new ResponseListener<PatchListResponse>() {
                            @Override
                            public void onSuccess(final PatchListResponse patchListResponse) {
                                final Context context = getBaseContext();
                                SelroVanAsyncTask<Void, Void, PatchListResponse> task = new SelroVanAsyncTask<Void, Void, PatchListResponse>() {
                                    @Override
                                    public void onPostExecute(PatchListResponse result) {
                                        super.onPostExecute(result);
                                        if (result != null && result.isValid()) {
                                            Intent intent = new Intent("notify_check_incremental_upate");
                                            context.sendBroadcast(intent);
                                        }

                                        if (packageChanged) {
                                            Intent intent = new Intent("com.syrimex.market.PACKAGE_STATUS_CHANGED");
                                            context.sendBroadcast(intent);
                                        }
                                    }

                                    @Override
                                    public final PatchListResponse doInBackground() {
                                        if (patchListResponse != null && patchListResponse.isValid()) {
                                            ArrayList<PatchItem> updateApps = patchListResponse.items;
                                            if (!(updateApps == null || updateApps.size() == 0)) {
                                                // Each non-null patch updates the row with matching
                                                // update_app_id, setting the download URL, size, MD5
                                                // and a send-CRC flag of 1; all updates are applied
                                                // together by batch.execute.
                                                SqlBatch batch = new SqlBatch("com.syrimex.market.packages");
                                                for (PatchItem patchItem : updateApps) {
                                                    if (patchItem != null) {
                                                        ContentProviderOperation builder = ContentProviderOperation.newUpdate(LocalAppInfo.localUri)
                                                                .withSelection("update_app_id=?", new String[]{String.valueOf(patchItem.id)})
                                                                .withValue("increment_update_download_url", patchItem.url)
                                                                .withValue("increament_update_size", patchItem.size)
                                                                .withValue("increment_update_send_crc", 1)
                                                                .withValue("increment_update_new_apk_md5", patchItem.md5)
                                                                .build();
                                                        batch.add(builder);
                                                    }
                                                }
                                                batch.execute(context);
                                            }
                                        }
                                        // The next round starts even after an invalid response, so
                                        // one failed batch does not stop the later ones.
                                        if (!packageChanged) {
                                            checkIncrementUpdates();
                                        } else if (patchListResponse != null && patchListResponse.status == 0 && patchListResponse.sendCrc) {
                                            sendCrcOrFinish();
                                        } else {
                                            stopSelf();
                                        }
                                        return patchListResponse;
                                    }
                                };
                                task.execute(new Void[0]);
                            }

                            @Override
                            public void onError(RequestError error) {
                                stopSelf();
                            }
                        });
                checkIncremental.commit2();
                return null;
            }

        };
        asyncTask.execute(new Void[0]);
    }

    /**
     * Sends one patch per round. The first round collects pending updates once; each round then
     * takes the next patch, flags its row with increment_update_send_crc=1, and sends its info
     * string. A successful request calls this method again, and any request error stops the
     * service.
     */
    private void sendCrcOrFinish() {
        if (finishAfterCheck) {
            stopSelf();
        } else {
            new SelroVanAsyncTask(){

                @Override
                public final Object doInBackground() {
                    if (!crcSent) {
                        IncrementUpdateManager.collectUpdates(self, pendingUpdates);
                        crcSent = true;
                    }
                    PatchItem patch = IncrementUpdateManager.popNextUpdate(IncrementUpdateService.this, pendingUpdates);
                    if (patch != null) {
                        Context context = getBaseContext();
                        if (patch != null) {
                            int appId = patch.id;
                            SqlUpdater builder = new SqlUpdater(LocalAppInfo.localUri).put("increment_update_send_crc", 1);
                            builder.where = "update_app_id=?";
                            builder.whereArgs = new String[]{String.valueOf(appId)};
                            builder.update(context);
                        }
                        String param = IncrementUpdateManager.toInfoString(patch);


                        SendAppCRCRequest sendAppCRCRequest = new SendAppCRCRequest(getBaseContext(), param, new ResponseListener<Object>() {
                            @Override
                            public void onSuccess(Object o) {
                                sendCrcOrFinish();
                            }

                            @Override
                            public void onError(RequestError error) {
                                stopSelf();
                            }
                        });

                        sendAppCRCRequest.commit2();

                    }
                    // The service stops when no patch is left, when finishAfterCheck is set, or
                    // when Wi-Fi is not connected; otherwise the loop continues through the
                    // request callback.
                    if (patch == null || finishAfterCheck) {
                        stopSelf();
                    } else {
                        if (!NetworkUtils.isWifiConnected(IncrementUpdateService.this)) {
                            stopSelf();
                        }
                    }
                    return null;
                }
            }.execute(new Void[0]);
        }
    }

    @Override
    public void onDestroy() {
        // Auto-update may start, and DownloadManager2.sInitialized is set, only when
        // MainActivity.isInitialized() is true.
        if (MainActivity.isInitialized()) {
            AutoUpdateUtil.startAutoUpdateIfAllowed(this);
            DownloadManager2.sInitialized = true;
        }
        // DumpService's receiver waits for this broadcast to build its notification and resume its
        // task queue.
        sendBroadcast(new Intent("notify_check_increment_update_complete"));
        // Empties the manager's pending-update collection before the service goes away.
        IncrementUpdateManager.getPendingUpdates().clear();
        super.onDestroy();
    }
}
