/*
 * Switch for the DNS option that reads and writes KEY_BOOLEAN_DNS_ENABLED through
 * DeveloperOptions. It reports itself conflicted, with an explaining hint, while HTTPS is on or
 * ApiUrls is in IP test mode.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

import com.syrimex.market.net.ApiUrls;

public final class DnsSwitchItem extends SwitchItem {
    private Context context;

    public DnsSwitchItem(Context context) {
        this.context = context;
    }

    @Override
    public CharSequence getHint() {
        return isConflicted() ? "因开启了 HTTPS 或 IP 连接测试服务器功能，故不可用" : null;
    }

    @Override
    public boolean isConflicted() {
        // HTTPS defaults to true in getBooleanOption, so until HTTPS is stored as off this row
        // counts as conflicted.
        return DeveloperOptions.getBooleanOption(context, DeveloperOptions.KEY_BOOLEAN_HTTPS_ENABLED)
                || ApiUrls.isIpTestMode(context);
    }

    @Override
    public boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, DeveloperOptions.KEY_BOOLEAN_DNS_ENABLED);
    }

    @Override
    public boolean onChanged(boolean newState) {
        DeveloperOptions.setBooleanOption(context, DeveloperOptions.KEY_BOOLEAN_DNS_ENABLED, newState);
        return false;
    }

    @Override
    public String getTitle() {
        return "开启 DNS";
    }

    @Override
    public CharSequence getDescription() {
        return "请求时将域名换成对应的IP防止域名被劫持，与 HTTPS 或 IP 连接测试服务器功能互斥";
    }
}
