/*
 * Records a user interaction on a page by appending it to the PageRecord the builder was created
 * for. Callers set the public fields or chain setTargetId and setIndex, then call commit or one of
 * its aliases. Commit checks the event and appends one value to each of the record's six
 * comma-separated columns, so the n-th entries of all columns describe the same event. The static
 * helpers look up PageHistory's current page and commit an app or tag event to it, logging an
 * error when the debug flag is on and no page is current.
 */
package com.syrimex.market.log;

import android.text.TextUtils;
import android.util.Log;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.util.Logger;

public final class PageEventBuilder {

    private PageRecord pageRecord;

    private String eventType;
    public String targetId;
    public String packageName;
    public String parentPackageName;
    /**
     * A value of -1 in index or blockId means there is no value, and commit leaves that event's
     * slot empty.
     */
    public int index = -1;
    public int blockId = -1;

    public PageEventBuilder(PageRecord pageRecord, String eventType) {
        this.pageRecord = pageRecord;
        this.eventType = eventType;
    }

    public static void addAppClick(int appId, String appPackageName, int position) {
        PageRecord currentPage = PageHistory.getInstance().currentPage;
        if (currentPage != null) {
            PageEventBuilder event = currentPage.createEvent("app");
            // Ids of zero or below become null, so such a click is kept only when a package name
            // is given.
            event.targetId = appId > 0 ? String.valueOf(appId) : null;
            event.packageName = appPackageName;
            event.index = position;
            event.commit();
        } else {
            if (AppInitializer.debugFlag) {
                Log.e("PageHistory", "addAppClickLog - not found last PageHistory");
            }
        }
    }

    public static void addAppClickWithBlock(int appId, String appPackageName, int position, int blockId, String blockPackageName) {
        PageRecord currentPage = PageHistory.getInstance().currentPage;
        if (currentPage != null) {
            PageEventBuilder event = currentPage.createEvent("app");
            event.targetId = appId > 0 ? String.valueOf(appId) : null;
            event.packageName = appPackageName;
            event.index = position;
            event.blockId = blockId;
            event.parentPackageName = blockPackageName;
            event.commit();
        } else {
            if (AppInitializer.debugFlag) {
                Log.e("PageHistory", "addAppClickLog - not found last PageHistory");
            }
        }
    }

    public static void addTagClick(int tagId) {
        PageRecord currentPage = PageHistory.getInstance().currentPage;
        if (currentPage != null) {
            PageEventBuilder event = currentPage.createEvent("tag");
            // A tag id of zero or below leaves both targetId and packageName empty, so commit
            // rejects the event.
            event.targetId = tagId > 0 ? String.valueOf(tagId) : null;
            event.index = -1;
            event.commit();
        } else {
            if (AppInitializer.debugFlag) {
                Log.e("PageHistory", "addGeneClickLog - not found last PageHistory");
            }
        }
    }

    public final PageEventBuilder setTargetId(int targetId) {
        // A value of -1 keeps any earlier target id; every other value, including 0, replaces it.
        if (targetId != -1) {
            this.targetId = String.valueOf(targetId);
        }
        return this;
    }

    public final void commit() {
        // Invalid events are not thrown: the stack trace is printed and the record is left
        // unchanged.
        if (eventType == null || "".equals(eventType.trim())) {
            new IllegalArgumentException("type is null or empty").printStackTrace();
        } else if ((targetId == null || "".equals(targetId.trim())) && (packageName == null || "".equals(packageName.trim()))) {
            new IllegalArgumentException("targetId is -1 and appPackageName is null or empty").printStackTrace();
        } else {
            // A null column means there is no event yet, so the first value goes in without a
            // leading comma. Every column gets a slot on each commit, even an empty one, which
            // keeps the columns aligned. Example: an app event with id 12, package "a" and index
            // 0, then a tag event with id 5, gives types "app,tag", ids "12,5", packageNames "a,"
            // and indexes "0,".
            if (pageRecord.types == null) {
                pageRecord.types = new StringBuilder();
            } else {
                pageRecord.types.append(",");
            }
            pageRecord.types.append(eventType);

            if (pageRecord.ids == null) {
                pageRecord.ids = new StringBuilder();
            } else {
                pageRecord.ids.append(",");
            }
            if (targetId != null && !"".equals(targetId)) {
                pageRecord.ids.append(targetId);
            }

            if (pageRecord.packageNames == null) {
                pageRecord.packageNames = new StringBuilder();
            } else {
                pageRecord.packageNames.append(",");
            }
            if (packageName != null && !"".equals(packageName)) {
                pageRecord.packageNames.append(packageName);
            }

            if (pageRecord.indexes == null) {
                pageRecord.indexes = new StringBuilder();
            } else {
                pageRecord.indexes.append(",");
            }
            if (index != -1) {
                pageRecord.indexes.append(index);
            }

            if (pageRecord.blockIds == null) {
                pageRecord.blockIds = new StringBuilder();
            } else {
                pageRecord.blockIds.append(",");
            }
            if (blockId != -1) {
                pageRecord.blockIds.append(blockId);
            }

            if (pageRecord.parentPackageNames == null) {
                pageRecord.parentPackageNames = new StringBuilder();
            } else {
                pageRecord.parentPackageNames.append(",");
            }
            if (!TextUtils.isEmpty(parentPackageName)) {
                pageRecord.parentPackageNames.append(parentPackageName);
            }

            if (AppInitializer.debugFlag) {
                // attached shows whether the record is currently the active page in PageHistory.
                Logger.info("PageHistory", "NewEvent(" + (pageRecord.attached ? "added" : "notAdd") + "): " + pageRecord.toLogString());
            }
        }
    }

    /* The same calls under the names callers use */

    public final PageEventBuilder setId(int targetId) {
        return setTargetId(targetId);
    }

    public final PageEventBuilder withId(int targetId) {
        return setTargetId(targetId);
    }

    public final PageEventBuilder addId(int targetId) {
        return setTargetId(targetId);
    }

    public final PageEventBuilder setIndex(int index) {
        // Any value is stored, -1 included; -1 leaves the index slot empty on commit.
        this.index = index;
        return this;
    }

    public final void send() {
        commit();
    }

    public final void submit() {
        commit();
    }

    public final void report() {
        commit();
    }

    public final void record() {
        commit();
    }

    public final void log() {
        commit();
    }

    public final void apply() {
        commit();
    }

    /**
     * Despite its name, this commits the event and returns nothing.
     */
    public final void toLogString() {
        commit();
    }

    public final PageEventBuilder withAppId(int targetId) {
        return setTargetId(targetId);
    }
}
