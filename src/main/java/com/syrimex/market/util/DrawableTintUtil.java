package com.syrimex.market.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.syrimex.market.widget.FontDrawable;

/**
 * 对可染色的 {@link Drawable} 进行着色。
 *
 */
public final class DrawableTintUtil {

	/**
	 * 对一个 {@link Drawable} 进行着色操作。
	 *
	 * <p>方法会在内部调用{@link ColorUtil2#colorMatrixFilter(int)}方法以获得着色滤镜并将其设置到{@code drawable}的可变副本上。
	 *
	 * @param drawable 需要进行着色的{@link Drawable}
	 * @param color 以{@code int}表示的颜色。
	 *
	 * @return 经过着色的 {@link Drawable}。
	 */
	private static Drawable tintDrawable(Drawable drawable, int color) {
		// mutate() gives this drawable its own state, so the filter does not reach other drawables
		// loaded from the same resource.
		Drawable stateful = drawable.mutate();
		stateful.setColorFilter(ColorUtil2.colorMatrixFilter(color));
		return stateful;
	}

	/**
	 * 加载资源中的 {@link Drawable} 并进行着色。
	 *
	 * @param res {@link Resources}。
	 * @param resId 资源 ID。
	 * @param color 以{@code int}表示的颜色。
	 *
	 * @return 经过着色的 {@link Drawable}。
	 */
	public static Drawable getTintedDrawable(Resources res, int resId, int color) {
		// Throws Resources.NotFoundException for an unknown resId.
		Drawable drawable = res.getDrawable(resId);
		return tintDrawable(drawable, color);
	}

	/**
	 * 为指定的{@link Drawable}着色，{@link FontDrawable}直接设置颜色，其他使用颜色滤镜。
	 *
	 * @param drawable 需要着色的{@link Drawable}
	 * @param color 以{@code int}表示的颜色。
	 */
	public static void tint(Drawable drawable, int color) {
		if (drawable instanceof FontDrawable) {
			FontDrawable fontDrawable = (FontDrawable) drawable;
			fontDrawable.setColor(color);
		} else {
			// No mutate() on this path, so drawables that share state with this one may show the
			// filter too.
			drawable.setColorFilter(ColorUtil2.colorMatrixFilter(color));
		}
	}
}
