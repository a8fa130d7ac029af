/*
 * Resolves each RecyclerView position in order through the visible headers, the data items, the
 * visible footers and, whenever a load-more handle is installed, one final load-more row, and
 * returns that position's data and the factory that shows it. A factory's view type is its index
 * in the private type list, and onCreateViewHolder turns that index back into the factory, creates
 * the holder and runs its find and config steps once before any bind. The data mutators tell the
 * load-more factory that a page arrived, then notify unless notifyOnChange is false.
 */
package me.evdanor.adapter;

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
public class ItemRecyclerAdapter extends RecyclerView.Adapter<RecyclerItemHolder> {
    /** The data list, kept by reference. */
    public List dataList;
    /** Header handles. */
    public List<RecyclerHeaderFooterItem> headerItems = new ArrayList<RecyclerHeaderFooterItem>();
    /** Footer handles. */
    public List<RecyclerHeaderFooterItem> footerItems = new ArrayList<RecyclerHeaderFooterItem>();
    /** Data-row factories in registration order. */
    public List<RecyclerItemFactory> itemFactories = new ArrayList<RecyclerItemFactory>();
    /** The load-more handle; null until a load-more factory is installed. */
    public RecyclerLoadMoreHandle loadMoreHandle;
    /** While false, the data mutators do not notify. */
    public boolean notifyOnChange = true;

    private final List<RecyclerItemFactory> types = new ArrayList<RecyclerItemFactory>();

    public ItemRecyclerAdapter(List data) {
        this.dataList = data;
    }

    public ItemRecyclerAdapter(Object[] data) {
        this.dataList = data != null ? new ArrayList(Arrays.asList(data)) : new ArrayList();
    }

    void changed() {
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    private void register(RecyclerItemFactory factory) {
        if (!types.contains(factory)) {
            types.add(factory);
        }
        factory.attachedAdapter = this;
    }

    public void addItemFactory(RecyclerItemFactory factory) {
        register(factory);
        itemFactories.add(factory);
        changed();
    }

    public RecyclerLoadMoreHandle setLoadMoreFactory(RecyclerLoadMoreFactory factory) {
        register(factory);
        loadMoreHandle = factory.handle;
        changed();
        return loadMoreHandle;
    }

    public RecyclerHeaderFooterItem addHeaderItem(RecyclerItemFactory factory, Object data) {
        register(factory);
        RecyclerHeaderFooterItem handle = new RecyclerHeaderFooterItem(this, factory, data);
        headerItems.add(handle);
        changed();
        return handle;
    }

    public RecyclerHeaderFooterItem addFooterItem(RecyclerItemFactory factory) {
        register(factory);
        RecyclerHeaderFooterItem handle = new RecyclerHeaderFooterItem(this, factory, null);
        footerItems.add(handle);
        changed();
        return handle;
    }

    public void addAll(Collection items) {
        if (items != null) {
            if (dataList == null) {
                dataList = new ArrayList();
            }
            dataList.addAll(items);
        }
        loaded();
        changed();
    }

    public void setDataList(List items) {
        dataList = items;
        loaded();
        changed();
    }

    private void loaded() {
        if (loadMoreHandle != null) {
            loadMoreHandle.getFactory().loaded();
        }
    }

    /** The last load-more request failed. */
    public void loadMoreFailed() {
        if (loadMoreHandle != null) {
            loadMoreHandle.getFactory().failed();
        }
    }

    /** True: no more pages. */
    public void setLoadMoreEnd(boolean end) {
        if (loadMoreHandle != null) {
            loadMoreHandle.getFactory().end(end);
        }
    }

    public void setLastPage(boolean end) {
        setLoadMoreEnd(end);
    }

    private static List<RecyclerHeaderFooterItem> visible(List<RecyclerHeaderFooterItem> handles) {
        List<RecyclerHeaderFooterItem> shown = new ArrayList<RecyclerHeaderFooterItem>();
        for (RecyclerHeaderFooterItem handle : handles) {
            if (handle.shown) {
                shown.add(handle);
            }
        }
        return shown;
    }

    /** Visible header count. */
    public int getHeaderCount() {
        return visible(headerItems).size();
    }

    /** Data count. */
    public int getDataCount() {
        return dataList != null ? dataList.size() : 0;
    }

    /** Visible footer count. */
    public int getFooterCount() {
        return visible(footerItems).size();
    }

    /** True when the load-more row is the last position. */
    public boolean hasLoadMore() {
        return loadMoreHandle != null;
    }

    /** Total item count. */
    public int getTotalCount() {
        return getHeaderCount() + getDataCount() + getFooterCount() + (hasLoadMore() ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        return getTotalCount();
    }

    private Object dataAt(int position) {
        List<RecyclerHeaderFooterItem> headers = visible(headerItems);
        if (position < headers.size()) {
            return headers.get(position).itemData;
        }
        position -= headers.size();
        if (position < getDataCount()) {
            return dataList.get(position);
        }
        position -= getDataCount();
        List<RecyclerHeaderFooterItem> footers = visible(footerItems);
        if (position < footers.size()) {
            return footers.get(position).itemData;
        }
        return null;
    }

    private RecyclerItemFactory factoryAt(int position) {
        List<RecyclerHeaderFooterItem> headers = visible(headerItems);
        if (position < headers.size()) {
            return headers.get(position).getFactory();
        }
        position -= headers.size();
        if (position < getDataCount()) {
            Object data = dataList.get(position);
            for (RecyclerItemFactory factory : itemFactories) {
                if (factory.accepts(data)) {
                    return factory;
                }
            }
            throw new IllegalStateException("No item factory matches " + data);
        }
        position -= getDataCount();
        List<RecyclerHeaderFooterItem> footers = visible(footerItems);
        if (position < footers.size()) {
            return footers.get(position).getFactory();
        }
        return loadMoreHandle.getFactory();
    }

    @Override
    public int getItemViewType(int position) {
        return types.indexOf(factoryAt(position));
    }

    @Override
    public RecyclerItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerItemHolder holder = types.get(viewType).createHolder(parent);
        holder.onFindViews();
        holder.onConfigViews(parent.getContext());
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerItemHolder holder, int position) {
        holder.bind(position, dataAt(position));
    }
}
