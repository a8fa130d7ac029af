/*
 * Models one market app as a flat set of public fields and builds it from several server JSON
 * shapes: detail pages wrapped in showProps and showOptProps, flat list entries, and smaller
 * shapes with fewer keys. Each parse method reads its shape's keys into inherited AppItem fields
 * and fields declared here, often under names that differ from the keys ("name" goes to
 * packageName, "packageName" to category, "versionCode" to categoryId). It then passes the object
 * through fillAliases so the alias fields hold the same values. Every parse method returns null
 * for a null object, and most missing keys fall back to org.json's opt defaults. Equality and
 * hashing use only category and categoryId.
 */
package com.syrimex.market.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.syrimex.market.download.DownloadProviderRecord;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.DateUtil;
import com.syrimex.market.util.JsonUtil;

public final class AppInfo extends AppItem implements Serializable {
    public int sortOrder = 0;

    /**
     * Fixes the serialized form's version; changing it makes streams written with the old value
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 3043390808590691784L;
    public long timeStamp;
    public long lastTime;

    public int status;
    public boolean checked = false;
    public boolean expanded = false;
    // 是否为广告
    public boolean adVisible = false;

    /**
     * itemDescription is set only by parseBrief, from "itemDescription"; no parser here sets
     * itemDescriptionShort.
     */
    public String itemDescription;
    public String itemDescriptionShort;

    public boolean xpkFlag;
    public String title;
    public String titleRemark; // 应用备注
    public String createTime;
    public String levelTitle;
    public String description2;
    public String openServiceName;
    public String openServiceDetail;
    public long openServiceTime;
    public boolean whole;

    public String serviceStatus;
    public String likePercentage;
    public boolean incompatibleFlag;
    public boolean hidden = false;
    /**
     * Defaults to 2, and parseBrief passes the same 2 as its fallback for "likeType", so an absent
     * key keeps this value.
     */
    public int likeType = 2;
    public boolean offShelf;
    public long playTime;
    public String dateText;
    public String[] snapshotUrls;
    public String[] permissions;
    public String developer;
    public boolean closed;
    public String closedReason;
    public String closedReasonText;
    public String closedLeftTimeText;
    public boolean pinned = false;

    public String detailText;
    public boolean hasBanner;
    /**
     * Filled from the "tags" array through MedalInfo's parser; this is separate from the inherited
     * tags, which parseBrief fills from "newProperties".
     */
    public ArrayList<MedalInfo> tags2;
    public String tag;
    public String extraInfo2;
    public String deepLink2;
    public String reservationUrl;
    public ArrayList<MedalInfo> editorTags;

    public int versionCodeOld;
    public String versionNameOld;
    public String updateMsgText;
    /**
     * Filled only by parseDetail and parseBrief, from "appDetailConfig".
     */
    public AppDetailConfig detailConfig;
    /**
     * Set only by parseMsg; dateText there is formatted from it.
     */
    public long time;

    public int wantplayCount;
    public int wantplayRank;
    /**
     * Starts at -1, and none of the parsers here write it.
     */
    public int rank = -1;
    public int updateCount;
    public int activityCount;
    public int commentActivityCount;
    public String highlightMsg;
    public int likeTimes;
    public int dislikeTimes;
    public boolean highlight = false;
    /**
     * Transient, so Java serialization skips it. An instance read back from a stream has 0 here,
     * not -1, because field initializers do not run on deserialization.
     */
    public transient int position = -1;
    /**
     * parseShowProps stores -1 here when "score" is missing; the other parsers leave it at 0.
     */
    public float score2 = 0;
    public boolean installed;
    public boolean reserved;


    /* ------------------------------------------------------------------
     * Fields the parsers fill from keys that have no field above.
     */
    public String etag;
    /**
     * Filled from "en_name" by parseDetail, parseBrief and parseShowProps.
     */
    public String englishName;
    public String apkYunUrl;
    public String categoryName;
    /**
     * Only parseDetail sets it, and it reads it from showProps rather than from appinfo.
     */
    public String bannerDivUrl;
    /** Tags from "tagProperties". */
    public ArrayList<MedalInfo> screenshots;
    /** The notice from "notice". */
    public Notice extraInfo;

