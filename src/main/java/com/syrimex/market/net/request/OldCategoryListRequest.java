/*
 * Loads the category tree from "category.list" and returns the children of one top-level category
 * as AppCategory objects. The listType given at construction is not uploaded; it only picks which
 * entry of the "cats" array is used. isNew "y" and ver "1" are always sent along with the subType.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppCategory;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.Ignored;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OldCategoryListRequest extends SelroVanListRequest {
    @SerializedName("isNew")
    private String isNew = "y";
    @SerializedName("ver")
    private String ver = "1";
    @SerializedName("subType")
    private String subType;
    // 不上传的参数
    @Ignored
    private int listType;

    public OldCategoryListRequest(Context context, String subType, int listType, ResponseListener<List<AppCategory>> responseListener) {
        super(context, "category.list", responseListener);
        this.subType = subType;
        this.listType = listType;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        JSONArray categories = new NullSafeJsonObject(response).getJSONArray("cats");

        JSONObject categoryJson = null;
        // listType maps to a position in "cats": 30 and 8 both take index 0, 40 takes index 1 and
        // 60 takes index 2. If "cats" is shorter than the chosen index, JSONArray.get throws a
        // JSONException.
        switch (listType) {
            case 30:
                categoryJson = (JSONObject) categories.get(0);
                break;
            case 40:
                categoryJson = (JSONObject) categories.get(1);
                break;
            case 60:
                categoryJson = (JSONObject) categories.get(2);
                break;
            case 8:
                categoryJson = (JSONObject) categories.get(0);
                break;
        }

        // Any listType outside 30, 40, 60 and 8 leaves categoryJson null, so the caller receives
        // null rather than an empty list.
        if (categoryJson == null)
            return null;

        // Only the "children" array of the chosen entry is parsed; the entry itself is not part of
        // the result.
        return JsonUtil.parseArray(categoryJson.optJSONArray("children"), new JsonUtil.JsonParser() {
            @Override
            public final Object parse(JSONObject json) throws JSONException {
                return AppCategory.fromJson(json);
            }
        });
    }
}
