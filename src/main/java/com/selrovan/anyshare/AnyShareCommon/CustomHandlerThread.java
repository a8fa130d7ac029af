package com.selrovan.anyshare.AnyShareCommon;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A HandlerThread that makes one handler of the given class (which has a constructor taking a
 * Looper) on its looper once it runs.
 */
public class CustomHandlerThread extends HandlerThread {
	private final Class<? extends Handler> handlerClass;
	private Handler looperHandler;

	public CustomHandlerThread(String name, Class<? extends Handler> handlerClass) {
		super(name);
		this.handlerClass = handlerClass;
	}

	@Override
	protected void onLooperPrepared() {
		synchronized (this) {
			try {
				looperHandler = handlerClass.getConstructor(Looper.class).newInstance(getLooper());
			} catch (Exception e) {
				throw new IllegalStateException("cannot create " + handlerClass, e);
			}
			notifyAll();
		}
	}

	/**
	 * Waits until the handler exists.
	 */
	public synchronized boolean isReady() {
		while (looperHandler == null && isAlive()) {
			try {
				wait(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return looperHandler != null;
	}

	public synchronized Handler getLooperHandler() {
		return looperHandler;
	}
}
