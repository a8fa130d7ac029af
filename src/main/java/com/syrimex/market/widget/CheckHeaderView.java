/*
 * Header banner that shows one of three states: checking, success or error. Each state sets a
 * background color, chooses between a looping loading animation and a result icon, and sets a hint
 * text. The view starts in the checking state. The animation it starts is kept, so that showing
 * success or error can stop it.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.skin.SkinManager;

public class CheckHeaderView extends FrameLayout {
    private ImageView loadingIcon;
    private ImageView resultIcon;
    private TextView hintText;
    /**
     * Holds the animation started by showChecking, so stopAnimation can stop it later.
     */
    private AnimationDrawable loadingAnimation;

    public CheckHeaderView(Context context) {
        this(context, null);
    }

    public CheckHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = inflate(context, R.layout.layout_check_headerview, this);

        loadingIcon = (ImageView) view.findViewById(R.id.image_checkHeaderView_checking);
        resultIcon = (ImageView) view.findViewById(R.id.image_checkHeaderView_result);
        hintText = (TextView) view.findViewById(R.id.text_checkHeaderView_hint);

        showChecking(getContext().getString(R.string.text_checking));
    }

    public final void showChecking(String hint) {
        setBackgroundColor(SkinManager.getSkin(getContext()).getPrimaryColor());
        resultIcon.setVisibility(INVISIBLE);
        // The large corner radius rounds the backdrop, and an alpha of 25 out of 255 makes it a
        // faint black tint behind the spinning icon.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(200);
        bg.setColor(Color.BLACK);
        bg.setAlpha(25);
        loadingIcon.setBackgroundDrawable(bg);
        loadingIcon.setImageResource(R.drawable.animation_list_checking);
        loadingIcon.setVisibility(VISIBLE);
        // The drawable resource must be an animation-list, or this cast throws ClassCastException.
        loadingAnimation = (AnimationDrawable) loadingIcon.getDrawable();
        loadingAnimation.start();
        hintText.setText(hint);
    }

    public final void showSuccess(String hint) {
        // A fixed opaque color is used here, not the skin's primary color that the checking state
        // uses.
        setBackgroundColor(0xff388e3c);
        stopAnimation();
        loadingIcon.setVisibility(GONE);
        resultIcon.setImageResource(R.drawable.ic_check_success);
        resultIcon.setVisibility(VISIBLE);
        hintText.setText(hint);
    }

    public final void showError(String hint) {
        setBackgroundColor(0xffea3600);
        stopAnimation();
        loadingIcon.setVisibility(GONE);
        resultIcon.setImageResource(R.drawable.ic_check_error);
        resultIcon.setVisibility(VISIBLE);
        hintText.setText(hint);
    }

    private void stopAnimation() {
        // Stops only a running animation; stopAnimation does nothing before showChecking has ever
        // run.
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
    }
}
