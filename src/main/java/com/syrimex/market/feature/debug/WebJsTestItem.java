/*
 * Clickable entry that opens the JS interface test page: a click starts FragmentContainerActivity,
 * titled js接口测试页, holding a new WebJsTestFragment and built through createIntentWithDownloadIcon.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.syrimex.market.activity.FragmentContainerActivity;
import com.syrimex.market.fragment.WebJsTestFragment;

/**
 * Web js接口测试
 */
public final class WebJsTestItem extends DeveloperTestItem {

    private Activity activity;

    public WebJsTestItem(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOptionClick(BaseAdapter adapter, DebugItem dataItem) {
        // A fresh fragment instance is created for every click.
        activity.startActivity(FragmentContainerActivity
                .createIntentWithDownloadIcon(activity, "js接口测试页", new WebJsTestFragment()));
    }

    @Override
    public final String getTitle() {
        return "Web JS 接口测试页";
    }

    @Override
    public final CharSequence getDescription() {
        // Returns null: this entry has no description text.
        return null;
    }
}
