/*
 * A splash advertisement that is also a JumpAction, so it carries its own action type and props
 * for navigation. fromJson5 fills the display fields and the inherited action data from one JSON
 * object.
 */
package com.syrimex.market.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.util.JsonUtil;

@SuppressWarnings("unused")
public class SplashAd extends JumpAction {

    public int id;

    public String icon;

    public String splashUrl;

    public String name;


    public static SplashAd fromJson5(JSONObject jsonObject) throws JSONException {
        return JsonUtil.parseObject(jsonObject, SplashAd.class, new JsonUtil.JsonBinder<SplashAd>() {
            @Override
            public void bind(SplashAd bean, JSONObject jsonObject) throws JSONException {
                bean.id = jsonObject.optInt("id");
                bean.icon = jsonObject.optString("icon");
                bean.splashUrl = jsonObject.optString("splashUrl");
                bean.name = jsonObject.optString("name");
                // actionType and the props come from the inherited JumpAction. A missing
                // "actionProps" object is passed on as null.
                bean.actionType = jsonObject.optString("actionType");
                bean.setPropsFromJson(jsonObject.optJSONObject("actionProps"));
            }
        });
    }
}
