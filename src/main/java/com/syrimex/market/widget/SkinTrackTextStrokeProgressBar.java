/*
 * Variant of the skinned horizontal progress bar whose track is a fixed light-gray fill outlined
 * by a 1dp stroke in the skin's primary color, with a primary-colored fill clipped from the left
 * on top. Only the shape can be set from XML. setShape rebuilds the whole layer drawable on every
 * call and reads the primary color afresh, and the layer ids let ProgressBar drive the fill's clip
 * level from progress. The indeterminate drawable comes from SkinDrawables.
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

public class SkinTrackTextStrokeProgressBar extends TrackTextProgressBar {

    /**
     * 1 selects square ends; any other value selects rounded ends from a 100dp corner radius.
     */
    private int shape = 1;

    public SkinTrackTextStrokeProgressBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SkinTrackTextStrokeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs){
        if (attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.SkinTrackTextStrokeProgressBar);
            // Index 0 of this styleable is the shape, defaulting to 1 when absent; without
            // attributes the field's own default of 1 is used.
            shape = a.getInt(0, 1);
            a.recycle();
        }

        setShape(shape);
        setIndeterminateDrawable(SkinDrawables.createPrimaryBackground(context));
    }

    public void setShape(int shape){
        this.shape = shape;

        if (this.shape == 1){
            Context context = getContext();
            GradientDrawable progressDrawable = new GradientDrawable();
            progressDrawable.setColor(context.getResources().getColor(R.color.selrovan_gray_light));
            int progressHeight = (int) context.getResources().getDimension(R.dimen.HorizontalProgressHeight);
            progressDrawable.setSize(DensityUtil.dpToPx(context, 20), progressHeight);
            // The stroke is on the track layer, so the full bar length stays outlined in the
            // primary color while the clipped fill grows inside it.
            progressDrawable.setStroke(DensityUtil.dpToPx(context, 1), SkinManager.getInstance(context).getPrimaryColor());

            GradientDrawable mFullDrawable = new GradientDrawable();
            mFullDrawable.setColor(SkinManager.getInstance(context).getPrimaryColor());
            // Both layers share the 20dp intrinsic width and the same height; the real width comes
            // from the bounds ProgressBar gives the drawable.
            mFullDrawable.setSize(DensityUtil.dpToPx(context, 20), progressHeight);

            // The clip level follows progress: 45 of 100 gives level 4500 of 10000, which reveals
            // the left 45% of the fill.
            ClipDrawable clipDrawable = new ClipDrawable(mFullDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            LayerDrawable mProgressDrawable = new LayerDrawable(new Drawable[]{progressDrawable, clipDrawable});
            mProgressDrawable.setId(0, android.R.id.background);
            mProgressDrawable.setId(1, android.R.id.progress);

            setProgressDrawable(mProgressDrawable);
        }else {
            Context context = getContext();
            GradientDrawable progressDrawable = new GradientDrawable();
            progressDrawable.setColor(context.getResources().getColor(R.color.selrovan_gray_light));
            int progressHeight = (int) context.getResources().getDimension(R.dimen.HorizontalProgressHeight);
            progressDrawable.setSize(DensityUtil.dpToPx(context, 20), progressHeight);
            progressDrawable.setStroke(DensityUtil.dpToPx(context, 1), SkinManager.getInstance(context).getPrimaryColor());
            // Track and fill both get the 100dp radius so their rounded ends line up.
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
