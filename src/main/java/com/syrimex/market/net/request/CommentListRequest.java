/*
 * Builds requests for "accountcomment.list", which lists comments for an app, an article, a topic,
 * a group or an app set. The constructor is private, so callers go through the static factories.
 * Each factory sets commentType, the target id as a string, and a sort order. The constructor adds
 * a visitor ticket when an account is logged in. parseResponse rejects replies whose compatLevel
 * is above 1.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.R;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.http.ResponseErrorException;
import com.syrimex.market.net.response.CommentListResponse;

import org.json.JSONException;

public class CommentListRequest extends SelroVanListRequest {

    @SerializedName("appid")
    private String appid;

    @SerializedName("topicId")
    private String topicId; //专题id
    @SerializedName("articleId")
    private String articleId; //文章id
    @SerializedName("groupId")
    private String groupId;//趣吧id

    @SerializedName("squareOnly")
    private String squareOnly;
    @SerializedName("commentType")
    private String commentType;
    @SerializedName("filter")
    private String filter;//评论筛选
    @SerializedName("groupSticky")
    private String groupSticky;
    @SerializedName("appSetId")
    private String appSetId;
    @SerializedName("days")
    private String days;

    /**
     * order defaults to 1, and only createGroupRequest with range 2 or 3 and createAppRequest with
     * filter "0" change it to 0.
     */
    @SerializedName("order")
    private int order = 1;
    @SerializedName("visitorTicket")
    private String visitorTicket;

    @SerializedName("contentType")
    private String contentType;

    /**
     * A named null used to mark a parameter as deliberately unset, so assigning it has the same
     * effect as leaving the field untouched.
     */
    private static final String unsetValue = null;

    private CommentListRequest(Context context,
                               ResponseListener<CommentListResponse> callback) {
        super(context, "accountcomment.list", callback);
        // visitorTicket is set only when an account is logged in, and otherwise it stays null.
        if (AccountManager.isLoggedIn(context)) {
            visitorTicket = AccountManager.getTicket(context);
        }
    }

    /**
     * Every factory converts its int id with String.valueOf, so an appSetId of 12 is stored as
     * "12".
     */
    public static CommentListRequest createAppSetRequest(Context context,
                                                         int appSetId, ResponseListener<CommentListResponse> callback) {
        CommentListRequest request = new CommentListRequest(context, callback);
        request.commentType = "4"; // 4: app集
        request.order = 1;
        request.appSetId = String.valueOf(appSetId);
        return request;
    }

    public static CommentListRequest createArticleRequest(Context context,
                                                          int articleId, ResponseListener<CommentListResponse> callback) {
        CommentListRequest request = new CommentListRequest(context, callback);
        request.commentType = "1"; // 1: 文章
        request.order = 1;
        request.articleId = String.valueOf(articleId);
        return request;
    }

    public static CommentListRequest createTopicRequest(Context context,
                                                        int topicId, ResponseListener<CommentListResponse> callback) {
        CommentListRequest request = new CommentListRequest(context, callback);
        request.commentType = "3"; // 3: 专题
        request.order = 1;
        request.topicId = String.valueOf(topicId);
        return request;
    }

    /**
     * range selects one of four group views, and any other value throws IllegalArgumentException
     * before a request is returned.
     */
    public static CommentListRequest createGroupRequest(Context context,
                                                        int groupId, int range, ResponseListener<CommentListResponse> callback) {
        CommentListRequest request = new CommentListRequest(context, callback);
        request.commentType = "2";// 2: 趣吧
        request.groupId = String.valueOf(groupId);
        // For example, range 0 gives squareOnly "false", order 1 and days "3", while range 3 is
        // range 2 plus groupSticky "1".
        switch (range) {
            case 0:
                request.squareOnly = "false";
                request.order = 1;
                request.days = "3";
                break;
            case 1:
                request.squareOnly = "true";
                request.order = 1;
                request.days = unsetValue;
                break;
            case 2:
                request.squareOnly = "false";
                request.order = 0;
                request.days = unsetValue;
                break;
            case 3:
                request.squareOnly = "false";
                request.order = 0;
                request.days = unsetValue;
                request.groupSticky = "1";
                break;
            default:
                throw new IllegalArgumentException("unknown groupCommentRange: " + range);
        }
        return request;
    }

    /**
     * The app form sets no commentType but carries the caller's contentType and filter. filter
     * must be "0", "6" or "4", and a null filter or any other value throws
     * IllegalArgumentException.
     */
    public static CommentListRequest createAppRequest(Context context,
                                                      int appId,
                                                      String contentType,
                                                      String filter,
                                                      ResponseListener<CommentListResponse> callback) {
        CommentListRequest request = new CommentListRequest(context, callback);
        request.commentType = unsetValue;
        request.appid = String.valueOf(appId);
        request.contentType = contentType;
        request.filter = filter;
        // Filter "0" selects order 0, while "6" and "4" both keep order 1, the same as the
        // default.
        if ("0".equals(filter)) {
            request.order = 0;
        } else if ("6".equals(filter)) {
            request.order = 1;
        } else if ("4".equals(filter)) {
            request.order = 1;
        } else {
            throw new IllegalArgumentException("unknown contentFilter: " + filter);
        }
        return request;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        CommentListResponse comment = CommentListResponse.parse(response);
        // A reply with a compatLevel above 1 becomes a ResponseErrorException that carries the
        // localized hint_commentList_compatible text. A compatLevel of 1 or less, or a null parse
        // result, is returned as is.
        if (comment != null && comment.compatLevel > 1) {
            throw new ResponseErrorException(appContext.getString(R.string.hint_commentList_compatible));
        }
        return comment;
    }
}
