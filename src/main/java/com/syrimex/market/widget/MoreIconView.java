/*
 * Styles a TextView as a small "more" chip with a right-arrow font icon, in one of three looks
 * depending on whether it holds text and on the compact attribute. The constructor reads compact,
 * applies the look once, then adds a TextWatcher so every later text change re-runs
 * updateAppearance. When the text is empty, onMeasure also overrides normal sizing with a fixed
 * 17dp square, so the empty look and its size switch together.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.syrimex.market.AppAttrs;
import com.syrimex.market.R;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ShapeBuilder;

public class MoreIconView extends TextView {
    /**
     * Read from styleable index 0 and false when absent. It only affects the look while the text
     * is non-empty, because the empty check comes first.
     */
    private boolean compact;

    public MoreIconView(Context context) {
        this(context, null, 0);
    }

    public MoreIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.MoreIconView);
            compact = ta.getBoolean(0, compact);
            ta.recycle();
        }

        // Runs once so text set from XML is styled before any change happens. After that, the
        // watcher re-styles the view, so setText("") switches it back to the icon-only square.
        updateAppearance();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // updateAppearance changes padding, colors and drawables but never the text, so
                // this call does not fire the watcher again.
                updateAppearance();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With empty text the parent's measure specs are ignored and the view is always 17dp by
        // 17dp, matching the icon-only look set in updateAppearance.
        if (TextUtils.isEmpty(getText())) {
            int dp = DensityUtil.dpToPx(getContext(), 17);
            setMeasuredDimension(dp, dp);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void updateAppearance() {
        Context context = getContext();
        // The empty case is checked first and wins over compact. It sets no text color, text size
        // or drawable padding, so those keep whatever an earlier branch or the XML left.
        if (TextUtils.isEmpty(getText())) {
            GradientDrawable backgroundDrawable = new ShapeBuilder(context)
                    .setColor(R.color.windowBackgroundTranslucenceDark)
                    .setCornerRadius(10.0f)
                    .build();
            FontDrawable iconDrawable = new FontDrawable(context, FontDrawable.Icon.DIRECTION_RIGHT);
            iconDrawable.setTextSize(10.0f);

            // The right inset is 2.5dp against 2dp on the left, and the vertical padding is 0dp,
            // so the arrow sits in the square with no top or bottom inset.
            int paddingLeft = DensityUtil.dpToPx(getContext(), 2);
            int paddingVer = DensityUtil.dpToPx(getContext(), 0);
            int paddingRight = DensityUtil.dpToPx(getContext(), 2.5f);
            setPadding(paddingLeft, paddingVer, paddingRight, paddingVer);

            setBackgroundDrawable(backgroundDrawable);
            setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null);
        } else if (compact) {
            setTextColor(getResources().getColor(R.color.white));
            setCompoundDrawablePadding(DensityUtil.dpToPx(getContext(), 4));

            int paddingHor = DensityUtil.dpToPx(getContext(), 16);
            int paddingVer = DensityUtil.dpToPx(getContext(), 6);
            setPadding(paddingHor, paddingVer, paddingHor, paddingVer);

            GradientDrawable normalDrawable = new ShapeBuilder(context)
                    .rectangle()
                    .setCornerRadius(50.0f)
                    .build();
            GradientDrawable pressedDrawable = new ShapeBuilder(context)
                    .rectangle()
                    .setCornerRadius(50.0f)
                    .build();
            // The background is built with separate pressed and default entries from two shapes,
            // so it is replaced as a whole each time this branch runs.
            StateColorFilterDrawable backgroundDrawable = new StateListBuilder()
                    .addPressed(pressedDrawable)
                    .addDefault(normalDrawable)
                    .build();

            TextDrawable iconDrawable = new FontDrawable(context, FontDrawable.Icon.DIRECTION_RIGHT)
                    .setTextColor(context.getResources().getColor(R.color.white));
            iconDrawable.setTextSize(11.0f);

            setBackgroundDrawable(backgroundDrawable);
            setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null);
        } else {
            setTextColor(getResources().getColor(R.color.white));
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            setCompoundDrawablePadding(DensityUtil.dpToPx(getContext(), 1));

            int paddingLeft = DensityUtil.dpToPx(getContext(), 8);
            int paddingRight = DensityUtil.dpToPx(getContext(), 5);
            int paddingVer = DensityUtil.dpToPx(getContext(), 1);
            setPadding(paddingLeft, paddingVer, paddingRight, paddingVer);

            // This runs after the white color set at the top of the branch, so the skin's primary
            // color is the text color that stays.
            setTextColor(SkinManager.getInstance(getContext()).getPrimaryColor());
            setBackgroundDrawable(new ShapeBuilder(context)
                    .setColor(R.color.windowBackgroundTranslucenceDark)
                    .setCornerRadius(10.0f)
                    .build());
            TextDrawable iconDrawable = new FontDrawable(context, FontDrawable.Icon.DIRECTION_RIGHT);
            iconDrawable.setTextSize(10.0f);
            setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null);
        }
    }
}
