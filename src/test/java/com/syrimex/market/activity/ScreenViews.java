package com.syrimex.market.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.start.ProgramStart;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

/** What the screen tests read off a screen: the last toast, a shown text, waiting for either. */
final class ScreenViews {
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
}
