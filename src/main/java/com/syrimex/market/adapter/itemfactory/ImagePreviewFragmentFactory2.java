package com.syrimex.market.adapter.itemfactory;

import android.support.v4.app.Fragment;

import com.syrimex.market.feature.imagepicker.Choice;
import com.syrimex.market.fragment.ImageFragment;

import me.evdanor.a.e;

/**
 * Pages are built from each Choice's value, with both ImageFragment flags off.
 */
public final class ImagePreviewFragmentFactory2 extends e {

    @Override
    public final Fragment a(int position, Object data) {
        Choice choice = (Choice) data;
        return ImageFragment.newInstance(choice.value, false, false);
    }

    @Override
    public final boolean a(Object data) {
        return data instanceof Choice;
    }
}
