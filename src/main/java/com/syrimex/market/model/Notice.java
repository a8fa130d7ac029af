/*
 * Carries a notice shown with an app and parses it from JSON through the shared PARSER, which
 * returns null for a null object. The style decides where the text comes from: style 0 reads
 * "noticeText" and builds no jump, while any other style builds a JumpAction from the same object
 * and reads "actionText".
 */
package com.syrimex.market.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.util.JsonUtil;

public final class Notice implements Serializable {
    /**
     * Defaults to true, and the parser keeps true when "appNoticeIgnore" is absent.
     */
    public boolean ignoreFlag = true;

    public String noticeTitle;
    public String noticeText;
    public MessageSender editor;
    public int style;

    public JumpAction actionJump;

    public static final class Parser {
        public static final JsonUtil.JsonParser<Notice> PARSER =
                new JsonUtil.JsonParser<Notice>() {
                    @Override
                    public Notice parse(JSONObject jsonObject) throws JSONException {
                        if (jsonObject == null) {
                            return null;
                        }

                        Notice notice = new Notice();

                        notice.style = jsonObject.optInt("style");
                        notice.noticeTitle = jsonObject.optString("noticeTitle");

                        notice.editor = MessageSender.fromJson(jsonObject.optJSONObject("editor"));

                        // Example: {"style":2,"actionText":"Go"} gives noticeText "Go" and a jump
                        // built from that object; a missing style counts as 0.
                        if (notice.style == 0) {
                            notice.noticeText = jsonObject.optString("noticeText");
                        } else {
                            notice.actionJump = JumpAction.fromJson(jsonObject);
                            notice.noticeText = jsonObject.optString("actionText");
                        }

                        notice.ignoreFlag = jsonObject.optBoolean("appNoticeIgnore", true);

                        return notice;
                    }
                };
    }
}
