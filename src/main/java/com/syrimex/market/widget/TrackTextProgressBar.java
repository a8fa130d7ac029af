/*
 * Draws a text label on top of a ProgressBar, and the label's color splits at the current
 * progress: the part of the content area up to progress/max shows the text in one color and the
 * rest in another. Measurement grows the bar to fit the text when its size is not fixed by the
 * parent. Drawing centers the text vertically and places it horizontally by gravity plus offsets.
 * Animated progress runs through a Scroller whose current x is fed back as progress on each frame,
 * by posting the view itself as a Runnable; a request made before the first draw is parked and
 * started at the end of that draw.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AccelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.Scroller;

import com.syrimex.market.AppAttrs;

public class TrackTextProgressBar extends ProgressBar implements Runnable {

    /**
     * Default of 30sp converted to pixels; the constructor replaces it with the styled attribute
     * when one is present.
     */
    private int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, getResources().getDisplayMetrics());
    private int textOriginColor = 0xFF000000;
    private int textChangeColor = 0xFFFF0000;
    private Paint textPaint;
    private String text;
    private int startOffset;
    private int endOffset;
    private TextGravity gravity;
    private Scroller scroller;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int viewWidth;
    private int viewHeight;
    private int contentWidth;
    private int contentHeight;
    private float textWidth;
    private float textHeight;

    // Progress requested before the first draw; animated once the view has been drawn
    private int pendingProgress = -1;
    /**
     * Set by the first onDraw and never cleared; setProgressAnimation checks it to decide between
     * starting now and parking the value in pendingProgress.
     */
    private boolean drawn;

    public TrackTextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Values are read by their position in the styleable array. Each read keeps the field's
        // own default when the attribute is absent, except text, which stays null and then turns
        // off all text measuring and drawing.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.TrackTextProgressBar);
        text = typedArray.getString(2);
        textSize = typedArray.getDimensionPixelSize(6, textSize);
        startOffset = typedArray.getDimensionPixelSize(4, 0);
        endOffset = typedArray.getDimensionPixelSize(5, 0);
        textOriginColor = typedArray.getColor(1, textOriginColor);
        textChangeColor = typedArray.getColor(0, textChangeColor);
        // An index outside 0..2 yields a null gravity, which onDraw then positions like LEFT.
        gravity = TextGravity.getByIndex(typedArray.getInt(3, TextGravity.LEFT.getIndex()));
        typedArray.recycle();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
    }

    public TrackTextProgressBar(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (text != null) {
            textWidth = textPaint.measureText(text);
            textHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;

            boolean needMeasure = false;
            int width = getMeasuredWidth();
            // Widens only when the parent allows it: with AT_MOST 100px and text measuring 140px,
            // the bar becomes 140px wide; under EXACTLY the superclass result stands.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && textWidth > width) {
                width = (int) textWidth;
                needMeasure = true;
            }

            int height = getMeasuredHeight();
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && textHeight > height) {
                height = (int) textHeight;
                needMeasure = true;
            }

            if (needMeasure) {
                setMeasuredDimension(width, height);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!drawn) {
            drawn = true;
        }

        if (text != null) {
            paddingLeft = getPaddingLeft();
            paddingTop = getPaddingTop();
            paddingRight = getPaddingRight();
            paddingBottom = getPaddingBottom();
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            // contentWidth is also the span used for the color split below, so the color boundary
            // follows progress across the whole padded width, not across the text itself.
            contentWidth = viewWidth - paddingLeft - paddingRight;
            contentHeight = viewHeight - paddingTop - paddingBottom;

            float left;
            if (gravity != TextGravity.LEFT) {
                if (gravity == TextGravity.CENTER) {
                    // Example: paddingLeft 10, startOffset 0, contentWidth 200 and textWidth 80
                    // give 10 + 100 - 40 = 70; contentWidth / 2 is integer division, so an odd
                    // width loses half a pixel.
                    left = paddingLeft + startOffset + (contentWidth / 2 - textWidth / 2);
                } else if (gravity == TextGravity.RIGHT) {
                    // RIGHT ignores startOffset and anchors the text's right edge endOffset pixels
                    // inside the right padding.
                    left = viewWidth - paddingRight - endOffset - textWidth;
                } else {
                    // Reached when gravity is null.
                    left = paddingLeft + startOffset;
                }
            } else {
                left = paddingLeft + startOffset;
            }
            // Centers the font's top-to-bottom box in the content height: with paddingTop 0,
            // contentHeight 100, textHeight 40 and a font bottom of 8, the baseline is 100 - 30 -
            // 8 = 62.
            float baseline = paddingTop + contentHeight - (contentHeight - textHeight) / 2 - textPaint.getFontMetrics().bottom;

            // Float division, so a max of 0 gives NaN or infinity; both fail the range check and
            // the text is drawn in the origin color only.
            float progressRatio = (float) getProgress() / getMax();
            if (progressRatio > 0 && progressRatio <= 1) {
                // Part of the text covered by the progress uses the change color, the rest the origin color
                canvas.save(Canvas.CLIP_SAVE_FLAG);
                // Example: paddingLeft 10, contentWidth 200 and progress 25 of 100 clip at x 60,
                // so text pixels left of 60 use the change color.
                canvas.clipRect(paddingLeft, paddingTop, paddingLeft + contentWidth * progressRatio, viewHeight - paddingBottom);
                textPaint.setColor(textChangeColor);
                canvas.drawText(text, left, baseline, textPaint);
                canvas.restore();

                canvas.save(Canvas.CLIP_SAVE_FLAG);
                // The second clip starts exactly where the first ends, so each pixel of the text
                // is painted once, in one color.
                canvas.clipRect(paddingLeft + progressRatio * contentWidth, paddingTop, viewWidth - paddingRight, viewHeight - paddingBottom);
                textPaint.setColor(textOriginColor);
                canvas.drawText(text, left, baseline, textPaint);
                canvas.restore();
            } else {
                textPaint.setColor(textOriginColor);
                canvas.drawText(text, left, baseline, textPaint);
            }
        }

        // Runs after a frame has been drawn, so a value parked by setProgressAnimation starts
        // animating once the view has drawn; resetting to -1 keeps it from restarting on later
        // draws.
        if (pendingProgress != -1) {
            setProgressAnimation(pendingProgress);
            pendingProgress = -1;
        }
    }

    /**
     * Cancels a running animation and jumps straight to its target, so progress is not left part
     * way when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
            removeCallbacks(this);
            setProgress(scroller.getFinalX());
        }
    }

    /**
     * One animation step: computeScrollOffset advances the Scroller by elapsed time, and the view
     * reposts itself until the Scroller reports the end. super.setProgress is called because this
     * class's own setProgress would stop the animation it is driving.
     */
    @Override
    public void run() {
        if (scroller.computeScrollOffset()) {
            super.setProgress(scroller.getCurrX());
            post(this);
        }
    }

    /**
     * An explicit progress first cancels any running animation and removes the queued step, so the
     * animation cannot overwrite the value afterwards.
     */
    @Override
    public synchronized void setProgress(int progress) {
        if (scroller != null && !scroller.isFinished()) {
            scroller.forceFinished(true);
            removeCallbacks(this);
        }
        super.setProgress(progress);
    }

    /**
     * Requests layout rather than only a redraw, because textWidth and textHeight are recomputed
     * only in onMeasure.
     */
    public void setText(String text) {
        this.text = text;
        requestLayout();
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Same reason as setText: the paint size changes the text metrics that onMeasure caches.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        requestLayout();
    }

    public int getTextOriginColor() {
        return textOriginColor;
    }

    /**
     * Colors do not change the text metrics, so a redraw is enough.
     */
    public void setTextOriginColor(int textOriginColor) {
        this.textOriginColor = textOriginColor;
        invalidate();
    }

    public int getTextChangeColor() {
        return textChangeColor;
    }

    public void setTextChangeColor(int textChangeColor) {
        this.textChangeColor = textChangeColor;
        invalidate();
    }

    /**
     * Before the first draw the value is stored and the last call wins; afterwards one Scroller is
     * created and reused.
     */
    public void setProgressAnimation(int progress) {
        if (!drawn) {
            pendingProgress = progress;
        } else {
            if (scroller == null) {
                scroller = new Scroller(getContext(), new AccelerateInterpolator());
            }
            // Always animates from 0 up to the target rather than from the current progress, over
            // 1000 ms on an accelerating curve; a call during a running animation restarts from 0.
            scroller.startScroll(0, 0, progress, 0, 1000);
            post(this);
        }
    }

    public enum TextGravity {
        LEFT(0), CENTER(1), RIGHT(2);

        int index;

        TextGravity(int index) {
            this.index = index;
        }

        public final int getIndex() {
            return index;
        }

        /**
         * Maps the attribute index back to a constant; any other value returns null.
         */
        public static TextGravity getByIndex(int index) {
            if (index == 0) {
                return LEFT;
            } else if (index == 1) {
                return CENTER;
            } else if (index == 2) {
                return RIGHT;
            }
            return null;
        }
    }
}