    /* ------------------------------------------------------------------
     * The same values under the names other classes read them by; fillAliases copies them after
     * each parse.
     */
    /** Display name (as packageName; fillAliases also sets AppItem.name). */
    public String appName;
    /** Server id (as appId). */
    public int id;
    /** Size in bytes (as sizeBytes). */
    public long size;
    /** As extraInfo. */
    public Notice notice;
    /** xpk package (as isExpanded). */
    public boolean isXpk;
    /**
     * A second copy of isExpanded next to isXpk; fillAliases sets both together.
     */
    public boolean xpk;
    /** Not released yet (as isSelected). */
    public boolean isPrePublish;
    /** As language. */
    public String apkUrlHost;
    /** As tagLine. */
    public String pubkeyHash;
    /** Labels from "newProperties" (as tags). */
    public ArrayList<Label> runtimeTags;
    /** Incompatible with this device (as isUpdatable). */
    public boolean isIncompatible;
    /**
     * A second copy of isUpdatable next to isIncompatible; fillAliases sets both together.
     */
    public boolean incompatible;
    /** Short description (as apkMd5). */
    public String summary;
    /** Update text (as description). */
    public String updateMessage;

    /* ------------------------------------------------------------------
     * State that screens, downloads and local package scans keep on an app; no parser fills it.
     */
    public String closedLeftTime;
    public boolean adFlag;
    public String indexLetter;
    public ArrayList<AppInfo> downloadRecommendList;
    public int rating;
    public int likeCount;
    public boolean ignoredUpdate;
    public boolean ignoreUpdateForever;
    public boolean isFree;
    public String pageHistory;
    public boolean highlighted;
    public String groupName;
    public boolean selected;
    public int clickAction;
    public String trackingUrl;
    public String source;
    public String originalUrl;
    public boolean sizeHidden;
    public boolean systemApp;
    public boolean isSystemApp;
    public boolean important;
    public long downloadedSize;
    public boolean isUpdate;
    public long patchSize;
    public int updateFlag;
    public String obbPath;
    public long obbSize;
    public boolean downloadPaused;
    public int retryCount;
    public String savePath;
    public boolean hideVersionInfo;
    public String pageName;
    public boolean logFlag;
    public long incrementalSize;
    public int downloadType;
    public boolean autoUpdate;
    public String groupInfo;
    public String oldVersionName;
    public boolean forceDownload;
    public boolean wifiSubscribe;
    public String patchUrl;
    public int installLocation;
    public long downloadedBytes;
    public boolean isUnavailable;
    public int localVersionCode;
    public String bundleId;
    public boolean flagB;
    public long modifiedTime;
    public String importantUpdateNum;
    public String importantRatio;
    public boolean importantUpdate;
    public int itemId;
    public boolean firstLaunchDownload;
    public int incrementalCode;
    public int iconResId;
    public boolean hasOldVersion;
    public boolean historyVersion;
    public boolean historyDownload;
    public boolean reinstallRequired;
    public boolean incrementEligible;
    public boolean finished;
    public boolean needsRedownload;
    public boolean paused;
    public String timeServer;
    public String downloadEtag;
    public String downloadUrlHost;
    public boolean update;
    public boolean fromPackageNameRequest;
    public boolean matchVersionExactly;
    public boolean isBlocked;
    public String blockMessage;
    public boolean warnOnDownload;
    public boolean warningDismissed;
    public boolean isFxpk;
    public int incrementUpdateSize;
    public String incrementUpdateUrl;

    /**
     * The size text shown under an app, as formatSize.
     */
    public final String formatStatus(android.content.Context context) {
        return formatSize(context);
    }

