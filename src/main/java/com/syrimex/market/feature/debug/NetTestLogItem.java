/*
 * A debug switch that records whether network test results are written locally, stored under
 * KEY_OUT_NET_TEST_LOG.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

/**
 * 输出网络测试日志到本地
 */
public final class NetTestLogItem extends SwitchItem {
    private Context context;

    public NetTestLogItem(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        // Reads the store on each call, so the switch always matches the saved flag rather than a
        // cached field.
        return DeveloperOptions.getBooleanOption(context, "KEY_OUT_NET_TEST_LOG");
    }

    @Override
    public final String getTitle() {
        return "网络测试";
    }

    @Override
    public final CharSequence getDescription() {
        return "记录网络测试结果到本地";
    }

    @Override
    public final boolean onChanged(boolean isChecked) {
        // The item has no conflict rule, so this value takes effect on its own.
        DeveloperOptions.setBooleanOption(context, "KEY_OUT_NET_TEST_LOG", isChecked);
        return false;
    }
}
