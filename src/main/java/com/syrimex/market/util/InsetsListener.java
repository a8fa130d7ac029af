package com.syrimex.market.util;

/**
 * 四边数值变化的监听器。
 *
 */
public interface InsetsListener  {

	/**
	 * 四边数值变化时回调。
	 *
	 * @param left 左边
	 * @param top 上边
	 * @param right 右边
	 * @param bottom 下边
	 */
	void onInsetsChanged(int left, int top, int right, int bottom);
}
