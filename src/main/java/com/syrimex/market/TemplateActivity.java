/*
 * Fixes the page start-up order in a final onCreate: base setup, an intent check that finishes the
 * page on failure, the layout, then beforeInitViews, initViews, initData and initListeners.
 */
package com.syrimex.market;

import android.content.Intent;
import android.os.Bundle;

public abstract class TemplateActivity extends BaseActivity2 {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On an invalid intent the base setup has already run, so onDestroy still undoes it; no
        // layout or init step is called.
        if (!isValidIntent(getIntent(), savedInstanceState)) {
            finish();
            return;
        }

        setContentView(getLayoutResId());
        beforeInitViews();
        initViews();
        initData();
        initListeners();
    }

    protected abstract boolean isValidIntent(Intent intent, Bundle savedInstanceState);

    protected abstract int getLayoutResId();

    protected void beforeInitViews() {

    }

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();
}
