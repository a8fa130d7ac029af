/*
 * Fixes the creation order for screens that need intent arguments. onCreate is final: it runs
 * BaseActivity's setup, then asks checkArguments. On false the activity finishes before any layout
 * is set; otherwise it sets getLayoutId's layout and calls initViews and then initData.
 */
package com.syrimex.market;

import android.content.Intent;
import android.os.Bundle;

/**
 * Based activity using intent for necessary parameters.
 */
public abstract class IntentCheckedActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean valid = checkArguments(getIntent(), savedInstanceState);
        if (!valid) {
            // Returning right after finish means the layout, initViews and initData are skipped
            // for invalid arguments.
            finish();
            return;
        }

        setContentView(getLayoutId());
        initViews();
        initData(savedInstanceState);
    }

    /**
     * 获取布局id
     */
    protected abstract int getLayoutId();

    /**
     * 检查参数
     */
    protected abstract boolean checkArguments(Intent intent, Bundle savedInstanceState);

    /**
     * 初始化Views，这个方法在onCreate方法的setContentView方法之后被调用，那么在这里可以使用findViewById了
     */
    protected void initViews() {
    }

    /**
     * 初始化数据
     */
    protected abstract void initData(Bundle savedInstanceState);
}
