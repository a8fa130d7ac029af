/*
 * Search request model whose toJson writes keyword, realQuery and searchType, plus the nested
 * filter object when one is set.
 */
package com.syrimex.market.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.syrimex.market.net.NullSafeJsonObject;

public final class SearchRequest implements Serializable{

    public String keyword;
    public String realQuery;
    public String searchType;
    public SearchFilter filter;
    public JSONObject toJson() {
        JSONObject searchJo = new NullSafeJsonObject();
        try {
            searchJo.put("keyword", keyword);
            searchJo.put("realQuery", realQuery);
            searchJo.put("searchType", searchType);
            // Without a filter the key is left out altogether rather than sent empty.
            if (filter != null){
                searchJo.put("filter", filter.toJson());
            }
        } catch (JSONException e) {
            // On failure the stack trace is printed and the partly filled object is returned.
            e.printStackTrace();
        }
        return searchJo;
    }
}
