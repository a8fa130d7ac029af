/*
 * Loads the main tab configuration as "tab.config.main", sending the language setting, and returns
 * the parsed MainTabConfig with the raw reply string attached to it.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.feature.LanguageUtils;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.net.response.MainTabConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主标签页配置
 */
public class MainTabListRequest extends SelroVanRequest {
    @SerializedName("lang")
    private int language = LanguageUtils.getLanguageSetting(appContext);

    public MainTabListRequest(Context context, ResponseListener<MainTabConfig> listener) {
        super(context, "tab.config.main", listener);
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        BaseResponse response = BaseResponse.parseObject(responseString, new BaseResponse.ObjectParser() {
            @Override
            public Object parse(JSONObject jsonObject) throws JSONException {
                return MainTabConfig.fromJson(jsonObject);
            }
        });
        // The raw string is attached only when parsing produced a config. If it did not, the
        // method returns null.
        if (response.data != null) {
            ((MainTabConfig) response.data).json = responseString;
        }
        // Unlike FastLoginRequest, this returns the unwrapped config instead of the BaseResponse.
        return (MainTabConfig) response.data;
    }
}
