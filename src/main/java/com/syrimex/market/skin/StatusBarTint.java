/*
 * Switches the status bar icons of an activity's window between dark and light. It tries three
 * approaches in a fixed order: a MIUI window method, a Meizu layout-params field, then the Android
 * M light-status-bar flag. The first approach that succeeds is stored in the static currentMode,
 * so later calls go straight to it; if all three fail, every later call returns false without
 * probing again. Each setter catches its own exceptions and reports success as a boolean.
 * getColorTone separately picks DARK or LIGHT icons for a background color.
 */
package com.syrimex.market.skin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class StatusBarTint {

	// 0: not probed yet, 1: unsupported, 2: MIUI, 3: Meizu, 4: Android M system flag
	private static int currentMode = 0;

	public static boolean setStatusBarDark(Activity activity, boolean dark) {
		switch (currentMode) {
		// Mode 0, the initial value, lands here and runs the probe.
		default :
			return applyBestMode(activity, dark);
		case 2 :
			return setMiuiDarkIcon(activity.getWindow(), dark);
		case 3 :
			return setMeizuDarkIcon(activity.getWindow(), dark);
		case 4 :
			return setDarkFlagM23(activity.getWindow(), dark);
		case 1 :
			return false;
		}
	}

	private static boolean applyBestMode(Activity activity, boolean dark) {
		if (setMiuiDarkIcon(activity.getWindow(), dark)) {
			currentMode = 2;
			return true;
		}
		if (setMeizuDarkIcon(activity.getWindow(), dark)) {
			currentMode = 3;
			return true;
		}
		if (setDarkFlagM23(activity.getWindow(), dark)) {
			currentMode = 4;
			return true;
		}
		// Recording 1 makes setStatusBarDark return false from now on, for the life of the
		// process.
		currentMode = 1;
		return false;
	}

	private static boolean setDarkFlagM23(Window window, boolean dak) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && window != null) {
			try {
				View decor = window.getDecorView();
				int v = decor.getSystemUiVisibility();
				// 0x2000: View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
				if (dak) {
					v |= 0x2000;
				} else {
					v &= ~0x2000;
				}
				decor.setSystemUiVisibility(v);
				return true;
			} catch (Exception ignored) {

			}
		}
		return false;
	}

	private static boolean setMeizuDarkIcon(Window window, boolean dark) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
			try {
				WindowManager.LayoutParams params = window.getAttributes();
				// On builds without these vendor fields, getDeclaredField throws; that is caught
				// and reported as false so the next approach is tried.
				Field field = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
				Field data = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
				field.setAccessible(true);
				data.setAccessible(true);
				int darkFlag = field.getInt(null);
				int flags = data.getInt(params);
				if (dark) {
					flags |= darkFlag;
				} else {
					flags &= ~darkFlag;
				}
				data.setInt(params, flags);
				// The flag is changed on the params object, so the params must be handed back to
				// the window to take effect.
				window.setAttributes(params);
				return true;
			} catch (Exception ignored) {
			}
		}
		return false;
	}

	private static boolean setMiuiDarkIcon(Window window, boolean dark) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
			Class clazz = window.getClass();
			try {
				Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
				int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
				Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
				// setExtraFlags takes a value and a mask: passing the flag under the dark-mode
				// mask sets that bit, and passing 0 clears it.
				extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
				return true;
			} catch (Exception ignored) {

			}
		}
		return false;
	}

	// Picks dark icons for bright backgrounds, based on the relative luminance of the color
	public static StatusBarColor getColorTone(int color) {
		float[] rgb = { Color.red(color) / 255.0F, Color.green(color) / 255.0F, Color.blue(color) / 255.0F };
		for (int i = 0; i < rgb.length; i++) {
			if (rgb[i] <= 0.03928F) {
				rgb[i] /= 12.92F;
			} else {
				rgb[i] = ((float)Math.pow((rgb[i] + 0.055F) / 1.055F, 2.4000000953674316D));
			}
		}
		float result = rgb[0] * 0.2126F + rgb[1] * 0.7152F + rgb[2] * 0.0722F;
		// For example, white gives 1.0 and pure red 0.2126, both DARK, while pure blue gives
		// 0.0722 and is LIGHT.
		if (result > 0.179F) {
			return StatusBarColor.DARK;
		} else {
			return StatusBarColor.LIGHT;
		}
	}

}