    /**
     * Copies the parsed values to the names other classes read them by.
     */
    private static AppInfo fillAliases(AppInfo appItem) {
        // Must run after every source field is set, because each line copies the current value
        // once; a later write to appId, for instance, leaves id stale. List and Notice values are
        // shared by reference, so runtimeTags is the same list object as tags, and notice is the
        // same object as extraInfo.
        appItem.name = appItem.packageName;
        appItem.appName = appItem.packageName;
        appItem.id = appItem.appId;
        appItem.size = appItem.sizeBytes;
        appItem.notice = appItem.extraInfo;
        appItem.isXpk = appItem.isExpanded;
        appItem.xpk = appItem.isExpanded;
        appItem.isPrePublish = appItem.isSelected;
        appItem.apkUrlHost = appItem.language;
        appItem.pubkeyHash = appItem.tagLine;
        appItem.runtimeTags = appItem.tags;
        appItem.isIncompatible = appItem.isUpdatable;
        appItem.incompatible = appItem.isUpdatable;
        appItem.summary = appItem.apkMd5;
        appItem.updateMessage = appItem.description;
        return appItem;
    }

    /**
     * Copies the fields a download needs from the task's AppInfo view, which gives the apk URL as
     * editorComment and the icon URL as shortDescription. Only etag and errorCode come from the
     * task itself, and errorCode takes the task's download failure count.
     */
    public static AppInfo fromDownloadTask(DownloadProviderRecord task) {
        // Builds a bare AppInfo and does not call fillAliases, so alias fields such as id, appName
        // and size keep their defaults.
        AppInfo download = new com.syrimex.market.model.AppInfo();
        download.category = task.toAppInfo().category;
        download.categoryId = task.toAppInfo().categoryId;
        download.apkUrl = task.toAppInfo().editorComment;
        download.language = task.toAppInfo().language;
        download.etag = task.etag;
        download.packageName = task.toAppInfo().packageName;
        download.iconUrl = task.toAppInfo().shortDescription;
        download.fromPage = task.toAppInfo().fromPage;
        download.tagLine = task.toAppInfo().tagLine;
        download.errorCode = task.downloadWrongTimes;
        return download;
    }

