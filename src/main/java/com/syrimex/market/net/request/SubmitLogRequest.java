/*
 * Uploads a block of log data with its index to a fixed log address, adding the account user name,
 * a fixed client version code and network details taken at construction. The reply is not parsed.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.util.NetworkUtils;

import org.json.JSONException;

/**
 * 提交日志请求
 */
public class SubmitLogRequest extends SelroVanRequest<Void> {

    @SerializedName("data")
    private String data;
    @SerializedName("index")
    private long index;

    @SerializedName("userId")
    private String userId;
    @SerializedName("clientVersion")
    private int clientVersion;
    @SerializedName("networkType")
    private String networkType;
    @SerializedName("networkExtraInfo")
    private String networkExtraInfo;
    @SerializedName("networkSubType")
    private String networkSubType;

    public SubmitLogRequest(Context context, String data, long index, ResponseListener<Void> listener) {
        super(context, "log.block", listener);
        this.url = "http://log.store.example/basiclog/block";

        this.data = data;
        this.index = index;

        this.userId = AccountManager.getUserName(context);
        // A hard-coded constant, not read from the installed package at run time.
        this.clientVersion = 33030500;
        String[] networkInfo = NetworkUtils.getNetworkInfo(context);
        // Network fields are copied only when getNetworkInfo returns exactly three entries, mapped
        // in order to type, extra info and subtype; a null or, say, two-element array sets all
        // three to empty strings.
        if (networkInfo != null && networkInfo.length == 3) {
            this.networkType = networkInfo[0];
            this.networkExtraInfo = networkInfo[1];
            this.networkSubType = networkInfo[2];
        } else {
            this.networkType = "";
            this.networkExtraInfo = "";
            this.networkSubType = "";
        }
    }

    @Override
    public final Void parseResponse(String responseString) throws JSONException {
        return null;
    }
}
