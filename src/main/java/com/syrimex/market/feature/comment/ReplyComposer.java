/*
 * Holds one reply being written. strategy defines the kind of reply, reply holds the CommentDraft,
 * and draft holds the ImagePair whose first and second parts pick the app set and the post being
 * answered. Each change is reported through the ReplyCallback so the screen can mirror it. Drafts
 * are parked in CommentHistory under a key built from the strategy and the pair: they are saved
 * before the pair changes and restored after. submit checks the draft, then sendRequest builds the
 * request through the strategy and clears the draft on success.
 */
package com.syrimex.market.feature.comment;

import android.content.Context;
import android.text.TextUtils;

import com.syrimex.market.R;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.model.Comment;
import com.syrimex.market.model.GroupInfo;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.RequestOwner;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.RetryResponse;
import com.syrimex.market.util.ToastUtils;

import java.util.Locale;

public final class ReplyComposer {
    public ReplyCallback listener;
    public ReplyStrategy strategy;
    public CommentDraft reply;
    public ImagePair draft;
    public BusyChecker busyChecker;

    public ReplyComposer(ReplyCallback replyCallback) {
        listener = replyCallback;
        reply = new CommentDraft();
        draft = new ImagePair();
        // strategy is still null here, so the first callback reports no strategy.
        replyCallback.onStrategyChanged(this, strategy);
        replyCallback.onReplyChanged(this, reply);
        replyCallback.onDraftChanged(draft);
    }

    public final void setPost(Comment comment) {
        // Saving first stores the draft under the old post's key. Loading after the change fetches
        // the draft kept for the new post, or a fresh one.
        saveDraft();
        draft.second = comment;
        listener.onDraftChanged(draft);
        loadDraft();
    }

    public final void removeImage(int index) {
        // The callback fires only when the reply reports a change; setContent and setTitle follow
        // the same rule.
        if (reply.removeImage(index)) {
            listener.onReplyChanged(this, reply);
        }
    }

    public final void setContent(String url) {
        if (reply.setContent(url)) {
            listener.onReplyChanged(this, reply);
        }
    }

    public final void setLinkUrl(String linkUrl) {
        // Unlike setContent and setTitle, this always notifies, even when the value is unchanged;
        // the app, app set and group setters do the same.
        reply.linkUrl = linkUrl;
        listener.onReplyChanged(this, reply);
    }

    public final void setTitle(String title) {
        if (reply.setTitle(title)) {
            listener.onReplyChanged(this, reply);
        }
    }

    public final void setAppInfo(AppInfo appInfo) {
        reply.setPackage(appInfo);
        listener.onReplyChanged(this, reply);
    }

    public final void setAppSet(AppSet appSet) {
        reply.setRelated(appSet);
        listener.onReplyChanged(this, reply);
    }

    public final void setGroupInfo(GroupInfo group) {
        reply.group = group;
        listener.onReplyChanged(this, reply);
    }

    public final boolean canSubmit() {
        boolean ready = false;
        String url;
        if (strategy == null) {
            return false;
        }
        url = reply.content;
        // True only with a strategy set and at least getMinContentLength(draft) characters in
        // reply.content. For an empty pair, the group and topic strategies require 6.
        if (!TextUtils.isEmpty(url) && url.length() >= strategy.getMinContentLength(draft)) {
            ready = true;
        }
        return ready;
    }

    private String buildCacheKey() {
        // A null key here flows on to CommentHistory in loadDraft and saveDraft.
        if (strategy == null || draft == null) {
            return null;
        }
        Object[] args = new Object[2];
        args[0] = strategy.getCacheKey();
        int secondId = 0;
        int firstAppSetId = draft.first != null ? draft.first.appSetId : 0;
        if (draft.second != null) {
            secondId = draft.second.id;
        }
        // Example: strategy key "topic-5-3", app set 7 and post 42 give "topic-5-3@7-42"; a
        // missing part counts as 0.
        args[1] = String.format(Locale.US, "%d-%d", new Object[]{Integer.valueOf(firstAppSetId), Integer.valueOf(secondId)});
        return String.format(Locale.US, "%s@%s", args);
    }

