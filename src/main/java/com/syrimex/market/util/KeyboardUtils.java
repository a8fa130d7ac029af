/*
 * Opens and closes the soft keyboard through InputMethodManager; every show and hide variant ends
 * in showKeyboard or one of the two hideKeyboard overloads.
 */
package com.syrimex.market.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard.
 */
public final class KeyboardUtils {

    /**
     * May be null, which every caller checks before use.
     */
    private static InputMethodManager getManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Focuses the field and opens the keyboard for it.
     */
    public static void showKeyboard(EditText editText) {
        // Focus comes first because the keyboard is shown for the focused field; SHOW_IMPLICIT
        // marks the request as not explicitly made by the user.
        editText.requestFocus();
        InputMethodManager manager = getManager(editText.getContext());
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(EditText editText) {
        showKeyboard(editText);
    }

    public static void showSoftInput(EditText editText, boolean show) {
        setKeyboardVisible(editText, show);
    }

    public static void setKeyboardVisible(EditText editText, boolean visible) {
        if (visible) {
            showKeyboard(editText);
        } else {
            hideKeyboard(editText);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = getManager(view.getContext());
        if (manager != null) {
            // Hiding works on the window token, so any view of the window will do.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(EditText editText) {
        hideKeyboard(editText);
    }

    /**
     * Passes an Activity, so the Activity overload runs.
     */
    public static void hide(Activity activity) {
        hideKeyboard(activity);
    }

    /**
     * Hides the keyboard of the activity's focused view, if any.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            // With no focused view, the decor view supplies the window token instead.
            focused = activity.getWindow().getDecorView();
        }
        hideKeyboard(focused);
    }
}
