/*
 * Jump-test list that opens each user-center sub-page directly. addJumpItems fills the list with
 * JumpEntry rows, each pairing a Chinese label with a jump target. Most targets are a plain jump
 * type string resource. The three sent-comment rows wrap the same jump type in a JumpAction that
 * carries a tab prop (all, square or amazing), so each one opens a different tab of the same page.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;

import com.syrimex.market.R;
import com.syrimex.market.jump.JumpAction;

import java.util.List;

/**
 * 个人中心子页面跳转测试（直接跳转到子页面）
 */
public final class UserCenterJumpTestItem extends JumpTestItem {

    /**
     * Passes the activity to JumpTestItem; addJumpItems reads the inherited activity field to
     * resolve every string resource.
     */
    public UserCenterJumpTestItem(Activity activity) {
        super(activity);
    }

    @Override
    protected final void addJumpItems(List<JumpEntry> dataList) {
        dataList.add(new JumpEntry("跳到个人中心", activity.getString(R.string.jump_type_userCenter)));
        dataList.add(new JumpEntry("跳到我的应用集页面", activity.getString(R.string.jump_type_myAppSet)));
        dataList.add(new JumpEntry("跳到我的信息页面", activity.getString(R.string.jump_type_myInfo)));
        dataList.add(new JumpEntry("跳到我的称号页面", activity.getString(R.string.jump_type_myHonorList)));
        dataList.add(new JumpEntry("跳到我收到的评论页面", activity.getString(R.string.jump_type_myReceiveCommentList)));
        dataList.add(new JumpEntry("跳到我收到的赞页面", activity.getString(R.string.jump_type_myReceivePraiseList)));
        // Both the tab param name and its value come from string resources; the three sent-comment
        // rows differ only in the tab value.
        dataList.add(new JumpEntry("跳到我发出的全部评论页面", new JumpAction(activity.getString(R.string.jump_type_mySendCommentList)).addProp(activity.getString(R.string.jump_param_mySendCommentList_tab),
                activity.getString(R.string.jump_value_mySendCommentList_tab_all))));
        dataList.add(new JumpEntry("跳到我发出的上墙评论页面", new JumpAction(activity.getString(R.string.jump_type_mySendCommentList)).addProp(activity.getString(R.string.jump_param_mySendCommentList_tab),
                activity.getString(R.string.jump_value_mySendCommentList_tab_square))));
        dataList.add(new JumpEntry("跳到我发出的神评评论页面", new JumpAction(activity.getString(R.string.jump_type_mySendCommentList)).addProp(activity.getString(R.string.jump_param_mySendCommentList_tab),
                activity.getString(R.string.jump_value_mySendCommentList_tab_amazing))));
        // The remaining rows pass only a jump type, with no extra props.
        dataList.add(new JumpEntry("跳到我发出的赞页面", activity.getString(R.string.jump_type_mySendPraiseList)));
        dataList.add(new JumpEntry("跳到我喜欢的应用页面", activity.getString(R.string.jump_type_myLikeAppList)));
        dataList.add(new JumpEntry("跳到我的专栏页面", activity.getString(R.string.jump_type_myPostNewsList)));
        dataList.add(new JumpEntry("跳到我的动态页面", activity.getString(R.string.jump_type_myDynamicList)));
        dataList.add(new JumpEntry("跳到充值应用豆页面", activity.getString(R.string.jump_type_topUp)));
        dataList.add(new JumpEntry("跳到我的礼包页面", activity.getString(R.string.jump_type_myGiftList)));
    }

    @Override
    public final String getTitle() {
        return "个人中心子页面跳转测试";
    }

    @Override
    public final CharSequence getDescription() {
        // Returns null: this list has no description text.
        return null;
    }
}
