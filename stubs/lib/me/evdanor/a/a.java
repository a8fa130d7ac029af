package me.evdanor.a;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the adapter library's ListView adapter (me.evdanor.adapter.ItemListAdapter): rows
 * are the visible headers, the data items, the visible footers and the load-more row, in that
 * order. Each data item is shown by the first registered factory (ListItemFactory) that matches it.
 * Written from this project's callers.
 */
public class a extends BaseAdapter {
    /** The data list, kept by reference. */
    public List c;
    /** Header handles in order. */
    public List d = new ArrayList();
    /** Footer handles in order. */
    public List e = new ArrayList();
    /** Data-row factories in registration order. */
    public List f = new ArrayList();
    /** While false, the data mutators do not notify. */
    public boolean g = true;

    private final List<l> types = new ArrayList<l>();
    private n loadMore;
    private final Map<View, k> holders = new WeakHashMap<View, k>();

    public a(List data) {
        this.c = data;
    }

    private int typeOf(l factory) {
        int index = types.indexOf(factory);
        if (index < 0) {
            types.add(factory);
            index = types.size() - 1;
        }
        factory.attach(this, index);
        return index;
    }

    void changed() {
        if (g) {
            notifyDataSetChanged();
        }
    }

    public void a(l factory) {
        typeOf(factory);
        f.add(factory);
        changed();
    }

    public void addItemFactory(l factory) {
        a(factory);
    }

    public ab a(n factory) {
        typeOf(factory);
        loadMore = factory;
        changed();
        return factory.handle;
    }

    public w a(l factory, Object data) {
        typeOf(factory);
        w handle = new w(this, factory, data);
        d.add(handle);
        changed();
        return handle;
    }

    public w b(l factory) {
        typeOf(factory);
        w handle = new w(this, factory, null);
        e.add(handle);
        changed();
        return handle;
    }

    public void a(Collection items) {
        if (items != null) {
            if (c == null) {
                c = new ArrayList();
            }
            c.addAll(items);
        }
        if (loadMore != null) {
            loadMore.loaded();
        }
        changed();
    }

    public void a(List items) {
        c = items;
        if (loadMore != null) {
            loadMore.loaded();
        }
        changed();
    }

    public void setData(List items) {
        a(items);
    }

    public void setItems(List items) {
        a(items);
    }

    /** Number of data items. */
    public int c() {
        return c != null ? c.size() : 0;
    }

    /** Number of visible headers. */
    public int b() {
        return visible(d).size();
    }

    /** The last load-more request failed. */
    public void a() {
        if (loadMore != null) {
            loadMore.setLoadFailed();
        }
    }

    /** True: no more pages. */
    public void b(boolean end) {
        if (loadMore != null) {
            loadMore.end(end);
        }
    }

    public void c(boolean lastPage) {
        b(lastPage);
    }

    public void a(boolean noMore) {
        b(noMore);
    }

    private static List<w> visible(List handles) {
        List<w> shown = new ArrayList<w>();
        for (Object item : handles) {
            w handle = (w) item;
            if (handle.b && (!(handle.factory instanceof n) || ((n) handle.factory).visible)) {
                shown.add(handle);
            }
        }
        return shown;
    }

    private boolean loadMoreShown() {
        return loadMore != null && loadMore.visible;
    }

    @Override
    public int getCount() {
        return b() + c() + visible(e).size() + (loadMoreShown() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        List<w> headers = visible(d);
        if (position < headers.size()) {
            return headers.get(position).a;
        }
        position -= headers.size();
        if (position < c()) {
            return c.get(position);
        }
        position -= c();
        List<w> footers = visible(e);
        if (position < footers.size()) {
            return footers.get(position).a;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The factory that shows the row at position. */
    private l factoryAt(int position) {
        List<w> headers = visible(d);
        if (position < headers.size()) {
            return headers.get(position).factory;
        }
        position -= headers.size();
        if (position < c()) {
            Object data = c.get(position);
            for (Object item : f) {
                l factory = (l) item;
                if (factory.a(data)) {
                    return factory;
                }
            }
            throw new IllegalStateException("No item factory matches " + data);
        }
        position -= c();
        List<w> footers = visible(e);
        if (position < footers.size()) {
            return footers.get(position).factory;
        }
        return loadMore;
    }

    @Override
    public int getItemViewType(int position) {
        return factoryAt(position).h_3;
    }

    @Override
    public int getViewTypeCount() {
        // ListView reads this once, when the adapter is set; factories added later still need room.
        return Math.max(types.size(), 16);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        l factory = factoryAt(position);
        k holder = null;
        if (convertView != null && holders.get(convertView) != null
                && holders.get(convertView).factory == factory) {
            holder = holders.get(convertView);
        }
        if (holder == null) {
            holder = factory.a(parent);
            holder.factory = factory;
            holders.put(holder.y, holder);
            holder.a();
            holder.a(parent.getContext());
        }
        holder.bind(position, getItem(position));
        return holder.y;
    }
}
