/*
 * Shows one toast at a time with a custom layout, callable from any thread. A lazily created
 * singleton holds the current Toast, its text view and a Handler on the main looper. showToast
 * reposts itself to the main thread when called elsewhere, cancels any toast still showing, builds
 * a new one from R.layout.toast with the application context, and sets text and duration. Every
 * public method ends in showShort or showLong, which hand a string and a duration to showToast;
 * the resource overloads look the string up first.
 */
package com.syrimex.market.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syrimex.market.R;

public class ToastUtils {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ToastUtils instance;
    /**
     * Read and written only on the main thread, since showToast moves there before touching it.
     */
    private Toast toast;
    private TextView textView;
    /**
     * Bound to the main looper when the singleton is built, so posting to it works from any
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    private static ToastUtils getInstance() {
        if (instance == null) {
            synchronized (ToastUtils.class) {
                if (instance == null) {
                    instance = new ToastUtils();
                }
            }
        }
        return instance;
    }

    private static void showToast(final Context context, final String msg, final int toastDuration) {
        final ToastUtils escToastUtil = getInstance();
        // A thread with no looper, or with a looper other than the main one, posts the same call
        // to the main thread and returns; the rerun then passes this check.
        if (Looper.myLooper() == null || Looper.myLooper() != Looper.getMainLooper()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showToast(context, msg, toastDuration);
                }
            };
            escToastUtil.handler.post(runnable);
            return;
        }
        // Cancelling the previous toast lets a new message replace it at once instead of waiting
        // behind it.
        if (escToastUtil.toast != null) {
            escToastUtil.toast.cancel();
            escToastUtil.toast = null;
        }
        // Always true after the block above, so each call builds a new Toast and view.
        if (escToastUtil.toast == null) {
            // The application context keeps the toast from holding on to the caller's activity.
            final Context appContext = context.getApplicationContext();
            escToastUtil.toast = new Toast(appContext);
            // Inflated with no parent; the layout must contain R.id.text_toast for textView to be
            // set.
            final View view = LayoutInflater.from(appContext).inflate(R.layout.toast, null);
            escToastUtil.textView = (TextView) view.findViewById(R.id.text_toast);
            escToastUtil.toast.setView(view);
        }
        escToastUtil.toast = escToastUtil.toast;
        escToastUtil.textView.setText(msg);
        escToastUtil.toast.setDuration(toastDuration);
        escToastUtil.toast.show();
    }

    /**
     * 显示时间短的Toast.
     *
     * @param context  Context
     * @param msg      提示语
     */
    public static void showShort(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 显示时间长的Toast.
     *
     * @param context  Context
     * @param msg      提示语
     */
    public static void showLong(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * 显示时间短的Toast.
     *
     * @param context  Context
     * @param resId    资源id
     */
    public static void showShort(Context context, int resId) {
        // getString runs on the caller's thread before any repost, so resId must name a string
        // resource.
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * 显示时间长的Toast.
     *
     * @param context  Context
     * @param resId    资源id
     */
    public static void showLong(Context context, int resId) {
        showToast(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    /* =================================
     * The same short toast under the names callers use
     */

    public static void show(Context context, int resId) {
        showShort(context, resId);
    }

    public static void show(Context context, CharSequence msg) {
        showShort(context, String.valueOf(msg));
    }

    public static void showToast(Context context, int resId) {
        showShort(context, resId);
    }

    public static void showToast(Context context, CharSequence msg) {
        showShort(context, String.valueOf(msg));
    }

    public static void showText(Context context, int resId) {
        showShort(context, resId);
    }

    public static void showText(Context context, CharSequence msg) {
        showShort(context, String.valueOf(msg));
    }

    public static void showToastText(Context context, int resId) {
        showShort(context, resId);
    }

    public static void showToastText(Context context, CharSequence msg) {
        showShort(context, String.valueOf(msg));
    }

    public static void showShortText(Context context, int resId) {
        showShort(context, resId);
    }

    public static void showShortText(Context context, CharSequence msg) {
        showShort(context, String.valueOf(msg));
    }

    public static void showMessage(Context context, int resId) {
        showShort(context, resId);
    }

    public static void showMessage(Context context, CharSequence msg) {
        showShort(context, String.valueOf(msg));
    }

    public static void showSuccess(Context context, int resId) {
        showShort(context, resId);
    }

    public static void showSuccess(Context context, CharSequence msg) {
        showShort(context, String.valueOf(msg));
    }

    public static void showWarning(Context context, int resId) {
        showShort(context, resId);
    }

    public static void showWarning(Context context, CharSequence msg) {
        showShort(context, String.valueOf(msg));
    }

    public static void showError(Context context, int resId) {
        showShort(context, resId);
    }

    public static void showError(Context context, CharSequence msg) {
        showShort(context, String.valueOf(msg));
    }

    public static void showErrorToast(Context context, int resId) {
        showShort(context, resId);
    }

    public static void showErrorToast(Context context, CharSequence msg) {
        showShort(context, String.valueOf(msg));
    }

    public static void showFromRes(Context context, int resId) {
        showShort(context, resId);
    }

    public static void showFromRes(Context context, CharSequence msg) {
        showShort(context, String.valueOf(msg));
    }

    /**
     * Long-duration variant, shown with Toast.LENGTH_LONG.
     */
    public static void showLongToast(Context context, int resId) {
        showLong(context, resId);
    }

    public static void showLongToast(Context context, CharSequence msg) {
        showLong(context, String.valueOf(msg));
    }
}
