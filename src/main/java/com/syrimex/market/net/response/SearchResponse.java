/*
 * Parses a search result page: AppListResponse.parseItems reads the item list, passing each item
 * through AppInfo.parseBrief, and the echoed search keyword is stored in searchWord.
 */
package com.syrimex.market.net.response;

import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResponse extends AppListResponse<AppInfo> {

    public static SearchResponse parse(String jsonString) throws JSONException {
        return JsonUtil.parseObject(jsonString, SearchResponse.class, new JsonUtil.JsonBinder<SearchResponse>() {
            @Override
            public void bind(SearchResponse response, JSONObject object) throws JSONException {
                response.parseItems(object, new JsonUtil.JsonParser<AppInfo>() {
                    @Override
                    public AppInfo parse(JSONObject object) throws JSONException {
                        // Items use parseBrief, the full parser of the flat app object, unlike
                        // ShowDetail.
                        return AppInfo.parseBrief(object);
                    }
                });
                // optString gives an empty string, not null, when the keyword is missing.
                response.searchWord = object.optString("searchWord");
            }
        });
    }

    /** 请求的关键字 */
    public String searchWord;
}
