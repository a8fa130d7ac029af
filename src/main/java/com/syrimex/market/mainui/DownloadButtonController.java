/*
 * Drives one app's download button. It reads the app's package state, shows it through a
 * ButtonView callback and stores an action string as the view's tag, then turns a clicked tag into
 * a download, pause, resume, retry, install, launch or reservation step. bind stores the app and
 * redraws, then registers with the shared DownloadStateRegistry under the key
 * "category-categoryId". The registry calls onBroadcast or onStateChanged, and both only redraw.
 * The listening flag and that key link startListening and stopListening, so the key must not
 * change while registered.
 */
package com.syrimex.market.mainui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.activity.LoginActivity;
import com.syrimex.market.activity.WebActActivity;
import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.DownloadProviderRecord;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.download.install.XpkInstallTask;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.MediaScanner;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.util.ToastUtils;

import java.util.ArrayList;

public final class DownloadButtonController implements DownloadStateRegistry.DownloadListener2 {
    private AppInfo appInfo;
    /**
     * Channel and source are copied into the batch stat event on download, update, incremental
     * update and retry clicks; both may stay null.
     */
    public String channel;
    private Context context;
    private ButtonView callback;
    /**
     * View whose tag updateButton sets to the action string that onButtonClick expects, or to null
     * when no click action applies.
     */
    private View buttonView;
    /**
     * Position and section come from bind and are used only in tracking strings and stat events.
     */
    private int position;
    private int section;
    private String sourceTag;
    /**
     * Last download speed read from the matching download record; it keeps its previous value,
     * initially null, when no record matches.
     */
    private String speedText;
    public Object source;
    /**
     * Page passed to PageInfo.buildLogString together with position, and set on the list click
     * filter events.
     */
    public PageInfo trackingInfo;

    /**
     * Each show method draws one button state. The String argument is a localized label picked by
     * updateButton, and the float arguments are fractions from 0 to 1.
     */
    public interface ButtonView {

        void showChecking(String text);

        void showDecompressProgress(float progress);

        void showDownload(String text);

        void showDownloadProgress(float progress, String speedText);

        void showIncrementalUpdate(String text);

        void showInstall(String text);

        void showInstalling(String text);

        void showNoAction();

        void showOpen(String text);

        void showPausedProgress(float progress, String text);

        void showPrePublish(String text);

        void showQueuing(String text);

        void showReserve(String text);

        void showRetry(String text);

        void showUnavailable();

        void showUpdate(String text);

        void showWaitingInstall(String text);

        void showWifiWaiting(String text);
    }

    /**
     * Kept between redraws: when no download record matches, the last computed fraction is shown
     * again, and before any match this starts at 1.0, a full bar.
     */
    private float progress = 1.0f;
    /**
     * Same reuse rule for the decompress bar, which starts at 0.
     */
    private float decompressProgress = 0f;
    /**
     * True between startListening and stopListening; it keeps the same controller from being added
     * to the registry list twice.
     */
    private boolean listening = false;

    /**
     * Stores references only; nothing is shown or registered until bind is called.
     */
    public DownloadButtonController(Context context, View view, ButtonView buttonView) {
        this.context = context;
        this.callback = buttonView;
        this.buttonView = view;
    }

    /**
     * A null app is ignored. The registry key is built from category (the package) and categoryId (the version), so
     * stopListening must run before appInfo is replaced. Otherwise removal uses the new key and
     * the old registration stays in the registry.
     */
    public final void bind(AppInfo appInfo, int position, int section, String sourceTag) {
        if (appInfo != null) {
            // Re-registration happens only when there was no previous app or the key changes.
            // Rebinding the same package and version keeps the existing registration and just
            // redraws.
            if (this.appInfo == null || TextUtils.isEmpty(this.appInfo.category) || !this.appInfo.category.equals(appInfo.category) || this.appInfo.categoryId != appInfo.categoryId) {
                stopListening();
            }
            this.appInfo = appInfo;
            this.position = position;
            this.section = section;
            this.sourceTag = sourceTag;
            // Redraw first, then register, so the button shows the current state before any
            // broadcast arrives.
            updateButton();
            if (!this.listening) {
                startListening();
            }
        }
    }

