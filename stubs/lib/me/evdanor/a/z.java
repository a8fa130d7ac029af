package me.evdanor.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Stand-in for the adapter library's fragment-array pager adapter (me.evdanor.a.z): one page per
 * fragment of a fixed array. Written from this project's callers.
 */
public class z extends FragmentPagerAdapter {
    /** The pages. */
    public Fragment[] c;

    public z(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.c = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return c[position];
    }

    @Override
    public int getCount() {
        return c != null ? c.length : 0;
    }
}
