/*
 * Combines the dialog window handling of DialogActivity with a checked creation order. onCreate is
 * final: it sets the window gravity and calls checkIntent, finishing at once on false. Otherwise
 * it sets the layout and runs initViews, initData and setListeners in that order. Width, height,
 * gravity and animation come from overridable methods, which subclasses may replace.
 */
package com.syrimex.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.syrimex.market.feature.theme.DialogTheme;
import com.syrimex.market.skin.Skinnable;

@DialogTheme(R.style.AppTheme_Dialog)
@Skinnable
public abstract class IntentDialogActivity extends BaseActivity {
    /**
     * 外部点击是否能终止
     */
    protected boolean outsideTouchIgnored = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int gravity = getGravity();
        // Gravity is set before the intent check, so it applies even to a page that finishes
        // immediately.
        getWindow().setGravity(gravity);

        boolean valid = checkIntent(getIntent());
        if (!valid) {
            finish();
            return;
        }

        setContentView(getLayoutId());
        initViews();
        initData();
        // Listeners are attached last, after the views and data are ready.
        setListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = getWindowWidth();
        params.height = getWindowHeight();

        // Any value but -1 enables DialogWindowAnimation, while dismiss and onBackPressed play the
        // exit animation only for exactly that style id.
        if (getWindowAnimation() != -1) {
            params.windowAnimations = R.style.DialogWindowAnimation;
        }

        getWindow().setAttributes(params);
    }

    protected int getWindowWidth() {
        // Example: a 720 px wide display gives a 648 px window.
        return (int) (this.getResources().getDisplayMetrics().widthPixels * 0.9f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When outsideTouchIgnored is false, a touch-down outside the window by more than the
        // touch slop is consumed here. With the default true, touches go straight to the
        // framework.
        if (!outsideTouchIgnored && event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int slop = android.view.ViewConfiguration.get(this).getScaledWindowTouchSlop();
            View decorView = getWindow().getDecorView();

            if (x < -slop || y < -slop
                    || x > (decorView.getWidth() + slop)
                    || y > (decorView.getHeight() + slop)) {
                return true;
            }
        }

        boolean result = super.onTouchEvent(event);
        // The exit transition is set after every touch event, not only one that closes the page,
        // whenever an animation is configured.
        if (getWindowAnimation() != -1) {
            overridePendingTransition(R.anim.dialog_anim_bottom_popup_exit, 0);
        }
        return result;
    }

    public final void dismiss() {
        finish();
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

    /**
     * 检查intent的参数是否正确
     */
    protected abstract boolean checkIntent(Intent intent);

    /**
     * 获取布局
     */
    protected abstract int getLayoutId();

    /**
     * 初始化Views
     */
    protected abstract void initViews();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 设置Listener
     */
    protected abstract void setListeners();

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
