/*
 * Adds a gene tag name to an app, identified by package name, for the user holding the ticket, via
 * "tag.account.packagename.add"; only the reply status is parsed.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;

/**
 * 给应用添加基因标签请求
 */
public class UserGeneTagAddRequest extends SelroVanRequest<BaseResponse> {

    @SerializedName("ticket")
    private String ticket;

    /**
     * The wire key is the lower-case "packagename", unlike the field name.
     */
    @SerializedName("packagename")
    private String packageName;

    @SerializedName("tagName")
    private String tagName;

    public UserGeneTagAddRequest(Context context,
                                 String ticket, String packageName, String tagName,
                                 ResponseListener<BaseResponse> listener) {
        super(context, "tag.account.packagename.add", listener);

        this.ticket = ticket;
        this.packageName = packageName;
        this.tagName = tagName;
    }

    @Override
    public final BaseResponse parseResponse(String responseString) throws JSONException {
        // The result is the BaseResponse from parseStatus; no data parser is supplied.
        return BaseResponse.parseStatus(responseString);
    }
}
