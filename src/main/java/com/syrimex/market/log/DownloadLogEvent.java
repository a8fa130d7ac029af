/*
 * Collects the fields of a download log event on top of BaseLogEvent's write path. The item id
 * given at construction is stored under "i". It is also kept so that, once the payload is ready,
 * the event can decide whether to send it as a real-time exception request too. fillDownloadInfo
 * copies a DownloadInfo, the network state, resolved IPs and the URL lists into the event. The
 * other setters and the aliases at the end each write one key and return this for chaining.
 */
package com.syrimex.market.log;

import android.content.Context;
import android.text.TextUtils;

import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.DownloadInfo;
import com.syrimex.market.net.request.RealTimeDownloadExceptionRequest;
import com.syrimex.market.util.DeviceUtil;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.NetworkUtils;

import java.net.InetAddress;
import java.net.URI;

public final class DownloadLogEvent extends BaseLogEvent {
    private String itemId;

    DownloadLogEvent(LogBuilder logBuilder, String itemId) {
        super(logBuilder);
        this.itemId = itemId;
        putDownloadParam("i", itemId);
    }

    /**
     * Every write in this class ends here. It goes on to BaseLogEvent.putField and then
     * LogEvent.put, and only narrows the return type for chaining.
     */
    public final DownloadLogEvent putDownloadParam(String eventName, Object value) {
        super.putField(eventName, value);
        return this;
    }

    /**
     * Overridden, like put below, so that callers using the base names still reach
     * putDownloadParam and get a DownloadLogEvent back.
     */
    @Override
    public final BaseLogEvent putField(String eventName, Object value) {
        return putDownloadParam(eventName, value);
    }

    @Override
    public final LogEvent put(String eventName, Object value) {
        return putDownloadParam(eventName, value);
    }

    public final DownloadLogEvent setPackageName(String packageName) {
        putDownloadParam("packageName", packageName);
        return this;
    }

    public final DownloadLogEvent setType(String type) {
        putDownloadParam("type", type);
        return this;
    }

    public final DownloadLogEvent setStartPage(String startPage) {
        putDownloadParam("startPage", startPage);
        return this;
    }

    public final DownloadLogEvent fillDownloadInfo(Context context, DownloadInfo downloadInfo, String errmsg, int wrongStatus, int httpStatus) {
        String networkType = "";
        String networkSubType = "";
        String networkExtraInfo = "";
        // Network info is used only when exactly three entries come back, read as type, extra info
        // and subtype in that order; otherwise all three keys get empty strings.
        String[] networkInfo = NetworkUtils.getNetworkInfo(context);
        if (networkInfo != null && networkInfo.length == 3) {
            networkType = networkInfo[0];
            networkExtraInfo = networkInfo[1];
            networkSubType = networkInfo[2];
        }
        putDownloadParam("guid", DeviceUtil.getUuid(context));
        putDownloadParam("errormsg", errmsg);
        putDownloadParam("networkType", networkType);
        putDownloadParam("networkSubType", networkSubType);
        putDownloadParam("networkExtraInfo", networkExtraInfo);
        putDownloadParam("uri", downloadInfo.uri);
        putDownloadParam("status", Integer.valueOf(downloadInfo.status));
        putDownloadParam("wrongStatus", Integer.valueOf(wrongStatus));
        putDownloadParam("httpStatus", Integer.valueOf(httpStatus));
        putDownloadParam("control", Integer.valueOf(downloadInfo.control));
        putDownloadParam("currentBytes", Long.valueOf(downloadInfo.currentBytes));
        putDownloadParam("totalBytes", Long.valueOf(downloadInfo.totalBytes));
        putDownloadParam("numFailed", Integer.valueOf(downloadInfo.numFailed));
        putDownloadParam("visibility", Integer.valueOf(downloadInfo.visibility));
        putDownloadParam("deleted", Boolean.valueOf(downloadInfo.deleted));
        // notificationExtras must split on ";" into two parts, the second an integer: "home;3"
        // looks up the start page for ("home", 3). Any other count of parts is skipped, and a
        // non-numeric second part throws NumberFormatException out of this method.
        if (!TextUtils.isEmpty(downloadInfo.notificationExtras)) {
            String[] split = downloadInfo.notificationExtras.split(";");
            if (split.length == 2) {
                putDownloadParam("startPage", DownloadCache.getStartPage(context, split[0], Integer.valueOf(split[1]).intValue()));
            }
        }
        StringBuilder urls = new StringBuilder();
        StringBuilder ips = new StringBuilder();
        // URLs are joined with ";" and no trailing separator. Each URL's host is also resolved by
        // a DNS lookup, so this loop can block on the network.
        for (String url : downloadInfo.urlList) {
            if (urls.length() != 0) {
                urls.append(";");
            }
            urls.append(url);
            try {
                byte[] address = InetAddress.getByName(new URI(url).getHost()).getAddress();
                StringBuilder ip = new StringBuilder();
                if (address == null) {
                    ip.append("ip unknown");
                }
                // Bytes are signed, so b & 255 gives 0 to 255: {10, 0, 0, -1} becomes
                // ".10.0.0.255", and the leading dot is removed below.
                for (byte b : address) {
                    ip.append(".");
                    ip.append(b & 255);
                }
                if (ip.length() > 1) {
                    ip.delete(0, 1);
                }
                if (ips.length() != 0) {
                    ips.append(";");
                }
                ips.append(ip.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StringBuilder hosts = new StringBuilder();
        // Unlike urls and ips, every host is followed by ";", so ["a", "b"] gives "a;b;".
        for (String host : downloadInfo.uriList) {
            hosts.append(host);
            hosts.append(";");
        }
        putDownloadParam("hosts", hosts.toString());
        Logger.debug("DownloadManager", hosts.toString());
        putDownloadParam("ips", ips.toString());
        putDownloadParam("urls", urls.toString());
        return this;
    }

    @Override
    protected final void onPayloadReady(Context context, String payload) {
        // Normal payload handling runs first. Only the "download_execption" item also sends the
        // same payload at once through RealTimeDownloadExceptionRequest.
        super.onPayloadReady(context, payload);
        if (this.itemId.equals("download_execption")) {
            new RealTimeDownloadExceptionRequest(context, payload).commit2();
        }
    }

    /* The same calls under the names callers use */

    public final DownloadLogEvent withPackage(String packageName) {
        return setPackageName(packageName);
    }

    public final DownloadLogEvent packageName(String packageName) {
        return setPackageName(packageName);
    }

    /**
     * Not an alias: writes its own "extras" key.
     */
    public final DownloadLogEvent withExtras(String extras) {
        return putDownloadParam("extras", extras);
    }

    public final DownloadLogEvent put5(String eventName, Object value) {
        return putDownloadParam(eventName, value);
    }

    public final DownloadLogEvent withType(String type) {
        return setType(type);
    }

    public final DownloadLogEvent infoType(String type) {
        return setType(type);
    }

    public final DownloadLogEvent withDownloadError(Context context, DownloadInfo downloadInfo, String errmsg, int wrongStatus, int httpStatus) {
        return fillDownloadInfo(context, downloadInfo, errmsg, wrongStatus, httpStatus);
    }

    /**
     * Despite its name this writes "startPage", the same key as setStartPage and startPage.
     */
    public final DownloadLogEvent withExtra(String startPage) {
        return setStartPage(startPage);
    }

    public final DownloadLogEvent startPage(String startPage) {
        return setStartPage(startPage);
    }
}
