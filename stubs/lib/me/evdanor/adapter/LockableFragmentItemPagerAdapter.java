package me.evdanor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Stand-in for the adapter library's second fragment pager adapter fed by data
 * (me.evdanor.adapter.LockableFragmentItemPagerAdapter): like FragmentItemPagerAdapter, but its
 * callers add the fragment factories (FragmentItemFactory) to the list itemFactories themselves.
 * Written from this project's callers.
 */
public class LockableFragmentItemPagerAdapter extends FragmentStatePagerAdapter {
    /** True while no more factories may be added. */
    public boolean locked;
    /** The fragment factories; null until the first one. */
    public List itemFactories;
    private final List data;

    public LockableFragmentItemPagerAdapter(FragmentManager fm, List data) {
        super(fm);
        this.data = data;
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentItemFactory.make(itemFactories, data, position);
    }

    @Override
    public int getCount() {
        return data != null && itemFactories != null ? data.size() : 0;
    }
}
