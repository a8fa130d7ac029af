/*
 * Requests splash screen advert data from "client.splash" and gives the whole reply text to
 * SplashAdvert.fromJson, which builds the result; the class declares no fields of its own.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.syrimex.market.feature.splash.SplashAdvert;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;

import org.json.JSONException;

/**
 * 闪屏广告请求
 */
public class SplashAdvertRequest extends SelroVanRequest<SplashAdvert> {

    public SplashAdvertRequest(Context context, ResponseListener<SplashAdvert> listener) {
        super(context, "client.splash", listener);
    }

    @Override
    public final SplashAdvert parseResponse(String responseString) throws JSONException {
        return SplashAdvert.fromJson(responseString);
    }
}
