/*
 * Draws a badge offset up and right from the view's centre. When a number string is set, it draws
 * a red-stroked drawable widened to fit the number, with the number centred in white. Otherwise,
 * if the dot flag is on, it draws a plain red circle of 5 dp radius. setNumber measures the text
 * once, so onDraw only has to place it. A non-empty number takes priority over the dot, and either
 * setter triggers a redraw.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.util.DensityUtil;

public class RedDotView extends View {
    private int charWidth;
    private TextPaint textPaint;
    private int textHeight;
    private Drawable dotDrawable;
    private int extraWidth;
    private String number;
    private Paint circlePaint;
    private boolean showRedDot;

    public RedDotView(Context context) {
        this(context, null);
    }

    public RedDotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedDotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = context.getResources();
        dotDrawable = res.getDrawable(R.drawable.bg_circle_rect_red_stroke);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DensityUtil.dpToPx(context, 10));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);

        // isInEditMode is true in layout previews, so the dot shows there without a setter call.
        if (isInEditMode()) {
            showRedDot = true;
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(number)) {
            int w = dotDrawable.getIntrinsicWidth();
            int h = dotDrawable.getIntrinsicHeight();
            int l = (getWidth() - w) / 2;
            int t = (getHeight() - h) / 2;
            // The badge moves 10 dp right and 12 dp up from centre. extraWidth widens it only to
            // the right, so the left edge stays fixed however long the number is.
            l += DensityUtil.dpToPx(getContext(), 10);
            t -= DensityUtil.dpToPx(getContext(), 12);
            dotDrawable.setBounds(l, t, l + w + extraWidth, t + h);
            dotDrawable.draw(canvas);
            // textHeight is descent plus ascent, which is negative, so subtracting half of it
            // moves the baseline down. For example, ascent -10 and descent 3 give -7, and -7 / 2
            // is -3 in int division, so the baseline is t + h/2 + 3, centring the glyphs.
            canvas.drawText(number,
                    l + (w + extraWidth) / 2,
                    t + h / 2 - textHeight / 2,
                    textPaint);
        } else if (showRedDot) {
            int w = dotDrawable.getIntrinsicWidth();
            int h = dotDrawable.getIntrinsicHeight();
            int l = (getWidth() - w) / 2;
            int t = (getHeight() - h) / 2;
            if (circlePaint == null) {
                circlePaint = new Paint();
                circlePaint.setColor(getResources().getColor(R.color.selrovan_red));
                circlePaint.setStrokeCap(Paint.Cap.ROUND);
                circlePaint.setAntiAlias(true);
            }
            // The circle is centred on the right edge of the intrinsic box and 5 px above its top,
            // not at the view's centre.
            t = t - 5;
            canvas.drawCircle(l + w, t, DensityUtil.dpToPxFloat(getContext(), 5.0F), circlePaint);
        }
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
        // number must not be null, since length() is called on it. An empty string keeps the old
        // measurements, but onDraw then treats it as no number.
        if (number.length() > 0) {
            // This is the average glyph width. extraWidth adds one average width for each
            // character after the first. For example, "12" measuring 14 px gives charWidth 7 and
            // extraWidth 7.
            charWidth = (int) (textPaint.measureText(number) / number.length());
            textHeight = (int) (textPaint.descent() + textPaint.ascent());
            extraWidth = charWidth * (number.length() - 1);
        }
        invalidate();
    }

    public void setShowRedDot(boolean show) {
        this.showRedDot = show;
        // postInvalidate can be called off the UI thread; setNumber uses invalidate, so it needs
        // the UI thread.
        postInvalidate();
    }
}
