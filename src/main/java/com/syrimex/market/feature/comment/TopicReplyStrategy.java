/*
 * Configures replies to a topic under a tag. It uses fixed title and hint strings and no extra
 * hint, and allows images, titles and subjects. topicId and tagId make up the cache key.
 */
package com.syrimex.market.feature.comment;

import android.content.Context;

import com.syrimex.market.R;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.PostCommentRequest;
import com.syrimex.market.net.response.RetryResponse;

import java.util.Locale;

public final class TopicReplyStrategy implements ReplyStrategy {
    public int topicId;
    public int tagId;

    public TopicReplyStrategy(int topicId, int tagId) {
        this.topicId = topicId;
        this.tagId = tagId;
    }

    @Override
    public final String getHint(Context context) {
        return null;
    }

    @Override
    public final int getMinContentLength(ImagePair imagePair) {
        // An empty pair raises the minimum content length to 6; otherwise one character is enough,
        // as for group replies.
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
        // Passes this strategy to the factory together with the composer that holds the draft.
        return PostCommentRequest.createForTopic(context, this, replyManager, responseListener);
    }

    @Override
    public final int getTitleRes() {
        return R.string.my_comment1;
    }

    @Override
    public final int getHintRes() {
        return R.string.group_recommend_tag_title_default;
    }

    @Override
    public final int getInputHintRes() {
        return R.string.group_recommend_tag_default;
    }

    @Override
    public final String getCacheKey() {
        // Example: topic 5 and tag 3 give "topic-5-3", so drafts for the same topic under
        // different tags are kept apart.
        return String.format(Locale.US, "topic-%d-%d", new Object[] { Integer.valueOf(topicId), Integer.valueOf(tagId) });
    }
}
