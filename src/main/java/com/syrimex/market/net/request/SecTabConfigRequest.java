/*
 * Asks "tab.second.list" for the second-level page tab configuration, sending the user's language
 * setting, and returns an ActivityPeriod. The reply goes through BaseResponse.parseObject, whose
 * inline parser hands the JSON to ActivityPeriod.parse, and the raw reply text is then stored in
 * the object's title.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.feature.LanguageUtils;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.ActivityPeriod;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二级页面的Tab配置
 */
public class SecTabConfigRequest extends SelroVanRequest<ActivityPeriod> {

    @SerializedName("lang")
    private int language;

    public SecTabConfigRequest(Context context, ResponseListener<ActivityPeriod> listener) {
        super(context, "tab.second.list", listener);
        // appContext is inherited from the base class, and the language is read once here, so a
        // later language change needs a new request.
        language = LanguageUtils.getLanguageSetting(appContext);
    }

    @Override
    public final ActivityPeriod parseResponse(String responseString) throws JSONException {
        BaseResponse<ActivityPeriod> response = BaseResponse.parseObject(responseString, new BaseResponse.ObjectParser<ActivityPeriod>() {
            @Override
            public ActivityPeriod parse(JSONObject json) throws JSONException {
                return ActivityPeriod.parse(json);
            }
        });
        // When parsing yields no data, the title write is skipped and null is returned.
        if(response.data != null){
            // 保留原始响应字符串
            response.data.title = responseString;
        }
        return response.data;
    }

}
