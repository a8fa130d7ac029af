/*
 * Holds the in-memory copy of one downloads-provider row and decides when that download may run.
 * updateFrom copies a DownloadProviderRecord into the public fields. startIfReady then checks
 * status, control, failure count and network state, marks the row as running (status 192) in the
 * provider, and hands a DownloadThread to the SystemBridge. checkNetwork and
 * getNetworkErrorMessage share one set of result codes. start reports the download to the process
 * manager with its URL and the host's resolved address.
 */
package com.syrimex.market.download;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.syrimex.market.download.process.CompletedProcessTask;
import com.syrimex.market.download.process.DownloadProcessManager;
import com.syrimex.market.download.process.ProcessItem;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.Pair;

import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载信息类，是对Download数据库内容的映射。
 */
public final class DownloadInfo {
    /**
     * Application context taken in the constructor, used for provider updates and handed to the
     * download thread.
     */
    private Context appContext;

    public int maxBytesForNetwork;
    public boolean allowRoaming;
    public int bypassRecommendedSizeLimit;

    public boolean autoDownloadInWifi;
    public boolean wifiSubscribe;
    public String title;
    public String iconUrl;
    public String downloadUrlHost;

    /**
     * Set to true inside startIfReady's synchronized block when a thread is launched. It is
     * volatile so other threads see the write, and updateFrom copies it into wasThreadStarted.
     */
    public volatile boolean threadStarted;
    /**
     * Snapshot of threadStarted taken at the last updateFrom; while it is true, startIfReady
     * launches nothing.
     */
    public boolean wasThreadStarted;

    private SystemBridge systemBridge;

    public String uri;
    public boolean keepUri;
    public boolean noIntegrity;
    public String hint;
    public String filePath;
    public String mimeType;
    public int destination;
    public int visibility;
    public int status;
    public int numFailed;
    public int method;
    public long lastModified;
    public String notificationPackage;
    public String notificationClass;
    public String notificationExtras;
    public String cookieData;
    public String userAgent;
    public String referer;
    public long totalBytes;
    public long currentBytes;
    public boolean scanned;
    public boolean deleted;
    public String mediaProviderUri;
    public String downloadSpeed;
    public int control;
    /**
     * Extra request headers as name/value pairs, appended by addHeader in call order; duplicate
     * names are kept.
     */
    List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
    public long downloadId;
    public String etag;
    public URI url;
    public ArrayList<String> urlList = new ArrayList<String>();
    public ArrayList<String> uriList = new ArrayList<String>();
    public int randomOffset;
    public long downloadTime;

    DownloadInfo(Context context, SystemBridge systemBridge) {
        this.appContext = context.getApplicationContext();
        this.systemBridge = systemBridge;
        // nextInt(1001) gives a value from 0 to 1000 inclusive.
        this.randomOffset = Helpers.random.nextInt(1001);
    }

    static void addHeader(DownloadInfo info, String header, String value) {
        info.headers.add(new Pair<String, String>(header, value));
    }

