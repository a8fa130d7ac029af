/*
 * Binds the image slots of a comment draft in a recycler adapter. A non-null DraftImage is handed
 * to CommentImageView.setImage. When the bound item is null, the slot becomes an add-image
 * placeholder tinted with the skin's primary color, and its cancel icon and status text are
 * hidden. Tapping the image reports the adapter position and the item; tapping the cancel icon
 * reports only the position.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.feature.comment.CommentDraft.DraftImage;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.DrawableTintUtil;
import com.syrimex.market.widget.CommentImageView;

import me.evdanor.adapter.RecyclerItemHolder;
import me.evdanor.adapter.RecyclerItemFactory;

public final class CommentImageItemFactory extends RecyclerItemFactory {
    /**
     * The listener may be null; both click handlers check for it before calling.
     */
    OnCommentImageListener listener;

    final class CommentImageViewHolder extends RecyclerItemHolder {
        private CommentImageView commentImage;

        @Override
        public final void onSetData(int position, Object data) {
            // With a non-null image, setImage alone sets up the slot and the placeholder steps
            // below are skipped.
            DraftImage draftImage = (DraftImage) data;
            if (draftImage != null) {
                this.commentImage.setImage(draftImage);
                return;
            }
            // No image: show the tinted "add image" placeholder
            this.commentImage.setImage(null);
            int primaryColor = SkinManager.getSkin(this.commentImage.getContext()).getPrimaryColor();
            Drawable drawable = DrawableTintUtil.getTintedDrawable(this.commentImage.getResources(), R.drawable.ic_add_image, primaryColor);
            // The tinted drawable is set on the inner image view directly, after setImage(null)
            // has reset the slot.
            this.commentImage.image.setImageDrawable(drawable);
            if (this.commentImage.image.getVisibility() != View.VISIBLE) {
                this.commentImage.image.setVisibility(View.VISIBLE);
            }
            // The cancel icon's visibility decides both writes, so the status text is hidden only
            // when the cancel icon was not already INVISIBLE.
            if (this.commentImage.cancelIcon.getVisibility() != View.INVISIBLE) {
                this.commentImage.cancelIcon.setVisibility(View.INVISIBLE);
                this.commentImage.statusText.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Inflates list_item_comment_image; onFindViews then finds the CommentImageView inside it.
         */
        CommentImageViewHolder(ViewGroup viewGroup) {
            super(R.layout.list_item_comment_image, viewGroup);
        }

        @Override
        public final void onFindViews() {
            this.commentImage = (CommentImageView) findViewById(R.id.commentImage_commentImageItem);
        }

        @Override
        public final void onConfigViews(Context context) {
            this.commentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (CommentImageItemFactory.this.listener != null) {
                        // getRowAdapterPosition() is read at click time, not captured at setup, so
                        // the value stays right after the holder is reused.
                        CommentImageItemFactory.this.listener.onImageClick(CommentImageViewHolder.this.getRowAdapterPosition(), (DraftImage) CommentImageViewHolder.this.itemData);
                    }
                }
            });
            this.commentImage.setCancelClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (CommentImageItemFactory.this.listener != null) {
                        // Cancel reports only getRowAdapterPosition(); the listener works out which
                        // image to drop.
                        CommentImageItemFactory.this.listener.onCancelClick(CommentImageViewHolder.this.getRowAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnCommentImageListener {
        void onCancelClick(int position);

        void onImageClick(int position, DraftImage draftImage);
    }

    public CommentImageItemFactory(OnCommentImageListener onCommentImageListener) {
        this.listener = onCommentImageListener;
    }

    @Override
    public final boolean accepts(Object obj) {
        // Only DraftImage instances are accepted; a null item fails instanceof.
        return obj instanceof DraftImage;
    }

    @Override
    public final RecyclerItemHolder createHolder(ViewGroup viewGroup) {
        return new CommentImageViewHolder(viewGroup);
    }
}
