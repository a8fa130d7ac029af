/*
 * Debug switch stored under KEY_BOOLEAN_IP_TEST_SERVER_ENABLED. Its description shows the current
 * base URL, and it reports itself conflicted, with an explanatory hint, while the HTTPS option is
 * on.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

import com.syrimex.market.net.ApiUrls;

public final class IpTestServerSettingItem extends SwitchItem {
    private Context context;

    public IpTestServerSettingItem(Context context) {
        this.context = context;
    }

    @Override
    public CharSequence getDescription() {
        return "当前URL: " + ApiUrls.getBaseUrl(context);
    }

    @Override
    public CharSequence getHint() {
        // The hint text appears only while isConflicted() is true; otherwise no hint is given.
        return isConflicted() ? "因开启了 HTTPS，故不可用" : null;
    }

    @Override
    public boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_BOOLEAN_IP_TEST_SERVER_ENABLED");
    }

    @Override
    public boolean isConflicted() {
        // Reads the HTTPS switch's key, so this item's conflict state follows HttpsSettingItem.
        return DeveloperOptions.getBooleanOption(context, "KEY_BOOLEAN_HTTPS_ENABLED");
    }

    @Override
    public boolean onChanged(boolean enabled) {
        DeveloperOptions.setBooleanOption(context, "KEY_BOOLEAN_IP_TEST_SERVER_ENABLED", enabled);
        return false;
    }

    @Override
    public String getTitle() {
        return "通过 IP 连接测试服务器";
    }
}
