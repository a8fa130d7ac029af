/*
 * Collapsed bar of a comment box: a hint text, optional comment, collect and share icons, and a
 * post icon that stands in for them when none of those is shown. The icons start with whatever
 * visibility the layout gives them, and each icon's click-listener setter also makes that icon
 * visible. For the comment icon it is the icon's parent that becomes visible. onMeasure then works
 * out the post icon's visibility from the others on every measure pass, so callers only need to
 * set listeners. In the layout editor all four icons are forced visible and the onMeasure toggle
 * is skipped.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrimex.market.R;

public class PostCommentHintView extends FrameLayout {

    private TextView hintText;
    private FontIconImageView commentIcon;
    private BigRedDotView commentCountDot;
    private FontIconImageView collectIcon;
    private FontIconImageView shareIcon;
    private FontIconImageView postIcon;
    /**
     * Current collect state, so setCollected restyles the icon only on a real change; it starts
     * false, so a first setCollected(false) does nothing.
     */
    private boolean collected;

    public PostCommentHintView(Context context) {
        super(context);
        initViews(context);
    }

    public PostCommentHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PostCommentHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_post_comment_hint, this);

        this.hintText = (TextView) findViewById(R.id.text_postCommentHintView_hint);
        commentIcon = (FontIconImageView) findViewById(R.id.image_postCommentHintView_comment);
        commentCountDot = (BigRedDotView) findViewById(R.id.redDot_postCommentHintView_commentCount);
        collectIcon = (FontIconImageView) findViewById(R.id.image_postCommentHintView_collect);
        shareIcon = (FontIconImageView) findViewById(R.id.image_postCommentHintView_share);
        postIcon = (FontIconImageView) findViewById(R.id.image_postCommentHintView_post);

        // Editor previews show every icon; onMeasure returns early in this mode so the preview
        // keeps them all.
        if (isInEditMode()) {
            commentIcon.setVisibility(VISIBLE);
            collectIcon.setVisibility(VISIBLE);
            shareIcon.setVisibility(VISIBLE);
            postIcon.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isInEditMode()) {
            return;
        }

        // 评论、收藏、分享按钮有任一显示时隐藏发表按钮，全部隐藏时显示发表按钮
        ViewGroup tools = (ViewGroup) commentIcon.getParent();
        final boolean showTools = tools.getVisibility() == VISIBLE || collectIcon.getVisibility() == VISIBLE
                || shareIcon.getVisibility() == VISIBLE;
        // The toggle runs after super.onMeasure has measured the children, so a change here shows
        // up on the layout pass that setVisibility requests.
        if (showTools) {
            if (postIcon.getVisibility() == VISIBLE) {
                postIcon.setVisibility(GONE);
            }
        } else {
            if (postIcon.getVisibility() == GONE) {
                postIcon.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * True gives the red color with the COLLECTED icon, false gives gray with COLLECT; passing the
     * current value again is ignored.
     */
    public void setCollected(boolean collected) {
        if (this.collected != collected) {
            this.collected = collected;
            collectIcon.setIconColor(getResources().getColor(this.collected ? R.color.selrovan_red : R.color.selrovan_gray));
            collectIcon.setIcon(this.collected ? FontDrawable.Icon.COLLECTED : FontDrawable.Icon.COLLECT);
        }
    }

    /**
     * Making the parent container visible is what onMeasure checks, so setting this listener hides
     * the post icon on the next measure.
     */
    public void setCommentIconClickListener(View.OnClickListener commentIconClickListener) {
        commentIcon.setOnClickListener(commentIconClickListener);
        ((ViewGroup) commentIcon.getParent()).setVisibility(VISIBLE);
    }

    public void setCollectIconClickListener(View.OnClickListener collectIconClickListener) {
        collectIcon.setOnClickListener(collectIconClickListener);
        collectIcon.setVisibility(VISIBLE);
    }

    public void setShareIconClickListener(View.OnClickListener shareIconClickListener) {
        shareIcon.setOnClickListener(shareIconClickListener);
        shareIcon.setVisibility(VISIBLE);
    }

    public void setCommentCount(int commentCount) {
        commentCountDot.setNumber(commentCount);
    }

    public void setHintText(String hintText) {
        this.hintText.setText(hintText);
    }

    /**
     * Resource-id overload; the String overload above sets literal text.
     */
    public void setHintText(int resId) {
        hintText.setText(resId);
    }

    public void setHintClickListener(OnClickListener l) {
        hintText.setOnClickListener(l);
    }
}
