package com.syrimex.market.net.response;

import com.syrimex.market.model.TabIcon;
import com.syrimex.market.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's main tab set: {"startTime":ms, "endTime":ms, "tabs":[TabIcon]}, shown between
 * startTime and endTime. json keeps the whole reply it came in, so it can be stored and parsed
 * again.
 */
public class MainTabConfig {
    public long startTime;
    public long endTime;
    public ArrayList<TabIcon> tabs;
    /** The same list as tabs. */
    public ArrayList<TabIcon> tabIcons;
    public String json;

    public static MainTabConfig fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        MainTabConfig config = new MainTabConfig();
        config.startTime = jsonObject.optLong("startTime");
        config.endTime = jsonObject.optLong("endTime");
        config.tabs = JsonUtil.parseArray(jsonObject.optJSONArray("tabs"), new JsonUtil.JsonParser<TabIcon>() {
            @Override
            public TabIcon parse(JSONObject object) throws JSONException {
                return TabIcon.fromJson(object);
            }
        });
        config.tabIcons = config.tabs;
        return config;
    }

    public static MainTabConfig parse(JSONObject jsonObject) throws JSONException {
        return fromJson(jsonObject);
    }

    public final boolean isEmpty() {
        return tabs == null || tabs.isEmpty();
    }

    /** True outside the time from startTime to endTime. */
    public final boolean isDisabled() {
        long now = System.currentTimeMillis();
        return now < startTime || now > endTime;
    }

    public final String getStatus() {
        long now = System.currentTimeMillis();
        if (isEmpty()) {
            return "无子TAB";
        } else if (now < startTime) {
            return "未开始";
        } else if (now > endTime) {
            return "已结束";
        } else {
            return "生效中";
        }
    }
}
