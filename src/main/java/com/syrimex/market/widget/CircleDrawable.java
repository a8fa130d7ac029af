/*
 * Draws a filled circle in a single color with a radius of two density-independent pixels,
 * centered two dp from the top-left corner, so it covers a 4dp square there.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class CircleDrawable extends Drawable {
    private Context context;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int color;

    int radius;

    public CircleDrawable(Context context, int color) {
        this.context = context;
        this.color = color;

        this.radius = getTwoDpInPx();
    }

    @Override
    public final void draw(Canvas canvas) {
        if (paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
        }
        paint.setColor(color);

        canvas.drawCircle(getTwoDpInPx(), getTwoDpInPx(), radius, paint);
    }

    @Override
    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public final int getOpacity() {
        // Reported as translucent because pixels outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Converts 2dp to whole pixels by scaling with screen density and rounding half up: at density
     * 1.5 this gives 1.5*2+0.5 = 3.5, which truncates to 3.
     */
    private int getTwoDpInPx() {
        return (int) (context.getResources().getDisplayMetrics().density * 2 + 0.5f);
    }
}
