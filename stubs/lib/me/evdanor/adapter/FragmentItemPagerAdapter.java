package me.evdanor.adapter;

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
public class FragmentItemPagerAdapter extends FragmentStatePagerAdapter {
    /** The data. */
    public List dataList;
    private final List<FragmentItemFactory> factories = new ArrayList<FragmentItemFactory>();

    public FragmentItemPagerAdapter(FragmentManager fm, List data) {
        super(fm);
        this.dataList = data;
    }

    public FragmentItemPagerAdapter(FragmentManager fm, Object[] data) {
        this(fm, data != null ? new ArrayList(Arrays.asList(data)) : new ArrayList());
    }

    public void addItemFactory(FragmentItemFactory factory) {
        factory.attachedAdapter = this;
        factories.add(factory);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentItemFactory.make(factories, dataList, position);
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }
}
