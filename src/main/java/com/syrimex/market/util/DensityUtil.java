package com.syrimex.market.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * 屏幕尺寸转换工具类。
 *
 */
public final class DensityUtil {

	/**
	 * px(像素) 转 sp(缩放的像素,主要用Text尺寸) 。
	 *
	 * @param context 上下文。
	 * @param pxValue 需要转换的px值。
	 * @return sp值。
	 */
	public static float pxToSp(Context context, float pxValue) {
		final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the int cast rounds the result, e.g. 32 px at scaledDensity 3 gives 11.
		return (int) (pxValue / scaledDensity + 0.5f);
	}

	/**
	 * 获取小号文字大小：12dp 换算成像素后再换算得到的 sp 值。
	 *
	 * @param context 上下文。
	 * @return 小号文字大小。
	 */
	public static float getSmallTextSize(Context context) {
		// E.g. at density and scaledDensity 3: 12 dp gives 36 px, and pxToSp returns 12.
		int smallTextSize = dpToPx(context, 12);
		return pxToSp(context, smallTextSize);
	}

	/**
	 * dp(物理像素) 转 px(像素) 。
	 *
	 * @param context 上下文。
	 * @param dpValue 需要进行dp(物理像素)转换的dp值。
	 * @return px(像素)值。
	 */
	public static int dpToPx(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values, e.g. 3 dp at density 1.5 gives
		// 4.5 + 0.5 and becomes 5.
		return (int) (dpValue * scale + 0.5);
	}

	/**
	 * dp(物理像素) 转 px(像素)。
	 *
	 * @param context 上下文。
	 * @param dpValue 需要进行dp(物理像素)转换的dp值。
	 * @return px(像素)值。
	 */
	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5);
	}

	/**
	 * 获取18sp对应的像素值。
	 *
	 * @param context 上下文。
	 * @return 18sp换算得到的像素值。
	 *
	 */
	public static float getSpTextSize(Context context) {
		// SP units follow the user's font scale, so the result changes with system text size.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics());
	}

	/**
	 * dp to pixels without rounding.
	 */
	public static float dpToPxFloat(Context context, float dpValue) {
		return dpValue * context.getResources().getDisplayMetrics().density;
	}

	public static int floatDpToPx(Context context, float dpValue) {
		return dpToPx(context, dpValue);
	}

	public static int toPixels(Context context, float dpValue) {
		return dpToPx(context, dpValue);
	}
}
