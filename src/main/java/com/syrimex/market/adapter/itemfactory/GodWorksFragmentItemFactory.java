/*
 * Creates one GodWorksFragment for each ShowItem page. The item and its position are passed in an
 * arguments Bundle under the keys "item" and "position", and accepts limits this factory to
 * ShowItem data.
 */
package com.syrimex.market.adapter.itemfactory;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.syrimex.market.fragment.GodWorksFragment;
import com.syrimex.market.model.ShowItem;

import me.evdanor.adapter.FragmentItemFactory;

/**
 * GodWorksFragment的匹配类
 */
public final class GodWorksFragmentItemFactory extends FragmentItemFactory{

    @Override
    public Fragment createFragment(int position, Object data) {
        ShowItem item = (ShowItem) data;
        Fragment fragment;
        fragment = new GodWorksFragment();

        Bundle arguments = new Bundle();
        // putSerializable needs ShowItem to be Serializable. These key names must match the ones
        // the fragment reads back.
        arguments.putSerializable("item", item);
        arguments.putInt("position", position);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public boolean accepts(Object data) {
        return data instanceof ShowItem;
    }

}
