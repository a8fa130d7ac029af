/*
 * Debug row that shows a fixed store details address as its description. On click it starts an
 * ACTION_VIEW intent for that same address from the stored Activity, so the system picks which app
 * handles it.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.BaseAdapter;

/**
 * 跳转到 GooglePlay 测试
 */
public final class GooglePlayLinkItem extends DeveloperTestItem {
    private Activity activity;

    public GooglePlayLinkItem(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String getTitle() {
        return "GooglePlay 链接测试";
    }

    @Override
    public CharSequence getDescription() {
        return "https://play.google.com/store/apps/details?id=com.cmcm.emoji";
    }

    @Override
    public void onOptionClick(BaseAdapter adapter, DebugItem item) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.cmcm.emoji"));
        activity.startActivity(intent);
    }
}
