/*
 * Asks "custom.update" for update information about one package. parseResponse first stores the
 * raw reply in the self-update preferences under "SELF_UPDATE_RESULT". It then parses the reply
 * into a BaseResponse whose data object is built by UpdateInfo.fromJson.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.download.selfupdate.SelfUpdatePrefs;
import com.syrimex.market.model.UpdateInfo;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpgradeRequest extends SelroVanRequest {
    @SerializedName("packageName")
    private String packageName;

    public CheckUpgradeRequest(Context context, String packageName, ResponseListener callback) {
        super(context, "custom.update", callback);
        this.packageName = packageName;
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        // 保存检查更新结果
        SelfUpdatePrefs.editPrefs(appContext).putString("SELF_UPDATE_RESULT", responseString).commit();

        // BaseResponse.parseObject calls this ObjectParser with the JSON object it extracts, and
        // the parser maps that object to an UpdateInfo.
        return BaseResponse.parseObject(responseString, new BaseResponse.ObjectParser() {
            @Override
            public Object parse(JSONObject jsonObject) throws JSONException {
                return UpdateInfo.fromJson(jsonObject);
            }
        });
    }
}
