package com.syrimex.market;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * A SelroVanFragment whose layout is named by the @LayoutId annotation and whose @BindView fields
 * are bound by ButterKnife as soon as the view is inflated.
 */
public abstract class BindSelroVanFragment extends SelroVanFragment {
    private Unbinder unbinder;

    @Override
    public int getLayoutResId() {
        LayoutId annotation = getClass().getAnnotation(LayoutId.class);
        return annotation != null ? annotation.layoutId() : 0;
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onReleaseViews() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
