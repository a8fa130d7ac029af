/*
 * Opens the detail of one comment inside a CommentDetailFragment. isValidIntent takes the comment
 * id and reply position from a deep link or from extras, and accepts the intent only when the id
 * is positive. initData then adds the fragment for those values. The fragment reports the loaded
 * comment through onCommentSelected, which sets a fallback title and may show the toolbar menu.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.fragment.CommentDetailFragment;
import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.Comment;
import com.syrimex.market.notification.NotificationHelper;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;

@PageHistoryDisabled
public class CommentDetailActivity extends TemplateActivity implements CommentDetailFragment.OnCommentSelectedListener {
    private int commentId;
    private int replyPosition;
    private Comment comment;
    private SimpleMenu toolbar;

    /**
     * For a reply (rootId not 0), the root comment's id is sent together with the reply's
     * position, so the thread opens from its root. Otherwise the comment's own id is sent with no
     * position.
     */
    public static Intent createIntent(Context context, Comment comment) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        // 如果有根评论ID，使用根评论耀一起传过去
        if (comment.rootId != 0) {
            intent.putExtra("PARAM_REQUIRED_INT_COMMENT_ID", comment.rootId);
            intent.putExtra("PARAM_OPTIONAL_INT_SKIP_REPLY_POSITION", comment.position);
        } else {
            intent.putExtra("PARAM_REQUIRED_INT_COMMENT_ID", comment.id);
        }
        return intent;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_comment_detail;
    }

    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        Uri intentUri = intent.getData();
        // Only a view intent whose URI has a query, is a jump URI and has the comment-detail host
        // is read as a deep link. Any other intent is read from its extras.
        if (Intent.ACTION_VIEW.equals(intent.getAction())
                && intentUri != null
                && !TextUtils.isEmpty(intentUri.getEncodedQuery())
                && JumpAction.isJumpUri(getBaseContext(), intentUri)
                && getString(R.string.jump_type_commentDetail).equalsIgnoreCase(intentUri.getHost())) {
            // Passes the intent to NotificationHelper so the notification tied to it is cancelled.
            // This happens only on the deep-link path.
            NotificationHelper.getInstance(this).cancelNotificationFromIntent(intent);

            try {
                String value = intentUri.getQueryParameter(getString(R.string.jump_param_commentDetail_id));
                // A missing or empty parameter leaves the field at 0. A non-numeric one makes the
                // intent invalid through the catch below.
                if (!TextUtils.isEmpty(value)) {
                    this.commentId = Integer.valueOf(value);
                }
                value = intentUri.getQueryParameter(getString(R.string.jump_param_commentDetail_replyPosition));
                if (!TextUtils.isEmpty(value)) {
                    this.replyPosition = Integer.valueOf(value);
                }
            } catch (NumberFormatException e) {
                return false;
            }
        } else {
            this.commentId = intent.getIntExtra("PARAM_REQUIRED_INT_COMMENT_ID", 0);
            this.replyPosition = intent.getIntExtra("PARAM_OPTIONAL_INT_SKIP_REPLY_POSITION", 0);
        }

        // A missing id, an id of 0 or a negative id all reject the intent.
        return this.commentId > 0;
    }

    @Override
    public final void initViews() {
        // The title stays empty until onCommentSelected runs.
        setTitle(null);

        toolbarHelper.setEnabled(false);
    }

    @Override
    public final void initListeners() {

    }

    @Override
    public final void initData() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_commentDetail_content, CommentDetailFragment.newInstance(commentId, replyPosition))
                .commit();
    }

    @Override
    public final void onCommentSelected(Comment comment) {
        this.comment = comment;
        // Only a comment without its own title gets the generic title.
        if (TextUtils.isEmpty(this.comment.title)) {
            setTitle(R.string.title_comment_detail);
        }

        //noinspection ConstantConditions
        if (this.comment.appInfo != null && this.toolbar != null) {
            this.toolbar.setVisible(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }
}
