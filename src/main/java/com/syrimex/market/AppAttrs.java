/*
 * Holds aliases of the generated R.styleable arrays in two nested classes; each field is assigned
 * the same array object, not a copy, so an index into it means what it means in R.styleable.
 */
package com.syrimex.market;

/**
 * The custom attribute sets (declare-styleable in res/values/attrs.xml) that the app's views
 * read with obtainStyledAttributes.
 */
public final class AppAttrs {

    /**
     * Each field keeps the name of its R.styleable entry, so the generated index constants of that
     * entry apply to it unchanged.
     */
    public static final class StyleableAttrs {
        /**
         * Arrays are mutable, so writing an element through any of these fields changes the shared
         * R.styleable array too.
         */
        public static final int[] MarqueeViewStyle = R.styleable.MarqueeViewStyle;
        public static final int[] LinearBreakedLayout = R.styleable.LinearBreakedLayout;
        public static final int[] AccountEditText = R.styleable.AccountEditText;
        public static final int[] MainMenuView = R.styleable.MainMenuView;
        public static final int[] SelroVanImageView = R.styleable.SelroVanImageView;
        public static final int[] FontIconImageView = R.styleable.FontIconImageView;
        public static final int[] commandbuuton = R.styleable.commandbuuton;
        public static final int[] WordLimitHintEdit = R.styleable.WordLimitHintEdit;
        public static final int[] SettingInstallLayout = R.styleable.SettingInstallLayout;
        public static final int[] TriangleView = R.styleable.TriangleView;
        public static final int[] PasswordEditText = R.styleable.PasswordEditText;
        public static final int[] SkinTrackTextProgressBar = R.styleable.SkinTrackTextProgressBar;
        public static final int[] ColorPickerView = R.styleable.ColorPickerView;
        public static final int[] MoreIconView = R.styleable.MoreIconView;
        public static final int[] SettingLayout = R.styleable.SettingLayout;
        public static final int[] ExpandIndicatorView = R.styleable.ExpandIndicatorView;
        public static final int[] TrackTextProgressBar = R.styleable.TrackTextProgressBar;
        public static final int[] SkinTrackTextStrokeProgressBar = R.styleable.SkinTrackTextStrokeProgressBar;
    }

    public static final class Styleable {
        public static final int[] CaptchaEditText = R.styleable.CaptchaEditText;
    }
}
