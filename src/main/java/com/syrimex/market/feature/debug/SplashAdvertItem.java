/*
 * Switch for KEY_DEFAULT_SPLASH_ADVERT that reads and stores the value through DeveloperOptions
 * with a false default. applyBooleanOption has no case for this key, so flipping it only changes
 * the stored preference.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

import com.syrimex.market.feature.splash.SplashAdvert;

public final class SplashAdvertItem extends SwitchItem {
    public static SplashAdvert defaultSplashAdvert;

    private Context context;

    public SplashAdvertItem(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, DeveloperOptions.KEY_DEFAULT_SPLASH_ADVERT);
    }

    @Override
    public boolean onChanged(boolean newState) {
        DeveloperOptions.setBooleanOption(context, DeveloperOptions.KEY_DEFAULT_SPLASH_ADVERT, newState);
        return false;
    }

    @Override
    public String getTitle() {
        return "启动页默认广告";
    }

    @Override
    public CharSequence getDescription() {
        return "启动页没有广告的时候显示一个跳到APP详情页的默认广告";
    }
}