    // Shows the app's current package state on the button and tags the view with the matching click action
    private synchronized void updateButton() {
        // Without a callback nothing is drawn and the tag is left as it was.
        if (this.callback == null) {
            return;
        }
        // Availability and pre-publish flags are checked before the download state, so an
        // unavailable or pre-publish app never shows download progress.
        if (this.appInfo.isUnavailable) {
            this.buttonView.setTag(null);
            this.callback.showUnavailable();
            return;
        }
        if (this.appInfo.isPrePublish && TextUtils.isEmpty(this.appInfo.reservationUrl)) {
            this.buttonView.setTag(null);
            this.callback.showPrePublish(this.context.getString(R.string.buttonStatus_prePublish));
            return;
        }
        if (this.appInfo.isPrePublish && !TextUtils.isEmpty(this.appInfo.reservationUrl)) {
            this.buttonView.setTag("reServer");
            this.callback.showReserve(this.context.getString(R.string.buttonStatus_reServe));
            return;
        }
        // A null state returns without invalidate, leaving the earlier tag and drawing in place.
        PackageState state = DownloadManager2.getInstance(this.context).getPackageState(this.appInfo);
        if (state == null) {
            return;
        }
        // When the package is "com.syrimex.market", the update and installed states show no action
        // and clear the tag, so update, incremental update and launch can't be clicked for it.
        if ("com.syrimex.market".equals(this.appInfo.category) && (state == PackageState.UPDATE
                || state == PackageState.INCREMENT_UPDATE || state == PackageState.INSTALLED)) {
            this.buttonView.setTag(null);
            this.callback.showNoAction();
            return;
        }
        // Each case pairs a tag with a view. The tags match the string branches in onButtonClick,
        // so renaming one means renaming the other. Cases with a null tag (queuing, installing,
        // checking, decompressing, unknown) have no click action.
        switch (state) {
            case INITIAL:
                this.buttonView.setTag("download");
                this.callback.showDownload(this.context.getString(R.string.buttonStatus_download));
                break;
            case UPDATE:
                this.buttonView.setTag("update");
                this.callback.showUpdate(this.context.getString(R.string.buttonStatus_update));
                break;
            case INCREMENT_UPDATE:
                this.buttonView.setTag("incrementalUpdate");
                this.callback.showIncrementalUpdate(this.context.getString(R.string.buttonStatus_incrementUpdate));
                break;
            case WIFI_WAITING:
                this.buttonView.setTag("wifi_subscribe");
                this.callback.showWifiWaiting(this.context.getString(R.string.buttonStatus_downloadInMobile));
                break;
            case INSTALLED:
                this.buttonView.setTag("launch");
                this.callback.showOpen(this.context.getString(R.string.buttonStatus_open));
                break;
            case INSTALL_DOWNLOAD_QUEUEING:
                this.buttonView.setTag(null);
                this.callback.showQueuing(this.context.getString(R.string.buttonStatus_queuing));
                break;
            case INSTALL_DOWNLOADING: {
                this.buttonView.setTag("pause");
                // downloadList is the list ReloadTask last loaded from the provider; a record
                // matches only on both package and version code.
                ArrayList<DownloadProviderRecord> downloadList = DownloadManager2.getInstance(this.context).downloadList;
                if (downloadList != null) {
                    for (DownloadProviderRecord record : downloadList) {
                        if (record != null && record.toAppInfo().category.equals(this.appInfo.category)
                                && record.toAppInfo().categoryId == this.appInfo.categoryId) {
                            long totalBytes = record.totalBytes;
                            long currentBytes = record.currentBytes;
                            // Example: 50 of 200 bytes gives 0.25. A record with totalBytes 0
                            // gives 0 instead of dividing by zero.
                            this.progress = totalBytes > 0L ? (float) currentBytes / totalBytes : 0f;
                            // An empty speed falls back to a fixed zero-speed label.
                            this.speedText = TextUtils.isEmpty(record.downloadSpeed) ? "0.00B/S" : record.downloadSpeed;
                            break;
                        }
                    }
                }
                this.callback.showDownloadProgress(this.progress, this.speedText);
                break;
            }
            // Same record lookup as the downloading case, but the paused bar shows the saved
            // fraction with the continue label instead of a speed.
            case INSTALL_DOWNLOAD_PAUSED: {
                ArrayList<DownloadProviderRecord> downloadList = DownloadManager2.getInstance(this.context).downloadList;
                if (downloadList != null) {
                    for (DownloadProviderRecord record : downloadList) {
                        if (record != null && record.toAppInfo().category.equals(this.appInfo.category)
                                && record.toAppInfo().categoryId == this.appInfo.categoryId) {
                            long totalBytes = record.totalBytes;
                            long currentBytes = record.currentBytes;
                            this.progress = totalBytes > 0L ? (float) currentBytes / totalBytes : 0f;
                            this.speedText = TextUtils.isEmpty(record.downloadSpeed) ? "0.00B/S" : record.downloadSpeed;
                            break;
                        }
                    }
                }
                this.buttonView.setTag("resume");
                this.callback.showPausedProgress(this.progress, this.context.getString(R.string.buttonStatus_continue));
                break;
            }
            // A successful download ("check") and a ready one ("install") both show the install
            // label, and onButtonClick handles both tags the same way.
            case INSTALL_DOWNLOAD_SUCCESS:
                this.buttonView.setTag("check");
                this.callback.showInstall(this.context.getString(R.string.buttonStatus_install));
                break;
            case INSTALL_DOWNLOAD_READY:
                this.buttonView.setTag("install");
                this.callback.showInstall(this.context.getString(R.string.buttonStatus_install));
                break;
            case INSTALL_DOWNLOAD_INSTALLING:
                this.buttonView.setTag(null);
                this.callback.showWaitingInstall(this.context.getString(R.string.buttonStatus_waitingInstall));
                break;
            case INSTALL_DOWNLOAD_INSTALLING_REAL:
                this.buttonView.setTag(null);
                this.callback.showInstalling(this.context.getString(R.string.shorcutButtonStatus_installing));
                break;
            case INSTALL_DOWNLOAD_CHECKING:
                this.buttonView.setTag(null);
                this.callback.showChecking(this.context.getString(R.string.buttonStatus_checking));
                break;
            case DECOMPRESSING: {
                this.buttonView.setTag(null);
                // Only the single xpk task in the install queue is read; if it belongs to another
                // package or version, the bar keeps its last value.
                XpkInstallTask task = InstallManager.getInstance().taskQueue.xpkTask;
                if (task != null && this.appInfo.category.equals(task.packageName) && this.appInfo.categoryId == task.versionCode) {
                    long totalBytes = task.totalBytes;
                    long decompressedBytes = task.copiedBytes;
                    // A copied count above the total resets the bar to 0. For example, 30 of 120
                    // bytes gives 0.25, while 130 of 120 gives 0.
                    if (decompressedBytes <= totalBytes) {
                        this.decompressProgress = totalBytes > 0L ? (float) decompressedBytes / totalBytes : 0f;
                    } else {
                        this.decompressProgress = 0f;
                    }
                }
                this.callback.showDecompressProgress(this.decompressProgress);
                break;
            }
            case INSTALL_DOWNLOAD_FAILED:
                this.buttonView.setTag("retry");
                this.callback.showRetry(this.context.getString(R.string.buttonStatus_retry));
                break;
            default:
                this.buttonView.setTag(null);
                break;
        }
        // Runs for every state that reaches the switch, including the default case.
        this.buttonView.invalidate();
    }

