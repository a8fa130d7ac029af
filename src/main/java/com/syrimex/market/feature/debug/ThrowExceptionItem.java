/*
 * Button whose click throws a RuntimeException unconditionally; nothing here catches it, so it
 * propagates to whatever code dispatched the click.
 */
package com.syrimex.market.feature.debug;

import android.widget.BaseAdapter;

/**
 * 按钮：抛异常
 */
public final class ThrowExceptionItem extends DeveloperTestItem {
    @Override
    public String getTitle() {
        return "抛一个运行时异常";
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }

    @Override
    public void onOptionClick(BaseAdapter adapter, DebugItem item) {
        throw new RuntimeException("这是你让我抛的，别怨我啊！");
    }
}
