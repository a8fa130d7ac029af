/*
 * Fills a version-3 event map with the keys for many UI, notification, tag and download events.
 * Each log method stamps a logId, such as 1099 for a tag click, adds its own fields and returns
 * the same builder so calls chain. Every write goes through addParam into LogEvent.putParam, so a
 * later write to a key replaces an earlier one, and calling two log methods on one builder merges
 * their fields. Unlike the LogIdEvent subclasses, no logId is set at construction, so until
 * setLogId or a log method runs the map holds only v. The lower half forwards alternative method
 * names to these log methods.
 */
package com.syrimex.market.log;

import android.content.Context;

import com.syrimex.market.AppDirs;
import com.syrimex.market.AppInitializer;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.DateUtil;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.NetworkUtils;
import com.syrimex.market.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionLogBuilder extends LogEvent {
    /**
     * Routing putParam to addParam means LogEvent's constructor, put and put3 all write to the
     * same store as the typed setters; addParam calls super.putParam, so the two never recurse
     * into each other.
     */
    @Override
    public LogEvent putParam(String key, Object value) {
        return addParam(key, value);
    }

    /**
     * Package-private; the 3 becomes the v value, which LogEvent's constructor stores through the
     * overridden putParam before this body runs.
     */
    ActionLogBuilder(LogBuilder logger) {
        super(logger, 3);
    }

    public ActionLogBuilder setLogId(int logId) {
        addParam("logId", logId);
        return this;
    }

    /**
     * The single write path for this class: a null or blank key throws NullPointerException in
     * LogEvent.putParam, a null value is accepted, and an existing key is overwritten.
     */
    public ActionLogBuilder addParam(String key, Object value) {
        super.putParam(key, value);
        return this;
    }

    public ActionLogBuilder setAction(String action) {
        addParam("a", action);
        return this;
    }

    /**
     * setType and setSource are private; in this class only logNotification and logTaskStart call
     * them, while logConfirm writes type through addParam directly.
     */
    private ActionLogBuilder setType(String type) {
        addParam("type", type);
        return this;
    }

    public ActionLogBuilder setPage(String page) {
        addParam("page", page);
        return this;
    }

    private ActionLogBuilder setSource(String source) {
        addParam("source", source);
        return this;
    }

    public ActionLogBuilder setPackageName(String packageName) {
        addParam("packageName", packageName);
        return this;
    }

    public ActionLogBuilder logNotification(String source, String id, String action, String flag, int number) {
        // With an empty flag nothing is added here, so the event keeps only what was stored
        // before, at least v.
        if (StringUtils.isEmpty(flag)) {
            return this;
        }
        setLogId(1001);
        setAction(action);
        // The arguments are remapped: source is stored under type, flag under source, id under id
        // and number under subType.
        setType(source);
        setPage("Notification");
        setSource(flag);
        addParam("id", id);
        addParam("subType", number);
        return this;
    }

    public ActionLogBuilder logTagRouteClick(String title, int tagId) {
        setLogId(1074);
        setAction("btnClick");
        JSONObject tagRoute = new NullSafeJsonObject();
        try {
            tagRoute.put("page", "TagV2");
            // tagRoute is a plain string in brackets, not a JSON array: a title of Games gives
            // [Games].
            tagRoute.put("tagRoute", "[" + title + "]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException above is only printed, and page is still added with whatever was put
        // before the failure; this replaces any string page set earlier with the nested object.
        addParam("page", tagRoute);
        addParam("id", tagId);
        return this;
    }

    public ActionLogBuilder logTagReChoose() {
        setLogId(1075);
        setAction("btnClick");
        // index is fixed at 1 and tagRoute at an empty bracket pair, so no caller data goes into
        // this event.
        addParam("index", 1);
        addParam("btn", "ReChoose");
        JSONObject tagRoute = new NullSafeJsonObject();
        try {
            tagRoute.put("page", "TagV2");
            tagRoute.put("tagRoute", "[]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addParam("page", tagRoute);
        return this;
    }

    public ActionLogBuilder logTagListShow(String tagTitle, String tagId) {
        setLogId(1076);
        JSONObject tagClick = new NullSafeJsonObject();
        try {
            tagClick.put("page", "TagV2");
            tagClick.put("tagRoute", "[" + tagTitle + "]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Here the nested object goes under d rather than page; list is the tag id wrapped in
        // brackets as a string, and start and size are fixed at 0 and 5.
        addParam("d", tagClick);
        addParam("list", "[" + tagId + "]");
        addParam("start", 0);
        addParam("size", 5);
        return this;
    }

    public ActionLogBuilder logTagClick(String type, long tagId, /* Nullable */String source, String page) {
        setLogId(1099);
        setAction("tagClick");
        JSONObject tagClick = new NullSafeJsonObject();
        try {
            tagClick.put("item", type);
            tagClick.put("tag", tagId);
            // page joins the type with a suffix, so type App gives App&TagV2; the same type is
            // also stored at the top level as item, and tagId both at the top level as tag and
            // inside the nested object.
            tagClick.put("page", type + "&TagV2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addParam("tag", tagId);
        addParam("item", type);
        // inTagV2 is written only for a non-null source; an empty string is still written.
        if (source != null) {
            addParam("inTagV2", source);
        }
        addParam("page", tagClick);
        // The page argument is stored under currentUserId, not under page, which holds the nested
        // object.
        addParam("currentUserId", page);
        return this;
    }

    public ActionLogBuilder logItemClick(int[] tagIds, String packageName, int totalClick, int totalShowedTagCount, String tagType, String isTagOpen, int infoNumber, String unreadMessage) {
        setLogId(1100);
        setAction("itemClick");
        addParam("tagList", tagIds);
        setPackageName(packageName);
        addParam("totalClick", totalClick);
        addParam("totalShowedTagCount", totalShowedTagCount);
        // tagType is stored under dist; isTagOpen becomes the prefix of the nested page value,
        // infoNumber its tagId, and unreadMessage goes to currentUserId.
        addParam("dist", tagType);
        JSONObject tagApp = new NullSafeJsonObject();
        try {
            tagApp.put("page", isTagOpen + "&TagV2");
            tagApp.put("tagId", infoNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addParam("page", tagApp);
        addParam("currentUserId", unreadMessage);
        return this;
    }

    public ActionLogBuilder logTagError(String error, int errorCode, String pageTo, String pageFrom, String page) {
        setLogId(1101);
        // Arguments are remapped: pageTo is stored as error, pageFrom as url, error as the nested
        // page value and page as currentUserId.
        addParam("error", pageTo);
        addParam("errCode", errorCode);
        addParam("url", pageFrom);
        JSONObject tagError = new NullSafeJsonObject();
        try {
            tagError.put("page", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addParam("page", tagError);
        addParam("currentUserId", page);
        return this;
    }

    public ActionLogBuilder logButtonClick(String type) {
        setLogId(1015);
        addParam("btn", type);
        return this;
    }

    public ActionLogBuilder logAction(String action) {
        // Generic action event with logId 100 and only the a key added.
        setLogId(100);
        setAction(action);
        return this;
    }

    public ActionLogBuilder logTaskStart(Context context, String action, int messageId, int mode, boolean isShow) {
        // Network state and the preferences below are read before the action check, so they are
        // queried even when no task params are written.
        boolean networkOnline = NetworkUtils.isNetworkOnline(context);
        String netStatus = NetworkUtils.getNetworkType(context);
        String msgMode = "";
        boolean countsAllowed = true;
        boolean pushUserMessage;

        // mode 0 is a forced message, mode 1 an update notice
        if (mode == 0) {
            msgMode = "force";
            // isIgnore is the inverse of the push-message checkbox, read with a default of true,
            // so an unset preference gives false.
            pushUserMessage = !PrefsHelper.readBoolean(context, null, "checkbox_push_message", true);
            // A message id at or below the stored one is not counted: with 5 stored, messageId 5
            // gives countsAllowed false and messageId 6 leaves it true; 0 is passed as the
            // default.
            if (messageId <= PrefsHelper.migrateInt(context, "dumb_message_id_0", 0)) {
                countsAllowed = false;
            }
        } else if (mode == 1) {
            msgMode = "update";
            pushUserMessage = !PrefsHelper.readBoolean(context, null, "checkbox_push_update_available", true);
            // For update notices the count gate is just isShow, and no stored id is compared.
            countsAllowed = isShow;
        } else {
            // Any other mode leaves msgMode empty, isIgnore false and countsAllowed true.
            pushUserMessage = false;
        }
        // All task params, including the fixed isClientRunning false, isTimeAllowed true and
        // isDumbed true, are written only for a non-empty action, which is stored under source.
        if (!StringUtils.isEmpty(action)) {
            setLogId(1103);
            setAction("task");
            setSource(action);
            addParam("isClientRunning", false);
            addParam("isIgnore", pushUserMessage);
            addParam("isTimeAllowed", true);
            addParam("isCountsAllowed", countsAllowed);
            addParam("isNetWorkOnline", networkOnline);
            addParam("currentNetWorkType", netStatus);
            addParam("doList", msgMode);
            addParam("isDumbed", true);
        }
        // The file line is appended whenever startedFlag is set, independent of the action check;
        // msgMode is joined straight to isShow:, so force mode with isShow true ends in start task
        // with forceisShow:true.
        if (AppInitializer.startedFlag) {
            String appNotificationLogFile = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            FileUtil.appendLineSafely(appNotificationLogFile + " start task with " + msgMode + "isShow:" + isShow, AppDirs.getNotificationLogFile(context));
        }
        return this;
    }

    private ActionLogBuilder logPageEvent(int logId, String packageName, int appId, PageInfo pageInfo, String btn) {
        setLogId(logId);
        setAction("btnClick");
        // A null or empty package name is logged as noPackage, and an appId of 0 as the string -1,
        // otherwise as the boxed int; the cast to Object lets the ternary return either type.
        setPackageName(StringUtils.isEmpty(packageName) ? "noPackage" : packageName);
        addParam("applicationId", appId != 0 ? (Object) appId : "-1");
        if (!StringUtils.isEmpty(btn)) {
            addParam("btn", btn);
        }
        // A null pageInfo stores page with a null value rather than skipping the key.
        addParam("page", pageInfo != null ? pageInfo.toJson() : null);
        return this;
    }

    public ActionLogBuilder logPackageEvent(String packageName, int appId, String btn) {
        // Package event with id 1011 and no PageInfo, so page is null.
        return logPageEvent(1011, packageName, appId, null, btn);
    }

    public ActionLogBuilder logPageView(PageInfo pageInfo, String btn) {
        // Page view with id 1016 and no package or app, so packageName becomes noPackage and
        // applicationId -1.
        return logPageEvent(1016, null, 0, pageInfo, btn);
    }

    public ActionLogBuilder logCommentList(ArrayList<Integer> commentList, int pageNo, int pageSize, String page) {
        setLogId(1065);
        // pageNo and pageSize are stored as start and size; commentList is wrapped in a JSON array
        // only when non-null, otherwise the key is left out.
        addParam("start", pageNo);
        addParam("size", pageSize);
        addParam("currentUserId", page);
        if (commentList != null) {
            addParam("commentList", new NullSafeJsonArray(commentList));
        }
        return this;
    }

    public ActionLogBuilder logConfirm(String confirmInformation, String confirmType) {
        setLogId(1069);
        setAction("confirm");
        addParam("type", confirmType);
        addParam("info", confirmInformation);
        return this;
    }

    public ActionLogBuilder logPackageNotExist(String packageName, int versionCode) {
        setLogId(1070);
        setPackageName(packageName);
        // av holds the versionCode, and info is a fixed marker string.
        addParam("av", versionCode);
        addParam("info", "packageNotExist");
        return this;
    }

    public ActionLogBuilder logImageOperation(PageInfo pageInfo, String imageUrl, String operation) {
        setLogId(1091);
        setAction("btnClick");
        // pageInfo is dereferenced without a null check, so it must be non-null here, unlike in
        // logPageView.
        addParam("page", pageInfo.toJson());
        addParam("imageUrl", imageUrl);
        addParam("operation", operation);
        return this;
    }

    public ActionLogBuilder logDownloadException(String packageName, int versionCode, String url, String msg) {
        // Same id 1080 as logDownloadExceptionHttp, but httpCode is fixed at 0; in both, the url
        // argument is stored under msg and the msg argument under extraMsg.
        setLogId(1080);
        setPackageName(packageName);
        addParam("av", versionCode);
        addParam("info", "downloadException");
        addParam("msg", url);
        addParam("httpCode", 0);
        addParam("extraMsg", msg);
        return this;
    }

    public ActionLogBuilder logDownloadExceptionHttp(String packageName, int versionCode, String url, int id, String msg) {
        setLogId(1080);
        setPackageName(packageName);
        addParam("av", versionCode);
        addParam("info", "downloadException");
        addParam("msg", url);
        // httpCode takes the id argument.
        addParam("httpCode", id);
        addParam("extraMsg", msg);
        return this;
    }

    public ActionLogBuilder logActivityPage(String btn, PageInfo page, PageInfo fromPage) {
        setLogId(1096);
        setAction("btnClick");
        addParam("btn", btn);
        try {
            // activityId 0 is put on the object toJsonWithFrom returns; if that put throws, page
            // is not added at all because addParam sits inside the try.
            addParam("page", PageInfo.toJsonWithFrom(page, fromPage).put("activityId", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public ActionLogBuilder logFirstLaunchDownload(String packageName, boolean isFirstLaunchDownload) {
        setLogId(1023);
        setPackageName(packageName);
        addParam("isFirstLaunchDownload", isFirstLaunchDownload);
        try {
            // On a JSONException the d key is left out, while packageName and
            // isFirstLaunchDownload are already stored.
            addParam("d", new NullSafeJsonObject().put("page", "FirstLaunch"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /* =================================
     * The log calls above under the names callers use
     */

    public ActionLogBuilder setEventId(int logId) {
        // Overloads in this section are told apart only by parameter count or type, so the
        // argument list decides which event, id and key remapping apply.
        return setLogId(logId);
    }

    public ActionLogBuilder category(String action) {
        return setAction(action);
    }

    public ActionLogBuilder extra(String key, Object value) {
        return addParam(key, value);
    }

    public ActionLogBuilder put4(String key, Object value) {
        return addParam(key, value);
    }

    public ActionLogBuilder action(String confirmInformation, String confirmType) {
        return logConfirm(confirmInformation, confirmType);
    }

    public ActionLogBuilder createPairEvent(String confirmInformation, String confirmType) {
        return logConfirm(confirmInformation, confirmType);
    }

    public ActionLogBuilder addEvent(String packageName, int appId, String btn) {
        return logPackageEvent(packageName, appId, btn);
    }

    public ActionLogBuilder appAction(String packageName, int appId, String btn) {
        return logPackageEvent(packageName, appId, btn);
    }

    public ActionLogBuilder addPageEvent(String btn, PageInfo page, PageInfo fromPage) {
        return logActivityPage(btn, page, fromPage);
    }

    /**
     * Five arguments select the HTTP download variant; the four-argument record below selects
     * logDownloadException with httpCode 0.
     */
    public ActionLogBuilder record(String packageName, int versionCode, String url, int id, String msg) {
        return logDownloadExceptionHttp(packageName, versionCode, url, id, msg);
    }

    public ActionLogBuilder build(String packageName, int versionCode, String url, int id, String msg) {
        return logDownloadExceptionHttp(packageName, versionCode, url, id, msg);
    }

    public ActionLogBuilder setParams(String packageName, int versionCode, String url, int id, String msg) {
        return logDownloadExceptionHttp(packageName, versionCode, url, id, msg);
    }

    public ActionLogBuilder withCode(String packageName, int versionCode, String url, int id, String msg) {
        return logDownloadExceptionHttp(packageName, versionCode, url, id, msg);
    }

    public ActionLogBuilder withInstallError(String packageName, int versionCode, String url, int id, String msg) {
        return logDownloadExceptionHttp(packageName, versionCode, url, id, msg);
    }

    public ActionLogBuilder record(String packageName, int versionCode, String url, String msg) {
        return logDownloadException(packageName, versionCode, url, msg);
    }

    public ActionLogBuilder withInstallResult(String packageName, int versionCode, String url, String msg) {
        return logDownloadException(packageName, versionCode, url, msg);
    }

    /**
     * build with these four arguments logs a tag click, unlike the five-argument build that logs a
     * download exception.
     */
    public ActionLogBuilder build(String type, long tagId, String source, String page) {
        return logTagClick(type, tagId, source, page);
    }

    /**
     * The int tagId widens to long for logTagClick.
     */
    public ActionLogBuilder setParams(String type, int tagId, String source, String page) {
        return logTagClick(type, tagId, source, page);
    }

    public ActionLogBuilder buildDumpEvent(Context context, String action, int messageId, int mode, boolean isShow) {
        // Same Context, action, messageId, mode and isShow rules as logTaskStart, including the
        // file line when startedFlag is set.
        return logTaskStart(context, action, messageId, mode, isShow);
    }

    public ActionLogBuilder buildEvent(String source, String id, String action, String flag, int number) {
        return logNotification(source, id, action, flag, number);
    }

    public ActionLogBuilder createPushEvent(String source, String id, String action, String flag, int number) {
        return logNotification(source, id, action, flag, number);
    }

    public ActionLogBuilder createSession() {
        return logTagReChoose();
    }

    public ActionLogBuilder geneSearch(int[] tagIds, String packageName, int totalClick, int totalShowedTagCount, String tagType, String isTagOpen, int infoNumber, String unreadMessage) {
        return logItemClick(tagIds, packageName, totalClick, totalShowedTagCount, tagType, isTagOpen, infoNumber, unreadMessage);
    }

    public ActionLogBuilder geneSelection(String tagTitle, String tagId) {
        return logTagListShow(tagTitle, tagId);
    }

    public ActionLogBuilder geneTagClick(String title, int tagId) {
        return logTagRouteClick(title, tagId);
    }

    public ActionLogBuilder item(PageInfo pageInfo, String imageUrl, String operation) {
        return logImageOperation(pageInfo, imageUrl, operation);
    }

    /**
     * The two newEvent overloads lead to unrelated events: five arguments log the tag error 1101,
     * four arguments with a list log the comment list 1065.
     */
    public ActionLogBuilder newEvent(String error, int errorCode, String pageTo, String pageFrom, String page) {
        return logTagError(error, errorCode, pageTo, pageFrom, page);
    }

    public ActionLogBuilder newEvent(ArrayList<Integer> commentList, int pageNo, int pageSize, String page) {
        return logCommentList(commentList, pageNo, pageSize, page);
    }

    /**
     * setPackage, withApp and withPackage all log the 1070 packageNotExist event.
     */
    public ActionLogBuilder setPackage(String packageName, int versionCode) {
        return logPackageNotExist(packageName, versionCode);
    }

    public ActionLogBuilder withApp(String packageName, int versionCode) {
        return logPackageNotExist(packageName, versionCode);
    }

    public ActionLogBuilder withPackage(String packageName, int versionCode) {
        return logPackageNotExist(packageName, versionCode);
    }

    public ActionLogBuilder createFlagEvent(String packageName, boolean isFirstLaunchDownload) {
        return logFirstLaunchDownload(packageName, isFirstLaunchDownload);
    }

    public ActionLogBuilder createDetailedEvent(String packageName, int versionCode, String url, int id, String msg) {
        return logDownloadExceptionHttp(packageName, versionCode, url, id, msg);
    }
}
