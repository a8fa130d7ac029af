/*
 * Holds one title permission, a code and the message shown when the permission is denied, which
 * fromJson reads from a JSON object.
 */
package com.syrimex.market.model;

import java.io.Serializable;

import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头衔权限
 */
public class TitlePermission implements Serializable {

    private static final long serialVersionUID = 1L;

    public String code;
    public String denyMessage;


    /**
     * Both fields use optString, so missing keys give empty strings rather than null.
     */
    public static TitlePermission fromJson(JSONObject jsonObject) throws JSONException {
        return JsonUtil.parseObject(jsonObject, TitlePermission.class, new JsonUtil.JsonBinder<TitlePermission>() {
            @Override
            public void bind(TitlePermission titlePermission, JSONObject jsonObject) throws JSONException {
                titlePermission.code = jsonObject.optString("code");
                titlePermission.denyMessage = jsonObject.optString("denyMessage");
            }
        });
    }
}
