/*
 * Describes one app as lists and detail pages show it: store data such as package, version, size
 * and download URLs, install and download state, and flags for the view. Fields are public and set
 * by other code. The only logic is formatSize, which builds a readable size once and caches it in
 * a private field.
 */
package com.syrimex.market.model;

import android.content.Context;
import android.text.format.Formatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AppItem implements Serializable {

    public String packageName;
    public String developerName;
    public int appId;

    public String name;
    public String iconUrl;
    public String bannerUrl;
    public int score;
    public long fileSize;
    public String sizeLabel;
    // cached result of formatSize
    private String formattedSize;
    public String description;
    public String versionName;
    public String downloadUrl;
    public int versionCode;
    public String updateTime;
    public String md5;
    public String signature;
    public String category;
    public int categoryId;
    public boolean installed;
    public long installTime;
    public boolean isDownloading;
    public boolean isUpdatable;
    public boolean isPaused = false;
    public boolean isVisible = true;
    public boolean isChecked = false;
    public boolean isSelected = false;
    public int downloadStatus;
    public int collectionFlag;
    public int downloadCount;
    public String deepLink;
    public String shortDescription;
    public String tagLine;
    public ArrayList<Label> tags;
    public ArrayList<MedalInfo> medals;
    public String screenshotUrl;
    public String fromPage;
    public String editorComment;
    public AppTypeInfo typeInfo;
    public int errorCode;
    public List<AppInfo> relatedApps;
    public String channel;
    public String recommendReason;
    public boolean expandedBrief = false;
    public String customData;
    public boolean hasGift = false;
    public String apkUrl;
    public long sizeBytes;
    public String language;
    public String apkMd5;
    public String obbUrl;
    public String extraText = "";
    public String updateLog;
    public boolean isExpanded = false;

    /**
     * Formats sizeBytes, not fileSize, with Android's Formatter, whose text depends on the device
     * locale. The first result is cached, so a later change to sizeBytes or a call with another
     * Context still returns the first text.
     */
    public final String formatSize(Context context) {
        if (formattedSize == null) {
            formattedSize = Formatter.formatFileSize(context, sizeBytes);
        }
        return formattedSize;
    }
}
