package me.evdanor.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * Stand-in for the adapter library's fragment-array pager adapter
 * (me.evdanor.adapter.FragmentArrayPagerAdapter): one page per fragment of a fixed array. Written
 * from this project's callers.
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

    /** A page the fragment manager restored (after the page is made again) takes its fragment's place in the array. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        c[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return c != null ? c.length : 0;
    }
}
