/*
 * Debug list entry with title 应用信息 whose description shows two fixed lines of text, the app ID and
 * authority prefix.
 */
package com.syrimex.market.feature.debug;

/**
 * 应用信息测试
 */
public final class AppInfoItem extends DebugItem {

    @Override
    public final CharSequence getDescription() {
        return String.format("ID: %s\nAuthorityPrefix: %s", "com.syrimex.market", "com.syrimex.market");
    }

    @Override
    public final String getTitle() {
        return "应用信息";
    }
}
