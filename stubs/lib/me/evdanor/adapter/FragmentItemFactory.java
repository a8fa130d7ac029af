package me.evdanor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;

/**
 * Stand-in for the adapter library's fragment item factory
 * (me.evdanor.adapter.FragmentItemFactory): makes the fragment of one page of a fragment pager
 * adapter (FragmentItemPagerAdapter, LockableFragmentItemPagerAdapter) for the data items it
 * matches. Written from this project's callers.
 */
public abstract class FragmentItemFactory {
    /** The pager adapter this factory is registered on. */
    public PagerAdapter attachedAdapter;

    public abstract boolean accepts(Object data);

    public abstract Fragment createFragment(int position, Object data);

    static Fragment make(java.util.List factories, java.util.List data, int position) {
        Object item = data.get(position);
        for (Object factory : factories) {
            if (((FragmentItemFactory) factory).accepts(item)) {
                return ((FragmentItemFactory) factory).createFragment(position, item);
            }
        }
        throw new IllegalStateException("No fragment factory matches " + item);
    }
}
