/*
 * Searches tags by a query string through "tag.search" and returns the matches as MedalInfo
 * objects. The reply goes through BaseResponse.parseArray, whose array parser maps each element
 * with JsonUtil.parseArray, and the data comes back only when the response reports success.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.MedalInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 标签搜索
 */
public class TagSearchRequest extends SelroVanListRequest<List<MedalInfo>> {

    @SerializedName("query")
    private String query;

    public TagSearchRequest(Context context, String query, ResponseListener<List<MedalInfo>> listener) {
        super(context, "tag.search", listener);
        this.query = query;
    }

    @Override
    public final List<MedalInfo> parseResponse(String responseString) throws JSONException {
        BaseResponse<List<MedalInfo>> response = BaseResponse.parseArray(responseString, new BaseResponse.ArrayParser<List<MedalInfo>>() {
            @Override
            public List<MedalInfo> parse(JSONArray array) throws JSONException {
                // Every element shares the single MedalParser.parser.
                return JsonUtil.parseArray(array, MedalInfo.MedalParser.parser);
            }
        });
        // A reply that parses but is not successful yields null, so callers cannot tell it apart
        // from a null data field.
        if(!response.isSuccess()) return null;
        return response.data;
    }
}
