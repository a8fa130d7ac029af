/*
 * Builds a list log event: page info under "d", a list type, a fixed "cv" value, a paging range
 * and a "list" of integer ids taken from apps or banners. The constructor always writes "d",
 * "type" and "cv", so those keys are present even if nothing else is set. Every write goes through
 * putListParam and returns this for chaining.
 */
package com.syrimex.market.log;

import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.Banner;

import java.util.ArrayList;
import java.util.List;

public final class ListLogEvent extends BaseLogEvent {
    public ListLogEvent(LogBuilder logBuilder, String type) {
        super(logBuilder);
        // Writes "d" as the text "null" so the key exists before any page info is given.
        setDevice((PageInfo) null);
        putListParam("type", type);
        putListParam("cv", Integer.valueOf(33030500));
    }

    public final ListLogEvent putListParam(String eventName, Object value) {
        super.putField(eventName, value);
        return this;
    }

    @Override
    public final BaseLogEvent putField(String eventName, Object value) {
        return putListParam(eventName, value);
    }

    @Override
    public final LogEvent put(String eventName, Object value) {
        return putListParam(eventName, value);
    }

    public final ListLogEvent setDevice(PageInfo pageInfo) {
        putListParam("d", pageInfo != null ? pageInfo.toJson() : "null");
        return this;
    }

    /**
     * start and size are stored as given, with no range check.
     */
    public final ListLogEvent setPaging(int start, int size) {
        putListParam("start", Integer.valueOf(start));
        putListParam("size", Integer.valueOf(size));
        return this;
    }

    /**
     * setGoodsIds, setOtherIds and setItems all write the same "list" key.
     */
    public final ListLogEvent setGoodsIds(List<AppInfo> list) {
        putListParam("list", toGoodsIds(list));
        return this;
    }

    public final ListLogEvent setOtherIds(List<Banner> list) {
        putListParam("list", toOtherIds(list));
        return this;
    }

    /**
     * A null list gives an empty list, and null entries are skipped: [app 7, null, app 9] gives
     * [7, 9].
     */
    public static List<Integer> toGoodsIds(List<AppInfo> list) {
        List<Integer> arrayList = new ArrayList<>();
        if (list != null) {
            for (AppInfo appInfo : list) {
                if (appInfo != null) {
                    arrayList.add(Integer.valueOf(appInfo.appId));
                }
            }
        }
        return arrayList;
    }

    /**
     * Same rules as toGoodsIds, using each banner's id.
     */
    private static List<Integer> toOtherIds(List<Banner> list) {
        List<Integer> arrayList = new ArrayList<>();
        if (list != null) {
            for (Banner banner : list) {
                if (banner != null) {
                    arrayList.add(Integer.valueOf(banner.id));
                }
            }
        }
        return arrayList;
    }

    /* The same calls under the names callers use */

    public final ListLogEvent setPageInfo(PageInfo pageInfo) {
        return setDevice(pageInfo);
    }

    public final ListLogEvent page(PageInfo pageInfo) {
        return setDevice(pageInfo);
    }

    public final ListLogEvent setRange(int start, int size) {
        return setPaging(start, size);
    }

    public final ListLogEvent range(int start, int size) {
        return setPaging(start, size);
    }

    /**
     * putList and put4 store any integer list under a key the caller chooses.
     */
    public final ListLogEvent putList(String eventName, List<Integer> ids) {
        return putListParam(eventName, ids);
    }

    public final ListLogEvent put4(String eventName, List<Integer> ids) {
        return putListParam(eventName, ids);
    }

    public final ListLogEvent apps(List<AppInfo> list) {
        return setGoodsIds(list);
    }

    public final ListLogEvent setApps(List<AppInfo> list) {
        return setGoodsIds(list);
    }

    public final ListLogEvent banners(List<Banner> list) {
        return setOtherIds(list);
    }

    /**
     * The ids of the apps or banners in the list; other entries are skipped.
     */
    public final ListLogEvent setItems(List<?> list) {
        // [AppInfo with appId 7, "x", Banner with id 3] gives [7, 3], and a null list writes an
        // empty list.
        List<Integer> ids = new ArrayList<>();
        if (list != null) {
            for (Object item : list) {
                if (item instanceof AppInfo) {
                    ids.add(((AppInfo) item).appId);
                } else if (item instanceof Banner) {
                    ids.add(((Banner) item).id);
                }
            }
        }
        putListParam("list", ids);
        return this;
    }
}
