/*
 * Abstract base for "showlist" list requests: it fixes the method name and fills the shared place,
 * distinct id and channel fields, leaving parsing to subclasses. Paging defaults to version 1,
 * start index 0 and size 20, and the public fields can be changed after construction.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.AppInitializer;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.Param;
import com.syrimex.market.net.ResponseListener;

/**
 * showlist 接口的列表请求基类
 *
 * @param <T> 响应数据类型
 */
public abstract class ShowListRequest<T> extends SelroVanRequest<T> {

    @Param
    @SerializedName("version")
    public int version = 1;

    @Param
    @SerializedName("indexStart")
    public int indexStart = 0;

    @SerializedName("size")
    @Param
    public int size = 20;

    @SerializedName("forCache")
    private boolean forCache = false;

    //showPlace
    @SerializedName("showPlace")
    @Param
    private String showPlace;

    //distinctId
    @SerializedName("distinctId")
    @Param
    int distinctId;

    //channel
    @SerializedName("channel")
    @Param
    private String channel2;

    public ShowListRequest(Context context, String showPlace, int distinctId, ResponseListener<T> listener) {
        super(context, "showlist", listener);
        this.showPlace = showPlace;
        this.distinctId = distinctId;

        // The channel is looked up from appContext once, at construction.
        channel2 = AppInitializer.getChannel(appContext);
    }
}
