/*
 * A TextView badge with three states chosen in refresh, in priority order: a positive number shown
 * as white text on a badge background, otherwise a bare red dot if showRedDot is set, otherwise
 * nothing. setNumber and setShowRedDot each update their field and call refresh.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.util.DensityUtil;

public class BigRedDotView extends TextView {

    private int number;
    private Drawable numberBackground;
    private Drawable redDotDrawable;
    boolean showRedDot;

    public BigRedDotView(Context context) {
        this(context, null);
    }

    public BigRedDotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BigRedDotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout editor preview shows the dot state.
        if (isInEditMode()) {
            showRedDot = true;
        }

        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // The 10dp size is converted to pixels and set in pixel units, so it follows screen
        // density but not the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(context, 10));

        refresh();
    }

    public int getNumber() {
        return this.number;
    }

    public void setNumber(int number) {
        this.number = number;
        refresh();
    }

    public void setShowRedDot(boolean isShow) {
        this.showRedDot = isShow;
        refresh();
    }

    private void refresh() {
        // Zero and negative numbers both fall through to the dot or empty state; the number state
        // clears every compound drawable, so the dot never shows beside a number.
        if (number > 0) {
            if (numberBackground == null) {
                numberBackground = getResources().getDrawable(R.drawable.bg_circle_rect_red_stroke);
            }
            setBackgroundDrawable(numberBackground);
            setText(String.valueOf(number));
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (showRedDot) {
            // The dot drawable is loaded once and cached; it is forced to an 8dp square only when
            // the resource is a GradientDrawable, otherwise its own intrinsic size is used.
            if (redDotDrawable == null) {
                Drawable drawable = getResources().getDrawable(R.drawable.shape_oval_red);
                if (drawable instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                    int dotSize = DensityUtil.dpToPx(getContext(), 8);
                    gradientDrawable.setSize(dotSize, dotSize);
                }
                redDotDrawable = drawable;
            }
            setCompoundDrawablesWithIntrinsicBounds(redDotDrawable, null, null, null);
            setBackgroundDrawable(null);
            setText(null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            setBackgroundDrawable(null);
            setText(null);
        }

        // postInvalidate schedules the redraw and can be called from threads other than the UI
        // thread.
        postInvalidate();
    }
}
