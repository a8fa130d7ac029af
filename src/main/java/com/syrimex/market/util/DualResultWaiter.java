package com.syrimex.market.util;

/**
 * 双结果等待器。
 *
 * @param <T> 第一个结果的泛型类型。
 * @param <E> 第二个结果的泛型类型。
 *
 */
public final class DualResultWaiter<T, E> {

	/**
	 * 当两个结果都设置完成之后会调用的监听器。
	 *
	 * @param <T> 第一个结果的泛型类型。
	 * @param <E> 第二个结果的泛型类型。
	 */
	public static interface BothReadyListener<T, E> {

		/**
		 * 在两个结果都已设置之后回调本方法。
		 *
		 * @param first 第一个回传的结果。
		 * @param second 第二个回传的结果。
		 */
		void onBothReady(T first, E second);
	}

	/** 第一个结果。 */
	private T first;

	/** 第二个结果。 */
	private E second;

	/** 已准备好的个数。 */
	private int readyCount;

	/** 结果都已准备好之后进行回调的监听器。 */
	private BothReadyListener<T, E> callback;

	/**
	 * 创建一个双结果等待器。
	 *
	 * @param callback 当两个结果都设置完成之后会调用的监听器。
	 */
	public DualResultWaiter(BothReadyListener<T, E> callback) {
		this.callback = callback;
	}

	/**
	 * 设置第一个准备好的结果。
	 *
	 * @param first 要设置的第一个准备好的结果。
	 */
	public final void setFirst(T first) {
		// Each setter adds one to the count, so calling the same setter twice also reaches 2 and
		// fires the callback without the other result.
		this.first = first;
		synchronized (this) {
			readyCount++;
			// Fires only when the count is exactly 2, so a third set does not call back again; the
			// callback runs on the caller's thread while holding this object's lock.
			if (readyCount == 2 && callback != null) {
				callback.onBothReady(this.first, this.second);
			}
		}
	}

	/**
	 * 设置第二个准备好的结果。
	 *
	 * @param second 要设置的第二个准备好的结果。
	 */
	public final void setSecond(E second) {
		this.second = second;
		synchronized (this) {
			readyCount++;
			if (readyCount == 2 && callback != null) {
				callback.onBothReady(this.first, this.second);
			}
		}
	}
}
