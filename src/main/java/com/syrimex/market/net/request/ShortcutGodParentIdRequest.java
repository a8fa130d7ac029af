/*
 * Looks up the parentId of the "godwork" module in the "feature" place for a distinctId via
 * "showlist.div.info", sending one nested params object and reading the id from a flat reply.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷方式中godwork模块的parentId获取
 */
public class ShortcutGodParentIdRequest extends SelroVanRequest<Integer> {

    @SerializedName("params")
    private JSONObject params;

    public ShortcutGodParentIdRequest(Context context, int distinctId, ResponseListener<Integer> listener) {
        super(context, "showlist.div.info", listener);

        // The object is assigned only after the puts, so params still holds the keys added before
        // any failure.
        JSONObject paramObj = new NullSafeJsonObject();
        try {
            paramObj.put("showPlace", "feature");
            paramObj.put("distinctId", distinctId);
            paramObj.put("version", 1);
            paramObj.put("module", "godwork");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params = paramObj;
    }

    @Override
    public final Integer parseResponse(String responseString) throws JSONException {
        if(responseString != null){
            NullSafeJsonObject json = new NullSafeJsonObject(responseString);
            // parentId is returned only when listId is present; a null body or missing listId
            // gives null.
            if(json.opt("listId") != null){
                return (Integer)json.opt("parentId");
            }
        }
        return null;
    }
}
