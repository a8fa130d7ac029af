/*
 * Builds the list of recommended jump links as SplashAd entries. The request sends the user's
 * language setting under "lang", but parsing reads the bundled asset links.json instead of the
 * server reply. The asset text goes through BaseResponse.parseArray, and each array element
 * becomes a SplashAd via SplashAd.fromJson5.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.feature.LanguageUtils;
import com.syrimex.market.model.SplashAd;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendSkipLinkListRequest extends SelroVanRequest{
    @SerializedName("lang") private int lang;

    public RecommendSkipLinkListRequest(Context context) {
        // A null listener is passed here, and lang is then filled from LanguageUtils using the app
        // context.
        super(context, "tab.jump.recommend", null);
        this.lang = LanguageUtils.getLanguageSetting(appContext);
    }

    @Override
    public final Object parseResponse(String content) throws JSONException {
        // 解析本地的 links.json，而不是服务器返回的内容
        BaseResponse<List<SplashAd>> response = BaseResponse.parseArray(FileUtil.readAssetText(appContext, "links.json"), new BaseResponse.ArrayParser() {
            @Override
            public Object parse(JSONArray json) throws JSONException {
                return JsonUtil.parseArray(json, new JsonUtil.JsonParser() {
                    @Override
                    public Object parse(JSONObject json) throws JSONException {
                        return SplashAd.fromJson5(json);
                    }
                });
            }
        });
        // When isSuccess rejects the status, the method returns null instead of a partial list.
        if(!response.isSuccess()){
            return null;
        }

        return response.data;
    }
}
