package me.evdanor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the adapter library's view pager adapter (me.evdanor.adapter.PagerItemAdapter):
 * pages are the extra pages added before the data, the data items and the extra pages added after
 * them; each data page is made by the first matching page factory (PagerItemFactory). Written from
 * this project's callers.
 */
public class PagerItemAdapter extends PagerAdapter {
    private final List data;
    private final List<PagerItemFactory> factories = new ArrayList<PagerItemFactory>();
    private final List<Object[]> before = new ArrayList<Object[]>();
    private final List<Object[]> after = new ArrayList<Object[]>();

    public PagerItemAdapter(List data) {
        this.data = data;
    }

    public void addItemFactory(PagerItemFactory factory) {
        factories.add(factory);
        notifyDataSetChanged();
    }

    /** Adds a page before the data pages. */
    public void addHeaderItem(PagerItemFactory factory, Object item) {
        before.add(new Object[]{factory, item});
        notifyDataSetChanged();
    }

    /** Adds a page after the data pages. */
    public void addFooterItem(PagerItemFactory factory, Object item) {
        after.add(new Object[]{factory, item});
        notifyDataSetChanged();
    }

    private int dataCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public int getCount() {
        return before.size() + dataCount() + after.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PagerItemFactory factory = null;
        Object item;
        if (position < before.size()) {
            factory = (PagerItemFactory) before.get(position)[0];
            item = before.get(position)[1];
        } else if (position - before.size() < dataCount()) {
            item = data.get(position - before.size());
            for (PagerItemFactory candidate : factories) {
                if (candidate.accepts(item)) {
                    factory = candidate;
                    break;
                }
            }
            if (factory == null) {
                throw new IllegalStateException("No page factory matches " + item);
            }
        } else {
            Object[] page = after.get(position - before.size() - dataCount());
            factory = (PagerItemFactory) page[0];
            item = page[1];
        }
        View view = factory.createView(container.getContext(), container, position, item);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
