/*
 * Draws a filled tab highlight whose ends depend on position: 1 rounds only the right end, 3 only
 * the left, and any other value both ends. The paint is set up once from the skin's primary color.
 * setPosition stores the position and invalidates, and onDraw builds the shape from pie-slice arcs
 * plus a rectangle that joins them.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.ColorUtil2;

public class TabSelectedView extends View {

    private int position;
    private RectF rect;
    private Paint paint;

    public TabSelectedView(Context context) {
        super(context);
        initPaint();
    }

    public TabSelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TabSelectedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint()
    {
        if (paint == null)
        {
            paint = new Paint();
            // The color is captured at construction, so a later skin color change does not reach
            // an existing view.
            paint.setColor(ColorUtil2.withAlphaOf(26, SkinManager.getInstance(getContext()).getPrimaryColor()));
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        }

        if (rect == null)
        {
            rect = new RectF();
        }
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (position == 1)
        {
            //border right
            rect.top = 0;
            // The oval spans the right half: with width 200 and height 40 it runs from 100 to 200
            // with its center at 150. The two 90° wedges sweep down and up from its rightmost
            // point, and the body covers 0 to 150, so it meets the wedges at the center line
            // without overlapping them.
            rect.left = getMeasuredWidth() - getMeasuredWidth() / 2;
            rect.bottom = getMeasuredHeight();
            rect.right = getMeasuredWidth();
            canvas.drawArc(rect, 0, 90, true, paint);
            canvas.drawArc(rect, 0, -90, true, paint);
            //body
            rect.set(0, 0, getMeasuredWidth() - (getMeasuredWidth() / 4), getMeasuredHeight());
            canvas.drawRect(rect, paint);
        }else if (position == 3)
        {
            //border left
            rect.top = 0;
            rect.left = 0;
            rect.bottom = getMeasuredHeight();
            rect.right = getMeasuredWidth() / 2;
            canvas.drawArc(rect, 90, 180, true, paint);
            //body
            rect.set((getMeasuredWidth() / 4), 0, getMeasuredWidth(), getMeasuredHeight());
            canvas.drawRect(rect, paint);
        }else{
            //border left
            rect.set(0, 0, getMeasuredWidth() / 2, getMeasuredHeight());
            canvas.drawArc(rect, 90, 180, true, paint);
            //border right
            rect.set(getMeasuredWidth() - (getMeasuredWidth() / 2), 0, getMeasuredWidth(), getMeasuredHeight());
            canvas.drawArc(rect, 0, 90, true, paint);
            canvas.drawArc(rect, 0, -90, true, paint);
            //border center
            rect.set((getMeasuredWidth() / 4), 0, getMeasuredWidth() - (getMeasuredWidth() / 4), getMeasuredHeight());
            canvas.drawRect(rect, paint);
        }
    }
}
