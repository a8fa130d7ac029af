package com.selrovan.anyshare.AnyShareCommon;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Timeout once, after delayMillis, on the handler's thread (the main thread when the handler
 * is null).
 */
public class OSTimer {
	private final Handler handler;
	private final Timeout timeout;
	private final long delayMillis;
	private final Runnable task = new Runnable() {
		@Override
		public void run() {
			timeout.onTimeOut();
		}
	};

	public OSTimer(Handler handler, Timeout timeout, long delayMillis) {
		this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
		this.timeout = timeout;
		this.delayMillis = delayMillis;
	}

	public void start() {
		handler.postDelayed(task, delayMillis);
	}

	public void cancel() {
		handler.removeCallbacks(task);
	}
}