    public static AppInfo parseDetail(JSONObject json) throws JSONException {

        if (json == null)
            return null;

        // In this shape the app fields are nested under showProps.appinfo, counters sit under
        // showOptProps, and title text sits directly in showProps.
        JSONObject showProps = json.optJSONObject("showProps");
        JSONObject showOptProps = json
                .optJSONObject("showOptProps");
        JSONObject appinfoJson = showProps != null ? showProps
                .optJSONObject("appinfo") : null;

        // All three parts are required; if any one is missing, the method returns null and parses
        // nothing.
        if ((showProps == null) || (showOptProps == null) || (appinfoJson == null))
            return null;

        AppInfo appItem = new AppInfo();

        appItem.title = showProps.optString("title");
        appItem.titleRemark = showProps.optString("titleRemark");
        appItem.bannerDivUrl = showProps.optString("bannerDivUrl");
        // showProps "description" goes to description2, while appinfo "description" below goes to
        // obbUrl, so neither overwrites the other.
        appItem.description2 = showProps.optString("description");
        appItem.createTime = showProps.optString("createTime");
        appItem.whole = showProps.optBoolean("whole");
        appItem.openServiceTime = showProps.optLong("open_service_time");
        appItem.openServiceName = showProps.optString("open_service_name");
        // downloadCount comes from the "label" key of showOptProps, not from appinfo.
        appItem.downloadCount = showOptProps.optInt("label");
        appItem.levelTitle = showOptProps.optString("levelTitle");

        // From here appinfo keys land in fields of other names, for example "shorDesc" in apkMd5,
        // "lastUpdate" in signature and "pubkeyHash" in tagLine. The other parsers that read these
        // keys repeat the same mapping, so a change to a key has to be made in each of them.
        appItem.appId = appinfoJson.optInt("id");
        appItem.packageName = appinfoJson.optString("name");
        appItem.englishName = appinfoJson.optString("en_name");
        appItem.category = appinfoJson.optString("packageName");
        appItem.developer = appinfoJson.optString("developer");
        // Strips carriage returns and literal &nbsp; entities. For example "a&nbsp;b\r\n" becomes
        // "ab\n".
        appItem.obbUrl = appinfoJson.optString("description").replaceAll("\r|&nbsp;", "");
        appItem.sizeBytes = appinfoJson.optLong("size");
        appItem.versionName = appinfoJson.optString("versionName");
        appItem.categoryId = appinfoJson.optInt("versionCode");
        appItem.apkMd5 = appinfoJson.optString("shorDesc");
        appItem.updateLog = appinfoJson.optString("downloadCountShow");
        appItem.iconUrl = appinfoJson.optString("iconUrl");
        appItem.likePercentage = appinfoJson.optString("likePercentage");
        appItem.bannerUrl = appinfoJson.optString("bannerImg");
        appItem.apkUrl = appinfoJson.optString("apkUrl");
        // The null fallback leaves language null when "apkUrlHost" is absent, where plain
        // optString would give an empty string; etag on the next line works the same way.
        appItem.language = appinfoJson.optString("apkUrlHost", null);
        appItem.etag = appinfoJson.optString("etag", null);
        appItem.apkYunUrl = appinfoJson.optString("apkYunUrl");
        appItem.signature = appinfoJson.optString("lastUpdate");
        appItem.tagLine = appinfoJson.optString("pubkeyHash");
        appItem.tags2 = JsonUtil.parseArray(appinfoJson
                        .optJSONArray("tags"),
                MedalInfo.MedalParser.parser);
        appItem.screenshots = JsonUtil.parseArray(appinfoJson.optJSONArray("tagProperties"),
                MedalInfo.MedalParser.parser);
        appItem.fromPage = appinfoJson.optString("md5");
        appItem.categoryName = appinfoJson.optString("categoryName");
        // isExpanded holds "xpk"; fillAliases copies it into isXpk and xpk.
        appItem.isExpanded = appinfoJson.optBoolean("xpk");
        appItem.score = appinfoJson.optInt("officialType");
        appItem.isDownloading = appinfoJson.optBoolean("closeDownload");
        appItem.sizeLabel = appinfoJson.optString("closeDownloadTips");
        appItem.isSelected = appinfoJson.optBoolean("prePublish");
        appItem.reservationUrl = appinfoJson.optString("reservationUrl");
        appItem.isPaused = appinfoJson.optBoolean("offShelf");
        appItem.snapshotUrls = JsonUtil.toStringArray(appinfoJson.optJSONArray("snapshotUrls"));
        appItem.closed = appinfoJson.optBoolean("closed");
        appItem.closedLeftTimeText = appinfoJson.optString("closedLeftTime");
        appItem.closedReasonText = appinfoJson.optString("closedReason");
        appItem.openServiceDetail = appinfoJson.optString("openServiceDetail");
        appItem.wantplayCount = appinfoJson.optInt("wantplayCount");
        // Notice's parser returns null for a missing "notice" object, so extraInfo, and notice
        // after fillAliases, may be null.
        appItem.extraInfo = Notice.Parser.PARSER.parse(appinfoJson.optJSONObject("notice"));
        // AppDetailConfig.parse reads its keys with get calls and declares JSONException, which
        // parseDetail passes on through its throws clause.
        appItem.detailConfig = AppDetailConfig.parse(appinfoJson.optJSONObject("appDetailConfig"));

        return fillAliases(appItem);
    }

