/*
 * Parses a comment with one page of its replies. The shared list parsing reads the status, the
 * paging keys and the items under "replys", then copies that list to replies and reads the parent
 * comment on its own.
 */
package com.syrimex.market.net.response;

import com.syrimex.market.model.Comment;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment with one page of its replies: {"resultid":0, "comment":Comment, "replys":[Comment],
 * "nextIndexStart":n, "end":bool}.
 */
public class CommentReplyResponse extends AppListResponse<Comment> {
    public Comment comment;
    public ArrayList<Comment> replies;

    public static CommentReplyResponse parse(String jsonString) throws JSONException {
        if (JsonUtil.isEmptyJson(jsonString)) {
            return null;
        }
        JSONObject jsonObject = new NullSafeJsonObject(jsonString);
        CommentReplyResponse response = new CommentReplyResponse();
        // The "replys" key replaces the default "list", so the paging fallbacks count these
        // replies: when "end" is absent, an empty or missing array marks the last page.
        response.parseItems(jsonObject, "replys", new JsonUtil.JsonParser<Comment>() {
            @Override
            public Comment parse(JSONObject object) throws JSONException {
                return Comment.fromJson(object);
            }
        });
        response.replies = response.list;
        response.comment = Comment.fromJson(jsonObject.optJSONObject("comment"));
        return response;
    }
}
