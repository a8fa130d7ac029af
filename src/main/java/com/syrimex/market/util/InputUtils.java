/*
 * Validates the account, captcha and password fields. Every check trims the field's text and, on
 * failure, calls reject, which shows the toast, moves focus to the field and returns null, so a
 * caller only needs a null test. The get and check variants are aliases that run the same checks.
 * Focusing searches a compound field for its first EditText and opens the keyboard there through
 * KeyboardUtils.
 */
package com.syrimex.market.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syrimex.market.R;
import com.syrimex.market.widget.AccountEditText;
import com.syrimex.market.widget.CaptchaEditText;
import com.syrimex.market.widget.PasswordEditText;

/**
 * Checks of the account forms. Each check returns the trimmed input, or null after a toast
 * telling what is wrong, with the field focused.
 */
public final class InputUtils {

    /* =================================
     * Account (user name, email or phone)
     */

    public static String checkInput(AccountEditText editText) {
        // trim turns a null text into "", so null and whitespace-only input both take the empty
        // branch.
        String text = trim(editText.getText());
        if (TextUtils.isEmpty(text)) {
            return reject(editText, editText.getContext().getString(R.string.edit_hint_account));
        }
        return text;
    }

    /**
     * A phone number: eleven digits.
     */
    public static String checkPhone(AccountEditText editText) {
        Context context = editText.getContext();
        String text = trim(editText.getText());
        if (TextUtils.isEmpty(text)) {
            return reject(editText, context.getString(R.string.edit_hint_phone));
        }
        // Trimming strips only the ends, so "12345" fails on length and a twelve-digit number also
        // fails; both get input_check_phone.
        if (text.length() != 11 || !StringUtils.isDigits(text)) {
            return reject(editText, context.getString(R.string.input_check_phone));
        }
        return text;
    }

    /**
     * Same as checkPhone, including the toast and focus on failure.
     */
    public static String getPhone(AccountEditText editText) {
        return checkPhone(editText);
    }

    public static String getPhoneText(AccountEditText editText) {
        return checkPhone(editText);
    }

    /* =================================
     * Captcha
     */

    public static String checkInput(CaptchaEditText editText) {
        String text = trim(editText.getText());
        if (TextUtils.isEmpty(text)) {
            return reject(editText, editText.getContext().getString(R.string.edit_hint_captcha));
        }
        return text;
    }

    /**
     * Aliases of checkInput for the captcha field.
     */
    public static String checkCaptcha(CaptchaEditText editText) {
        return checkInput(editText);
    }

    public static String getText(CaptchaEditText editText) {
        return checkInput(editText);
    }

    public static String getInputText(CaptchaEditText editText) {
        return checkInput(editText);
    }

    /* =================================
     * Password
     */

    /**
     * A password of at least R.integer.password_min_length characters.
     */
    public static String checkInput(PasswordEditText editText) {
        Context context = editText.getContext();
        String text = trim(editText.getText());
        if (TextUtils.isEmpty(text)) {
            return reject(editText, context.getString(R.string.edit_hint_password));
        }
        // With a minimum of 6, " ab c " trims to "ab c", which has 4 characters and is rejected,
        // with the message formatted with 6.
        int minLength = context.getResources().getInteger(R.integer.password_min_length);
        if (text.length() < minLength) {
            return reject(editText, context.getString(R.string.input_check_min_length, minLength));
        }
        return text;
    }

    public static String getText(PasswordEditText editText) {
        return checkInput(editText);
    }

    public static String getValidPassword(PasswordEditText editText) {
        return checkInput(editText);
    }

    /**
     * True when both fields hold the same password; else a toast and the second field focused.
     */
    public static boolean checkSamePassword(PasswordEditText password, PasswordEditText confirm) {
        // Both sides are trimmed before comparing, so "secret " matches "secret", and two empty
        // fields count as equal.
        if (trim(password.getText()).equals(trim(confirm.getText()))) {
            return true;
        }
        reject(confirm, confirm.getContext().getString(R.string.input_check_password_not_same));
        return false;
    }

    public static boolean isPasswordMatch(PasswordEditText password, PasswordEditText confirm) {
        return checkSamePassword(password, confirm);
    }

    /* =================================
     * Focus
     */

    /**
     * Focuses the field (its text box for the compound fields) and opens the keyboard.
     */
    public static void focusView(View view) {
        // An account field focuses itself through its own method, and the EditText search is
        // skipped.
        if (view instanceof AccountEditText) {
            ((AccountEditText) view).requestInputFocus();
            return;
        }
        EditText editText = findEditText(view);
        if (editText != null) {
            KeyboardUtils.showKeyboard(editText);
        } else {
            // With no EditText inside, the view itself takes focus and no keyboard is opened.
            view.requestFocus();
        }
    }

    /**
     * Aliases of focusView.
     */
    public static void focusInput(View view) {
        focusView(view);
    }

    public static void markInvalid(View view) {
        focusView(view);
    }

    public static void requestInputFocus(View view) {
        focusView(view);
    }

    public static void requestFocus(View view) {
        focusView(view);
    }

    /**
     * Searches depth-first in child order: the view itself when it is an EditText, else the first
     * EditText among its descendants, else null.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns null so checks can write return reject(...); the toast is shown before the focus
     * changes.
     */
    private static String reject(View view, String message) {
        ToastUtils.showToast(view.getContext(), message);
        focusView(view);
        return null;
    }

    private static String trim(CharSequence text) {
        return text == null ? "" : text.toString().trim();
    }
}
