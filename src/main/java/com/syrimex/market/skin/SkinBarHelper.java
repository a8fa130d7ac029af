/*
 * Sets up an activity's status bar and toolbar from a SkinType and a StatusBarColor, and reports
 * how much top space content must leave. apply branches on the activity's class. A BaseActivity2
 * gets a big toolbar under a transparent status bar on API 21+. A BaseActivity has its toolbar
 * hidden, and its status bar is handled by skin type. The height getters repeat the same API and
 * type checks, so they match what apply sets up; setStatusBarColor changes the tone and applies
 * everything again.
 */
package com.syrimex.market.skin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syrimex.market.BaseActivity;
import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.util.StatusBarUtils;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;
import com.syrimex.market.widget.simpletoolbar.ToolbarWrapper;

public final class SkinBarHelper {
    private Activity activity;
    private SkinType skinType;
    private StatusBarColor statusBarColor;

    public SkinBarHelper(Activity activity, SkinType skinType, StatusBarColor statusBarColor) {
        this.activity = activity;
        this.skinType = skinType;
        this.statusBarColor = statusBarColor;
    }

    public static int getToolbarHeight(Context context) {
        return (int) context.getResources().getDimension(R.dimen.stb_toolbar_height);
    }

    public static boolean supportsTranslucentBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public final void apply() {
        // The activity must be a BaseActivity2 or a BaseActivity; any other class fails the cast
        // in applyToolbar.
        if (this.activity instanceof BaseActivity2) {
            applyBigToolbar();
        } else {
            applyToolbar();
        }
    }

    private void applyBigToolbar() {
        ToolbarWrapper toolbarWrapper = ((BaseActivity2) this.activity).toolbarHelper;
        SimpleToolbar toolbar = toolbarWrapper.toolbar;
        if (supportsTranslucentBar()) {
            setTranslucentStatusBar();
            applyStatusBarColor(toolbarWrapper);
            toolbar.setBigMode(true);
            return;
        }
        // Below API 21 the window flags are not set and big mode stays off; only the
        // statusBarBackground view is hidden.
        toolbarWrapper.statusBarBackground.setVisibility(View.GONE);
    }

    private void applyToolbar() {
        ToolbarWrapper toolbar = ((BaseActivity) this.activity).toolbar;
        // A BaseActivity draws its own head (getToolbarTotalHeight counts no toolbar for it).
        toolbar.setVisible(false);
        // With NORMAL the window is left as it is and the strip is hidden on every API level. A
        // SkinType other than NORMAL or TRANSPARENT would change nothing.
        if (this.skinType == SkinType.NORMAL) {
            toolbar.statusBarBackground.setVisibility(View.GONE);
        } else if (this.skinType == SkinType.TRANSPARENT) {
            if (supportsTranslucentBar()) {
                setTranslucentStatusBar();
                applyStatusBarColor(toolbar);
            } else {
                toolbar.statusBarBackground.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The status bar height counts only on API 21+ with TRANSPARENT or a BaseActivity2. The toolbar height is added
     * only for a BaseActivity2.
     */
    public final int getToolbarTotalHeight() {
        int height = 0;
        // On API 21+ with a BaseActivity2, a 24 px status bar and a 56 px toolbar dimension give
        // 80. A BaseActivity with TRANSPARENT gives 24, and one with NORMAL gives 0.
        if (supportsTranslucentBar() && (this.skinType == SkinType.TRANSPARENT || this.activity instanceof BaseActivity2)) {
            height = StatusBarUtils.getStatusBarHeight(this.activity.getResources());
        }
        return this.activity instanceof BaseActivity2 ? height + ((int) this.activity.getResources().getDimension(R.dimen.stb_toolbar_height)) : height;
    }

    public final int getStatusBarPadding() {
        int statusBarPaddingHeight = 0;
        if (supportsTranslucentBar() && (this.skinType == SkinType.TRANSPARENT || this.activity instanceof BaseActivity2)) {
            statusBarPaddingHeight = StatusBarUtils.getStatusBarHeight(this.activity.getResources());
        }
        return statusBarPaddingHeight;
    }

    private void setTranslucentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.activity.getWindow();
            // FLAG_TRANSLUCENT_STATUS must be off and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on for
            // setStatusBarColor to take effect. LAYOUT_FULLSCREEN lets the content draw under the
            // now transparent bar. setSystemUiVisibility replaces any flags set before.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void applyStatusBarColor(ToolbarWrapper toolbarWrapper) {
        boolean tintApplied = false;
        // BASE_SKIN passes true only for the DEFAULT skin and false for every other skin.
        if (this.statusBarColor == StatusBarColor.BASE_SKIN) {
            if (SkinManager.getSkin(this.activity).isDefault()) {
                tintApplied = StatusBarTint.setStatusBarDark(this.activity, true);
            } else {
                tintApplied = StatusBarTint.setStatusBarDark(this.activity, false);
            }
        } else if (this.statusBarColor == StatusBarColor.LIGHT) {
            tintApplied = StatusBarTint.setStatusBarDark(this.activity, false);
        } else if (this.statusBarColor == StatusBarColor.DARK) {
            tintApplied = StatusBarTint.setStatusBarDark(this.activity, true);
        }
        // The strip's background is removed only when StatusBarTint reports success; otherwise it
        // keeps its drawable.
        if (tintApplied && toolbarWrapper != null && toolbarWrapper.statusBarBackground != null) {
            toolbarWrapper.statusBarBackground.setBackgroundDrawable(null);
        }
    }

    /**
     * Calls apply again, so the window flags and toolbar setup are redone, not only the tint.
     */
    public final void setStatusBarColor(StatusBarColor statusBarColor) {
        this.statusBarColor = statusBarColor;
        apply();
    }

    /* The same measures and the status bar colour under the names callers use */

    /**
     * Top padding for content that lies under the toolbar: the whole toolbar height.
     */
    public final int getTopPadding() {
        return getToolbarTotalHeight();
    }

    public final int getOverlayTopPadding() {
        return getToolbarTotalHeight();
    }

    public final int getTopInset() {
        return getToolbarTotalHeight();
    }

    public final int getStatusBarHeight() {
        return getStatusBarPadding();
    }

    public final void applyStatusBarTone(StatusBarColor statusBarColor) {
        setStatusBarColor(statusBarColor);
    }
}
