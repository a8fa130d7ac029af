/*
 * Round button that stacks three children in a FrameLayout: a full-size background view with a
 * pill-shaped fill in the skin's primary color, a centered white label, and an icon view. Three
 * rounded fills are built up front. Callers change the label through setStatus and setTextSize. In
 * the layout editor, placeholder text and a font icon are set so the preview is not empty.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.skin.SkinManager;

public class CircleWantPlayButton extends FrameLayout {

    private View backgroundView;
    private TextView label;
    private ImageView iconView;
    private GradientDrawable primaryBackground;
    private GradientDrawable greenBackground;
    private GradientDrawable grayBackground;

    public CircleWantPlayButton(Context context) {
        this(context, null);
    }

    public CircleWantPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.drawable.ic_download_circle_plastic);

        // A corner radius of 1000 px makes the fill a full circle or pill for any view whose
        // shorter side is up to 2000 px.
        primaryBackground = new GradientDrawable();
        primaryBackground.setColor(SkinManager.getSkin(context).getPrimaryColor());
        primaryBackground.setCornerRadius(1000);

        greenBackground = new GradientDrawable();
        greenBackground.setColor(getResources().getColor(R.color.selrovan_green));
        greenBackground.setCornerRadius(1000);

        grayBackground = new GradientDrawable();
        grayBackground.setColor(getResources().getColor(R.color.selrovan_gray_light));
        grayBackground.setCornerRadius(1000);

        // Added first, so it is drawn under the label and icon that are added after it.
        backgroundView = new View(context);
        backgroundView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backgroundView.setBackgroundDrawable(primaryBackground);
        addView(backgroundView);

        label = new TextView(context);
        label.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        // The placeholder text is set only for the layout editor preview; at runtime the label
        // stays empty until setStatus is called.
        if (isInEditMode()) {
            label.setText(R.string.button_want_play);
        }
        addView(label);

        iconView = new ImageView(context);
        iconView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (isInEditMode()) {
            TextDrawable fontDrawable = new FontDrawable(context, FontDrawable.Icon.DOWNLOAD_INIT);
            fontDrawable.setTextSize(20);
            label.setBackgroundDrawable(fontDrawable);
        }
        addView(iconView);
    }

    public void setTextSize(int textSize){
        // The one-argument setTextSize is in scaled pixels, while the constructor sets 11 in dip,
        // so the two units can differ when the user's font scale is not the default.
        label.setTextSize(textSize);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setStatus(String status){
        label.setText(status);
        invalidate();
    }
}
