package me.evdanor.a;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the adapter library's RecyclerView adapter (me.evdanor.adapter.ItemRecyclerAdapter):
 * rows are the visible headers, the data items, the visible footers and the load-more row, in that
 * order. Each data item is shown by the first registered factory (RecyclerItemFactory) that matches
 * it. Written from this project's callers.
 */
public class r extends RecyclerView.Adapter<s> {
    /** The data list, kept by reference. */
    public List e;
    /** Header handles. */
    public List<y> f = new ArrayList<y>();
    /** Footer handles. */
    public List<y> g = new ArrayList<y>();
    /** Data-row factories in registration order. */
    public List<t> h = new ArrayList<t>();
    /** The load-more handle; null until a load-more factory is installed. */
    public ac i;
    /** While false, the data mutators do not notify. */
    public boolean j = true;

    private final List<t> types = new ArrayList<t>();

    public r(List data) {
        this.e = data;
    }

    public r(Object[] data) {
        this.e = data != null ? new ArrayList(Arrays.asList(data)) : new ArrayList();
    }

    void changed() {
        if (j) {
            notifyDataSetChanged();
        }
    }

    private void register(t factory) {
        if (!types.contains(factory)) {
            types.add(factory);
        }
        factory.j = this;
    }

    public void a(t factory) {
        register(factory);
        h.add(factory);
        changed();
    }

    public ac a(o factory) {
        register(factory);
        i = factory.handle;
        changed();
        return i;
    }

    public y a(t factory, Object data) {
        register(factory);
        y handle = new y(this, factory, data);
        f.add(handle);
        changed();
        return handle;
    }

    public y b(t factory) {
        register(factory);
        y handle = new y(this, factory, null);
        g.add(handle);
        changed();
        return handle;
    }

    public void a(Collection items) {
        if (items != null) {
            if (e == null) {
                e = new ArrayList();
            }
            e.addAll(items);
        }
        loaded();
        changed();
    }

    public void a(List items) {
        e = items;
        loaded();
        changed();
    }

    private void loaded() {
        if (i != null) {
            i.c().loaded();
        }
    }

    /** The last load-more request failed. */
    public void b() {
        if (i != null) {
            i.c().failed();
        }
    }

    /** True: no more pages. */
    public void a(boolean end) {
        if (i != null) {
            i.c().end(end);
        }
    }

    public void b(boolean end) {
        a(end);
    }

    private static List<y> visible(List<y> handles) {
        List<y> shown = new ArrayList<y>();
        for (y handle : handles) {
            if (handle.b) {
                shown.add(handle);
            }
        }
        return shown;
    }

    /** Visible header count. */
    public int c() {
        return visible(f).size();
    }

    /** Data count. */
    public int f() {
        return e != null ? e.size() : 0;
    }

    /** Visible footer count. */
    public int d() {
        return visible(g).size();
    }

    /** True when the load-more row is the last position. */
    public boolean e() {
        return i != null;
    }

    /** Total item count. */
    public int a() {
        return c() + f() + d() + (e() ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        return a();
    }

    private Object dataAt(int position) {
        List<y> headers = visible(f);
        if (position < headers.size()) {
            return headers.get(position).a;
        }
        position -= headers.size();
        if (position < f()) {
            return e.get(position);
        }
        position -= f();
        List<y> footers = visible(g);
        if (position < footers.size()) {
            return footers.get(position).a;
        }
        return null;
    }

    private t factoryAt(int position) {
        List<y> headers = visible(f);
        if (position < headers.size()) {
            return headers.get(position).a();
        }
        position -= headers.size();
        if (position < f()) {
            Object data = e.get(position);
            for (t factory : h) {
                if (factory.a(data)) {
                    return factory;
                }
            }
            throw new IllegalStateException("No item factory matches " + data);
        }
        position -= f();
        List<y> footers = visible(g);
        if (position < footers.size()) {
            return footers.get(position).a();
        }
        return i.c();
    }

    @Override
    public int getItemViewType(int position) {
        return types.indexOf(factoryAt(position));
    }

    @Override
    public s onCreateViewHolder(ViewGroup parent, int viewType) {
        s holder = types.get(viewType).a(parent);
        holder.v();
        holder.a(parent.getContext());
        return holder;
    }

    @Override
    public void onBindViewHolder(s holder, int position) {
        holder.bind(position, dataAt(position));
    }
}
