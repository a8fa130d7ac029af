/*
 * Shows one draft comment image with an upload status label and a cancel icon, inflated into this
 * frame. setImage swaps the shown draft, moving a single status listener from the old draft to the
 * new one through ReplyDispatcher. Attaching and detaching the view add and remove that listener
 * again. On each update, the listener reads the draft's current state and rewrites or hides the
 * status text.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.feature.comment.CommentDraft;
import com.syrimex.market.feature.comment.ReplyDispatcher;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class CommentImageView extends FrameLayout {
    public SelroVanImageView image;
    public TextView statusText;
    public ImageView cancelIcon;

    /**
     * A null draft means the view is empty and its three children are invisible.
     */
    private CommentDraft.DraftImage uploadTask;
    /**
     * The same instance is added and removed everywhere, so removal matches an earlier
     * registration.
     */
    private StatusListener statusListener;

    public CommentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CommentImageView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_comment_image, this, true);

        image = (SelroVanImageView) findViewById(R.id.image_commentImageView);
        statusText = (TextView) findViewById(R.id.text_commentImageView_status);
        cancelIcon = (ImageView) findViewById(R.id.image_commentImageView_cancel);
        statusListener = new StatusListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers after a detach, so status updates resume when the view returns to a window.
        if (uploadTask != null) {
            ReplyDispatcher.addListener(uploadTask, statusListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (uploadTask != null) {
            ReplyDispatcher.removeListener(uploadTask, statusListener);
        }
    }

    /**
     * Null clears the view. The old draft's listener is removed before the new one is added, so
     * only the current draft drives the label.
     */
    public void setImage(CommentDraft.DraftImage uploadTask) {
        final CommentDraft.DraftImage oldTask = this.uploadTask;
        this.uploadTask = uploadTask;

        if (oldTask != null) {
            ReplyDispatcher.removeListener(oldTask, statusListener);
        }

        if (uploadTask != null) {
            ReplyDispatcher.addListener(uploadTask, statusListener);

            image.loadImage(uploadTask.localPath, 7708);

            // The three children always change visibility together, and only when the image's
            // visibility differs.
            if (image.getVisibility() != View.VISIBLE) {
                image.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                cancelIcon.setVisibility(View.VISIBLE);
            }
        } else {
            image.setImageDrawable(null);

            // INVISIBLE rather than GONE keeps the view's layout space while it is empty.
            if (image.getVisibility() != View.INVISIBLE) {
                image.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                cancelIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setCancelClickListener(OnClickListener listener) {
        cancelIcon.setOnClickListener(listener);
    }

    static final class StatusListener implements ReplyDispatcher.TaskListener {

        /**
         * The weak reference lets the view be collected even while the dispatcher still holds this
         * listener.
         */
        private WeakReference<CommentImageView> viewRef;

        StatusListener(CommentImageView view) {
            viewRef = new WeakReference<CommentImageView>(view);
        }

        @Override
        public final void onUpdated() {
            // A collected view or a cleared draft turns the update into a no-op.
            final CommentImageView view = viewRef.get();
            if (view != null) {
                if (view.uploadTask == null) {
                    return;
                }

                if (view.uploadTask.isPending()) {
                    view.statusText.setText(R.string.image_upload_status_waiting);
                    if (view.statusText.getVisibility() != VISIBLE) {
                        view.statusText.setVisibility(VISIBLE);
                    }
                } else if (view.uploadTask.isUploading()) {
                    // Progress below 100 shows as a percentage, e.g. 42 becomes "42%"; Locale.US
                    // keeps the digits ASCII. At 100 or more, the finishing text shows instead.
                    if (view.uploadTask.progress < 100) {
                        view.statusText.setText(String.format(Locale.US, "%d%%", view.uploadTask.progress));
                    } else {
                        view.statusText.setText(R.string.image_upload_status_finishing);
                    }
                    if (view.statusText.getVisibility() != VISIBLE) {
                        view.statusText.setVisibility(VISIBLE);
                    }
                } else if (view.uploadTask.isFailed()) {
                    view.statusText.setText(R.string.image_upload_status_failed);
                    if (view.statusText.getVisibility() != VISIBLE) {
                        view.statusText.setVisibility(VISIBLE);
                    }
                } else if (view.uploadTask.isUploaded()) {
                    // An uploaded image hides the label and leaves its last text in place.
                    if (view.statusText.getVisibility() != INVISIBLE) {
                        view.statusText.setVisibility(INVISIBLE);
                    }
                } else {
                    // Any state not matched above falls back to a literal label.
                    view.statusText.setText("Unknown");
                    if (view.statusText.getVisibility() != VISIBLE) {
                        view.statusText.setVisibility(VISIBLE);
                    }
                }
            }
        }
    }
}
