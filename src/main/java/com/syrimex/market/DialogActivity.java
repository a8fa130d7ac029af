/*
 * Base for activities shown as dialog windows. The class annotations select the dialog theme and
 * turn off BaseActivity's toolbar and skin wrapping. Subclasses shape the window through
 * getGravity, getWindowWidth, getWindowHeight and getWindowAnimation. Gravity is applied in
 * onCreate; size and animation are applied in onStart.
 */
package com.syrimex.market;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.syrimex.market.feature.theme.DialogTheme;
import com.syrimex.market.skin.Skinnable;

@DialogTheme(R.style.AppTheme_Dialog)
@Skinnable
public abstract class DialogActivity extends BaseActivity {

    /**
     * When false, a touch-down outside the window by more than the touch slop is consumed and not
     * passed to the framework. With the default true, every touch is passed on.
     */
    protected boolean outsideTouchIgnored = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int gravity = getGravity();
        getWindow().setGravity(gravity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplied on every onStart, so the size follows the current display metrics each time
        // the page returns.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = getWindowWidth();
        params.height = getWindowHeight();

        // Any value other than -1 turns on DialogWindowAnimation; the returned value itself is not
        // used as the style.
        if (getWindowAnimation() != -1) {
            params.windowAnimations = R.style.DialogWindowAnimation;
        }

        getWindow().setAttributes(params);
    }

    protected int getWindowWidth() {
        // Example: a 1080 px wide display gives a 972 px window.
        return (int) (this.getResources().getDisplayMetrics().widthPixels * 0.9f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!outsideTouchIgnored && event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int slop = android.view.ViewConfiguration.get(this).getScaledWindowTouchSlop();
            View decorView = getWindow().getDecorView();

            // Example: with a slop of 16 px, a touch at x = -20 is outside, while x = -10 still
            // counts as inside.
            if (x < -slop || y < -slop
                    || x > (decorView.getWidth() + slop)
                    || y > (decorView.getHeight() + slop)) {
                return true;
            }
        }

        boolean result = super.onTouchEvent(event);
        if (getWindowAnimation() != -1) {
            overridePendingTransition(R.anim.dialog_anim_bottom_popup_exit, 0);
        }
        return result;
    }

    public final void dismiss() {
        finish();
        // Unlike onStart, this exit animation needs getWindowAnimation to return exactly
        // R.style.DialogWindowAnimation.
        if (getWindowAnimation() == R.style.DialogWindowAnimation) {
            overridePendingTransition(R.anim.dialog_anim_bottom_popup_exit, 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (getWindowAnimation() == R.style.DialogWindowAnimation) {
            overridePendingTransition(R.anim.dialog_anim_bottom_popup_exit, 0);
        }
    }

    protected int getWindowAnimation() {
        return -1;
    }

    protected int getWindowHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }
}
