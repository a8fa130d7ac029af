/*
 * Parses one page of an honor rank. parseItems reads the status, the HonorRank entries under
 * "list" and the paging keys, then the viewer's own rank is taken from the same object.
 */
package com.syrimex.market.net.response;

import com.syrimex.market.model.HonorRank;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of an honor rank in the list envelope, plus "userRank": the viewer's own place (0 when
 * not ranked).
 */
public class RankListResponse extends AppListResponse<HonorRank> {
    public int userRank;

    public static RankListResponse fromJson(String jsonString) throws JSONException {
        if (JsonUtil.isEmptyJson(jsonString)) {
            return null;
        }
        JSONObject jsonObject = new NullSafeJsonObject(jsonString);
        RankListResponse response = new RankListResponse();
        response.parseItems(jsonObject, new JsonUtil.JsonParser<HonorRank>() {
            @Override
            public HonorRank parse(JSONObject object) throws JSONException {
                return HonorRank.fromJson(object);
            }
        });
        // A missing key also reads as 0, so callers can't tell it apart from an unranked viewer.
        response.userRank = jsonObject.optInt("userRank");
        return response;
    }
}
