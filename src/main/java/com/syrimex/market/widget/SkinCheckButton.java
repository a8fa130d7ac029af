/*
 * A toggle button with a state-dependent rounded background and text colour. The text colours come
 * from a selector resource and are switched to black for the checked and pressed states when the
 * skin's dark colour is too light for white. Size, gravity and padding are fixed here, so these
 * settings replace any the XML sets.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;

import com.syrimex.market.R;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ShapeBuilder;

public class SkinCheckButton extends CompoundButton {

    public SkinCheckButton(Context context) {
        super(context);
        init(context);
    }

    public SkinCheckButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SkinCheckButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Not focusable, so taps go straight to the toggle without first taking focus in touch
        // mode.
        super.setFocusableInTouchMode(false);
        super.setFocusable(false);
        GradientDrawable drawable = new ShapeBuilder(context)
                .solidColor(getResources().getColor(R.color.selrovan_gray_light))
                .cornerRadius(4f)
                .build();
        // The pressed and checked shapes are built the same way, so the two states look alike.
        GradientDrawable drawable2 = new ShapeBuilder(context).darkened().cornerRadius(4f).build();
        GradientDrawable drawable3 =
                new ShapeBuilder(context).darkened().cornerRadius(4f).build();
        GradientDrawable drawable4 = new ShapeBuilder(context)
                .solidColor(Color.WHITE)
                .cornerRadius(4f)
                .build();
        // First match wins: disabled over checked, and checked over pressed. A checked button
        // being pressed therefore shows the checked shape.
        StateListDrawable states = new StateListBuilder()
                .addDisabled(drawable)
                .addChecked(drawable3)
                .addPressed(drawable2)
                .addDefault(drawable4)
                .build();

        super.setBackgroundDrawable(states);
        ColorStateList colors = context.getResources().getColorStateList(R.color.selector_btn_skin_check);
        // The checked and pressed words are white on the skin's dark fill, or black on a skin too light for white.
        if (ColorUtils.calculateContrast(Color.WHITE, SkinManager.getSkin(context).getPrimaryDarkColor()) < 3) {
            // Each color array entry lines up with a state set by index. The disabled colour and
            // the default (last, empty set) colour are copied from the resource; only the pressed
            // and checked entries become black.
            int[][] textStates = {{-android.R.attr.state_enabled}, {android.R.attr.state_pressed}, {android.R.attr.state_checked}, {}};
            colors = new ColorStateList(textStates, new int[]{colors.getColorForState(textStates[0], 0), Color.BLACK, Color.BLACK, colors.getDefaultColor()});
        }
        super.setTextColor(colors);
        super.setGravity(Gravity.CENTER);
        // Sized in sp, so the label follows the user's font scale.
        super.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        // 4 dp of horizontal padding and 8 dp of vertical padding, converted to pixels.
        int paddingHor = DensityUtil.dpToPx(context, 4);
        int paddingVer = DensityUtil.dpToPx(context, 8);

        super.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
    }
}
