package com.syrimex.market.net.response;

import com.syrimex.market.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppListResponse<T> {
    public ArrayList<T> list;

    public static <T> AppListResponse<T> parse(String jsonString, JsonUtil.JsonParser<T> parser) throws JSONException { return null; }
    public static <T> AppListResponse<T> parse(JSONObject jsonObject, JsonUtil.JsonParser<T> parser) throws JSONException { return null; }
    public static <T> AppListResponse<T> parseList(String jsonString, JsonUtil.JsonParser<T> parser) throws JSONException { return null; }
    public static <T> AppListResponse<T> parseList(JSONObject jsonObject, JsonUtil.JsonParser<T> parser) throws JSONException { return null; }
    public static <T> AppListResponse<T> parseArray(String jsonString, JsonUtil.JsonParser<T> parser) throws JSONException { return null; }
    public static <T> AppListResponse<T> parseObject(JSONObject jsonObject, JsonUtil.JsonParser<T> parser) throws JSONException { return null; }
    public static <T> AppListResponse<T> parseListFromJson(JSONObject jsonObject, JsonUtil.JsonParser<T> parser) throws JSONException { return null; }
    public static <T> AppListResponse<T> parseListFromString(String jsonString, JsonUtil.JsonParser<T> parser) throws JSONException { return null; }
    public final void parseList(JSONObject jsonObject, JsonUtil.JsonParser<T> parser) throws JSONException { }
}
