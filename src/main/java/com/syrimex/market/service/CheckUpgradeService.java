/*
 * Runs one self-update check per start. It requests update info for the store's own package,
 * caches the reported version code, and then either shows the update dialog or tells a waiting
 * caller that there is no upgrade. The manual_check extra, kept in manualCheck, changes behaviour
 * throughout: manual checks show the dialog at once, skip the show-count limit and the search-hint
 * fetch, and are the only case that broadcasts "no_upgrade". startCheck and stopCheck are the
 * entry points, and the service stops itself from the response callbacks.
 */
package com.syrimex.market.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.dialog.SelfUpdateActivityDialog;
import com.syrimex.market.download.selfupdate.SelfUpdateCache;
import com.syrimex.market.mainui.ScreenCounter;
import com.syrimex.market.model.UpdateInfo;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CheckUpgradeRequest;
import com.syrimex.market.net.request.SearchHintRequest;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.ServiceUtil;

import org.json.JSONException;

/**
 * 检测是否有更新Service
 */
public class CheckUpgradeService extends Service {

    /**
     * Set on each start from the intent; a null intent keeps the value from the previous start.
     */
    boolean manualCheck = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            manualCheck = intent.getBooleanExtra("manual_check", false);
        }

        // The request is asynchronous, so onStartCommand returns at once and the service is
        // stopped only from these callbacks.
        new CheckUpgradeRequest(getBaseContext(), "com.syrimex.market", new ResponseListener<BaseResponse<UpdateInfo>>() {
            @Override
            public void onSuccess(BaseResponse<UpdateInfo> response) {
                if (response != null && response.isSuccess()) {
                    if (response.data != null) {
                        handleUpgradeInfo(response.data);
                        requestSearchHint();
                    } else {
                        // A successful response without data resets the cached version code to 0;
                        // a non-success response stops the service without any broadcast.
                        SelfUpdateCache.saveVersionCode(getBaseContext(), 0L);
                        sendNoUpgradeBroadcast();
                    }
                }
                stopSelf();
            }

            @Override
            public void onError(RequestError error) {
                stopSelf();
            }
        }).commit2();
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleUpgradeInfo(UpdateInfo upgradeInfo) {
        if (upgradeInfo != null) {
            SelfUpdateCache.saveVersionCode(getBaseContext(), upgradeInfo.versionCode);

            // The stored last-seen version defaults to 0, so the first reported version always
            // counts as newer.
            long lastVersionCode = PrefsHelper.getLong2(getBaseContext(),
                    null, "key_last_update_version_code", 0L);

            // 记录最新的自更新版本，以便在新的自更新版本时再次弹出更新对话框
            if (upgradeInfo.versionCode > lastVersionCode) {
                PrefsHelper.putLong(getBaseContext(), null,
                        "key_last_update_version_code", upgradeInfo.versionCode);
                // A newer version gets a fresh allowance of automatic dialogs; for example, seeing
                // version 5 after 4 resets update_time to 0.
                PrefsHelper.putInt(getBaseContext(), null,
                        "update_time", 0);
            }
            // Only versions strictly above this fixed code prompt an update; equal or lower codes
            // go to the no-upgrade path.
            final long sIgnoredVersion = 33030500L;
            if (upgradeInfo.versionCode > sIgnoredVersion) {
                if (manualCheck) {
                    showUpdateDialogDelayed(0L);
                } else {
                    int showSelfUpdateDialog = PrefsHelper.getInt2(getBaseContext(), null,
                            "update_time", 0);
                    // 自更新对话框只显示3次
                    if (showSelfUpdateDialog < 3) {
                        showUpdateDialogDelayed(10000L);
                    }
                }
                // The service stops before the delayed dialog fires; the posted Runnable still
                // runs on the main looper afterwards.
                stopSelf();
            } else {
                sendNoUpgradeBroadcast();
            }
        }
    }

    /**
     * Only automatic checks fetch hints. The raw response is stored under searchHint only when it
     * parses as a non-empty JSON array, so errors and empty arrays keep the previous value.
     */
    private void requestSearchHint() {
        if (!manualCheck) {
            SearchHintRequest searchHintRequest = new SearchHintRequest(getBaseContext(), new ResponseListener<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        if (new NullSafeJsonArray(response).length() > 0) {
                            PrefsHelper.putString(getBaseContext(), null, "searchHint", response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(RequestError error) {

                }
            });
            searchHintRequest.commit2();
        }
    }

    /**
     * Posting to the main looper runs the launch on the UI thread; when it fires, the dialog is
     * dropped unless ScreenCounter.isVisible() is true.
     */
    private void showUpdateDialogDelayed(long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (ScreenCounter.isVisible()) {
                    SelfUpdateActivityDialog.launch(CheckUpgradeService.this);
                }
            }
        }, delay);
    }

    /**
     * Sent with only an action set, so any receiver registered for "no_upgrade" gets it.
     */
    final void sendNoUpgradeBroadcast() {
        if (manualCheck) {
            Intent intent = new Intent();
            intent.setAction("no_upgrade");
            getBaseContext().sendBroadcast(intent);
        }
    }

    /**
     * 启动检测应用升级服务
     */
    public static void startCheck(Context context, boolean manualCheck) {
        if (context == null) {
            return;
        }
        // If the service is already running, the call is dropped, including a manual request, and
        // its manualCheck value is lost.
        if (ServiceUtil.isServiceRunning(context, CheckUpgradeService.class)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, CheckUpgradeService.class);
        intent.putExtra("manual_check", manualCheck);
        context.startService(intent);
    }

    /**
     * 停止检测应用升级服务
     */
    public static void stopCheck(Context context) {
        if (context == null) {
            return;
        }
        // stopService is sent only when the service is reported as running.
        if (ServiceUtil.isServiceRunning(context, CheckUpgradeService.class)) {
            Intent intent = new Intent(context, CheckUpgradeService.class);
            context.stopService(intent);
        }
    }
}
