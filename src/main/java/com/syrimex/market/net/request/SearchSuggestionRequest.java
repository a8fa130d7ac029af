/*
 * Fetches autocomplete suggestions for a query, asking for 10 via size, and builds a SearchSection
 * titled with the reply's searchWord. Its items hold an optional apps block, made of a header item
 * carrying searchTotal followed by at most two apps. After that comes one item holding up to ten
 * suggestion strings. items stays null when the reply has neither "apps" nor "list".
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.ListItem;
import com.syrimex.market.model.SearchSection;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索联想词
 */
public class SearchSuggestionRequest extends SelroVanRequest {
    @SerializedName("query") private String query;
    @SerializedName("size") private int size;

    public SearchSuggestionRequest(Context context, String query, ResponseListener listener) {
        super(context, "app.autocomplete", listener);
        this.size = 10;
        this.query = query;
    }

    @Override
    public final Object parseResponse(String content) throws JSONException {
        if(JsonUtil.isEmptyJson(content)) {
            return null;
        }
        JSONObject json = new NullSafeJsonObject(content);
        SearchSection result = new SearchSection();
        result.title = json.optString("searchWord");
        int searchTotal = json.optInt("searchTotal", 0);
        JSONArray appsJson = json.optJSONArray("apps");
        if(appsJson != null) {
            // The capacity of length plus 2 is only an initial size hint. At most the header and
            // two apps go in here, and the keyword item is added later.
            result.items = new ArrayList<ListItem>(appsJson.length() + 2);
            ListItem recommendAppItem = new ListItem(appContext.getString(R.string.recommend_app));
            // The header item reuses selectedIndex to carry searchTotal, which defaults to 0 when
            // the key is missing.
            recommendAppItem.selectedIndex = searchTotal;
            result.items.add(recommendAppItem);
            // The cap counts positions, not kept apps. If one of the first two entries has appId
            // 9999, only one app follows the header.
            for (int index = 0; index < appsJson.length() && index < 2; index++) {
                AppInfo appInfo = AppInfo.parseBrief(appsJson.optJSONObject(index));
                if(appInfo.appId != 9999) {
                    ListItem appItem = new ListItem(appInfo);
                    result.items.add(appItem);
                }
            }
        }
        JSONArray listJson = json.optJSONArray("list");
        if(listJson != null) {
            if(result.items == null) {
                // The list is created here when the reply had no apps array, so the keyword item
                // still has a list to join.
                result.items = new ArrayList<ListItem>(2);
            }
            // At most the first ten strings are read. For example, 15 entries give 10 reads, and
            // fewer are kept if any equal the excluded literal below.
            int maxItemCount = listJson.length() > 10 ? 10 : listJson.length();
            List<String> textList = new ArrayList<String>();
            for (int index = 0; index < maxItemCount; index++) {
                if (!"示例市场".equals(listJson.optString(index))){
                    textList.add(listJson.optString(index));
                }
            }
            // This item is added even when textList is empty, for example when every string read
            // matched the excluded literal.
            ListItem keywordsItem = new ListItem(textList);
            result.items.add(keywordsItem);
        }
        return result;
    }
}
