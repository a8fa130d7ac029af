/*
 * A jump-test menu for miscellaneous pages. It adds labelled JumpEntry values, and the
 * JumpTestItem base class lists and runs them.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;

import com.syrimex.market.R;
import com.syrimex.market.jump.JumpAction;

import java.util.List;

/**
 * 测试跳转页面
 */
public final class OtherJumpItem extends JumpTestItem {

    @Override
    public final String getTitle() {
        return "其它页面跳转测试";
    }

    @Override
    public final CharSequence getDescription() {
        return null;
    }

    public OtherJumpItem(Activity activity) {
        super(activity);
    }

    /**
     * Entries appear in the order they are added here. Only the column-detail entry carries a
     * parameter.
     */
    @Override
    protected final void addJumpItems(List<JumpEntry> jumpItems) {
        jumpItems.add(new JumpEntry("跳到活动列表页面", activity.getString(R.string.jump_type_actList)));
        jumpItems.add(new JumpEntry("跳到礼包专区页面", activity.getString(R.string.jump_type_giftZone)));

        // Passes the string "1" under the jump_param_newsSetDetail key, so this test always opens
        // the same fixed column.
        JumpEntry entry = new JumpEntry("跳到栏目详情页面",
                new JumpAction(activity.getString(R.string.jump_type_newsSetDetail)).addProp(activity.getString(R.string.jump_param_newsSetDetail), "1"));
        jumpItems.add(entry);

        jumpItems.add(new JumpEntry("跳到邀请安装示例商店", activity.getString(R.string.jump_type_invitedInstallSelroVan)));
    }
}
