/*
 * Turns each AppGroup item into a new AppRecommendFragment. The group and its list position travel
 * in the argument Bundle under "item" and "position", and every created fragment shares the one
 * SelectionListener given to the factory.
 */
package com.syrimex.market.adapter.itemfactory;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.syrimex.market.fragment.AppRecommendFragment;
import com.syrimex.market.model.AppGroup;

/**
 * 应用推荐组列表项的数据项工厂
 */
public final class AppRecommendItemFactory extends me.evdanor.adapter.FragmentItemFactory {
    private AppRecommendFragment.SelectionListener listener;

    /**
     * @param listener 监听器
     */
    public AppRecommendItemFactory(AppRecommendFragment.SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof AppGroup;
    }

    @Override
    public final Fragment createFragment(int position, Object data) {
        AppGroup appGroup = (AppGroup) data;
        AppRecommendFragment appRecommendFragment = new AppRecommendFragment();

        Bundle args = new Bundle();
        // putSerializable takes a Serializable, so AppGroup must implement it for this to compile.
        args.putSerializable("item", appGroup);
        args.putInt("position", position);
        // The listener is assigned as a field on the instance, since the Bundle carries only the
        // group and position.
        appRecommendFragment.selectionListener = listener;
        appRecommendFragment.setArguments(args);
        return appRecommendFragment;
    }
}
