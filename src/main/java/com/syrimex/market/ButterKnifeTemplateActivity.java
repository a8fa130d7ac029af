/*
 * Reads the layout from the LayoutId annotation, 0 if absent, and binds ButterKnife in
 * beforeInitViews, which TemplateActivity calls after setContentView, so the views already exist.
 */
package com.syrimex.market;

import butterknife.ButterKnife;

public abstract class ButterKnifeTemplateActivity extends TemplateActivity {
    @Override
    protected final int getLayoutResId() {
        LayoutId annotation = this.getClass().getAnnotation(LayoutId.class);
        return annotation != null ? annotation.layoutId() : 0;
    }

    @Override
    protected final void beforeInitViews() {
        super.beforeInitViews();
        ButterKnife.bind(this);
    }
}
