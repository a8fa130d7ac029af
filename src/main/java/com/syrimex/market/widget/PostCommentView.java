/*
 * Comment input that switches between a collapsed PostCommentHintView and an expanded
 * PostCommentEditView, with exactly one visible at a time as set by setEditMode. The edit view's
 * ReplyComposer holds the reply draft: draft.first is the root comment and draft.second is the
 * comment being answered. The reply setters change that draft and then rebuild the hint text from
 * it. Collect, comment, share and count calls are passed to the hint view unchanged. While
 * editing, this container is clickable, and a click that reaches it collapses back to the hint.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.syrimex.market.R;
import com.syrimex.market.feature.comment.CommentDraft;
import com.syrimex.market.feature.comment.ReplyComposer;
import com.syrimex.market.model.Comment;
import com.syrimex.market.net.RequestOwner;
import com.syrimex.market.util.KeyboardUtils;

public class PostCommentView extends FrameLayout {

    private PostCommentHintView hintView;
    private PostCommentEditView editView;

    /**
     * True while the edit view is shown; changed only through setEditMode.
     */
    private boolean editMode;

    public PostCommentView(Context context) {
        super(context);
        initViews();
    }

    public PostCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PostCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_post_comment, this, true);
        editView = (PostCommentEditView) findViewById(R.id.postCommentEdit_postCommentView);
        hintView = (PostCommentHintView) findViewById(R.id.postCommentHint_postCommentView);
        // Only clicks that fall through to this container close edit mode. setEditMode makes the
        // container clickable only while editing, so outside edit mode it takes no clicks.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    setEditMode(false);
                }
            }
        });
        // Starts collapsed, which also fills in the hint text; this is skipped in the layout
        // editor.
        if (!isInEditMode()) {
            setEditMode(false);
        }
    }

    public void setCollected(boolean collected) {
        hintView.setCollected(collected);
    }

    public void setCommentIconClickListener(View.OnClickListener commentIconClickListener) {
        hintView.setCommentIconClickListener(commentIconClickListener);
    }

    public void setCollectIconClickListener(View.OnClickListener collectIconClickListener) {
        hintView.setCollectIconClickListener(collectIconClickListener);
    }

    public void setShareIconClickListener(View.OnClickListener shareIconClickListener) {
        hintView.setShareIconClickListener(shareIconClickListener);
    }

    public void setCommentCount(int commentCount) {
        hintView.setCommentCount(commentCount);
    }

    /**
     * 回复评论列表中的主评论 回复主评论
     */
    public void setReplyRootComment(Comment replyRootComment) {
        // Starts a fresh CommentDraft for the reply, puts the root comment in draft.first and
        // clears draft.second so the reply targets the root itself. It then saves and fires both
        // listener callbacks before refreshing the hint. With draft.second null, updateHintText
        // falls through to the image-upload check.
        final ReplyComposer publisher = editView.getPublisher();
        publisher.reply = new CommentDraft();
        publisher.draft.first = replyRootComment;
        publisher.draft.second = null;
        publisher.saveDraft();
        publisher.listener.onDraftChanged(publisher.draft);
        publisher.listener.onReplyChanged(publisher, publisher.reply);
        updateHintText();
    }

    /**
     * 回复子评论
     */
    public void setReplyChildComment(Comment childComment) {
        // Here the draft change is left to the composer's setPost; the hint is then rebuilt from
        // whatever draft.second holds.
        editView.getPublisher().setPost(childComment);
        updateHintText();
    }

    // 根据回复情况更新 hintView 的提示文字
    private void updateHintText() {
        // Priority order: a target comment in draft.second gives a reply hint naming its account.
        // Otherwise, unfinished image uploads give the wait-to-send hint, and failing both the
        // generic input hint is shown.
        final ReplyComposer publisher = editView.getPublisher();
        final Comment post = publisher.draft.second;
        if (post != null) {
            hintView.setHintText(getResources().getString(R.string.reply_input_hint_v3, post.accountName()));
        } else {
            if (!publisher.reply.allImagesUploaded()) {
                hintView.setHintText(R.string.reply_wait_send);
            } else {
                hintView.setHintText(R.string.news_input_hint);
            }
        }
    }

    /**
     * Entering edit mode hides the hint, shows the editor and focuses its input. Leaving it
     * refreshes the hint text first so the bar matches the current draft, then hides the soft
     * keyboard from the edit input.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        setClickable(editMode);
        if (editMode) {
            hintView.setVisibility(GONE);
            editView.setVisibility(VISIBLE);
            editView.focusInput();
        } else {
            updateHintText();
            hintView.setVisibility(VISIBLE);
            editView.setVisibility(GONE);
            KeyboardUtils.hideSoftInput(editView.input);
        }
    }

    /**
     * Request owner that also answers canSend; this class's own code never calls it.
     */
    public interface PostCommentCallback extends RequestOwner {
        boolean canSend();
    }
}
