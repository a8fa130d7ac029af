/*
 * Lottery topic parsed from a JSON string. parse fills the inherited Topic fields (id, title,
 * status, counters) and then adds the summary and reward jumps, the reward images, the result
 * text, the winners and the participants. Each jump is a JumpAction built from its *ActionType
 * text, with props taken from the matching *ActionProps object. Winner and participant arrays
 * become AccountInfo lists that carry only the user name, nickname and avatar.
 */
package com.syrimex.market.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.util.JsonUtil;

public class Lottery extends Topic implements Serializable {
    private static final long serialVersionUID = 1774980116084931234L;

    public ArrayList<Comment.CommentImage> rewardUrls;
    public String reward;//奖励
    public String title3;//简介
    public String result;//中奖结果
    public ArrayList<AccountInfo> resultWinners;//中奖用户
    public ArrayList<AccountInfo> users;//参与者
    public String rewardActionText;//奖品内容可点击跳转
    public String warning;//警告
    /**
     * Filled from the summaryActionText key.
     */
    public String bannerUrl2;

    public AppInfo app;
    public JumpAction rewardAction;
    public JumpAction summaryAction;

    /**
     * Takes raw JSON text, unlike the JSONObject-based parsers of the other models.
     */
    public static Lottery parse(String json) throws JSONException {
        return JsonUtil.parseObject(json, Lottery.class, new JsonUtil.JsonBinder<Lottery>() {
            @Override
            public void bind(Lottery lottery, JSONObject json) throws JSONException {
                lottery.id = json.optInt("id");
                lottery.appId = json.optInt("appId");
                lottery.title = json.optString("title");
                lottery.bannerUrl = json.optString("bannerUrl");
                lottery.type = json.optInt("type");
                lottery.status = json.optString("status");
                lottery.statusFlag = json.optInt("statusFlag");
                lottery.lastCommentTime = json.optString("lastCommentTime");
                lottery.viewCount = json.optInt("viewCount");
                lottery.userCount = json.optInt("userCount");

                // summary feeds title3 and summaryActionText feeds bannerUrl2, not the inherited
                // bannerUrl.
                lottery.title3 = json.optString("summary");
                lottery.bannerUrl2 = json.optString("summaryActionText");
                String actionType = json.optString("summaryActionType");
                if (actionType != null) {
                    lottery.summaryAction = new JumpAction(actionType);
                    // Props come from summaryActionProps; optJSONObject gives null when that key
                    // is absent or not an object.
                    lottery.summaryAction.setPropsFromJson(json.optJSONObject("summaryActionProps"));
                }

                lottery.reward = json.optString("reward");
                // Each element of the rewardUrl array is parsed as a Comment.CommentImage.
                lottery.rewardUrls = JsonUtil.parseArray(json.optJSONArray("rewardUrl"), new JsonUtil.JsonParser<Comment.CommentImage>() {
                    @Override
                    public Comment.CommentImage parse(JSONObject json) throws JSONException {
                        return Comment.CommentImage.fromJson(json);
                    }
                });
                lottery.rewardActionText = json.optString("rewardActionText");
                String actionType1 = json.optString("rewardActionType");
                if (actionType1 != null) {
                    lottery.rewardAction = new JumpAction(actionType1);
                    // Same pattern as the summary jump, using the reward keys.
                    lottery.rewardAction.setPropsFromJson(json.optJSONObject("rewardActionProps"));
                }


                lottery.result = json.optString("result");
                JSONArray winners = json.optJSONArray("resultWinners");
                // With an absent or empty array, resultWinners stays null rather than becoming an
                // empty list.
                if (winners != null && winners.length() > 0) {
                    lottery.resultWinners = new ArrayList<>();
                    for (int i = 0; i < winners.length(); i++) {
                        JSONObject o = winners.optJSONObject(i);
                        AccountInfo info = new AccountInfo();
                        info.userName = o.optString("userName");
                        info.nickName = o.optString("nickName");
                        // The avatar comes from profileImageUrl; the other AccountInfo fields keep
                        // their defaults.
                        info.avatarUrl = o.optString("profileImageUrl");

                        lottery.resultWinners.add(info);
                    }
                }

                JSONArray users = json.optJSONArray("users");
                // Same mapping as for the winners, applied to the participant list.
                if (users != null && users.length() > 0) {
                    lottery.users = new ArrayList<>();
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject o = users.optJSONObject(i);
                        AccountInfo info = new AccountInfo();
                        info.userName = o.optString("userName");
                        info.nickName = o.optString("nickName");
                        info.avatarUrl = o.optString("profileImageUrl");

                        lottery.users.add(info);
                    }
                }
                lottery.createTime = json.optString("createTime");
                lottery.warning = json.optString("warning");
            }
        });
    }
}
