/*
 * A ShapeDrawable that draws its shape turned by rotation plus a fixed 45 degrees.
 */
package com.syrimex.market.widget;

import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public final class RotatedShapeDrawable extends ShapeDrawable {
    public int rotation;

    public RotatedShapeDrawable() {
    }

    public RotatedShapeDrawable(Shape shape) {
        super(shape);
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.save();
        // The pivot is half the bounds' width and height, using integer division and measured from
        // the canvas origin; with rotation 0 and 40 by 40 bounds, the shape turns 45 degrees about
        // (20, 20).
        canvas.rotate(rotation + 45, getBounds().width() / 2, getBounds().height() / 2);
        super.draw(canvas);
        canvas.restore();
    }

}
