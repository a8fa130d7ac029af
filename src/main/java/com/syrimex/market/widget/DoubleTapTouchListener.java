/*
 * Turns touches on a view into a double-tap callback: onTouch records the view and feeds each
 * event to a GestureDetector whose double-tap listener is this object, and onDoubleTap passes the
 * recorded view on.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * View双击事件监听器.
 */
public final class DoubleTapTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    
    private GestureDetector detector;
    private View touchedView;
    private DoubleTapCallback callback;
    
    /**
     * 构造函数.
     *   
     * @param context     Context
     * @param callback    双击事件回调方法
     */
    public DoubleTapTouchListener(Context context, DoubleTapCallback callback) {
        detector = new GestureDetector(context, this);
        detector.setOnDoubleTapListener(this);
        
        this.callback = callback;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // With no callback, the double tap is reported as unhandled by returning false.
        if (callback != null) {
            callback.onDoubleTap2(touchedView);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stored before the detector runs so onDoubleTap, called from inside it, knows which view
        // was tapped.
        touchedView = v;
        return detector.onTouchEvent(event);
    }
    
    /** 双击事件回调方法. */
    public interface DoubleTapCallback {
        
        void onDoubleTap2(View v);
    }
}
