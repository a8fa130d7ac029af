/*
 * Debug entry listing fixed build facts (version code, version name, Git version, flavor, build
 * type), plus a test version code when one has been stored.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

import com.syrimex.market.PrefsHelper;

/**
 * 版本信息测试
 */
public final class VersionInfoItem extends DebugItem {

    private Context context;

    public VersionInfoItem(Context context) {
        this.context = context;
    }

    @Override
    public final CharSequence getDescription() {
        // client.launch defaults to the built-in code, so the test part appears only when a
        // different code was saved; a stored 33030600 adds ；测试版本号：33030600.
        int launchVersionCode = PrefsHelper.getInt(context, null, "client.launch", 33030500);
        return "版本号: 33030500"
                + (launchVersionCode != 33030500 ? "；测试版本号：" + launchVersionCode : "")
                + "\n" + "版本名称: 2.3.30500"
                + "\n" + "Git版本: 2.1.61078-30-g618721fe1"
                + "\n" + "Flavor: normal"
                + "\n" + "BuildType: release";
    }

    @Override
    public final String getTitle() {
        return "版本信息";
    }
}