    public static AppInfo parseBrief(JSONObject json) throws JSONException {

        if (json == null)
            return null;

        // Unlike parseDetail, this shape has the app keys at the top level of json, with no
        // showProps wrapper and nothing returned null for missing parts.
        AppInfo appItem = new AppInfo();
        appItem.appId = json.optInt("id");
        appItem.packageName = json.optString("name"); //app名字
        appItem.developer = json.optString("developer");
        // Strips carriage returns and &nbsp; entities the same way as parseDetail.
        appItem.obbUrl = json.optString("description").replaceAll("\r|&nbsp;", "");  // 简介
        appItem.englishName = json.optString("en_name");
        appItem.category = json.optString("packageName");
        appItem.versionName = json.optString("versionName");
        appItem.categoryId = json.optInt("versionCode"); //内部版本号
        appItem.iconUrl = json.optString("iconUrl");
        appItem.likePercentage = json.optString("likePercentage");
        appItem.bannerUrl = json.optString("bannerImg");
        appItem.sizeBytes = json.optLong("size"); //文件大小
        appItem.apkMd5 = json.optString("shorDesc");
        appItem.updateLog = json.optString("downloadCountShow");
        appItem.apkUrl = json.optString("apkUrl"); //apk下载路径
        appItem.language = json.optString("apkUrlHost", null);
        appItem.etag = json.optString("etag", null);
        appItem.apkYunUrl = json.optString("apkYunUrl");
        appItem.signature = json.optString("lastUpdate");
        // updateTime, from "lastUpdateShow", is set only by this parser.
        appItem.updateTime = json.optString("lastUpdateShow");
        appItem.createTime = json.optString("createTime");
        appItem.tagLine = json.optString("pubkeyHash");
        appItem.fromPage = json.optString("md5"); //md5
        appItem.wantplayCount = json.optInt("wantplayCount");
        appItem.wantplayRank = json.optInt("wantplayRank");
        appItem.activityCount = json.optInt("activityCount");
        appItem.commentActivityCount = json.optInt("commentActivityCount");
        appItem.downloadCount = json.optInt("label");
        appItem.categoryName = json.optString("categoryName", "");

        appItem.score = json.optInt("officialType");
        appItem.permissions = JsonUtil.toStringArray(json.optJSONArray("permissions"));
        // "updateMsg" fills description, which fillAliases copies into updateMessage.
        appItem.description = json.optString("updateMsg");
        appItem.likeTimes = json.optInt("likeTimes");
        appItem.dislikeTimes = json.optInt("dislikeTimes");
        appItem.isExpanded = json.optBoolean("xpk"); //是否是xpk文件
        appItem.snapshotUrls = JsonUtil.toStringArray(json.optJSONArray("snapshotUrls"));
        appItem.closed = json.optBoolean("closed");
        appItem.closedLeftTimeText = json.optString("closedLeftTime");
        appItem.closedReasonText = json.optString("closedReason");
        appItem.openServiceDetail = json.optString("openServiceDetail");

        appItem.tags2 = JsonUtil.parseArray(json.optJSONArray("tags"),
                MedalInfo.MedalParser.parser);

        appItem.editorTags = JsonUtil.parseArray(json.optJSONArray("editorTags"),
                MedalInfo.MedalParser.parser);

        appItem.screenshots = JsonUtil.parseArray(json.optJSONArray("tagProperties"), MedalInfo.MedalParser.parser);
        // tags comes from "newProperties" through Label.Factory, a different parser from the
        // MedalInfo lists above; fillAliases exposes it as runtimeTags.
        appItem.tags = JsonUtil.parseArray(json.optJSONArray("newProperties"),
                Label.Factory.factory);

        // The "incompatible" key is stored in isUpdatable, which fillAliases copies into
        // isIncompatible and incompatible.
        appItem.isUpdatable = json.optBoolean("incompatible");
        appItem.highlight = json.optBoolean("highlight");
        appItem.isDownloading = json.optBoolean("closeDownload");
        appItem.sizeLabel = json.optString("closeDownloadTips");
        appItem.isSelected = json.optBoolean("prePublish");
        appItem.reservationUrl = json.optString("reservationUrl");
        appItem.isPaused = json.optBoolean("offShelf");
        appItem.extraInfo = Notice.Parser.PARSER.parse(json.optJSONObject("notice"));
        // adVisible, itemDescription, likeType and playTime are read only by this parser.
        appItem.adVisible = json.optBoolean("ad");
        appItem.itemDescription = json.optString("itemDescription");
        appItem.detailConfig = AppDetailConfig.parse(json.optJSONObject("appDetailConfig"));
        appItem.likeType = json.optInt("likeType",2);
        appItem.playTime = json.optLong("playTime");

        return fillAliases(appItem);
    }

