/*
 * Draws a spinner by redrawing a 270-degree stroked arc whose start angle comes from the uptime
 * clock. It keeps animating by asking for another frame from each draw while the view is shown. No
 * animator or angle is stored: each frame derives the angle afresh from the clock.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.syrimex.market.util.DensityUtil;

/**
 * An indeterminate progress spinner: a three-quarter arc in the bar colour that turns once a
 * second while the view is shown.
 */
public class CircleProgressView extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(DensityUtil.dpToPx(context, 3));
        barPaint.setColor(0xFF2196F3);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = barPaint.getStrokeWidth();
        // The side of the square is the smaller padded dimension minus the stroke width, so the
        // half of the stroke drawn outside the arc path stays inside the padding. For example, a
        // 48x48 view with no padding and a 9px stroke gives a 39px square.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        arcBounds.set(left, top, left + size, top + size);
        // Each second of uptime maps to one full turn: 250 ms into a second gives 90 degrees.
        float startAngle = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
        canvas.drawArc(arcBounds, startAngle, 270, false, barPaint);
        if (isShown()) {
            // Asks for the next frame only while shown, so a hidden view stops redrawing until
            // something invalidates it again.
            postInvalidateOnAnimation();
        }
    }
}