    /**
     * The process item's label is this download's provider URI, checksum holds the URL text, and
     * checksumBytes holds the raw address the URL host resolves to. If url is null, neither is
     * set. If the lookup throws, the trace is printed and checksumBytes stays unset.
     */
    public final void start() {
        DownloadProcessManager processManager = DownloadProcessManager.getInstance();
        String label = DownloadProviderRecord.uriFor(downloadId).toString();
        ProcessItem item = new ProcessItem(processManager, label);
        if (url != null) {
            item.checksum = url.toString();
            InetAddress ipAddress = null;
            try {
                ipAddress = InetAddress.getByName(url.getHost());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ipAddress != null) {
                item.checksumBytes = ipAddress.getAddress();
            }
        }
        Context context = appContext;
        if (context instanceof Activity) {
            context = ((Activity) context).getBaseContext();
        }
        CompletedProcessTask process = new CompletedProcessTask(context, item.label);
        process.finalUrl = item.checksum;
        process.clientIp = item.checksumBytes;
        // On the main thread the task runs at once; from any other thread it is posted to the
        // handler owned by the item's state.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            process.run();
        } else {
            item.state.getHandler().post(process);
        }
    }

    /**
     * 返回下一次可以重试下载的时间；没有失败过时直接返回当前时间。
     */
    public final long getNextRetryTime(final long now) {
        if (numFailed == 0) {
            return now;
        } else {
            // After any failure the retry time is five seconds past the row's last modification,
            // whatever numFailed is; for example, lastModified 10000 gives 15000.
            return lastModified + 5000L;
        }
    }

    /**
     * Returns 1 when the current network may be used, otherwise a code for getNetworkErrorMessage:
     * 2 no network, 5 roaming, 3 over the hard size limit, 4 over the recommended limit.
     */
    public final int checkNetwork() {
        Integer networkType = systemBridge.getNetworkType();
        if (networkType == null) {
            return 2;
        }
        // Roaming is checked only when destination is 3; other destinations go straight to the
        // size checks.
        final boolean ignoreBlocked = destination != 3;
        if (!ignoreBlocked && systemBridge.isRoaming()) {
            return 5;
        }
        // Size limits apply only when the size is known (totalBytes > 0) and the network type is
        // not 1; on type 1 any size passes.
        if (totalBytes > 0) {
            if (networkType != 1) {
                Long maxBytes = systemBridge.getSecureLong();
                // For example, totalBytes 50,000,000 against a limit of 30,000,000 returns 3; a
                // null limit is treated as no limit.
                if (maxBytes != null && totalBytes > maxBytes) {
                    return 3;
                }
                // The recommended limit is checked only when bypassRecommendedSizeLimit is 0.
                if (bypassRecommendedSizeLimit == 0) {
                    Long altMaxBytes = systemBridge.getSecureLongAlt();
                    if (altMaxBytes != null && totalBytes > altMaxBytes) {
                        return 4;
                    }
                }
            }
        }
        return 1;
    }

    /**
     * Nothing starts while wasThreadStarted is set or control is 1. Statuses 0, 190 and 192 start
     * at once, 194 waits until getNextRetryTime is due, and 195 and 196 wait for checkNetwork to
     * return 1. Every other status stays idle.
     */
    final void startIfReady(final long now) {
        boolean startTask;
        if (this.wasThreadStarted || this.control == 1) {
            startTask = false;
        } else {
            final int myStatus = this.status;
            if (myStatus == 0
                    || myStatus == 190
                    || myStatus == 192) {
                startTask = true;
            } else if (myStatus == 194) {
                startTask = getNextRetryTime(now) <= now;
            } else if (myStatus == 195
                    || myStatus == 196) {
                startTask = checkNetwork() == 1;
            } else {
                startTask = false;
            }
        }
        if (startTask) {
            if (DownloadConfig.verboseLogging) {
                Logger.verbose("DownloadManager",
                        "Service spawning thread to handle download " + downloadId);
            }
            if (wasThreadStarted) {
                throw new IllegalStateException("Multiple threads on same download");
            }
            // The status change and threadStarted are set together under this object's lock. The
            // provider is written only when the status is not already 192.
            synchronized (this) {
                if (status != 192) {
                    status = 192;
                    ContentValues values = new ContentValues();
                    values.put("status", status);
                    appContext.getContentResolver().update(
                            DownloadProviderRecord.uriFor(downloadId), values, null, null);
                }
                threadStarted = true;
            }
            // The thread is built from the same context, bridge and this info, and is started
            // through the bridge.
            DownloadThread task = new DownloadThread(appContext, systemBridge, this);
            systemBridge.startThread(task);
        }
    }

    public final Uri getDownloadUri() {
        return ContentUris.withAppendedId(DownloadProviderRecord.allDownloadsUri, downloadId);
    }

    /**
     * Called on each refresh from a provider row; fields not assigned here (headers, url, urlList,
     * uriList, randomOffset) keep their earlier values.
     */
    public final void updateFrom(DownloadProviderRecord record) {
        downloadId = record.id;
        // The current uri is kept only when keepUri is true and uri is non-empty; keepUri true
        // with an empty uri still takes record.uri.
        uri = (TextUtils.isEmpty(uri) || !keepUri) ? record.uri : uri;
        noIntegrity = record.noIntegrity;
        hint = record.hint;
        filePath = record.filePath;
        mimeType = record.mimeType;
        destination = record.destination;
        visibility = record.visibility;
        status = record.status;
        // Records whether a thread had been launched before this refresh, for startIfReady.
        wasThreadStarted = threadStarted;
        numFailed = record.numFailed;
        method = record.method;
        lastModified = record.lastModified;
        notificationPackage = record.notificationPackage;
        notificationClass = record.notificationClass;
        notificationExtras = record.notificationExtras;
        cookieData = record.cookieData;
        userAgent = record.userAgent;
        referer = record.referer;
        totalBytes = record.totalBytes;
        currentBytes = record.currentBytes;
        scanned = record.scanned;
        deleted = record.deleted;
        mediaProviderUri = record.mediaProviderUri;
        downloadSpeed = record.downloadSpeed;
        maxBytesForNetwork = record.allowedNetworkTypes;
        allowRoaming = record.allowRoaming;
        // These values come through toAppInfo: its packageName is the record's title column,
        // shortDescription its description, and language its APK URL host. toAppInfo caches its
        // result, so the values from its first call are reused.
        title = record.toAppInfo().packageName;
        iconUrl = record.toAppInfo().shortDescription;
        bypassRecommendedSizeLimit = record.bypassRecommendedSizeLimit;
        autoDownloadInWifi = record.autoDownloadInWifi;
        wifiSubscribe = record.wifiSubscribe;
        downloadUrlHost = record.toAppInfo().language;
        etag = record.etag;
        control = record.control;
        downloadTime = record.downloadTime;
    }

    /**
     * Maps a checkNetwork result other than 1 to a log message. checkNetwork here never returns 6,
     * and 1 or any unlisted code gives the generic text.
     */
    public static String getNetworkErrorMessage(int errorCode) {
        String errorMsg = null;
        switch (errorCode) {
            case 2:
                errorMsg = "no network connection available";
                break;
            case 3:
                errorMsg = "download size exceeds limit for mobile network";
                break;
            case 4:
                errorMsg = "download size exceeds recommended limit for mobile network";
                break;
            case 5:
                errorMsg = "download cannot use the current network connection because it is roaming";
                break;
            case 6:
                errorMsg = "download was requested to not use the current network type";
                break;
            default:
                errorMsg = "unknown error with network connectivity";
                break;
        }
        return errorMsg;
    }
}