    public static AppInfo parseUpdate(JSONObject json) throws JSONException {

        if (json == null)
            return null;

        AppInfo appItem = new AppInfo();

        // For an xpk entry the id comes from "xpkId" instead of "id". For example,
        // {"xpk":true,"xpkId":7,"id":3} gives appId 7, and the same object without "xpk" gives 3.
        // The xpk flag itself is not stored here.
        appItem.appId = json.optInt(json.optBoolean("xpk") ? "xpkId" : "id");
        appItem.packageName = json.optString("name");
        appItem.signature = json.optString("lastUpdate");
        appItem.categoryId = json.optInt("versionCode");
        appItem.sizeBytes = json.optLong("size");
        appItem.versionName = json.optString("versionName");
        appItem.category = json.optString("packageName");
        appItem.iconUrl = json.optString("iconUrl");
        appItem.apkUrl = json.optString("apkUrl");
        appItem.language = json.optString("apkUrlHost", null);
        appItem.etag = json.optString("etag", null);
        appItem.createTime = json.optString("createTime");
        appItem.fromPage = json.optString("md5");
        appItem.isDownloading = json.optBoolean("closeDownload");
        appItem.sizeLabel = json.optString("closeDownloadTips");
        appItem.description = json.optString("updateMsg");
        appItem.isSelected = json.optBoolean("prePublish");
        appItem.reservationUrl = json.optString("reservationUrl");
        appItem.isPaused = json.optBoolean("offShelf");
        appItem.extraInfo = Notice.Parser.PARSER.parse(json.optJSONObject("notice"));

        return fillAliases(appItem);
    }

    public static AppInfo parseShowProps(JSONObject json) throws JSONException {

        if (json == null)
            return null;

        JSONObject showProps = json.optJSONObject("showProps");
        JSONObject appInfo = showProps != null ? showProps
                .optJSONObject("appinfo") : null;

        // Requires showProps and its appinfo; unlike parseDetail, it does not need showOptProps.
        if ((showProps == null) || (appInfo == null))
            return null;

        AppInfo appItem = new AppInfo();
        // The title comes from showProps "name", whereas parseDetail reads showProps "title".
        appItem.title = showProps.optString("name");
        // The -1 fallback lets a missing "score" be told apart from a real 0; the double is
        // narrowed to float.
        appItem.score2 = (float) showProps.optDouble("score", -1);

        // getInt and getString throw JSONException when "id" or "name" is missing, so for these
        // two keys this parser fails instead of defaulting.
        appItem.appId = appInfo.getInt("id");
        appItem.packageName = appInfo.getString("name");
        appItem.englishName = appInfo.optString("en_name");
        appItem.category = appInfo.optString("packageName");
        appItem.sizeBytes = appInfo.optLong("size");
        appItem.versionName = appInfo.optString("versionName");
        appItem.categoryId = appInfo.optInt("versionCode");
        appItem.apkMd5 = appInfo.optString("shorDesc");
        appItem.updateLog = appInfo.optString("downloadCountShow");
        appItem.iconUrl = appInfo.optString("iconUrl");
        appItem.apkUrl = appInfo.optString("apkUrl");
        appItem.language = appInfo.optString("apkUrlHost", null);
        appItem.etag = appInfo.optString("etag", null);
        appItem.apkYunUrl = appInfo.optString("apkYunUrl");
        appItem.signature = appInfo.optString("lastUpdate");
        appItem.tagLine = appInfo.optString("pubkeyHash");
        appItem.fromPage = appInfo.optString("md5");
        appItem.categoryName = appInfo.optString("categoryName");
        appItem.isExpanded = appInfo.optBoolean("xpk");
        appItem.score = appInfo.optInt("officialType");
        appItem.tags2 = JsonUtil.parseArray(appInfo.optJSONArray("tags"), MedalInfo.MedalParser.parser);
        appItem.screenshots = JsonUtil
                .parseArray(appInfo.optJSONArray("tagProperties"), MedalInfo.MedalParser.parser);

        appItem.isDownloading = appInfo.optBoolean("closeDownload");
        appItem.sizeLabel = appInfo.optString("closeDownloadTips");
        appItem.isSelected = appInfo.optBoolean("prePublish");
        appItem.reservationUrl = appInfo.optString("reservationUrl");
        appItem.isPaused = appInfo.optBoolean("offShelf");
        appItem.wantplayCount = appInfo.optInt("wantplayCount");
        appItem.wantplayRank = appInfo.optInt("wantplayRank");
        appItem.extraInfo = Notice.Parser.PARSER.parse(appInfo.optJSONObject("notice"));

        return fillAliases(appItem);
    }

