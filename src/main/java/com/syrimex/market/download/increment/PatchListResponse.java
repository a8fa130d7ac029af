/*
 * Parses a JSON response with status, message and an optional data object holding sendCrc and a
 * values array; each array element becomes a PatchItem.
 */
package com.syrimex.market.download.increment;

import com.syrimex.market.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PatchListResponse {

    public static PatchListResponse fromJson(String jsonString) throws JSONException {
        return JsonUtil.parseObject(jsonString, 
                PatchListResponse.class, new JsonUtil.JsonBinder() {
            @Override
            public void bind(Object obj, JSONObject jObj) throws JSONException {
                PatchListResponse response = (PatchListResponse) obj;
                response.status = jObj.optInt("status");
                response.message = jObj.optString("message");
                JSONObject data = jObj.optJSONObject("data");
                // Without a data object, sendCrc stays false and items stays null.
                if(data != null) {
                    response.sendCrc = data.optBoolean("sendCrc");
                    response.items = JsonUtil.parseArray(data.optJSONArray("values"), 
                            new JsonUtil.JsonParser() {
                        @Override
                        public Object parse(JSONObject jObj)
                                throws JSONException {
                            return PatchItem.fromJson(jObj);
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Valid only with status 0 and at least one item, so a response lacking its data object also
     * fails.
     */
    public final boolean isValid() {
        return status == 0 && items != null && items.size() > 0;
    }
    
    public boolean sendCrc;
    public int status;
    public String message;
    public ArrayList<PatchItem> items;
}
