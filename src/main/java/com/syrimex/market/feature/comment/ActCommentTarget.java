/*
 * Describes a comment posted against an activity, identified by actId, actSubId, actType and
 * actCode, as one ReplyStrategy. It supplies fixed string resources, turns off subject, title and
 * image input, and sets a minimum text length. Posting goes through
 * PostCommentRequest.createForActivity, and getCacheKey gives the key under which the draft is
 * kept.
 */
package com.syrimex.market.feature.comment;

import android.content.Context;

import com.syrimex.market.R;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.PostCommentRequest;
import com.syrimex.market.net.response.RetryResponse;

import java.util.Locale;

public final class ActCommentTarget implements ReplyStrategy {
    public int actId;
    public int actSubId;
    public int actType;
    public String actCode;
    private String sourceLabel;

    public ActCommentTarget(int actId, int actSubId, String sourceLabel, int actType, String actCode) {
        this.actId = actId;
        this.actSubId = actSubId;
        this.sourceLabel = sourceLabel;
        this.actType = actType;
        this.actCode = actCode;
    }

    @Override
    public final int getTitleRes() {
        return R.string.my_comment1;
    }

    @Override
    public final int getHintRes() {
        return R.string.comment_title_hint;
    }

    @Override
    public final int getInputHintRes() {
        return R.string.comment_hint;
    }

    @Override
    public final String getHint(Context context) {
        // There is no extra hint text, so callers get null rather than an empty string.
        return null;
    }

    @Override
    public final boolean allowsSubject() {
        return false;
    }

    @Override
    public final boolean allowsTitle() {
        return false;
    }

    @Override
    public final boolean allowsImage() {
        return false;
    }

    @Override
    public final int getMinContentLength(ImagePair images) {
        // Text must be at least 6 characters when the pair holds no comment, and 1 otherwise.
        // images must not be null, since isEmpty is called on it directly.
        return images.isEmpty() ? 6 : 1;
    }

    @Override
    public final boolean isTopicReply() {
        return false;
    }

    @Override
    public final PostCommentRequest createRequest(Context context, ReplyComposer composer, ResponseListener<RetryResponse> listener) {
        return PostCommentRequest.createForActivity(context, this, composer, listener);
    }

    @Override
    public final String getCacheKey() {
        // Locale.US keeps the digits ASCII whatever the device locale. For actId 5, actSubId 0,
        // actType 2 and actCode "x" the key is act-5-0-2-x, and a null actCode prints as null.
        return String.format(Locale.US, "act-%d-%d-%d-%s", actId, actSubId, actType, actCode);
    }
}
