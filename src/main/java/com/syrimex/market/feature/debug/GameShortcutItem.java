/*
 * Debug row that passes four fixed package names to GameShortcut.refreshGameShortcut with the
 * stored Activity when clicked; it has no description.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.syrimex.market.feature.installed.GameShortcut;

import java.util.ArrayList;

/**
 * 游戏快捷方式测试
 */
public final class GameShortcutItem extends DeveloperTestItem {
    private Activity activity;

    public GameShortcutItem(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String getTitle() {
        return "游戏快捷方式测试";
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }

    @Override
    public void onOptionClick(BaseAdapter adapter, DebugItem item) {
        // The list is rebuilt on every click with the same four names; whether each package is
        // installed is left to refreshGameShortcut.
        ArrayList<String> packageNameList = new ArrayList<>();
        packageNameList.add("com.yingyonghui.market");
        packageNameList.add("com.tencent.mm");
        packageNameList.add("com.tencent.mobileqq");
        packageNameList.add("com.sina.weibo");

        GameShortcut.refreshGameShortcut(activity, packageNameList);
    }
}
