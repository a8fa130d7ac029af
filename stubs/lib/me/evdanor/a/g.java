package me.evdanor.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the adapter library's fragment pager adapter fed by data
 * (me.evdanor.adapter.FragmentItemPagerAdapter): one page per data item, its fragment made by the
 * first matching fragment factory (FragmentItemFactory). Written from this project's callers.
 */
public class g extends FragmentStatePagerAdapter {
    /** The data. */
    public List c;
    private final List<e> factories = new ArrayList<e>();

    public g(FragmentManager fm, List data) {
        super(fm);
        this.c = data;
    }

    public g(FragmentManager fm, Object[] data) {
        this(fm, data != null ? new ArrayList(Arrays.asList(data)) : new ArrayList());
    }

    public void a(e factory) {
        factory.a = this;
        factories.add(factory);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return e.make(factories, c, position);
    }

    @Override
    public int getCount() {
        return c != null ? c.size() : 0;
    }
}
