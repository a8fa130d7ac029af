/*
 * Parses an update notification from JSON text: ids, title, description, icon, an action URL built
 * from the same JSON, the package names it targets and the apps it lists. The Context is used only
 * to build the action URI.
 */
package com.syrimex.market.model;

import android.content.Context;
import android.text.TextUtils;

import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNotice {
    public int result;
    public int id;
    public String notifyTitle;
    public String notifyDescription;
    public String iconUrl;
    public String actionUrl;
    public int subType = -1;
    public ArrayList<String> packages;
    public ArrayList<AppInfo> updateApps;
    public int showType = -1;

    public static UpdateNotice parseJson(final Context context, String jsonString) throws JSONException {
        return JsonUtil.parseObject(jsonString, UpdateNotice.class, new JsonUtil.JsonBinder() {
            @Override
            public void bind(Object o, JSONObject jsonObject) throws JSONException {
                UpdateNotice updateNotice = (UpdateNotice) o;
                updateNotice.result = jsonObject.optInt("result", -1);
                updateNotice.id = jsonObject.optInt("id", -1);
                updateNotice.notifyTitle = jsonObject.optString("notifyTitle", "");
                updateNotice.notifyDescription = jsonObject.optString("notifyDescription", "");
                // subType and showType start at -1 on a new object, but parsing sets them to 0
                // when the JSON lacks them.
                updateNotice.subType = jsonObject.optInt("subType", 0);
                updateNotice.showType = jsonObject.optInt("showType", 0);
                updateNotice.iconUrl = jsonObject.optString("iconUrl");
                // JumpAction.fromJson reads the whole notice object, and the URI it produces is
                // turned into a string, with null given for the other two arguments of toUri.
                updateNotice.actionUrl = JumpAction.fromJson(jsonObject).toUri(context, null, null).toString();

                // packages stays null when there is no "conditions" object; otherwise it holds
                // what JsonUtil.toStringList makes of that object's "packages" array.
                JSONObject conditionsJsonObject = jsonObject.optJSONObject("conditions");
                if (conditionsJsonObject != null) {
                    JSONArray packagesJsonArray = conditionsJsonObject.optJSONArray("packages");
                    updateNotice.packages = JsonUtil.toStringList(packagesJsonArray);
                }

                updateNotice.updateApps = JsonUtil.parseArray(jsonObject.optJSONArray("updateAppList"), new JsonUtil.JsonParser() {
                    @Override
                    public Object parse(JSONObject jsonObject) throws JSONException {
                        AppInfo appInfo = AppInfo.parseBrief(jsonObject);
                        // Maps an app with an empty package name to null, and passes on a null
                        // from parseBrief unchanged.
                        return appInfo != null && TextUtils.isEmpty(appInfo.packageName) ? null : appInfo;
                    }
                });
            }
        });
    }
}
