/*
 * Read-only row showing which server is in use: the test label when ApiUrls.isRestrictedNetwork is
 * true, the production label otherwise.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

import com.syrimex.market.net.ApiUrls;

/**
 * 服务器
 */
public final class ServerAddressItem extends DebugItem {
    private Context context;

    public ServerAddressItem(Context context) {
        this.context = context;
    }

    @Override
    public final CharSequence getDescription() {
        final String environment;
        // Checked on every call, so the text follows the current network whenever the row is
        // redrawn.
        if (ApiUrls.isRestrictedNetwork(context)) {
            environment = "测试" ;
        } else {
            environment = "正式";
        }
        return "当前连接的是 \"" + environment + "\" 服务器";
    }

    @Override
    public final String getTitle() {
        return "服务器";
    }

    @Override
    public CharSequence getHint() {
        return "在公司通过 \"App-OutOfWall\" WIFI 或开启 \"IP 连接测试服务\" 功能即可连接测试服务器";
    }
}
