/*
 * Search filter settings as integer flags that default to 0; toJson writes them into the object
 * that SearchRequest sends under "filter".
 */
package com.syrimex.market.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.syrimex.market.net.NullSafeJsonObject;

/**
 * 搜索过滤
 *
 */
public final class SearchFilter implements Serializable{

    /**
     * title is not written by toJson.
     */
    public String title;
    public int type = 0;
    public int official = 0;
    public int language = 0;
    public int adFilter = 0;

    public JSONObject toJson() {
        JSONObject filterJo = new NullSafeJsonObject();
        try {
            filterJo.put("type", type);
            filterJo.put("official", official);
            filterJo.put("language", language);
            // adFilter goes out under the key "ad".
            filterJo.put("ad", adFilter);
        } catch (JSONException e) {
            // On failure the stack trace is printed and the object built so far is still returned.
            e.printStackTrace();
        }
        return filterJo;
    }
}
