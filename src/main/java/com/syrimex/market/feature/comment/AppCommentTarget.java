/*
 * Describes a comment or report aimed at an app as a ReplyStrategy. reportType, which the
 * constructor leaves at 0, picks the title and hint resources, while subject, title and image
 * input stay off. Posting goes through PostCommentRequest.createFromDraft, and the draft is cached
 * under a key built from the app fields and reportType.
 */
package com.syrimex.market.feature.comment;

import android.content.Context;

import com.syrimex.market.R;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.PostCommentRequest;
import com.syrimex.market.net.response.RetryResponse;

import java.util.Locale;

public final class AppCommentTarget implements ReplyStrategy {
    public int appId;
    /**
     * Callers assign this directly. 2 and 4 switch the texts below, and any other value, including
     * the default 0, gives the plain comment texts.
     */
    public int reportType;
    public String packageName;
    public int versionCode;
    public String extra;

    public AppCommentTarget(int appId, String packageName, int versionCode, String extra) {
        this.appId = appId;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.extra = extra;
    }

    @Override
    public final int getTitleRes() {
        if (reportType == 4) return R.string.pm_report_title;  // 私信举报
        return reportType == 2 ? R.string.search_report_title : R.string.my_comment1;
    }

    @Override
    public final int getHintRes() {
        return R.string.comment_title_hint;
    }

    @Override
    public final int getInputHintRes() {
        if (reportType == 2) return R.string.search_hint2;
        if (reportType == 4) return R.string.pm_report_default;
        return R.string.comment_hint;
    }

    @Override
    public final String getHint(Context context) {
        // Only reportType 2 has an extra hint, read from resources with the given context; every
        // other value gives null.
        return reportType == 2 ? context.getString(R.string.search_report_hint) : null;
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
        return images.isEmpty() ? 6 : 1;
    }

    @Override
    public final boolean isTopicReply() {
        return true;
    }

    @Override
    public final PostCommentRequest createRequest(Context context, ReplyComposer composer, ResponseListener<RetryResponse> listener) {
        return PostCommentRequest.createFromDraft(context, this, composer, listener);
    }

    @Override
    public final String getCacheKey() {
        // reportType is part of the key, so a comment and a report on the same app keep separate
        // drafts. appId 7, versionCode 120, extra null and reportType 0 give app-7-120-null-0.
        // packageName is not in the key.
        return String.format(Locale.US, "app-%d-%d-%s-%d", appId, versionCode, extra, reportType);
    }
}
