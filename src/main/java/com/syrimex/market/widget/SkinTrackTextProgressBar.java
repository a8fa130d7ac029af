/*
 * Horizontal progress bar whose track and fill are built in code from the skin's primary color.
 * initAttributes reads an optional track color and shape from XML and then hands off to setShape,
 * which assembles a two-layer drawable: a plain track in the color field and a primary-colored
 * fill wrapped in a left-anchored ClipDrawable. The layer ids let ProgressBar find the fill and
 * set its clip level from the current progress. setShape may be called again later to switch
 * between square and rounded ends, reusing the stored color.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import com.syrimex.market.AppAttrs;
import com.syrimex.market.R;
import com.syrimex.market.skin.SkinDrawables;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.DensityUtil;

public class SkinTrackTextProgressBar extends TrackTextProgressBar {

    /**
     * Shape code: 1 gives square ends, any other value gives rounded ends.
     */
    private int shape = 1;
    /**
     * Track color; it is only assigned from XML, so a bar built without attributes keeps 0, a
     * fully transparent track.
     */
    private int color;

    public SkinTrackTextProgressBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SkinTrackTextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs){
        if (attrs != null){
            // Index 0 of this styleable holds the track color, defaulting to light gray, and index
            // 1 holds the shape, defaulting to 1.
            TypedArray attributes = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.SkinTrackTextProgressBar);
            shape = attributes.getInt(1, 1);
            color = attributes.getColor(0, getResources().getColor(R.color.selrovan_gray_light));
            attributes.recycle();
        }

        setShape(shape);
        setIndeterminateDrawable(SkinDrawables.createPrimaryBackground(context));
    }

    public void setShape(int shape){
        this.shape = shape;

        if (this.shape == 1){
            Context context = getContext();
            GradientDrawable progressDrawable = new GradientDrawable();
            progressDrawable.setColor(color);
            int progressHeight = (int) context.getResources().getDimension(R.dimen.HorizontalProgressHeight);
            // The 20dp width is only an intrinsic size; ProgressBar stretches the layers to the
            // view's bounds.
            progressDrawable.setSize(DensityUtil.dpToPx(context, 20), progressHeight);

            GradientDrawable mFullDrawable = new GradientDrawable();
            mFullDrawable.setColor(SkinManager.getInstance(context).getPrimaryColor());
            mFullDrawable.setSize(DensityUtil.dpToPx(context, 20), progressHeight);

            // ProgressBar sets this layer's level from progress, so progress 30 of 100 gives level
            // 3000 of 10000 and the left 30% of the fill shows.
            ClipDrawable clipDrawable = new ClipDrawable(mFullDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            LayerDrawable mProgressDrawable = new LayerDrawable(new Drawable[]{progressDrawable, clipDrawable});
            mProgressDrawable.setId(0, android.R.id.background);
            mProgressDrawable.setId(1, android.R.id.progress);

            setProgressDrawable(mProgressDrawable);
        }else {
            Context context = getContext();
            GradientDrawable progressDrawable = new GradientDrawable();
            progressDrawable.setColor(color);
            int progressHeight = (int) context.getResources().getDimension(R.dimen.HorizontalProgressHeight);
            progressDrawable.setSize(DensityUtil.dpToPx(context, 20), progressHeight);
            // A 100dp radius far exceeds the bar height, so both ends come out fully rounded.
            progressDrawable.setCornerRadius(DensityUtil.dpToPx(context, 100));

            GradientDrawable mFullDrawable = new GradientDrawable();
            mFullDrawable.setColor(SkinManager.getInstance(context).getPrimaryColor());
            mFullDrawable.setSize(DensityUtil.dpToPx(context, 20), progressHeight);
            mFullDrawable.setCornerRadius(DensityUtil.dpToPx(context, 100));

            ClipDrawable clipDrawable = new ClipDrawable(mFullDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            LayerDrawable mProgressDrawable = new LayerDrawable(new Drawable[]{progressDrawable, clipDrawable});
            mProgressDrawable.setId(0, android.R.id.background);
            mProgressDrawable.setId(1, android.R.id.progress);

            setProgressDrawable(mProgressDrawable);
        }
    }
}
