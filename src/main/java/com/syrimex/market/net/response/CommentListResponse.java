package com.syrimex.market.net.response;

import com.syrimex.market.model.Comment;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of comments in the list envelope, plus "compatLevel": a level above 1 means this client
 * can't show the comments.
 */
public class CommentListResponse extends AppListResponse<Comment> {
    public int compatLevel;
    /** The comments of this page (the same list as list). */
    public java.util.ArrayList<Comment> comments;

    public static CommentListResponse parse(String jsonString) throws JSONException {
        if (JsonUtil.isEmptyJson(jsonString)) {
            return null;
        }
        JSONObject jsonObject = new NullSafeJsonObject(jsonString);
        CommentListResponse response = new CommentListResponse();
        response.parseItems(jsonObject, new JsonUtil.JsonParser<Comment>() {
            @Override
            public Comment parse(JSONObject object) throws JSONException {
                return Comment.fromJson(object);
            }
        });
        response.compatLevel = jsonObject.optInt("compatLevel");
        response.comments = response.list;
        return response;
    }
}
