package com.syrimex.market.util;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * 颜色转换辅助类。
 *
 */
public final class ColorUtil2 {

	/**
	 * 以指定的透明度返回颜色。
	 *
	 * @param alpha 透明度，0~255。
	 * @param color 源颜色。
	 * @return 带指定透明度的颜色。
	 */
	public static int withAlphaOf(int alpha, int color) {
		// Goes through HSV, so the source alpha is dropped and RGB may shift slightly from float
		// rounding.
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return Color.HSVToColor(alpha, hsv);
	}

	/**
	 * 按比例调整颜色的亮度。
	 *
	 * @param color int
	 * @param factor float
	 * @return int
	 */
	public static int scaleBrightness(int color, float factor) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= factor;
		// This HSVToColor overload always returns a fully opaque color, whatever the source alpha.
		return Color.HSVToColor(hsv);
	}

	
	/**
	 * Creates a {@link ColorMatrixColorFilter} with specified {@link Color}
	 * 用指定的颜色可以创建{@link ColorMatrixColorFilter}。
	 *
	 * @param color the color. 指定的颜色。
	 * @return the color matrix color filter.
	 */
	public static ColorMatrixColorFilter colorMatrixFilter(int color) {
		float r = Color.red(color);
		float g = Color.green(color);
		float b = Color.blue(color);

		// Every output channel ignores the source RGB and takes the fixed value from the last
		// column (0 to 255); alpha passes through, so the shape keeps its transparency and is
		// filled with the color.
		float[] matrix = new float[] {
			    0,   0,   0,   0,   r,
			    0,   0,   0,   0,   g,
			    0,   0,   0,   0,   b,
			    0,   0,   0,   1,   0};

		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.set(matrix);

		return new ColorMatrixColorFilter(matrix);
	}
}
