/*
 * Models a topic parsed from server JSON, and as a JumpAction it also carries the navigation
 * target for the topic. fromJson6 fills the scalar fields, and parses the "apps" and "users"
 * arrays through JsonUtil.parseArray with AppInfo.parseBrief and TopicUser.fromJson. It also reads
 * a single "app" object. The topic's group is built inline from a nested "group" object. Finally
 * it copies actionType and actionProps into the inherited JumpAction state.
 */
package com.syrimex.market.model;

import java.io.Serializable;
import java.util.List;

import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Topic2 extends JumpAction implements Serializable {

    private static final long serialVersionUID = -5950128489316897169L;

    public int id;
    public String title;
    public String summary;
    public int views;
    public int commentCount;
    public String bannerUrl;
    public String bannerHighUrl;
    public int disabled;
    public String createDate;
    public String shareTitle;
    public String shareContent;
    public String shareUrl;
    public String shareBigImageUrl;
    public String shareSmallImageUrl;

    public List<AppInfo> apps;
    public int appCount;
    public List<TopicUser> users;
    public int userCount;
    public AppInfo app;

    // group
    public int groupId;
    public GroupInfo group;

    /**
     * fromJson6 never reads this flag, so parsed topics start with it false.
     */
    public boolean flagged;

    /**
     * Every scalar key uses optInt or optString, so a missing key yields 0 or an empty string and
     * never throws here.
     */
    public static Topic2 fromJson6(JSONObject jsonObject) throws JSONException {
        return JsonUtil.parseObject(jsonObject, Topic2.class, new JsonUtil.JsonBinder<Topic2>() {
            @Override
            public void bind(Topic2 topic, JSONObject jsonObject) throws JSONException {
                topic.id = jsonObject.optInt("id");
                topic.title = jsonObject.optString("title");
                topic.summary = jsonObject.optString("summary");
                topic.views = jsonObject.optInt("views");
                topic.commentCount = jsonObject.optInt("commentCount");
                topic.bannerUrl = jsonObject.optString("bannerUrl");
                topic.bannerHighUrl = jsonObject.optString("bannerHighUrl");
                topic.disabled = jsonObject.optInt("disabled");
                topic.createDate = jsonObject.optString("createDate");
                topic.shareTitle = jsonObject.optString("shareTitle");
                topic.shareContent = jsonObject.optString("shareContent");
                topic.shareUrl = jsonObject.optString("shareUrl");
                topic.shareBigImageUrl = jsonObject.optString("shareBigImageUrl");
                topic.shareSmallImageUrl = jsonObject.optString("shareSmallImageUrl");

                JSONArray appsArray = jsonObject.optJSONArray("apps");
                // List entries and the single "app" below both use parseBrief, the parser of the
                // flat app object that reads every app key.
                topic.apps = JsonUtil.parseArray(appsArray, new JsonUtil.JsonParser<AppInfo>() {
                    @Override
                    public AppInfo parse(JSONObject jsonObject) throws JSONException {
                        return AppInfo.parseBrief(jsonObject);
                    }
                });
                // appCount comes from its own key, not from the size of the parsed list, so the
                // two may differ.
                topic.appCount = jsonObject.optInt("appCount");

                JSONArray usersArray = jsonObject.optJSONArray("users");
                topic.users = JsonUtil.parseArray(usersArray, new JsonUtil.JsonParser<TopicUser>() {
                    @Override
                    public TopicUser parse(JSONObject jsonObject) throws JSONException {
                        return TopicUser.fromJson(jsonObject);
                    }
                });
                // userCount is likewise read from its own key rather than counted from the users
                // list.
                topic.userCount = jsonObject.optInt("userCount");

                // A missing "app" object reaches parseBrief as null.
                topic.app = AppInfo.parseBrief(jsonObject.optJSONObject("app"));

                topic.groupId = jsonObject.optInt("groupId");
                // group stays null when the "group" object is absent, while groupId is still read
                // from the top-level key.
                JSONObject groupObject = jsonObject.optJSONObject("group");
                if (groupObject != null) {
                    GroupInfo groupInfo = new GroupInfo();
                    groupInfo.id = groupObject.optInt("id");
                    groupInfo.name = groupObject.optString("name");
                    groupInfo.introduction = groupObject.optString("introduction");
                    groupInfo.iconUrl = groupObject.optString("iconUrl");
                    groupInfo.iconUrlLarge = groupObject.optString("iconUrlLarge");
                    // The nested "commentCount" key fills commentNum, which is separate from the
                    // topic's own commentCount.
                    groupInfo.commentNum = groupObject.optInt("commentCount");
                    topic.group = groupInfo;
                }

                // These fill the inherited JumpAction fields, so the topic can be used directly as
                // the jump target.
                topic.actionType = jsonObject.optString("actionType");
                topic.setPropsFromJson(jsonObject.optJSONObject("actionProps"));
            }
        });
    }
}
