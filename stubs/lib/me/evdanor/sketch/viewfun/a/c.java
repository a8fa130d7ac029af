package me.evdanor.sketch.viewfun.a;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for the image loader library's zoomer (me.evdanor.sketch.viewfun.zoom.ImageZoomer): fits the image in
 * its view, rotates it and zooms it 1x/2x on a double tap. Written from this project's callers.
 */
public class c {
    /** True once set up (callers set it and call update()). */
    public boolean b;
    /** Current rotation in degrees. */
    public int d;
    /** Told when the zoom changes. */
    public c_2 f;
    private final ImageView view;
    private float scale = 1f;
    private final GestureDetector detector;

    public c(ImageView view) {
        this.view = view;
        detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                scale = scale > 1f ? 1f : 2f;
                f();
                return true;
            }

            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }
        });
    }

    /** Lays the image out again for the current rotation and zoom. */
    public void f() {
        Drawable drawable = view.getDrawable();
        int viewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.postRotate(d, bounds.centerX(), bounds.centerY());
        RectF rotated = new RectF();
        matrix.mapRect(rotated, bounds);
        float fit = Math.min(viewWidth / rotated.width(), viewHeight / rotated.height()) * scale;
        matrix.postTranslate(-rotated.left, -rotated.top);
        matrix.postScale(fit, fit);
        matrix.postTranslate((viewWidth - rotated.width() * fit) / 2f, (viewHeight - rotated.height() * fit) / 2f);
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setImageMatrix(matrix);
        if (f != null) {
            f.a();
        }
    }

    /** Rotates to degrees. */
    public void a(int degrees) {
        d = ((degrees % 360) + 360) % 360;
        f();
    }

    /** Handles a touch of the view; true when used. */
    public boolean onTouch(MotionEvent event) {
        return b && detector.onTouchEvent(event);
    }

    /** Listener for zoom changes. */
    public interface c_2 {
        void a();
    }
}
