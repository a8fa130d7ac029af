/*
 * A callback pair for one request's outcome, plus a static helper that delivers errors on the main
 * thread. The request field is the back-reference filled in by SelroVanRequest's constructor.
 */
package com.syrimex.market.net;

import android.os.Handler;
import android.os.Looper;

public abstract class ResponseListener<T> {
    SelroVanRequest<T> request;

    /**
     * 确保异常在主线程中执行
     *
     * @param listener 监听器
     * @param error    异常对象
     */
    static void postError(final ResponseListener listener, final RequestError error) {
        if (me.evdanor.sketch.util.SketchUtils.isMainThread()) {
            listener.onError(error);
        } else {
            // Off the main thread the call is posted to the main looper, so onError runs later
            // rather than before postError returns.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
        }
    }

    /**
     * 错误时回调
     *
     * @param error 异常对象
     */
    public abstract void onError(RequestError error);

    /**
     * 成功时回调
     *
     * @param object 执行结果
     */
    public abstract void onSuccess(T object);
}
