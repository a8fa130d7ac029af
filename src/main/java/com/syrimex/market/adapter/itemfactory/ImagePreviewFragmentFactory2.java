/*
 * Turns each picker Choice into an ImageFragment page for the Choice's value. Where the
 * String-based preview factory passes true and its allowSave value, this one passes false for both
 * flags.
 */
package com.syrimex.market.adapter.itemfactory;

import android.support.v4.app.Fragment;

import com.syrimex.market.feature.imagepicker.Choice;
import com.syrimex.market.fragment.ImageFragment;

import me.evdanor.adapter.FragmentItemFactory;

public final class ImagePreviewFragmentFactory2 extends FragmentItemFactory {

    @Override
    public final Fragment createFragment(int position, Object data) {
        Choice choice = (Choice) data;
        return ImageFragment.newInstance(choice.value, false, false);
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof Choice;
    }
}
