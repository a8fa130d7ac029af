/*
 * Keeps process-wide static counts of visible and resumed screens, changed by paired increment and
 * decrement calls; isVisible is true only while the visible count is above zero.
 */
package com.syrimex.market.mainui;

public final class ScreenCounter {
	private static int visibleCount;
	private static int resumedCount;

	public static void incrementVisibleCount() {
		visibleCount += 1;
	}

	public static void incrementResumedCount() {
		resumedCount += 1;
	}

	public static void decrementResumedCount() {
		resumedCount -= 1;
	}

	public static void decrementVisibleCount() {
		visibleCount -= 1;
	}

	public static boolean isVisible() {
		return visibleCount > 0;
	}
}
