/*
 * Centers a left compound drawable together with its text: before TextView draws, onDraw shifts
 * the canvas right by half the width left over after the drawable, its padding and the text. Other
 * compound drawables are not counted.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] compoundDrawables = getCompoundDrawables();
        if (compoundDrawables != null) {
            Drawable drawable = compoundDrawables[0]; // 0 left;
            if (drawable != null) {
                final float drawableWidth = drawable.getIntrinsicWidth();
                float textWidth = getPaint().measureText(getText().toString());
                float bodyWidth = textWidth + drawableWidth + getCompoundDrawablePadding();
                // Example: width 300, text 100, drawable 24 and padding 8 give a body of 132, so
                // everything moves 84 px to the right.
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
