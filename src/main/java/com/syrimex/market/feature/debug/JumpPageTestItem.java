/*
 * Supplies the targets for the home sub-page jump test: thirteen entries, each pairing a menu
 * label with a jump type read from string resources, which JumpTestItem shows as a pick list.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;

import com.syrimex.market.R;

import java.util.List;

/**
 * 跳转测试
 */
public final class JumpPageTestItem extends JumpTestItem {

    public JumpPageTestItem(Activity activity) {
        super(activity);
    }

    @Override
    public final String getTitle() {
        return "首页子页面跳转测试";
    }

    @Override
    public final CharSequence getDescription() {
        return null;
    }

    @Override
    protected final void addJumpItems(List<JumpEntry> jumpEntries) {
        // The add order is the order shown in the dialog, because titles are taken by index from
        // this list; each resource string becomes the path of a new JumpAction.
        jumpEntries.add(new JumpEntry("跳到推荐页面", activity.getString(R.string.jump_type_recommend)));
        jumpEntries.add(new JumpEntry("跳到游戏新游页面", activity.getString(R.string.jump_type_newGame)));
        jumpEntries.add(new JumpEntry("跳到游戏分类页面", activity.getString(R.string.jump_type_gameTagCategory)));
        jumpEntries.add(new JumpEntry("跳到游戏礼包页面", activity.getString(R.string.jump_type_gameGift)));
        jumpEntries.add(new JumpEntry("跳到游戏猜你喜欢页面", activity.getString(R.string.jump_type_gameGuessLike)));
        jumpEntries.add(new JumpEntry("跳到游戏榜单页面", activity.getString(R.string.jump_type_gameRank)));
        jumpEntries.add(new JumpEntry("跳到软件精选页面", activity.getString(R.string.jump_type_softwareBoutique)));
        jumpEntries.add(new JumpEntry("跳到软件分类页面", activity.getString(R.string.jump_type_softwareTagCategory)));
        jumpEntries.add(new JumpEntry("跳到软件榜单页面", activity.getString(R.string.jump_type_softwareRank)));
        jumpEntries.add(new JumpEntry("跳到应用集列表页面", activity.getString(R.string.jump_type_appsetList)));
        jumpEntries.add(new JumpEntry("跳到专栏列表页面", activity.getString(R.string.jump_type_newsList)));
        jumpEntries.add(new JumpEntry("跳到小组列表页面", activity.getString(R.string.jump_type_groupList)));
        jumpEntries.add(new JumpEntry("跳到管理页面", activity.getString(R.string.jump_type_manageCenter)));
    }
}
