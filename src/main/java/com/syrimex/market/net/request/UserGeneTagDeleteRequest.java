/*
 * Builds a request that carries a ticket, a package name and a tag name under the action string
 * "tag.account.packagename.delete", and reduces the server reply to the status that
 * BaseResponse.parseStatus extracts.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;

public class UserGeneTagDeleteRequest extends SelroVanRequest {

    @SerializedName("ticket")
    private String ticket;

    /**
     * The serialized key is the lowercase "packagename" while the field is camelCase; the
     * annotation, not the field name, decides which key Gson uses.
     */
    @SerializedName("packagename")
    private String packageName;

    @SerializedName("tagName")
    private String tagName;

    public UserGeneTagDeleteRequest(Context context, String ticket, String packageName, String tagName, ResponseListener<BaseResponse> listener) {
        super(context, "tag.account.packagename.delete", listener);
        this.ticket = ticket;
        this.packageName = packageName;
        this.tagName = tagName;
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        return BaseResponse.parseStatus(responseString);
    }
}
