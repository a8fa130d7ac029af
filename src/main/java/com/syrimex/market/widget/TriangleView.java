/*
 * Fills one solid-colored shape spanning the view's full bounds. With orientation 1 it is a right
 * triangle whose right angle sits at the top-right corner; otherwise it is a four-sided shape
 * closing the bottom and right edges. The path is rebuilt from the current width and height on
 * every layout and onDraw only paints it, so the shape stays empty until the first layout.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.syrimex.market.AppAttrs;

public class TriangleView extends View {
    private Path path;
    private Paint paint;

    // 三角形的颜色
    private int triangleColor = Color.WHITE;
    // 方向
    private int orientation = 1;

    public TriangleView(Context context) {
        super(context);
        init(context, null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.TriangleView);
        // Applies the attributes only when an array came back; otherwise the fields keep their
        // defaults.
        if (a != null) {
            triangleColor = a.getColor(1, triangleColor);
            orientation = a.getInt(0, 1);
            a.recycle();
        }

        path = new Path();
        paint = new Paint();
        paint.setColor(triangleColor);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (orientation == 1) {
            // Right triangle: top-left, top-right, bottom-right
            path.reset();
            path.moveTo(0, 0);
            path.lineTo(getWidth(), 0);
            path.lineTo(getWidth(), getHeight());
            path.close();
        } else {
            // Slanted shape rising from 30px above the bottom-left corner to the top-right corner
            path.reset();
            // Example: width 100 and height 50 give corners (0,50), (100,50), (100,0) and (0,20).
            path.moveTo(0, getHeight());
            path.lineTo(getWidth(), getHeight());
            path.lineTo(getWidth(), 0);
            path.lineTo(0, getHeight() - 30);
            path.lineTo(0, getHeight());
            path.close();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    public int getTriangleColor() {
        return triangleColor;
    }

    /**
     * postInvalidate queues the redraw through the view's message queue, so this can be called off
     * the UI thread; the path itself is unchanged.
     */
    public void setTriangleColor(int triangleColor) {
        this.triangleColor = triangleColor;
        paint.setColor(triangleColor);
        postInvalidate();
    }
}
