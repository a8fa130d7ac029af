/*
 * A jump-test menu for the management-center sub-pages. It supplies labelled JumpEntry values to
 * the JumpTestItem base class, and the base class presents and runs them.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;

import com.syrimex.market.R;
import com.syrimex.market.jump.JumpAction;

import java.util.List;

/**
 * 测试跳转页面
 */
public final class ManageCenterJumpItem extends JumpTestItem {

    @Override
    public final String getTitle() {
        return "管理中心子页面跳转测试";
    }

    @Override
    public final CharSequence getDescription() {
        // Returns null so the row shows no description line.
        return null;
    }

    public ManageCenterJumpItem(Activity activity) {
        super(activity);
    }

    /**
     * The order of the adds here is the order the entries appear in the menu. Most entries are
     * built from a label and a jump type string resource. activity comes from the base class
     * constructor.
     */
    @Override
    protected final void addJumpItems(List<JumpEntry> jumpItems) {
        jumpItems.add(new JumpEntry("跳到下载管理页面", activity.getString(R.string.jump_type_downloadHistory)));
        jumpItems.add(new JumpEntry("跳到安装包清理页面", activity.getString(R.string.jump_type_packageClear)));
        jumpItems.add(new JumpEntry("跳到免流量快传页面", activity.getString(R.string.jump_type_freeFlowShare)));
        jumpItems.add(new JumpEntry("跳到云收藏页面", activity.getString(R.string.jump_type_cloudCollection)));
        jumpItems.add(new JumpEntry("跳到更换皮肤页面", activity.getString(R.string.jump_type_changeSkin)));

        jumpItems.add(new JumpEntry("跳到谷歌检测页面", activity.getString(R.string.jump_type_googleChecker)));

        // This is the only entry here that takes a full JumpAction, because it also needs a
        // parameter. The ping address is attached under the jump_param_netCheck_pingAddress key.
        JumpEntry entry = new JumpEntry("跳到网络检测页面", new JumpAction(activity.getString(R.string.jump_type_netCheck))
                .addProp(activity.getString(R.string.jump_param_netCheck_pingAddress), "store.example_baidu.com"));
        jumpItems.add(entry);
    }
}
