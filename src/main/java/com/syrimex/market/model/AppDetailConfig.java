/*
 * Reads the colour and banner settings for an app's detail page from JSON and copies each value
 * onto a second field name, so screens can read either name. Unlike most parsers here, the binder
 * uses getString and getInt, so a JSON object lacking bgColor, fontColor or bannerFlag makes bind
 * throw JSONException instead of leaving a default.
 */
package com.syrimex.market.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.syrimex.market.util.JsonUtil;

/**
 * 应用详情页特殊配置<br>
 */
public class AppDetailConfig implements Serializable {
    public String bgColor; // 背景颜色
    public String fontColor; // 字体颜色
    public int bannerFlag;
    /** The same values under the names the detail screens read. */
    public String backgroundColor; // as bgColor
    public String textColor; // as fontColor
    public String titleColor; // as fontColor
    public int headerStyle; // as bannerFlag
    public static AppDetailConfig parse(JSONObject jsonObject) throws JSONException {
        return JsonUtil.parseObject(jsonObject, AppDetailConfig.class,
                new JsonUtil.JsonBinder() {
                    @Override
                    public void bind(Object obj, JSONObject jsonObject) throws JSONException {
                        AppDetailConfig appDetailConfig = (AppDetailConfig) obj;
                        appDetailConfig.bgColor = jsonObject.getString("bgColor");
                        appDetailConfig.fontColor = jsonObject.getString("fontColor");
                        appDetailConfig.bannerFlag = jsonObject.getInt("bannerFlag");
                        // The copies are taken once, after the three reads; assigning bgColor
                        // later does not update backgroundColor.
                        appDetailConfig.backgroundColor = appDetailConfig.bgColor;
                        appDetailConfig.textColor = appDetailConfig.fontColor;
                        appDetailConfig.titleColor = appDetailConfig.fontColor;
                        appDetailConfig.headerStyle = appDetailConfig.bannerFlag;
                    }
                });
    }
}
