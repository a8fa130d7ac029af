/*
 * Builds the key-value fields of a launch or click log event. The constructor stores the action
 * under "a", and each setter writes one key through putLaunchParam and returns this for chaining.
 * addDeviceInfo adds a fixed set of device, network, channel and start-up fields in one call. The
 * aliases at the end map other names onto the same keys, so two different calls can write the same
 * field.
 */
package com.syrimex.market.log;

import android.content.Context;
import android.os.Build;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.util.NetworkUtils;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.util.StringUtils;

public final class LaunchLogEvent extends BaseLogEvent {
    public LaunchLogEvent(LogBuilder logBuilder, String action) {
        super(logBuilder);
        putLaunchParam("a", action);
    }

    /**
     * All writes end here, then in BaseLogEvent.putField and LogEvent.put. The putField and put
     * overrides below route base-typed calls here too.
     */
    public final LaunchLogEvent putLaunchParam(String eventName, Object value) {
        super.putField(eventName, value);
        return this;
    }

    @Override
    public final BaseLogEvent putField(String eventName, Object value) {
        return putLaunchParam(eventName, value);
    }

    @Override
    public final LogEvent put(String eventName, Object value) {
        return putLaunchParam(eventName, value);
    }

    public final LaunchLogEvent setDevice(PageInfo pageInfo) {
        // The "d" key is always written: a null page info becomes the text "null", not a missing
        // field.
        putLaunchParam("d", pageInfo != null ? pageInfo.toJson() : "null");
        return this;
    }

    public final LaunchLogEvent setButton(String button) {
        putLaunchParam("button", button);
        return this;
    }

    public final LaunchLogEvent setModule(String module) {
        putLaunchParam("module", module);
        return this;
    }

    public final LaunchLogEvent setIndex(int index) {
        putLaunchParam("index", Integer.valueOf(index));
        return this;
    }

    public final LaunchLogEvent setApplicationId(int applicationId) {
        putLaunchParam("applicationId", Integer.valueOf(applicationId));
        return this;
    }

    public final LaunchLogEvent setPackageName(String packageName) {
        putLaunchParam("packageName", packageName);
        return this;
    }

    public final LaunchLogEvent setType(String type) {
        putLaunchParam("type", type);
        return this;
    }

    public final LaunchLogEvent setGroupInfo(String groupInfo) {
        putLaunchParam("groupInfo", groupInfo);
        return this;
    }

    public final LaunchLogEvent setHighlight(boolean highlight) {
        putLaunchParam("highlight", Boolean.valueOf(highlight));
        return this;
    }

    /**
     * Every value is read before any key is written, so a helper that throws leaves none of these
     * fields set; launchFrom is stored as given.
     */
    public final LaunchLogEvent addDeviceInfo(Context context, String launchFrom) {
        int sdkVersion = ScreenUtils.getSdkVersion();
        int dpi = ScreenUtils.getDpi(context);
        String resolution = ScreenUtils.getResolution(context);
        String normalize = StringUtils.normalize(Build.MODEL);
        String serialNumber = ScreenUtils.getSerialNumber();
        String deviceId = ScreenUtils.getDeviceId(context);
        String androidId = ScreenUtils.getAndroidId(context);
        String channel = AppInitializer.getChannel(context);
        String[] networkInfo = NetworkUtils.getNetworkInfo(context);
        // Start page and module come from saved preferences and are empty strings when never
        // saved.
        String startPage = PrefsHelper.readString(context, null, "startPage", "");
        String startModule = PrefsHelper.readString(context, null, "startModule", "");
        String abi = ScreenUtils.getAbi();
        String imsi = ScreenUtils.getImsi(context);
        String ipAddress = NetworkUtils.getIpAddress();
        // offline is 1 when there is no connection and null otherwise, rather than 0.
        Integer offline = !NetworkUtils.isConnected(context) ? Integer.valueOf(1) : null;
        // A null network info array gives "unknown" for type, extra info and subtype. Otherwise
        // entries 0, 1 and 2 are taken in that order, so the array needs at least three entries.
        String networkType = networkInfo != null ? networkInfo[0] : "unknown";
        String networkExtraInfo = networkInfo != null ? networkInfo[1] : "unknown";
        String networkSubType = networkInfo != null ? networkInfo[2] : "unknown";
        // A null IP address or IMSI is also sent as "unknown", while the other device values are
        // written exactly as returned.
        if (ipAddress == null) {
            ipAddress = "unknown";
        }
        if (imsi == null) {
            imsi = "unknown";
        }
        putLaunchParam("hardware", normalize);
        putLaunchParam("sdkVersion", Integer.valueOf(sdkVersion));
        putLaunchParam("resolution", resolution);
        putLaunchParam("dpi", Integer.valueOf(dpi));
        putLaunchParam("clientVersionCode", Integer.valueOf(33030500));
        putLaunchParam("channel", channel);
        putLaunchParam("deviceId", deviceId);
        putLaunchParam("IMSI", imsi);
        putLaunchParam("networkType", networkType);
        putLaunchParam("networkSubType", networkSubType);
        putLaunchParam("networkExtraInfo", networkExtraInfo);
        putLaunchParam("ipAddress", ipAddress);
        putLaunchParam("androidId", androidId);
        putLaunchParam("serialNumber", serialNumber);
        putLaunchParam("abi", abi);
        putLaunchParam("offline", offline);
        putLaunchParam("launchFrom", launchFrom);
        putLaunchParam("startPage", startPage);
        putLaunchParam("startModule", startModule);
        return this;
    }

