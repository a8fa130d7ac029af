package com.syrimex.market.activity;

import android.app.Activity;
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

/** What the screen tests read off a screen: the last toast, a shown text, waiting for either; a finger's tap. */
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

    /** Lets the screen work until the condition holds (at most 10 s). */
    static void until(ProgramStart program, Activity screen, BooleanSupplier condition, String what) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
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
}
