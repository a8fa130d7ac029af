/*
 * Turns each String item into an ImageFragment page, passing the URI together with the allowSave
 * value fixed when the factory is built.
 */
package com.syrimex.market.adapter.itemfactory;

import android.support.v4.app.Fragment;

import com.syrimex.market.fragment.ImageFragment;

import me.evdanor.adapter.FragmentItemFactory;

public final class ImagePreviewFragmentFactory extends FragmentItemFactory {
    private boolean allowSave;

    public ImagePreviewFragmentFactory(boolean allowSave) {
        this.allowSave = allowSave;
    }

    @Override
    public final Fragment createFragment(int position, Object data) {
        String uri = (String) data;
        return ImageFragment.newInstance(uri, true, allowSave);
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof String;
    }
}
