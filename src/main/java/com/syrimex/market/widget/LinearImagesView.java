/*
 * Stacks up to four comment images vertically in four image views created at construction, each
 * after the first with a 2 dp top gap. setImageList stores the list and binds image i to view i.
 * Binding waits until the view has a measured width, and pendingLayout carries the request into
 * the next onMeasure. After each load ends, the image view's height is set so the picture keeps
 * its aspect ratio at that width. Views without an image are cleared and fall back to wrap
 * content.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrimex.market.R;
import com.syrimex.market.model.Comment;
import com.syrimex.market.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import me.evdanor.sketch.request.CancelCause;
import me.evdanor.sketch.request.DisplayListener;
import me.evdanor.sketch.request.ErrorCause;
import me.evdanor.sketch.request.ImageFrom;
import me.evdanor.sketch.request.UriScheme;

/**
 * 一列图片
 */

public class LinearImagesView extends LinearLayout {
    private List<Comment.CommentImage> images;
    private OnImageClickListener clickListener;
    /**
     * Chooses which URL bindImage loads; setImageList resets it to 3, which selects imageUrl.
     */
    private int imageType = 3;
    /**
     * Set when refreshImages runs before the first measure; onMeasure then performs the deferred
     * bind once.
     */
    private boolean pendingLayout;
    private SelroVanImageView imageView1;
    private SelroVanImageView imageView2;
    private SelroVanImageView imageView3;
    private SelroVanImageView imageView4;

    public LinearImagesView(Context context) {
        super(context);
        init(context);
    }

    public LinearImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        addView(imageView1 = new SelroVanImageView(context));
        addView(imageView2 = new SelroVanImageView(context));
        addView(imageView3 = new SelroVanImageView(context));
        addView(imageView4 = new SelroVanImageView(context));

        OnClickListener onClickImageListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tagObj = v.getTag(R.id.tag_0);
                if (tagObj != null && tagObj instanceof Integer) {
                    int position = (int) tagObj;
                    if (clickListener != null && images != null && images.size() > position) {
                        images.get(position);
                    }
                }
            }
        };

        MarginLayoutParams layoutParams;
        for (int position = 0; position < 4; position++) {
            final SelroVanImageView imageView = (SelroVanImageView) getChildAt(position);
            // The shared click handler reads this index back and checks it against the size of the
            // current list.
            imageView.setTag(R.id.tag_0, position);
            imageView.setOnClickListener(onClickImageListener);
            imageView.setShowPressedStatusEnabled(true);
            imageView.setImageType(7708);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setDisplayListener(new DisplayListener() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onCompleted(Drawable drawable, ImageFrom imageFrom, me.evdanor.sketch.drawable.ImageAttrs loadedFrom) {
                    // The same resizing runs on success, error and cancel, so the view's height
                    // follows whatever drawable it ends up holding, or wraps content if it holds
                    // none.
                    adjustSize(drawable);
                }

                @Override
                public void onError(ErrorCause errorCause) {
                    adjustSize(imageView.getDrawable());
                }

                @Override
                public void onCanceled(CancelCause cancelCause) {
                    adjustSize(imageView.getDrawable());
                }

                private void adjustSize(Drawable drawable) {
                    if (drawable != null) {
                        int viewWidth = imageView.getMeasuredWidth();

                        // Height follows the drawable's aspect ratio at the current width. For
                        // example, a 600 px wide view with a 300 by 200 drawable gives a factor of
                        // 2 and a height of 400 px.
                        float proportion = (float) viewWidth / drawable.getIntrinsicWidth();

                        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                        lp.width = viewWidth;
                        lp.height = (int) (drawable.getIntrinsicHeight() * proportion);
                        imageView.setLayoutParams(lp);
                    } else {
                        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        imageView.setLayoutParams(lp);
                    }
                }
            });
            // The first child gets no margin, so the gap appears only between images.
            if (position > 0) {
                layoutParams = (MarginLayoutParams) imageView.getLayoutParams();
                layoutParams.topMargin = DensityUtil.dpToPx(context, 2);
                imageView.setLayoutParams(layoutParams);
            }
        }

        // In the layout editor, two sample entries are bound so the preview shows content;
        // bindImage then shows a bundled placeholder instead of loading.
        if (isInEditMode()) {
            List<Comment.CommentImage> commentImageList = new ArrayList<>();
            commentImageList.add(new Comment.CommentImage(UriScheme.DRAWABLE.createUri("2131165398")));
            commentImageList.add(new Comment.CommentImage(UriScheme.DRAWABLE.createUri("2131165398")));
            setImageList(commentImageList);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The flag is cleared after the refresh. Because the width is measured by now,
        // refreshImages binds instead of deferring again.
        if (pendingLayout) {
            refreshImages();
            pendingLayout = false;
        }
    }

    public final void setImageList(List<Comment.CommentImage> images) {
        this.images = images;
        this.imageType = 3;
        refreshImages();
    }

    private void refreshImages() {
        // Zero width means the view has not been measured yet. adjustSize needs the measured
        // width, so binding is put off to onMeasure.
        if (getMeasuredWidth() == 0) {
            pendingLayout = true;
            return;
        }

        // Only the first four entries are used. Missing entries pass null, so images left from an
        // earlier list are cleared.
        bindImage(imageView1, images != null && images.size() > 0 ? images.get(0) : null);
        bindImage(imageView2, images != null && images.size() > 1 ? images.get(1) : null);
        bindImage(imageView3, images != null && images.size() > 2 ? images.get(2) : null);
        bindImage(imageView4, images != null && images.size() > 3 ? images.get(3) : null);
    }

    private void bindImage(SelroVanImageView imageView, Comment.CommentImage image) {
        // Size is reset to full width and wrap content before each bind, so the fixed height
        // adjustSize set for an earlier picture does not carry over.
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        imageView.setLayoutParams(lp);

        if (image != null) {
            if (isInEditMode()) {
                imageView.setImageResource(R.drawable.image_loading_app);
                return;
            }
            if (imageType == 2) {
                imageView.displayImage(image.mediumImageUrl);
            } else if (imageType == 3) {
                imageView.displayImage(image.imageUrl);
            } else {
                imageView.displayImage(image.imageUrl);
            }
        } else {
            imageView.setImageDrawable(null);
        }
    }

    public void setOnClickImageListener(OnImageClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnImageClickListener {
    }
}