    public static AppInfo parseAppIcon(JSONObject json) {
        if (json == null)
            return null;

        AppInfo appItem = new AppInfo();
        // This shape uses snake_case keys with an app_ prefix, and only six fields are filled.
        // Every read is an opt call, so the method declares no exception.
        appItem.appId = json.optInt("app_id");
        appItem.packageName = json.optString("app_name");
        appItem.category = json.optString("package_name");
        appItem.iconUrl = json.optString("app_icon_url");
        appItem.apkUrl = json.optString("app_download_url");
        appItem.apkMd5 = json.optString("app_short_desc");

        return fillAliases(appItem);
    }

    public static AppInfo parseMsg(JSONObject json) {
        if (json == null) {
            return null;
        }
        AppInfo appItem = new AppInfo();
        appItem.category = json.optString("packageName");
        appItem.appId = json.optInt("id");
        appItem.packageName = json.optString("name");
        appItem.iconUrl = json.optString("iconUrl");
        appItem.apkUrl = json.optString("apkUrl");
        appItem.language = json.optString("apkUrlHost", null);
        appItem.etag = json.optString("etag", null);
        appItem.categoryId = json.optInt("versionCode");
        appItem.versionName = json.optString("versionName");

        appItem.isUpdatable = json.optBoolean("incompatible");
        // time keeps the raw value, and dateText is derived from it below.
        appItem.time = json.optLong("time");

        appItem.isSelected = json.optBoolean("prePublish");
        appItem.reservationUrl = json.optString("reservationUrl");
        appItem.isPaused = json.optBoolean("offShelf");

        appItem.dateText = DateUtil.format(appItem.time, "yyyy-MM-dd");

        appItem.wantplayCount = json.optInt("wantplayCount");
        appItem.wantplayRank = json.optInt("wantplayRank");

        JSONObject msgJson = null;
        // "msg" is a JSON document carried as a string. An empty or missing value skips parsing,
        // and a malformed one is printed and ignored; either way msgJson stays null and the fields
        // read above stand.
        String msg = json.optString("msg");
        if (!TextUtils.isEmpty(msg)) {
            try {
                msgJson = new NullSafeJsonObject(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 用 msg 中的数据补全缺失的字段
        if (msgJson != null) {
            // msg fills gaps. Its "name" replaces packageName only when present, its versionCode
            // and versionName always go to the Old fields, and the current values are replaced
            // only when empty. Example: a missing top-level versionCode (0) with msg versionCode
            // 12 gives both categoryId and versionCodeOld 12.
            appItem.packageName = msgJson.optString("name", appItem.packageName);
            appItem.versionCodeOld = msgJson.optInt("versionCode");
            if (appItem.categoryId == 0) {
                appItem.categoryId = appItem.versionCodeOld;
            }
            appItem.versionNameOld = msgJson.optString("versionName");
            // Replaces versionName when it is null or holds the text "null".
            if (appItem.versionName == null || "null".equals(appItem.versionName)) {
                appItem.versionName = appItem.versionNameOld;
            }

            // A size of 0 counts as missing and is taken from msg.
            if (appItem.sizeBytes == 0) {
                appItem.sizeBytes = msgJson.optLong("size");
            }
        }

        return fillAliases(appItem);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AppInfo) {
            AppInfo download = (AppInfo) obj;
            // Two apps match on category and categoryId alone; every other field, including appId,
            // is ignored.
            return category.equals(download.category)
                    && (categoryId == download.categoryId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike, and a null category
        // contributes 0. Example: category "a" (hash 97) with categoryId 5 gives 31*97+5 = 3012.
        return 31 * (category == null ? 0 : category.hashCode()) + categoryId;
    }

}
