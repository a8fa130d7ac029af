/*
 * Switch saved under KEY_SEC_TAB_TEST in DeveloperOptions. isEnabled reads the stored value on
 * every call, and onChanged writes it and returns false. The object holds no state besides its
 * context.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

/**
 * 二级 TAB 测试开关
 */
public final class SecTabTestSwitch extends SwitchItem {
    private Context context;

    public SecTabTestSwitch(Context context) {
        this.context = context;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public final boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_SEC_TAB_TEST");
    }

    @Override
    public final boolean onChanged(boolean isChecked) {
        DeveloperOptions.setBooleanOption(context, "KEY_SEC_TAB_TEST", isChecked);
        return false;
    }

    @Override
    public final String getTitle() {
        return "在游戏和软件 TAB 里显示新增的几种详情页";
    }

    @Override
    public final CharSequence getDescription() {
        return null;
    }
}
