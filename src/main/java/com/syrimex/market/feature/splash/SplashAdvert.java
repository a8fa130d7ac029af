/*
 * Holds one splash-screen advert, which is also a jump action, and converts it to and from JSON.
 * Both directions use the same keys, so a stored advert reads back unchanged. isStarted and
 * isEnded compare the current clock with the advert's time window.
 */
package com.syrimex.market.feature.splash;

import android.text.TextUtils;

import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.jump.JumpParam;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏广告
 */
public class SplashAdvert extends JumpAction {

    public int id;
    public String imageUrl;
    public String text;
    public long startTime;
    public long endTime;
    public int duration;

    public boolean animation;   // 是否进行动画
    public boolean closable;    // 是否可以关闭

    public SplashAdvert(String actionType) {
        super(actionType);
    }

    public SplashAdvert() {
    }

    /**
     * Builds an advert from JSON, returning null when parsing yields nothing or the image URL is
     * empty, so any advert returned has an image. Missing keys fall back to defaults: duration 2,
     * animation and closable false, other numbers 0.
     */
    public static SplashAdvert fromJson(String jsonString) throws JSONException {
        SplashAdvert splashAdvert = JsonUtil.parseObject(jsonString, SplashAdvert.class, new JsonUtil.JsonBinder<SplashAdvert>() {
            @Override
            public void bind(SplashAdvert object, JSONObject jsonObject) throws JSONException {
                object.actionType = jsonObject.optString("actionType");
                object.setPropsFromJson(jsonObject.optJSONObject("actionProps"));
                object.id = jsonObject.optInt("id");
                object.imageUrl = jsonObject.optString("imgUrl");
                object.text = jsonObject.optString("text");
                object.startTime = jsonObject.optLong("startTime");
                object.endTime = jsonObject.optLong("endTime");
                object.duration = jsonObject.optInt("duration", 2);
                object.animation = jsonObject.optBoolean("animation", false);
                object.closable = jsonObject.optBoolean("closable", false);
            }
        });
        if (splashAdvert == null || TextUtils.isEmpty(splashAdvert.imageUrl)) {
            return null;
        }
        return splashAdvert;
    }

    /**
     * Writes the fields under the keys fromJson reads, with imageUrl stored as imgUrl; action
     * props become one object mapping each key to its value. Returns null if any put throws.
     */
    public final String toJson() {
        JSONObject jsonObject = new NullSafeJsonObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("imgUrl", imageUrl);
            jsonObject.put("text", text);
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
            jsonObject.put("duration", duration);
            jsonObject.put("actionType", actionType);
            jsonObject.put("animation", animation);
            jsonObject.put("closable", closable);
            if (actionProps != null) {
                JSONObject jsonObjectOfProps = new NullSafeJsonObject();
                for (JumpParam jumpParam : actionProps) {
                    jsonObjectOfProps.put(jumpParam.key, jumpParam.value);
                }
                jsonObject.put("actionProps", jsonObjectOfProps);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject.toString();
    }

    /**
     * Both ends of the window count as open: with startTime 1000 and endTime 2000, the advert is
     * started at 1000 and is not ended until the clock passes 2000.
     */
    public final boolean isStarted() {
        return System.currentTimeMillis() >= startTime;
    }

    public final boolean isEnded() {
        return System.currentTimeMillis() > endTime;
    }
}
