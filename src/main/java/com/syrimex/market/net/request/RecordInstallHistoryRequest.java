/*
 * Reports one app install to "app.install.add" with the user name, package name, version code and
 * isMarket flag. Only the status of the reply is parsed, via BaseResponse.parseStatus.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;

// 记录安装历史
public class RecordInstallHistoryRequest extends SelroVanRequest{
    @SerializedName("userName") private String userName;
    @SerializedName("isMarket") private int isMarket;
    /**
     * The wire key is the all-lower-case "packagename", unlike the camelCase field name, so
     * renaming the annotation changes the key that is sent.
     */
    @SerializedName("packagename") private String packageName;
    @SerializedName("versionCode") private int versionCode;

    public RecordInstallHistoryRequest(Context context, String userName, String packageName, int versionCode, int isMarket, ResponseListener<BaseResponse> listener) {
        super(context, "app.install.add", listener);
        this.userName = userName;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.isMarket = isMarket;
    }

    @Override
    public final Object parseResponse(String content) throws JSONException {
        return BaseResponse.parseStatus(content);
    }
}
