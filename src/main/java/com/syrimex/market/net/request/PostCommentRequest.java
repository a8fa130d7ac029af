/*
 * Builds the "accountcomment.add" request that posts a comment or a reply for an app, an activity,
 * a topic or a group. The private constructor fills everything the kinds share: the login ticket
 * and account type from AccountManager, the title and content with the strategy's hint prepended,
 * the uploaded image URLs, the mentioned package, the link, the app set, and the parent id taken
 * from the draft pair. Each static factory then sets commentType and the target ids for its kind.
 * The reply is wrapped in a RetryResponse bound to the app context.
 */
package com.syrimex.market.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.comment.ActCommentTarget;
import com.syrimex.market.feature.comment.AppCommentTarget;
import com.syrimex.market.feature.comment.CommentDraft;
import com.syrimex.market.feature.comment.GroupReplyStrategy;
import com.syrimex.market.feature.comment.ImagePair;
import com.syrimex.market.feature.comment.ReplyComposer;
import com.syrimex.market.feature.comment.ReplyStrategy;
import com.syrimex.market.feature.comment.TopicReplyStrategy;
import com.syrimex.market.model.GroupInfo;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.net.response.RetryResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PostCommentRequest extends SelroVanRequest {
    @SerializedName("ticket")
    private String ticket;
    @SerializedName("accountType")
    private String accountType;
    /**
     * The constructor leaves commentType at its default and each factory sets it: 0 for app and
     * activity comments, 2 for group, 3 for topic.
     */
    @SerializedName("commentType")
    private int commentType;

    @SerializedName("title")
    private String title;
    @SerializedName("commentContent")
    private String commentContent;
    @SerializedName("images")
    private JSONArray images;
    @SerializedName("mention_app")
    private String mentionApp;
    /**
     * Serialized under "url" even though the field is named url2.
     */
    @SerializedName("url")
    private String url2;
    @SerializedName("appSetId")
    private int appSetId;

    @SerializedName("appid")
    private int appId;
    @SerializedName("versionCode")
    private int versionCode;
    @SerializedName("versionName")
    private String versionName;

    @SerializedName("activityId")
    private int activityId;

    @SerializedName("groupId")
    private int groupId;

    @SerializedName("topicId")
    private int topicId;

    @SerializedName("parentId")
    private int parentId;

    private PostCommentRequest(Context context, ReplyStrategy strategy, CommentDraft reply, ImagePair draft, ResponseListener<RetryResponse> responseListener) {
        super(context, "accountcomment.add", responseListener);
        // The ticket and account type come from the stored account, not from the caller, so every
        // factory posts as the current user.
        this.ticket = AccountManager.getTicket(context);
        this.accountType = AccountManager.getAccountType(context);

        this.title = reply.title;
        this.commentContent = reply.content;
        // For example, a hint "Re: " with content "thanks" sends "Re: thanks". A null or empty
        // hint leaves the content as it is.
        String hint = strategy.getHint(context);
        if (!TextUtils.isEmpty(hint)) {
            commentContent = hint + commentContent;
        }
        // setImages throws IllegalArgumentException if any image has not finished uploading, so in
        // that case every factory fails before it returns a request.
        setImages(reply.images);

        this.mentionApp = reply.packageInfo != null ? reply.packageInfo.packageName : null;
        this.url2 = reply.linkUrl;
        // When no app set is attached, appSetId is sent as 0.
        this.appSetId = reply.appSet != null ? reply.appSet.appSetId : 0;

        // The second element of the pair wins over the first. If the pair is empty, or both
        // elements are null, parentId stays 0, which is how a top-level comment is posted.
        if (!draft.isEmpty()) {
            int pickedId = 0;
            if (draft.second != null) {
                pickedId = draft.second.id;
            } else if (draft.first != null) {
                pickedId = draft.first.id;
            }
            this.parentId = pickedId;
        }
    }

    public static PostCommentRequest createFromDraft(Context context, AppCommentTarget commentTarget, ReplyComposer composer, ResponseListener<RetryResponse> responseListener) {
        GroupInfo draft = composer.reply.group;
        // The comment goes to a group only when the reply has a group and the target has a package
        // name. Otherwise it falls back to an ordinary app comment with commentType 0.
        if (draft == null || TextUtils.isEmpty(commentTarget.packageName)) {
            PostCommentRequest request = new PostCommentRequest(context, composer.strategy, composer.reply, composer.draft, responseListener);
            request.appId = commentTarget.appId;
            request.versionCode = commentTarget.versionCode;
            // The target's extra field is what gets sent as versionName.
            request.versionName = commentTarget.extra;
            request.commentType = 0;
            return request;
        } else {
            // In the group branch, a new GroupReplyStrategy built from the group id replaces
            // composer.strategy, so this strategy's hint is the one prepended to the content.
            GroupReplyStrategy strategy = new GroupReplyStrategy(draft.id);
            PostCommentRequest request = new PostCommentRequest(context, strategy, composer.reply, composer.draft, responseListener);
            request.groupId = strategy.groupId;
            // commentType 2 marks a group post. The mention assigned next runs after the
            // constructor, so the target's package name replaces any package taken from
            // reply.packageInfo.
            request.commentType = 2;

            // 群组评论时提交当前 app 的 packageName
            request.mentionApp = commentTarget.packageName;
            return request;
        }
    }

    public static PostCommentRequest createForActivity(Context context, ActCommentTarget commentTarget, ReplyComposer composer, ResponseListener<RetryResponse> responseListener) {
        PostCommentRequest request = new PostCommentRequest(context, composer.strategy, composer.reply, composer.draft, responseListener);
        // activityId is always set. The app id, version code and version name fields carry the
        // activity's sub id, type and code, but only when the draft pair is empty, that is, for a
        // top-level comment rather than a reply.
        request.activityId = commentTarget.actId;
        request.commentType = 0;
        if (composer.draft.isEmpty()) {
            request.appId = commentTarget.actSubId;
            request.versionCode = commentTarget.actType;
            request.versionName = commentTarget.actCode;
        }
        return request;
    }

    public static PostCommentRequest createForTopic(Context context, TopicReplyStrategy strategy, ReplyComposer composer, ResponseListener<RetryResponse> responseListener) {
        PostCommentRequest request = new PostCommentRequest(context, composer.strategy, composer.reply, composer.draft, responseListener);
        // The hint comes from composer.strategy, while the topic id comes from the strategy
        // argument. groupId carries the tag id only for a top-level topic comment; replies send
        // the topic id alone.
        request.topicId = strategy.topicId;
        request.commentType = 3;
        if (composer.draft.isEmpty()) {
            request.groupId = strategy.tagId;
        }
        return request;
    }

    public static PostCommentRequest createForGroup(Context context, GroupReplyStrategy strategy, ReplyComposer composer, ResponseListener<RetryResponse> responseListener) {
        // The strategy argument supplies groupId, while composer.strategy, passed to the
        // constructor, supplies the hint; the two are read independently.
        PostCommentRequest request = new PostCommentRequest(context, composer.strategy, composer.reply, composer.draft, responseListener);
        request.groupId = strategy.groupId;
        request.commentType = 2;
        return request;
    }

    private PostCommentRequest setImages(List<CommentDraft.DraftImage> draftImages) {
        // A null or empty list sets images to null instead of sending an empty array.
        if (draftImages != null && draftImages.size() > 0) {
            JSONArray array = new NullSafeJsonArray();
            for (CommentDraft.DraftImage image : draftImages) {
                // The check runs on each image while the array is built, so a single pending image
                // among several aborts the build, with a message naming its status and local path.
                if (!image.isUploaded())
                    throw new IllegalArgumentException("image not uploaded, status is " + image.status + ", path is " + image.localPath);
                array.put(image.uploadedUrl);
            }
            this.images = array;
        } else {
            this.images = null;
        }
        return this;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        // The status from BaseResponse.parseStatus is wrapped together with appContext into a
        // RetryResponse, the type the listener is declared for.
        return new RetryResponse(appContext, BaseResponse.parseStatus(response));
    }
}
