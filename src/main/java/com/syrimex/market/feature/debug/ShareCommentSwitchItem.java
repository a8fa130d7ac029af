/*
 * Switch entry backed by the developer option KEY_SHARE_APP_COMMENT_IN_COMMENT_DETAIL: isEnabled
 * reads the stored flag, and onChanged writes the new value and returns false.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

/**
 * 在评论详情页显示分享评论入口的开关
 */
public final class ShareCommentSwitchItem extends SwitchItem {
    private Context context;

    public ShareCommentSwitchItem(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_SHARE_APP_COMMENT_IN_COMMENT_DETAIL");
    }

    @Override
    public final boolean onChanged(boolean isEnabled) {
        DeveloperOptions.setBooleanOption(context, "KEY_SHARE_APP_COMMENT_IN_COMMENT_DETAIL", isEnabled);
        return false;
    }

    @Override
    public final String getTitle() {
        return "在评论详情页显示分享评论入口";
    }

    @Override
    public final CharSequence getDescription() {
        // No description text is provided for this switch.
        return null;
    }
}
