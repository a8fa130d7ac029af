/*
 * Holds one patch record: JSON supplies id, size, url and md5, while IncrementUpdateManager fills
 * currentMd5 and entryDigests for installed apps.
 */
package com.syrimex.market.download.increment;

import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PatchItem {
    
    public static PatchItem fromJson(JSONObject jObj)
            throws JSONException {
        return JsonUtil.parseObject(jObj,
                PatchItem.class, new JsonUtil.JsonBinder() {
            @Override
            public void bind(Object obj, JSONObject jObj)
                    throws JSONException {
                PatchItem response = (PatchItem) obj;
                // Missing keys fall back to 0 for numbers and "" for strings, following the
                // org.json opt methods.
                response.id = jObj.optInt("id");
                response.size = jObj.optInt("size");
                response.url = jObj.optString("url");
                response.md5 = jObj.optString("md5");
            }
        });
    }
    
    public String packageName;
    public int id;
    public int size;
    public String url;
    public String md5;
    
    public String currentMd5;
    public String entryDigests;
}
