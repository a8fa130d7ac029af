/*
 * Configures the reply screen and request for a group post. reportMode outranks recommendApp when
 * the title and input hint are chosen, and only recommendApp adds an extra hint string. Images,
 * titles and subjects are always allowed. Both flags are public fields set after construction, and
 * both go into the cache key, so drafts for each mode are kept apart.
 */
package com.syrimex.market.feature.comment;

import android.content.Context;

import com.syrimex.market.R;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.PostCommentRequest;
import com.syrimex.market.net.response.RetryResponse;

import java.util.Locale;

public final class GroupReplyStrategy implements ReplyStrategy {
    public int groupId;
    public boolean recommendApp;
    public boolean reportMode;

    public GroupReplyStrategy(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public final String getHint(Context context) {
        // Only recommend mode supplies a hint string; otherwise the result is null.
        if (recommendApp) {
            return context.getString(R.string.spread_recommend_app_hint);
        }
        return null;
    }

    @Override
    public final int getMinContentLength(ImagePair imagePair) {
        // Returns 6 for an empty pair, otherwise 1. canSubmit treats this as the minimum length of
        // reply.content.
        if (imagePair.isEmpty()) {
            return 6;
        }
        return 1;
    }

    @Override
    public final boolean allowsImage() {
        return true;
    }

    @Override
    public final boolean allowsTitle() {
        return true;
    }

    @Override
    public final boolean allowsSubject() {
        return true;
    }

    @Override
    public final boolean isTopicReply() {
        return false;
    }

    @Override
    public final PostCommentRequest createRequest(Context context, ReplyComposer replyManager,
            ResponseListener<RetryResponse> responseListener) {
        return PostCommentRequest.createForGroup(context, this, replyManager, responseListener);
    }

    @Override
    public final int getTitleRes() {
        // Checked before recommendApp, so a strategy with both flags set shows the report title;
        // getInputHintRes uses the same order.
        if (reportMode) {
            return R.string.pm_report_title;
        }
        if (recommendApp) {
            return R.string.spread_recommend_app_title;
        }
        return R.string.my_comment1;
    }

    @Override
    public final int getHintRes() {
        return R.string.comment_title_hint;
    }

    @Override
    public final int getInputHintRes() {
        if (reportMode) {
            return R.string.pm_report_default;
        }
        if (recommendApp) {
            return R.string.spread_recommend_app_defalut;
        }
        return R.string.group_send_hint;
    }

    @Override
    public final String getCacheKey() {
        // Example: group 12 in recommend mode but not report mode gives "group-12-true-false";
        // ReplyComposer then appends the app set and post ids after an "@".
        return String.format(Locale.US, "group-%d-%s-%s", new Object[] { Integer.valueOf(groupId), Boolean.valueOf(recommendApp), Boolean.valueOf(reportMode) });
    }
}
