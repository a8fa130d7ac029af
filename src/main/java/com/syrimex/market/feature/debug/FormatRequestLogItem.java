/*
 * Switch for KEY_FORMAT_REQUEST_LOG, read with a false default; applyBooleanOption has no case for
 * this key, so toggling it only stores the value for other code to read.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

/**
 * 格式化请求日志
 */
public final class FormatRequestLogItem extends SwitchItem {
    private Context context;

    public FormatRequestLogItem(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, DeveloperOptions.KEY_FORMAT_REQUEST_LOG);
    }

    @Override
    public boolean onChanged(boolean newState) {
        DeveloperOptions.setBooleanOption(context, DeveloperOptions.KEY_FORMAT_REQUEST_LOG, newState);
        return false;
    }

    @Override
    public String getTitle() {
        return "格式化请求日志";
    }

    @Override
    public CharSequence getDescription() {
        return "格式化请求参数和响应结果时后再输出";
    }
}
