package me.evdanor.a;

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
public class p extends PagerAdapter {
    private final List data;
    private final List<q> factories = new ArrayList<q>();
    private final List<Object[]> before = new ArrayList<Object[]>();
    private final List<Object[]> after = new ArrayList<Object[]>();

    public p(List data) {
        this.data = data;
    }

    public void a(q factory) {
        factories.add(factory);
        notifyDataSetChanged();
    }

    /** Adds a page before the data pages. */
    public void a(q factory, Object item) {
        before.add(new Object[]{factory, item});
        notifyDataSetChanged();
    }

    /** Adds a page after the data pages. */
    public void b(q factory, Object item) {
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
        q factory = null;
        Object item;
        if (position < before.size()) {
            factory = (q) before.get(position)[0];
            item = before.get(position)[1];
        } else if (position - before.size() < dataCount()) {
            item = data.get(position - before.size());
            for (q candidate : factories) {
                if (candidate.a(item)) {
                    factory = candidate;
                    break;
                }
            }
            if (factory == null) {
                throw new IllegalStateException("No page factory matches " + item);
            }
        } else {
            Object[] page = after.get(position - before.size() - dataCount());
            factory = (q) page[0];
            item = page[1];
        }
        View view = factory.a(container.getContext(), container, position, item);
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
