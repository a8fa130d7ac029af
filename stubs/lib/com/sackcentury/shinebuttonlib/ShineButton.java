/*
 * Draws the shape tinted by the checked state. A click that checks it only scales the view up from
 * 0.6 over 250 ms, unlike the library's button, which also plays a burst of shine rays around it.
 */
package com.sackcentury.shinebuttonlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the shine button library's ShineButton (com.sackcentury.shinebuttonlib): draws its
 * shape in the button colour, or in the fill colour while checked; a click toggles the checked state
 * and then runs the click listener set on it. Written from this project's callers.
 */
public class ShineButton extends View {
    private int btnColor = 0xFF9E9E9E;
    private int btnFillColor = 0xFFE53935;
    private Drawable shape;
    private boolean checked;

    public ShineButton(Context context) {
        this(context, null);
    }

    public ShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setBtnColor(int color) {
        btnColor = color;
        invalidate();
    }

    public void setBtnFillColor(int color) {
        btnFillColor = color;
        invalidate();
    }

    public void setShape(Drawable drawable) {
        shape = drawable != null ? drawable.mutate() : null;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public boolean performClick() {
        setChecked(!checked);
        if (checked) {
            setScaleX(0.6f);
            setScaleY(0.6f);
            animate().scaleX(1f).scaleY(1f).setDuration(250).start();
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shape == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int size = Math.min(width, height);
        int left = getPaddingLeft() + (width - size) / 2;
        int top = getPaddingTop() + (height - size) / 2;
        shape.setBounds(left, top, left + size, top + size);
        shape.setColorFilter(checked ? btnFillColor : btnColor, PorterDuff.Mode.SRC_IN);
        shape.draw(canvas);
    }
}
