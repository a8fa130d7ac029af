/*
 * A paged request base. startIndex and pageSize default to 0 and 20 and go into the body as
 * "start" and "size" through their SerializedName annotations.
 */
package com.syrimex.market.net;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public abstract class SelroVanListRequest<T> extends SelroVanRequest<T> {

    @SerializedName("start")
    public int startIndex = 0;

    @SerializedName("size")
    public int pageSize = 20;

    public SelroVanListRequest(Context context, String apiType, ResponseListener<T> responseListener) {
        super(context, apiType, responseListener);
    }

}
