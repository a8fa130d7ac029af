/*
 * Draws a fill level as a wavy surface inside a circle or a square. The setters store shape,
 * border width, amplitude, colour and progress, then invalidate. onDraw clips to the shape, traces
 * one sine period across the width at the height given by progress, and fills everything below it.
 * It then draws the border after removing the clip, so the clip does not cut the stroke.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills its shape from the bottom up to progressValue percent with a wavy water surface; the
 * download buttons lay it over themselves to cover the part still to download.
 */
public class WaveLoadingView extends View {

    public enum ShapeType {
        CIRCLE,
        SQUARE
    }

    private ShapeType shapeType = ShapeType.CIRCLE;
    private float borderWidth;
    /**
     * Wave height in thousandths of the view height, for example 60 gives 6%.
     */
    private int amplitudeRatio = 50;
    /**
     * Percent filled, kept in 0..100 by setProgressValue.
     */
    private int progressValue = 50;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(0x80FFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0x80FFFFFF);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setAmplitudeRatio(int amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    /**
     * 0..100; values outside are clamped.
     */
    public void setProgressValue(int progressValue) {
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Skips drawing before layout, which also keeps width from being a zero divisor at the
        // sine angle below.
        if (width == 0 || height == 0) {
            return;
        }
        // The save and restore limit the clip to the wave, so the border is drawn unclipped.
        canvas.save();
        clipPath.reset();
        if (shapeType == ShapeType.CIRCLE) {
            clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        } else {
            clipPath.addRect(0, 0, width, height, Path.Direction.CW);
        }
        canvas.clipPath(clipPath);

        // For example, a height of 200 at 30 percent puts the water line at 200 * 0.7 = 140 from
        // the top.
        float waterTop = height * (1 - progressValue / 100f);
        // With the default ratio of 50 and a height of 200 the amplitude is 10, so the surface
        // swings between 130 and 150.
        float amplitude = height * amplitudeRatio / 1000f;
        wavePath.reset();
        wavePath.moveTo(0, height);
        // Samples every 2 pixels over one full sine period across the width; the path then closes
        // along the bottom edge.
        for (int x = 0; x <= width; x += 2) {
            double angle = 2 * Math.PI * x / width;
            wavePath.lineTo(x, (float) (waterTop + amplitude * Math.sin(angle)));
        }
        wavePath.lineTo(width, height);
        wavePath.close();
        // At 0 percent nothing is drawn; otherwise the crests would still show above the bottom
        // edge.
        if (progressValue > 0) {
            canvas.drawPath(wavePath, wavePaint);
        }
        canvas.restore();
        if (borderWidth > 0) {
            if (shapeType == ShapeType.CIRCLE) {
                // The radius is reduced by half the border width because a stroke straddles its
                // path, which keeps the outer half inside the view.
                canvas.drawCircle(width / 2f, height / 2f, (Math.min(width, height) - borderWidth) / 2f, borderPaint);
            } else {
                // The rectangle is inset by half the stroke width on each side for the same
                // reason.
                canvas.drawRect(borderWidth / 2, borderWidth / 2, width - borderWidth / 2, height - borderWidth / 2, borderPaint);
            }
        }
    }
}