    /**
     * Calling start again is harmless because it returns once its receiver exists. Example key:
     * category "x.y" with categoryId 5 gives "x.y-5".
     */
    public final void startListening() {
        if (this.appInfo != null && !this.listening) {
            String key = this.appInfo.category + "-" + this.appInfo.categoryId;
            DownloadStateRegistry.getInstance().start(this.context);
            DownloadStateRegistry.getInstance().addListener(key, this);
            this.listening = true;
        }
    }

    /**
     * Builds the same key as startListening from the current appInfo, which is why bind calls this
     * before replacing the app.
     */
    public final void stopListening() {
        if (this.appInfo != null && this.listening) {
            String key = this.appInfo.category + "-" + this.appInfo.categoryId;
            DownloadStateRegistry.getInstance().removeListener(key, this);
            this.listening = false;
        }
    }

    /**
     * The intent's action and extras are not read; any broadcast triggers a full redraw from
     * DownloadManager2 state.
     */
    @Override
    public final void onBroadcast(Intent intent) {
        updateButton();
    }

    /**
     * Called on the main thread by the registry handler after download records reload.
     */
    @Override
    public final void onStateChanged() {
        updateButton();
    }

    /**
     * A null tag or an unbound controller does nothing, and an unknown tag matches no branch.
     */
    public final void onButtonClick(String tag) {
        if (tag != null && this.appInfo != null) {
            if (StringUtils.isEqual(tag, "download")) {
                // clickAction 0 marks a fresh download and 2 an update. The tracking string and
                // page history are put on the AppInfo before startDownload2 so the download
                // carries them.
                this.appInfo.clickAction = 0;
                this.appInfo.trackingUrl = PageInfo.buildLogString(this.trackingInfo, this.position);
                this.appInfo.pageHistory = PageHistory.getInstance().getHistory();
                DownloadManager2.getInstance(this.context).startDownload2(this.appInfo);
                PageEventBuilder.addAppClickWithBlock(this.appInfo.appId, this.appInfo.category, this.position, this.section, this.sourceTag);
                StatFactory.createFilterEvent("listDLClick").setPage(this.trackingInfo).setLabel("").setPosition(this.position).setAppId(this.appInfo.appId).setAction("download").setHighlight(this.appInfo.highlight).submit(this.context);
                StatFactory.createBatch().setSource(this.source).setChannel(this.channel).setPosition(this.position).setSection(this.section).setAppId(this.appInfo.appId).setPackageName(this.appInfo.category).submit(this.context);
            } else if (StringUtils.isEqual(tag, "update")) {
                this.appInfo.clickAction = 2;
                this.appInfo.trackingUrl = PageInfo.buildLogString(this.trackingInfo, this.position);
                this.appInfo.pageHistory = PageHistory.getInstance().getHistory();
                DownloadManager2.getInstance(this.context).startDownload2(this.appInfo);
                // Only xpk apps send this extra update event, and it goes out before the list
                // click events.
                if (this.appInfo.isXpk) {
                    StatFactory.createEventBuilderWithParam("xpk_function_ralated", "btn_xpk_update_click", "success").send(this.context);
                }
                StatFactory.createFilterEvent("listDLClick").setPage(this.trackingInfo).setLabel("").setPosition(this.position).setAppId(this.appInfo.appId).setAction(tag).submit(this.context);
                StatFactory.createBatch().setSource(this.source).setChannel(this.channel).setPosition(this.position).setSection(this.section).setAppId(this.appInfo.appId).setPackageName(this.appInfo.category).submit(this.context);
            } else if (StringUtils.isEqual(tag, "incrementalUpdate")) {
                this.appInfo.clickAction = 2;
                this.appInfo.trackingUrl = PageInfo.buildLogString(this.trackingInfo, this.position);
                this.appInfo.pageHistory = PageHistory.getInstance().getHistory();
                DownloadManager2.getInstance(this.context).startDownload2(this.appInfo);
                StatFactory.createFilterEvent("listDLClick").setPage(this.trackingInfo).setLabel("").setPosition(this.position).setAppId(this.appInfo.appId).setAction(tag).submit(this.context);
                StatFactory.createBatch().setSource(this.source).setChannel(this.channel).setPosition(this.position).setSection(this.section).setAppId(this.appInfo.appId).setPackageName(this.appInfo.category).submit(this.context);
            } else if (StringUtils.isEqual(tag, "pause")) {
                // Pause works on the saved DownloadCache record and its provider URI rather than
                // through startDownload2.
                DownloadManager2 manager = DownloadManager2.getInstance(this.context);
                String packageName = this.appInfo.category;
                int versionCode = this.appInfo.categoryId;
                ContentResolver contentResolver = manager.context.getContentResolver();
                // The pause action is logged before the cache is checked, so it is sent even
                // when no cache entry or URI exists.
                DownloadManager2.logDownloadDebugInfo(manager.context, "pause", packageName, versionCode);
                DownloadCache cache = DownloadCache.loadCache(manager.context, packageName, versionCode);
                if (cache != null) {
                    Uri uri = cache.downloadUri;
                    if (uri != null) {
                        // A result of 0 from markDownloadFailed counts as failure. The provider row and
                        // cache entry are deleted and an error toast is shown, and refresh is
                        // skipped.
                        if (manager.markDownloadFailed(uri) == 0) {
                            contentResolver.delete(uri, null, null);
                            DownloadCache.removeCache(manager.context, packageName, versionCode);
                            ToastUtils.show(manager.context, R.string.toast_downloadError_pause);
                            return;
                        }
                        // Only downloading or queued records move to paused. In any other state a
                        // warning is logged, but the stat event and queue start still run.
                        PackageState state = DownloadCache.getState(manager.context, packageName, versionCode);
                        if (state != PackageState.INSTALL_DOWNLOADING && state != PackageState.INSTALL_DOWNLOAD_QUEUEING) {
                            Logger.warn("DownloadManager", "State \"" + state + "\" is wrong when calling pause().");
                        } else {
                            cache.setState(manager.context, PackageState.INSTALL_DOWNLOAD_PAUSED);
                        }
                        // The label uses cache.state after the possible setState, and the value is
                        // the stored auto-retry count.
                        StatFactory.createEvent("download_pause").setPackageName(packageName).setLabel(cache.state.name()).setValue(DownloadCache.getAutoRetryCount(manager.context, packageName, versionCode)).submit(manager.context);
                        // Pausing frees a slot, so the next queued download is started.
                        manager.startQueuedDownload();
                    }
                }
            } else if (StringUtils.isEqual(tag, "resume")) {
                // Resume and the Wi-Fi wait tag both clear downloadPaused and then call
                // startDownload2, with no tracking or stat updates.
                this.appInfo.downloadPaused = false;
                DownloadManager2.getInstance(this.context).startDownload2(this.appInfo);
            } else if (StringUtils.isEqual(tag, "retry")) {
                DownloadManager2 manager = DownloadManager2.getInstance(this.context);
                String packageName = this.appInfo.category;
                int versionCode = this.appInfo.categoryId;
                ContentResolver contentResolver = manager.context.getContentResolver();
                // Retry first deletes the old provider row and cache entry, so the following
                // startDownload2 finds neither. When the resolver is null the old cache is left in
                // place.
                DownloadCache cache = DownloadCache.loadCache(manager.context, packageName, versionCode);
                if (cache != null && contentResolver != null) {
                    Uri uri = cache.downloadUri;
                    if (uri != null) {
                        contentResolver.delete(uri, null, null);
                    }
                    DownloadCache.removeCache(manager.context, packageName, versionCode);
                }
                // retryCount grows by one for each retry click on this AppInfo.
                this.appInfo.retryCount++;
                DownloadManager2.getInstance(this.context).startDownload2(this.appInfo);
                StatFactory.createFilterEvent("listDLClick").setPage(this.trackingInfo).setLabel("").setPosition(this.position).setAppId(this.appInfo.appId).setAction(tag).submit(this.context);
                StatFactory.createBatch().setSource(this.source).setChannel(this.channel).setPosition(this.position).setSection(this.section).setAppId(this.appInfo.appId).setPackageName(this.appInfo.category).submit(this.context);
            } else if (StringUtils.isEqual(tag, "wifi_subscribe")) {
                this.appInfo.downloadPaused = false;
                DownloadManager2.getInstance(this.context).startDownload2(this.appInfo);
            } else if (StringUtils.isEqual(tag, "install")) {
                // Both install tags build a package install for the same package and version and
                // start it with this context.
                InstallManager.getInstance().createPackageInstall(this.appInfo.category, this.appInfo.categoryId).install(this.context);
            } else if (StringUtils.isEqual(tag, "check")) {
                InstallManager.getInstance().createPackageInstall(this.appInfo.category, this.appInfo.categoryId).install(this.context);
            } else if (StringUtils.isEqual(tag, "launch")) {
                // Throwable is caught, so a failed launch only prints a stack trace. A null launch
                // intent shows a toast instead.
                try {
                    Intent intent = MediaScanner.getLaunchIntent(this.context.getPackageManager(), this.appInfo.category);
                    if (intent != null) {
                        this.context.startActivity(intent);
                    } else {
                        ToastUtils.show(this.context, this.context.getString(R.string.toast_downloadButton_openAppFaild));
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            } else if (StringUtils.isEqual(tag, "reServer")) {
                // A logged-out user is sent to the login screen and nothing else happens. A
                // logged-in user opens the reservation page only when its URL is not empty.
                if (AccountManager.isLoggedIn(this.context)) {
                    if (!TextUtils.isEmpty(this.appInfo.reservationUrl)) {
                        StatFactory.createEventWithString("reserve_btn_click", this.appInfo.appId + "").submit(this.context);
                        WebActActivity.start(this.context, this.appInfo.reservationUrl);
                    }
                } else {
                    this.context.startActivity(LoginActivity.createIntent(this.context));
                }
            }
        }
    }
}
