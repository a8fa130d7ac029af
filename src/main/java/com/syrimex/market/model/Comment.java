/*
 * Models a user comment with its author, images, likes, replies, closed state and the item it
 * belongs to (activity, topic, app set, app, article or group). fromJson fills every field through
 * a binder passed to JsonUtil.parseObject, and it calls itself for replies and for the parent
 * comment, so nested comments are read to whatever depth the JSON has. fromJsonWithReplies and
 * fromJsonWithDetails read a wrapper whose "comment" key holds the comment and whose sibling keys
 * supply replies or details that replace the nested ones. Helper methods turn the parsed fields
 * into floor labels, a status code and author details for display.
 */
package com.syrimex.market.model;

import android.content.Context;

import com.syrimex.market.R;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Serializable {

    private static final long serialVersionUID = -5950128489316897169L;

    public int id;
    public String time;
    public AccountInfo account;
    public AccountInfo deviceAccount;
    public String title;
    public String commentContent;
    public String url;
    public ArrayList<CommentImage> images;
    public int up;
    private int upStatus;
    public List<CommentItem> upUsers;
    public String upTime;
    public int replyCount;
    public String lastReplyTime;
    private long playTime;
    public ArrayList<Comment> replys;
    public ArrayList<AppBrief> replyAppInfos;
    public boolean closed;
    public String closedReason;
    public String closedLeftTime;
    /**
     * Read only through status(), which can map it to -1.
     */
    private int type;
    /**
     * Transient, so this text is dropped when the comment is serialized.
     */
    public transient String transientText;

    public int inSquare;
    public int stickyIcon;
    public int groupSticky;
    public int position;    // 楼层号
    /** 1 for a comment pinned to the top of its group, as groupSticky. */
    public int topFlag;
    /** Id of the app set the comment is about, or 0. */
    public int appSetId;
    /** Names of the users who liked the comment, as the list shows them; built by the list. */
    public transient String upUserNames;

    public Topic activityInfo;
    public Topic2 topic;
    public AppSet appSet;
    public AppBrief appInfo;
    public NewsArticle articleInfo;
    public GroupInfo groupInfo;
    public int rootId;
    public Comment parent;

    public static Comment fromJson(final JSONObject object) throws JSONException {
        return JsonUtil.parseObject(object, Comment.class, new JsonUtil.JsonBinder() {
            @Override
            public void bind(Object obj, JSONObject json) throws JSONException {
                Comment comment = (Comment) obj;
                comment.id = json.optInt("id");
                comment.time = json.optString("time");
                // A missing "type" key gives 0, which status() treats specially.
                comment.type = json.optInt("type", 0);
                // The author is built from the accountInfo object together with the plain
                // deviceInfo string.
                comment.account = AccountInfo.fromJson(json.optJSONObject("accountInfo"), json.optString("deviceInfo"));
                comment.title = json.optString("title");
                comment.commentContent = json.optString("commentContent");
                comment.url = json.optString("url");
                comment.images = JsonUtil.parseArray(json.optJSONArray("images"), new JsonUtil.JsonParser() {
                    @Override
                    public Object parse(JSONObject json) throws JSONException {
                        return CommentImage.fromJson(json);
                    }
                });
                comment.up = json.optInt("up");
                comment.upStatus = json.optInt("upStatus");
                comment.upUsers = JsonUtil.parseArray(json.optJSONArray("upUsers"), new JsonUtil.JsonParser() {
                    @Override
                    public Object parse(JSONObject json) throws JSONException {
                        return CommentItem.fromJson(json);
                    }
                });
                comment.replyCount = json.optInt("replyCount");
                comment.lastReplyTime = json.optString("lastReplyTime");
                comment.playTime = json.optLong("playTime");

                // Each reply is parsed with this same method, so replies carry their own nested
                // replies and parent.
                comment.replys = JsonUtil.parseArray(json.optJSONArray("replys"), new JsonUtil.JsonParser() {
                    @Override
                    public Object parse(JSONObject json) throws JSONException {
                        return Comment.fromJson(json);
                    }
                });

                comment.replyAppInfos = JsonUtil.parseArray(json.optJSONArray("replyAppInfos"), new JsonUtil.JsonParser() {
                    @Override
                    public Object parse(JSONObject json) throws JSONException {
                        return AppBrief.parse(json);
                    }
                });

                comment.closed = json.optBoolean("closed");
                comment.closedLeftTime = json.optString("closedLeftTime");
                comment.closedReason = json.optString("closedReason");
                comment.inSquare = json.optInt("inSquare");
                comment.stickyIcon = json.optInt("stickyIcon");
                comment.groupSticky = json.optInt("groupSticky");
                comment.position = json.optInt("position");

                comment.activityInfo = Topic.parseJson(json.optJSONObject("activityInfo"));
                comment.topic = Topic2.fromJson6(json.optJSONObject("topic"));
                comment.appSet = AppSet.parse(json.optJSONObject("appSet"));
                comment.appInfo = AppBrief.parse(json.optJSONObject("appInfo"));
                comment.articleInfo = NewsArticle.fromJson(json.optJSONObject("articleInfo"));
                comment.groupInfo = GroupInfo.parseJson(json.optJSONObject("groupInfo"));
                comment.rootId = json.optInt("rootId");
                // The parent is parsed completely, with its own parent, so a chain of parents is
                // read to the end.
                comment.parent = fromJson(json.optJSONObject("parent"));
                // Derived fields are set last, after groupSticky and appSet have been read from
                // this object.
                comment.topFlag = comment.groupSticky;
                comment.appSetId = comment.appSet != null ? comment.appSet.appSetId : 0;
            }
        });
    }

    /**
     * Returns null for a null wrapper. The comment comes from the "comment" key, and when it
     * parses, the top-level "replys" array replaces any replies nested inside it.
     */
    public static Comment fromJsonWithReplies(JSONObject object) throws JSONException {
        if (object == null) {
            return null;
        }
        Comment comment = fromJson(object.optJSONObject("comment"));
        if (comment != null) {
            comment.replys = JsonUtil.parseArray(object.optJSONArray("replys"), new JsonUtil.JsonParser() {
                @Override
                public Object parse(JSONObject json) throws JSONException {
                    return Comment.fromJson(json);
                }
            });
        }
        return comment;
    }

    /**
     * The wrapper must not be null: unlike fromJsonWithReplies, this calls optJSONObject on it at
     * once. The related objects, upTime and parent are taken from keys beside "comment" and
     * replace those parsed from inside it.
     */
    public static Comment fromJsonWithDetails(JSONObject object) throws JSONException {
        Comment comment = fromJson(object.optJSONObject("comment"));
        if (comment != null) {
            comment.topic = Topic2.fromJson6(object.optJSONObject("topic"));
            comment.appSet = AppSet.parse(object.optJSONObject("appSet"));
            comment.appInfo = AppBrief.parse(object.optJSONObject("appInfo"));
            comment.articleInfo = NewsArticle.fromJson(object.optJSONObject("articleInfo"));
            comment.groupInfo = GroupInfo.parseJson(object.optJSONObject("groupInfo"));
            comment.upTime = object.optString("upTime");
            comment.parent = fromJson(object.optJSONObject("parent"));
            // appSetId is worked out again because appSet was just replaced; topFlag is left
            // alone, since groupSticky is not read again.
            comment.appSetId = comment.appSet != null ? comment.appSet.appSetId : 0;
        }
        return comment;
    }

    /**
     * A floor number above zero gives that number followed by the floor text, so position 3 gives
     * "3" and the floor string; zero or a negative value gives the host label.
     */
    public final String floorText(Context context) {
        if (position > 0) {
            return position + context.getString(R.string.text_comment_floor);
        } else {
            return context.getString(R.string.text_comment_floorHost);
        }
    }

    /**
     * Applies the same rule to the parent's floor; with no parent, or a parent at position 0 or
     * below, the host label is returned.
     */
    public final String parentFloorText(Context context) {
        if (parent != null && parent.position > 0) {
            return parent.position + context.getString(R.string.text_comment_floor);
        } else {
            return context.getString(R.string.text_comment_floorHost);
        }
    }

    /**
     * Type 0 with an activity attached returns -1; any other type is returned as it is, so type 0
     * with no activity gives 0 and type 2 gives 2.
     */
    public final int status() {
        if (type == 0 && activityInfo != null) {
            return -1;
        }
        return type;
    }

    /**
     * Returns 0 when no app is attached.
     */
    public final int appId() {
        return appInfo != null ? appInfo.id : 0;
    }

    /**
     * This accessor and the ones below read from account, not deviceAccount, and return null when
     * it is missing.
     */
    public final String accountName() {
        return account != null ? account.nickName : null;
    }

    public final String accountAvatar() {
        return account != null ? account.avatarUrl : null;
    }

    public final String accountTitle() {
        return account != null ? account.roleName : null;
    }

    /**
     * The subtitle is the role colour string from the account.
     */
    public final String accountSubtitle() {
        return account != null ? account.roleColor : null;
    }

    public final String deviceName() {
        return account != null ? account.deviceName : null;
    }

    /**
     * One image of a comment, with a full-size URL and a medium URL.
     */
    public static class CommentImage implements Serializable {

        private static final long serialVersionUID = 3636154785999253730L;

        public String imageUrl;
        public String mediumImageUrl;

        public CommentImage() {
        }

        /**
         * Sets only the medium URL and leaves imageUrl null.
         */
        public CommentImage(String url) {
            this.mediumImageUrl = url;
        }

        public static CommentImage fromJson(JSONObject object) throws JSONException {
            return JsonUtil.parseObject(object, CommentImage.class, new JsonUtil.JsonBinder() {
                @Override
                public void bind(Object o, JSONObject json) throws JSONException {
                    CommentImage image = (CommentImage) o;
                    // The JSON keys are "imgUrl" and "mediumImgUrl".
                    image.imageUrl = json.optString("imgUrl");
                    image.mediumImageUrl = json.optString("mediumImgUrl");
                }
            });
        }
    }
}
