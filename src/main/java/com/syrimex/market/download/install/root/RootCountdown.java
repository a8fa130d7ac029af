/*
 * Drives a once-a-second countdown over three TextViews. start resets the count and runs a single
 * Ticker, which writes the title, the formatted message and the tips, then reposts itself on the
 * given Handler until the count passes zero and calls the CountdownListener. stop removes the
 * pending Ticker. The views are held weakly, so the countdown stops silently once any of them has
 * been collected.
 */
package com.syrimex.market.download.install.root;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 请求root权限对话框中的倒计时及其相关数据
 */
public final class RootCountdown {

    /**
     * 对话框的标题文字
     */
    public String title;

    /**
     * 对话框的描述文字，用剩余秒数格式化
     */
    public String message;

    /**
     * 对话框的提示文字
     */
    public String tips;

    /**
     * start reads this on each call, so it must be set before start.
     */
    public int countdownSeconds = 60;
    Handler handler;
    WeakReference<TextView> titleView;
    WeakReference<TextView> messageView;
    WeakReference<TextView> tipsView;
    CountdownListener finishListener;

    private Ticker ticker;

    public RootCountdown(Handler handler, TextView tvTitle, TextView tvMsg, TextView tvTips, CountdownListener l) {
        this.handler = handler;
        this.titleView = new WeakReference<>(tvTitle);
        this.messageView = new WeakReference<>(tvMsg);
        this.tipsView = new WeakReference<>(tvTips);
        this.finishListener = l;
    }

    /**
     * 开始倒计时
     */
    public final void start() {
        if (ticker == null) {
            ticker = new Ticker();
        }
        // Removing pending ticks first means a second start restarts from countdownSeconds instead
        // of running two chains.
        handler.removeCallbacks(ticker);
        ticker.remaining = countdownSeconds;
        // On the main thread the first tick runs at once; from any other thread it is posted to
        // the handler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ticker.run();
        } else {
            handler.post(ticker);
        }
    }

    /**
     * 停止倒计时
     */
    public final void stop() {
        if (ticker != null) {
            handler.removeCallbacks(ticker);
        }
    }

    final class Ticker implements Runnable {
        int remaining;

        @Override
        public final void run() {
            TextView tvTitle = titleView.get();
            TextView tvMsg = messageView.get();
            TextView tvTips = tipsView.get();
            if (tvTitle == null || tvMsg == null || tvTips == null) return;

            tvTitle.setText(title);
            // message needs one integer format specifier; with countdownSeconds 60 the first text
            // uses 60 and the last uses 0.
            tvMsg.setText(String.format(message, remaining));
            if (tips != null) {
                tvTips.setText(tips);
                tvTips.setVisibility(View.VISIBLE);
            } else {
                tvTips.setVisibility(View.GONE);
            }

            // Trace for 2: shows 2, 1 and 0 a second apart, then remaining becomes -1 and the
            // listener fires right after 0 is shown.
            remaining--;
            if (remaining >= 0) {
                handler.postDelayed(this, 1000);
            } else {
                if (finishListener != null) {
                    finishListener.onFinished();
                }
            }
        }
    }

    /**
     * 对话框倒计时结束的监听器
     */
    public interface CountdownListener {
        /**
         * 完成
         */
        void onFinished();
    }
}
