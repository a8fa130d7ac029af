package me.evdanor.sketch.viewfun.zoom;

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
public class ImageZoomer {
    /** True once set up (callers set it and call update()). */
    public boolean enabled;
    /** Current rotation in degrees. */
    public int rotateDegrees;
    /** Told when the zoom changes. */
    public OnZoomChangeListener onZoomChangeListener;
    private final ImageView view;
    private float scale = 1f;
    private final GestureDetector detector;

    public ImageZoomer(ImageView view) {
        this.view = view;
        detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                scale = scale > 1f ? 1f : 2f;
                update();
                return true;
            }

            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }
        });
    }

    /** Lays the image out again for the current rotation and zoom. */
    public void update() {
        Drawable drawable = view.getDrawable();
        int viewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.postRotate(rotateDegrees, bounds.centerX(), bounds.centerY());
        RectF rotated = new RectF();
        matrix.mapRect(rotated, bounds);
        float fit = Math.min(viewWidth / rotated.width(), viewHeight / rotated.height()) * scale;
        matrix.postTranslate(-rotated.left, -rotated.top);
        matrix.postScale(fit, fit);
        matrix.postTranslate((viewWidth - rotated.width() * fit) / 2f, (viewHeight - rotated.height() * fit) / 2f);
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setImageMatrix(matrix);
        if (onZoomChangeListener != null) {
            onZoomChangeListener.onZoomChanged();
        }
    }

    /** Rotates to degrees. */
    public void rotateTo(int degrees) {
        rotateDegrees = ((degrees % 360) + 360) % 360;
        update();
    }

    /** Handles a touch of the view; true when used. */
    public boolean onTouch(MotionEvent event) {
        return enabled && detector.onTouchEvent(event);
    }

    /** Listener for zoom changes. */
    public interface OnZoomChangeListener {
        void onZoomChanged();
    }
}
