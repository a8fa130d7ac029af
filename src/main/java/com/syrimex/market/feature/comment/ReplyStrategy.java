/*
 * Describes one kind of reply: which inputs the editor allows, the minimum content length, the
 * title and hint strings, the draft cache key, and how its PostCommentRequest is built.
 */
package com.syrimex.market.feature.comment;

import android.content.Context;

import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.PostCommentRequest;
import com.syrimex.market.net.response.RetryResponse;

public interface ReplyStrategy {
    PostCommentRequest createRequest(Context context, ReplyComposer replyManager, ResponseListener<RetryResponse> responseListener);

    String getHint(Context context);

    int getMinContentLength(ImagePair imagePair);

    boolean allowsImage();

    boolean allowsTitle();

    boolean allowsSubject();

    boolean isTopicReply();

    int getTitleRes();

    int getHintRes();

    int getInputHintRes();

    String getCacheKey();
}
