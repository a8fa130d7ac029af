package me.evdanor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * Stand-in for the adapter library's fragment-array pager adapter
 * (me.evdanor.adapter.FragmentArrayPagerAdapter): one page per fragment of a fixed array. Written
 * from this project's callers.
 */
public class FragmentArrayPagerAdapter extends FragmentPagerAdapter {
    /** The pages. */
    public Fragment[] fragments;

    public FragmentArrayPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    /** A page the fragment manager restored (after the page is made again) takes its fragment's place in the array. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.length : 0;
    }
}
