/*
 * Uploads raw background image bytes for the account through "account.changeBackground" with the
 * user's ticket, and parses the reply into a BackgroundResponse.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.http.RequestBody;
import com.syrimex.market.net.response.BackgroundResponse;

import org.json.JSONException;

public class UploadUserBackgImageRequest extends SelroVanRequest<BackgroundResponse> {

    @SerializedName("ticket")
    private String ticket;

    public UploadUserBackgImageRequest(Context context, String ticket, byte[] fileContent, ResponseListener<BackgroundResponse> listener) {
        super(context, "account.changeBackground", listener);
        // The image goes in the request body as application/octet-stream, while the ticket is a
        // separate serialized field.
        this.requestBody = new RequestBody(fileContent, "application/octet-stream;");
        this.ticket = ticket;
    }

    @Override
    public final BackgroundResponse parseResponse(String responseString) throws JSONException {
        return BackgroundResponse.parse(responseString);
    }
}
