/*
 * Takes the page layout from the class's LayoutId annotation, 0 when it is absent, and adds
 * ButterKnife view binding to initViews.
 */
package com.syrimex.market;

import butterknife.ButterKnife;

public abstract class ButterKnifeBaseActivity extends IntentCheckedActivity {
    @Override
    protected final int getLayoutId() {
        LayoutId annotation = this.getClass().getAnnotation(LayoutId.class);
        return annotation != null ? annotation.layoutId() : 0;
    }

    @Override
    protected final void initViews() {
        // The superclass initViews runs before ButterKnife.bind.
        super.initViews();
        ButterKnife.bind(this);
    }
}