    /* The page info and package name under the names callers use */

    public final LaunchLogEvent setPageInfo(PageInfo pageInfo) {
        return setDevice(pageInfo);
    }

    public final LaunchLogEvent setPage(PageInfo pageInfo) {
        return setDevice(pageInfo);
    }

    public final LaunchLogEvent withPageInfo(PageInfo pageInfo) {
        return setDevice(pageInfo);
    }

    public final LaunchLogEvent withPackageName(String packageName) {
        return setPackageName(packageName);
    }

    /**
     * Unlike the aliases around them, setCategory, setKeyword and withValue write their own keys:
     * "category", "keyword" and "value".
     */
    public final LaunchLogEvent setCategory(String category) {
        return putLaunchParam("category", category);
    }

    public final LaunchLogEvent setKeyword(String keyword) {
        return putLaunchParam("keyword", keyword);
    }

    public final LaunchLogEvent withValue(String value) {
        return putLaunchParam("value", value);
    }

    public final LaunchLogEvent setAppId(int applicationId) {
        return setApplicationId(applicationId);
    }

    public final LaunchLogEvent withAppId(int applicationId) {
        return setApplicationId(applicationId);
    }

    /**
     * setPosition and withPosition both store "index".
     */
    public final LaunchLogEvent setPosition(int index) {
        return setIndex(index);
    }

    public final LaunchLogEvent withPosition(int index) {
        return setIndex(index);
    }

    /**
     * The module (tag, label or source) the event came from.
     */
    public final LaunchLogEvent setTag(String module) {
        return setModule(module);
    }

    public final LaunchLogEvent withTag(String module) {
        return setModule(module);
    }

    public final LaunchLogEvent setLabel(String module) {
        return setModule(module);
    }

    public final LaunchLogEvent setSource(String module) {
        return setModule(module);
    }

    /**
     * The button the user pressed, such as "download".
     */
    public final LaunchLogEvent setAction(String button) {
        return setButton(button);
    }

    /**
     * Writes "type", not a separate extra field.
     */
    public final LaunchLogEvent withExtra(String type) {
        return setType(type);
    }

    /**
     * Sets the same "highlight" flag as setHighlight.
     */
    public final LaunchLogEvent setLogFlag(boolean highlight) {
        return setHighlight(highlight);
    }

    /**
     * setItemId and setTargetId write the same "applicationId" key as setAppId and withAppId.
     */
    public final LaunchLogEvent setItemId(int id) {
        return setApplicationId(id);
    }

    public final LaunchLogEvent setTargetId(int id) {
        return setApplicationId(id);
    }
}
