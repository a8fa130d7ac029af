package com.syrimex.market.net.response;

import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a list from the market server: {"resultid":0, "message":"", "list":[items],
 * "total":N, "nextIndexStart":n, "end":bool}. The items are reachable under each name the screens
 * use (list, items, apps, dataList, appList); all of them hold the same list.
 */
public class AppListResponse<T> extends BaseResponse<Object> {
    public ArrayList<T> list;
    public ArrayList<T> items;
    public ArrayList<T> apps;
    public ArrayList<T> dataList;
    public ArrayList<T> appList;

    /** Total number of items on the server, or the page size when the server sends none. */
    public int total;
    /** Start index of the next page, or -1 when the server sends none. */
    public int nextIndexStart = -1;
    public boolean end;
    /** Set by the request that asked for the list (the rank id of a rank list). */
    public int sortOrder;

    public static <T> AppListResponse<T> parse(String jsonString, JsonUtil.JsonParser<T> parser) throws JSONException {
        return parseList(jsonString, parser);
    }

    public static <T> AppListResponse<T> parse(JSONObject jsonObject, JsonUtil.JsonParser<T> parser) throws JSONException {
        return parseList(jsonObject, parser);
    }

    public static <T> AppListResponse<T> parseObject(JSONObject jsonObject, JsonUtil.JsonParser<T> parser) throws JSONException {
        return parseList(jsonObject, parser);
    }

    public static <T> AppListResponse<T> parseListFromJson(JSONObject jsonObject, JsonUtil.JsonParser<T> parser) throws JSONException {
        return parseList(jsonObject, parser);
    }

    public static <T> AppListResponse<T> parseListFromString(String jsonString, JsonUtil.JsonParser<T> parser) throws JSONException {
        return parseList(jsonString, parser);
    }

    public static <T> AppListResponse<T> parseList(String jsonString, JsonUtil.JsonParser<T> parser) throws JSONException {
        if (JsonUtil.isEmptyJson(jsonString)) {
            return null;
        }
        return parseList(new NullSafeJsonObject(jsonString), parser);
    }

    public static <T> AppListResponse<T> parseList(JSONObject jsonObject, JsonUtil.JsonParser<T> parser) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        AppListResponse<T> response = new AppListResponse<T>();
        response.parseItems(jsonObject, parser);
        return response;
    }

    /**
     * Takes either the list envelope or a bare JSON array of items.
     */
    public static <T> AppListResponse<T> parseArray(String jsonString, JsonUtil.JsonParser<T> parser) throws JSONException {
        if (JsonUtil.isEmptyJson(jsonString)) {
            return null;
        }
        if (jsonString.trim().startsWith("[")) {
            AppListResponse<T> response = new AppListResponse<T>();
            response.setItems(JsonUtil.parseArray(new NullSafeJsonArray(jsonString), parser));
            response.total = response.size();
            response.end = true;
            return response;
        }
        return parseList(jsonString, parser);
    }

    /**
     * Reads the status, the items under "list" and the paging keys into this response.
     */
    public final void parseItems(JSONObject jsonObject, JsonUtil.JsonParser<T> parser) throws JSONException {
        parseItems(jsonObject, "list", parser);
    }

    /**
     * As parseItems, with the items under listKey.
     */
    protected final void parseItems(JSONObject jsonObject, String listKey, JsonUtil.JsonParser<T> parser) throws JSONException {
        parseHeader(jsonObject);
        JSONArray array = jsonObject.optJSONArray(listKey);
        setItems(array != null ? JsonUtil.parseArray(array, parser) : null);
        int count = array != null ? array.length() : 0;
        total = jsonObject.optInt("total", count);
        nextIndexStart = jsonObject.optInt("nextIndexStart", -1);
        if (jsonObject.has("end")) {
            end = jsonObject.optBoolean("end");
        } else {
            end = count == 0 || (nextIndexStart >= 0 && nextIndexStart >= total);
        }
    }

    private void setItems(ArrayList<T> items) {
        this.list = items;
        this.items = items;
        this.apps = items;
        this.dataList = items;
        this.appList = items;
    }

    private int size() {
        return list != null ? list.size() : 0;
    }

    public final boolean hasData() {
        return size() > 0;
    }

    public final boolean hasItems() {
        return hasData();
    }

    public final boolean hasApps() {
        return hasData();
    }

    public final boolean isValid() {
        return hasData();
    }

    public final boolean isEmpty() {
        return !hasData();
    }

    public final boolean isEnd() {
        return end;
    }

    public final boolean isLastPage() {
        return end;
    }

    public final boolean hasMore() {
        return !end;
    }

    public final int getTotal() {
        return total;
    }

    public final int getTotalCount() {
        return total;
    }

    public final int getCount() {
        return total;
    }

    public final int count() {
        return total;
    }

    public final int getPageCount() {
        return total;
    }

    /** Start of the next page as the server sent it, or the number of items in this page. */
    public final int getNextStart() {
        return nextIndexStart >= 0 ? nextIndexStart : size();
    }

    public final int getNextIndex() {
        return getNextStart();
    }

    public final int getNextStartIndex() {
        return getNextStart();
    }

    public final int getNextPage() {
        return getNextStart();
    }

    public final int getNextPageNumber() {
        return getNextStart();
    }

    public final int getPageIndex() {
        return getNextStart();
    }

    public final int getNextId() {
        return getNextStart();
    }

    /** Start of the next page, counted on from the current start when the server sends none. */
    public final int getNextStart(int currentStart) {
        return nextIndexStart >= 0 ? nextIndexStart : currentStart + size();
    }

    public final int getNextIndex(int currentStart) {
        return getNextStart(currentStart);
    }

    public final int computeNext(int currentStart) {
        return getNextStart(currentStart);
    }

    public final int nextIndex(int currentStart) {
        return getNextStart(currentStart);
    }

    public final int getNextIndexOrDefault(int defaultValue) {
        return nextIndexStart >= 0 ? nextIndexStart : defaultValue;
    }
}
