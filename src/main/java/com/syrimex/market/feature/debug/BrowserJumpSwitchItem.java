/*
 * Switch entry that stores its on/off state as the developer option KEY_BROWSER_JUMP_TEST, reading
 * it in isEnabled and writing it in onChanged.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

import com.syrimex.market.feature.splash.SplashAdvert;

/**
 * 启动页外部浏览器跳转测试
 */
public final class BrowserJumpSwitchItem extends SwitchItem {

    private Context context;
    /**
     * Public static field shared by all instances; nothing in this class reads or writes it.
     */
    public static SplashAdvert testSplashAdvert;

    public BrowserJumpSwitchItem(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_BROWSER_JUMP_TEST");
    }

    @Override
    public final boolean onChanged(boolean checked) {
        DeveloperOptions.setBooleanOption(context, "KEY_BROWSER_JUMP_TEST", checked);
        // Always returns false after saving the new state; SwitchItem defines what that value
        // means.
        return false;
    }

    @Override
    public final String getTitle() {
        return "启动页外部浏览器跳转测试";
    }

    @Override
    public final CharSequence getDescription() {
        return "在启动页显示一个跳到外部浏览器的广告";
    }
}
