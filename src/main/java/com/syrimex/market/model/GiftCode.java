/*
 * Describes a gift-code campaign, and optionally one code granted from it, as parsed from a server
 * JSON object. fromJson hands a fresh instance to JsonUtil.parseObject, and the binder copies each
 * key into the matching public field. Campaign fields fall back to 0 or an empty string when a key
 * is absent. The grant fields fall back to -1 or null instead, so a missing grant can be told
 * apart from a zero value.
 */
package com.syrimex.market.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.syrimex.market.util.JsonUtil;

@SuppressWarnings("unused")
public class GiftCode {

    public static GiftCode fromJson(JSONObject jsonObject) throws JSONException {
        return JsonUtil.parseObject(jsonObject, GiftCode.class, new JsonUtil.JsonBinder<GiftCode>() {
            @Override
            public void bind(GiftCode codeInfo, JSONObject jsonObject) throws JSONException {
                // The JSON key names do not always match the field names in case. For example
                // "lastmodifiedTime" fills lastModifiedTime and "grantchannel" fills grantChannel,
                // so any rename must keep the keys as written here.
                codeInfo.status = jsonObject.optInt("status");
                codeInfo.id = jsonObject.optInt("id");
                codeInfo.packageName = jsonObject.optString("packageName");
                codeInfo.icon = jsonObject.optString("icon");
                codeInfo.title = jsonObject.optString("title");
                codeInfo.content = jsonObject.optString("content");
                codeInfo.startTime = jsonObject.optLong("startTime");
                codeInfo.endTime = jsonObject.optLong("endTime");
                codeInfo.createTime = jsonObject.optLong("createTime");
                codeInfo.lastModifiedTime = jsonObject.optLong("lastmodifiedTime");
                codeInfo.serverTime = jsonObject.optLong("serverTime");
                codeInfo.actType = jsonObject.optInt("actType");
                codeInfo.leftCount = jsonObject.optInt("leftCount");
                codeInfo.randomPoolSize = jsonObject.optInt("randomPoolSize");

                // optString gives the value as text, so a nested "appInfo" object reaches
                // AppSummary.parseJson as its JSON string. An absent key reaches it as an empty
                // string.
                codeInfo.appInfo = AppSummary.parseJson(jsonObject.optString("appInfo"));

                // These defaults of -1 and null mark "no code granted". For example, a campaign
                // object without "codeId" yields codeId -1 rather than 0.
                codeInfo.codeId = jsonObject.optInt("codeId", -1);
                codeInfo.code = jsonObject.optString("code", null);
                codeInfo.grantUserId = jsonObject.optLong("grantUserId", -1);
                codeInfo.grantTime = jsonObject.optLong("grantTime", -1);
                codeInfo.grantChannel = jsonObject.optString("grantchannel", null);

                codeInfo.total = jsonObject.optInt("total");
                codeInfo.randomCount = jsonObject.optInt("randomCount");
            }
        });
    }

    public int total;
    public int randomCount;

    public int status;

    public int id;

    public String packageName;

    public String icon;

    public String title;

    public String content;

    public long startTime;

    public long endTime;

    public long createTime;

    public long lastModifiedTime;

    public long serverTime;

    public AppSummary appInfo;

    public int actType;

    public int leftCount;

    public int randomPoolSize;

    public int codeId;
    public String code;
    public long grantUserId;
    public long grantTime;
    public String grantChannel;
}
