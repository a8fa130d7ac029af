package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

/**
 * A layout that draws an expanding translucent circle over its children. IconTintTabView starts
 * the ripple by setting its fields (center, maximum radius, running flag); the circle grows over
 * {@link #frameCount} frames, then the listener hears onRippleComplete.
 */
public class RippleLayout extends RelativeLayout {

    public interface RippleCompleteListener {
        void onRippleComplete();
    }

    /**
     * 0 simple, 1 over a captured drawing cache, 2 a double-size circle.
     */
    public Integer rippleType = 0;
    public boolean centered;
    public int ripplePadding;
    public int viewWidth;
    public int viewHeight;
    public float radiusMax;
    public float rippleX;
    public float rippleY;
    public boolean animationRunning;
    public Bitmap originBitmap;
    /**
     * A zero-length scale animation played on the layout when a ripple starts.
     */
    public final Animation rippleAnimation;

    private final int frameCount = 12;
    private int frame;
    private final Paint paint;
    private RippleCompleteListener listener;

    public RippleLayout(Context context) {
        this(context, null);
    }

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x33000000);
        rippleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f);
        rippleAnimation.setDuration(0);
    }

    public void setOnRippleCompleteListener(RippleCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Stops a running ripple without telling the listener.
     */
    public void cancelRipple() {
        animationRunning = false;
        frame = 0;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!animationRunning) {
            return;
        }
        if (frame >= frameCount) {
            animationRunning = false;
            frame = 0;
            invalidate();
            if (listener != null) {
                listener.onRippleComplete();
            }
            return;
        }
        float radius = radiusMax * (frame + 1) / frameCount;
        paint.setAlpha(0x33 * (frameCount - frame) / frameCount);
        canvas.drawCircle(rippleX, rippleY, radius, paint);
        frame++;
        postInvalidateOnAnimation();
    }
}
