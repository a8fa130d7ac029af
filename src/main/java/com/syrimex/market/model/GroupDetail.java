/*
 * Assembles a group page from one JSON string: the group's own info, its member list and its app
 * list. JsonUtil.parseObject supplies the instance. The binder hands each part to
 * GroupInfo.parseJson, AppInfo.parseAppIcon or GroupUser.parseJson, with JsonUtil.parseArray used
 * for the two lists.
 */
package com.syrimex.market.model;

import com.syrimex.market.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组详情
 */
public class GroupDetail implements Serializable {
    private static final long serialVersionUID = 6254514336246676095L;

    public GroupInfo group;

    public ArrayList<GroupUser> userList;
    /** Members as the header shows them, owner first; filled by the header, not parsed. */
    public List<GroupUser> shownMembers;
    public ArrayList<AppInfo> appList;


    /**
     * Takes JSON text, unlike the JSONObject-based parsers of GroupInfo and GroupUser, and returns
     * what JsonUtil.parseObject yields for it.
     */
    public static GroupDetail parseJson(String jsonParser) throws JSONException {
        return JsonUtil.parseObject(jsonParser, GroupDetail.class, new JsonUtil.JsonBinder() {
            @Override
            public void bind(Object o, JSONObject jsonObject) throws JSONException {
                GroupDetail groupDetail = (GroupDetail) o;

                // If "group" is missing or is not an object, null is passed to
                // GroupInfo.parseJson, and the result is whatever JsonUtil.parseObject returns for
                // null.
                groupDetail.group = GroupInfo.parseJson(jsonObject.optJSONObject("group"));

                groupDetail.appList = JsonUtil.parseArray(jsonObject.optJSONArray("app_list"), new JsonUtil.JsonParser() {
                    @Override
                    public Object parse(JSONObject jsonObject) throws JSONException {
                        // Apps go through AppInfo.parseAppIcon, not parseBrief like other app
                        // lists.
                        return AppInfo.parseAppIcon(jsonObject);
                    }
                });

                // The list keys here are snake_case ("app_list", "user_list"), unlike the
                // camelCase keys that most other models read.
                groupDetail.userList = JsonUtil.parseArray(jsonObject.optJSONArray("user_list"), new JsonUtil.JsonParser() {
                    @Override
                    public Object parse(JSONObject jsonObject) throws JSONException {
                        return GroupUser.parseJson(jsonObject);
                    }
                });
            }
        });
    }
}
