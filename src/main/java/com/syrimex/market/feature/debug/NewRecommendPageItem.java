/*
 * A debug switch that turns the new home recommendation page test on or off, stored under
 * KEY_NEW_RECOMMEND_PAGE_TEST.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

/**
 * 显示新版首页推荐页
 */
public final class NewRecommendPageItem extends SwitchItem {
    private Context context;

    public NewRecommendPageItem(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_NEW_RECOMMEND_PAGE_TEST");
    }

    @Override
    public final String getTitle() {
        return "显示新版首页推荐页";
    }

    @Override
    public final CharSequence getDescription() {
        // Returns null, so the row shows only its title.
        return null;
    }

    @Override
    public final boolean onChanged(boolean isChecked) {
        // Only saves the flag. The page that reads KEY_NEW_RECOMMEND_PAGE_TEST picks up the change
        // the next time it checks the option.
        DeveloperOptions.setBooleanOption(context, "KEY_NEW_RECOMMEND_PAGE_TEST", isChecked);
        return false;
    }
}
