/*
 * Shows an expand or collapse arrow as the left compound drawable of a CompoundButton. The checked
 * and selected entries get an up-arrow glyph and the default entry a down-arrow glyph, all built
 * from FontDrawable text glyphs into a StateColorFilterDrawable. Color and glyph size come from
 * styled attributes when present. The view is made unfocusable and unclickable, with no minimum
 * size or padding, so its state is changed from code rather than by tapping it.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.syrimex.market.AppAttrs;
import com.syrimex.market.R;
import com.syrimex.market.util.DensityUtil;

public class ExpandIndicatorView extends CompoundButton {

    public ExpandIndicatorView(Context context) {
        super(context);

        setupIndicator(context, null);
    }

    public ExpandIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupIndicator(context, attrs);
    }

    public ExpandIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupIndicator(context, attrs);
    }

    private void setupIndicator(Context context, AttributeSet attrs) {
        // Defaults are the text_description color and a size of 12. With attributes, index 0 is
        // the color and index 1 the dimension, which getDimension returns in pixels and which
        // becomes the glyph text size as is.
        int primaryColor = context.getResources().getColor(R.color.text_description);
        int width = 12;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.ExpandIndicatorView);
            primaryColor = typedArray.getColor(0, primaryColor);
            width = (int) typedArray.getDimension(1, 12);
            typedArray.recycle();
        }

        StateListBuilder drawableBuilder = new StateListBuilder();
        TextDrawable checkedDrawable = new FontDrawable(getContext(), FontDrawable.Icon.DIRECTION_UP).setTextColor(primaryColor);
        float textSize = width;
        checkedDrawable.setTextSize(textSize);
        drawableBuilder = drawableBuilder.addChecked(checkedDrawable);
        TextDrawable selectedDrawable = new FontDrawable(getContext(), FontDrawable.Icon.DIRECTION_UP).setTextColor(primaryColor);
        selectedDrawable.setTextSize(textSize);
        drawableBuilder = drawableBuilder.addSelected(selectedDrawable);
        TextDrawable defaultDrawable = new FontDrawable(getContext(), FontDrawable.Icon.DIRECTION_DOWN).setTextColor(primaryColor);
        defaultDrawable.setTextSize(textSize);
        StateColorFilterDrawable indicatorDrawable = drawableBuilder.addDefault(defaultDrawable).build();

        Drawable[] drawables = getCompoundDrawables();
        // Only the left slot is replaced; the top, right and bottom drawables already set are
        // kept.
        setCompoundDrawablesWithIntrinsicBounds(indicatorDrawable, drawables[1], drawables[2], drawables[3]);

        setCompoundDrawablePadding(DensityUtil.dpToPx(context, 8));
        setMinimumWidth(0);
        setMinimumHeight(0);
        // Clears the button's default minimum size and padding so the view wraps the arrow and
        // text, with 8 dp between them.
        setPadding(0, 0, 0, 0);
        setFocusableInTouchMode(false);
        setFocusable(false);
        setClickable(false);
    }
}