    public final void loadDraft() {
        if (strategy == null) {
            return;
        }
        // Removing the entry means a restored draft is out of the history until saveDraft adds it
        // again.
        CommentHistory.HistoryEntry remove = CommentHistory.remove(buildCacheKey());
        if (remove != null) {
            reply = remove.draft;
        } else {
            reply = new CommentDraft();
        }
        listener.onReplyChanged(this, reply);
    }

    public final void saveDraft() {
        CommentHistory.add(buildCacheKey(), reply);
    }

    public final void submit(final Context context, RequestOwner requestOwner) {
        if (strategy != null) {
            String content = reply.content;
            if (TextUtils.isEmpty(content)) {
                // Checks run in this order and stop at the first failure, each with its own toast.
                // A busy checker makes submit return silently, and a null strategy does nothing at
                // all.
                ToastUtils.showError(context, draft.hasSecond() ? R.string.reply_input_hint : R.string.reply_input_hint_content);
            } else if (content.length() < strategy.getMinContentLength(draft)) {
                ToastUtils.showError(context, R.string.reply_comment_length_size);
            } else {
                if (reply.hasImages() && !reply.allImagesUploaded()) {
                    ToastUtils.showError(context, R.string.toast_commentReplyAddView_imageUploadUnFinish);
                } else if ((strategy instanceof ActCommentTarget) && draft.isEmpty() && !reply.hasImages()) {
                    ToastUtils.showWarning(context, R.string.reply_comment_act_must_upload_image);
                } else if ((strategy instanceof AppCommentTarget) && reply.group != null && TextUtils.isEmpty(((AppCommentTarget) strategy).packageName)) {
                    ToastUtils.showWarning(context, R.string.toast_no_package_name_on_sync_to_group);
                } else if (busyChecker != null && busyChecker.isBusy()) {
                } else {
                    sendRequest(context, requestOwner);
                }
            }
        }
    }

    private void sendRequest(final Context context, RequestOwner requestOwner) {
        // Called before the request is created, so it runs whatever the outcome.
        listener.resetInput();
        strategy.createRequest(context, this, new ResponseListener<RetryResponse>() {
            @Override
            public final void onSuccess(RetryResponse retryResponse) {
                if (retryResponse == null) {
                    listener.showError(context.getString(R.string.add_comment_failed));
                } else if (retryResponse.isSuccess()) {
                    listener.showMessage(retryResponse.message);
                    // Fields are cleared in place on the same object; reply.group is
                    // kept.
                    reply.content = null;
                    reply.title = null;
                    reply.images = null;
                    reply.packageInfo = null;
                    reply.linkUrl = null;
                    reply.appSet = null;
                    listener.onReplyChanged(ReplyComposer.this, reply);
                    if (draft.hasSecond()) {
                        // setPost(null) saves the cleared draft under the post's key, then
                        // switches to the pair without a post and loads that key's draft.
                        setPost(null);
                    }
                } else {
                    // These two codes also log the account out before the error is shown.
                    if (retryResponse.code == -1002 || retryResponse.code == -801) {
                        AccountManager.logout(context);
                    }
                    listener.showError(retryResponse.message);
                }
            }

            @Override
            public final void onError(RequestError requestError) {
                listener.showError(requestError.message);
            }
        }).commitFor(requestOwner);
    }

    public interface ReplyCallback {
        void onStrategyChanged(ReplyComposer replyComposer, ReplyStrategy strategy);

        void onReplyChanged(ReplyComposer replyComposer, CommentDraft commentDraft);

        void onDraftChanged(ImagePair imagePair);

        void showMessage(String str);

        void showError(String str);

        void resetInput();
    }

    public interface BusyChecker {
        boolean isBusy();
    }
}
