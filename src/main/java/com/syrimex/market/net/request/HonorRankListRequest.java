/*
 * Requests one page of a ranking whose method name the caller supplies, for example one returned
 * by getRankMethod. The page always asks for 20 entries, starting at 0 unless start is changed.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.RankListResponse;

import org.json.JSONException;

/**
 * 称号排行榜
 */
public class HonorRankListRequest extends SelroVanRequest {
    @SerializedName("ticket")
    private String ticket = "";
    @SerializedName("size")
    private int size;      // 传size条数据
    @SerializedName("start")
    public int start;      // 从第start条数据开始

    public HonorRankListRequest(Context context, String ticket, String name, ResponseListener<RankListResponse> listener) {
        super(context, name, listener);
        // The ticket argument replaces the "" default, so passing null leaves ticket null.
        this.ticket = ticket;
        this.size = 20;
        this.start = 0;
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        return RankListResponse.fromJson(responseString);
    }

    /**
     * Types 1, 2 and 3 each map to an accountcomment method. Any other value, including 0 and
     * negative numbers, falls back to "appset.fav.rank".
     */
    public static String getRankMethod(int type) {
        if (type == 1) {
            return "accountcomment.amazingrank";
        } else if (type == 3) {
            return "accountcomment.commentUpRank";
        } else if (type == 2) {
            return "accountcomment.squarerank";
        }
        return "appset.fav.rank";
    }
}
