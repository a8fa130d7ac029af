package com.syrimex.market.activity;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.start.ProgramStart;

import java.util.function.BooleanSupplier;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** What the screen tests read off a screen: the last toast, a shown text, waiting for either, whether a text reads; a finger's tap. */
public final class ScreenViews {
    private ScreenViews() {
    }

    static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText().toString();
    }

    /** The first shown view under root whose text is the given one. */
    static View find(View root, String text) {
        if (root instanceof TextView && !(root instanceof EditText) && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a list hint (loading, empty, error) shows under the view: it covers the list and takes its taps. */
    public static boolean hintShown(View view) {
        if (view instanceof com.syrimex.market.widget.HintView) {
            return view.isShown();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hintShown(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Lets the screen work until the condition holds (at most ProgramStart.BOUND_MILLIS). */
    static void until(ProgramStart program, Activity screen, BooleanSupplier condition, String what) throws Exception {
        for (long end = System.currentTimeMillis() + ProgramStart.BOUND_MILLIS; System.currentTimeMillis() < end && !(ProgramStart.settled(screen) && condition.getAsBoolean()); ) {
            program.settle(screen, 100);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError(what + " (toast: " + toast() + ") on:\n" + program.show(screen));
        }
    }

    /** Lets the screen work until a view with the text shows; returns it. */
    static View waitFor(ProgramStart program, Activity screen, String text) throws Exception {
        until(program, screen, () -> find(screen.getWindow().getDecorView(), text) != null, text + " not shown");
        return find(screen.getWindow().getDecorView(), text);
    }

    /** Where a user sees the view: the middle of its visible part in the window, after scrolling it into view; fails when it gets no room there. */
    public static int[] whereShown(Activity screen, View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View window = screen.getWindow().getDecorView();
        Rect shown = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(shown) || !shown.intersect(0, 0, window.getWidth(), window.getHeight())
                || shown.width() < 8 || shown.height() < 8) {
            throw new AssertionError(view + " gets no room in the window (" + shown.toShortString() + ")");
        }
        return new int[] {shown.centerX(), shown.centerY()};
    }

    /** Taps the view as a finger does: touches the window where the view shows, so whatever covers it takes the tap. */
    public static void tap(Activity screen, View view) {
        int[] at = whereShown(screen, view);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0);
        screen.dispatchTouchEvent(down);
        screen.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown text's view, once it reads (below). */
    public static View assertReads(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError(text + " not shown");
        }
        assertReads(screen, view, ((TextView) view).getCurrentTextColor());
        return view;
    }

    /**
     * Fails unless the colour of the view's ink (a text's letters, else the whole view) stands out,
     * 3:1 or more, from what the window draws behind the middle of where it shows.
     */
    public static void assertReads(Activity screen, View view, int color) {
        int[] at = whereShown(screen, view);
        View window = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        if (view instanceof TextView) {
            ColorStateList colors = ((TextView) view).getTextColors();
            ((TextView) view).setTextColor(Color.TRANSPARENT);
            window.draw(new Canvas(shot));
            ((TextView) view).setTextColor(colors);
        } else {
            view.setVisibility(View.INVISIBLE);
            window.draw(new Canvas(shot));
            view.setVisibility(View.VISIBLE);
        }
        int behind = shot.getPixel(at[0], at[1]);
        float lighter = Math.max(Color.luminance(color), Color.luminance(behind)) + 0.05f;
        float darker = Math.min(Color.luminance(color), Color.luminance(behind)) + 0.05f;
        if (lighter / darker < 3) {
            throw new AssertionError(String.format("%s: #%08X on #%08X", view, color, behind));
        }
    }

    /** Fails unless a mark, by the colour it draws in its middle, reads on what the window draws behind it (above). */
    public static void assertDrawnReads(Activity screen, View mark) {
        Bitmap drawn = Bitmap.createBitmap(mark.getWidth(), mark.getHeight(), Bitmap.Config.ARGB_8888);
        mark.draw(new Canvas(drawn));
        assertReads(screen, mark, drawn.getPixel(mark.getWidth() / 2, mark.getHeight() / 2));
    }
}
