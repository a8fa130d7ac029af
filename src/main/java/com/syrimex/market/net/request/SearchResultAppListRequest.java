/*
 * Runs a filtered app search on "app.list.search" and flattens the reply into a HashMap for the
 * listener. The constructor turns the caller's integer filter codes into a JSON filter. Category
 * codes 1 to 3 become localized category names, and nonzero official, language and ad codes add
 * their own keys. parseResponse copies paging and query fields, the optional search-forward block,
 * the app list and the optional optInfo fields into the map under fixed keys.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.R;
import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultAppListRequest extends SelroVanRequest{
    @SerializedName("query") public String query;
    @SerializedName("indexStart") public int startIndex;
    @SerializedName("size") public int size;
    @SerializedName("transable") public boolean transable;
    @SerializedName("filter") public JSONObject filter;

    public SearchResultAppListRequest(Context context, String query, int filterCategoryId, int filterOfficia, int filterLanguage, int filterAdvertising, int startIndex, Boolean transable, ResponseListener<HashMap<String, Object>> listener) {
        super(context, "app.list.search", listener);
        this.query = query;
        // The page size is fixed at 20, while startIndex and transable come from the caller.
        this.size = 20;
        this.startIndex = startIndex;
        this.transable = transable;
        try {
            filter = new NullSafeJsonObject();
            JSONArray marketArray = new NullSafeJsonArray();
            marketArray.put("market");
            marketArray.put("spider");
            filter.putOpt("markets", marketArray);
            JSONArray categoryArray = new NullSafeJsonArray();
            // Only codes 1, 2 and 3 add a category. A code of 0 or 4, for example, leaves the
            // array empty, and then no "categories" key is sent.
            if (filterCategoryId == 1) {
                categoryArray.put(context.getString(R.string.text_search_filterSoftware));
            } else if (filterCategoryId == 2) {
                categoryArray.put(context.getString(R.string.text_search_filterGame));
            } else if (filterCategoryId == 3) {
                categoryArray.put(context.getString(R.string.text_search_filterOter));
            }
            if (categoryArray.length() > 0) {
                filter.put("categories", categoryArray);
            }
            // Any nonzero value sends isOfficial as true, while 0 leaves the key out.
            if (filterOfficia != 0) {
                filter.put("isOfficial", true);
            }
            // The language and ad codes are sent as the raw ints, and 0 omits their key.
            if (filterLanguage != 0) {
                filter.put("language", filterLanguage);
            }
            if (filterAdvertising != 0) {
                filter.put("ad", filterAdvertising);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final Object parseResponse(String content) throws JSONException {
        // Empty reply text returns null before any map is built, so the listener must handle a
        // null result as well as a map.
        if(JsonUtil.isEmptyJson(content)) {
            return null;
        }
        JSONObject object = new NullSafeJsonObject(content);
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Some map keys differ from the reply keys: nextIndexStart is stored as "nextIndex", and
        // the forward block's "keyword" is stored as "keywords".
        map.put("nextIndex", object.optInt("nextIndexStart"));
        map.put("useQiuqiu", object.optBoolean("useQiuqiu"));
        map.put("name", object.optString("name"));
        map.put("searchWord", object.optString("searchWord"));
        map.put("type", object.optString("type"));
        map.put("total", object.optInt("total"));
        map.put("transferred", object.optBoolean("transferred"));

        boolean hasSearchForward = false;
        // The reply key is spelled "searchForword", while the map flag is spelled "searchForward".
        JSONObject searchForwardJson = object.optJSONObject("searchForword");
        if (searchForwardJson != null) {
            hasSearchForward = true;
            map.put("tips", searchForwardJson.opt("tips"));
            map.put("keywords", searchForwardJson.opt("keyword"));
            JumpAction searchForward = JumpAction.fromJson(searchForwardJson);
            // The JumpAction read from the same object is stored as a URI string, so the map holds
            // only plain values.
            map.put("actionuri", searchForward.toUri(appContext, null, null).toString());
        }
        // This flag is always put, so the listener can test it first; tips, keywords and actionuri
        // exist only when it is true.
        map.put("searchForward", hasSearchForward);

        List<AppInfo> appList = new ArrayList<AppInfo>();
        JSONArray listArray = object.optJSONArray("list");
        // Entries keep reply order, and any whose appId equals 9999 are skipped. So "list" can be
        // shorter than the reply array, while "total" is copied as sent and not recounted.
        for (int index = 0; index < listArray.length(); index ++) {
            AppInfo app = AppInfo.parseBrief(listArray.optJSONObject(index));
            if (app.appId != 9999) {
                appList.add(app);
            }
        }
        map.put("list", appList);

        JSONObject optInfoJson = object.optJSONObject("optInfo");
        // When optInfo is absent, neither "comment" nor "isBanned" is in the map. When only
        // showInfo is absent, just "comment" is missing.
        if (optInfoJson != null) {
            JSONObject showInfoJsonObject = optInfoJson.optJSONObject("showInfo");
            if (showInfoJsonObject != null) {
                map.put("comment", showInfoJsonObject.optString("comment"));
            }
            map.put("isBanned", optInfoJson.optBoolean("isBanned"));
        }

        return map;
    }

}
