/*
 * Maps each ListView position to a header, a data item, a footer or the load-more row by
 * subtracting in turn the sizes of the visible header list, the data list and the visible footer
 * list, and uses that mapping to pick both the row's data and the factory that builds it. Each
 * factory gets a view type equal to its index in the private type list when it is registered;
 * registering it again keeps its first index. getView reuses a convertView only when the holder
 * recorded for it in the weak map came from the same factory; otherwise it creates a holder and
 * runs its find and config steps once, then binds. The data mutators tell the load-more factory
 * that a page arrived, then notify unless notifyOnChange is false.
 */
package me.evdanor.adapter;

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
public class ItemListAdapter extends BaseAdapter {
    /** The data list, kept by reference. */
    public List dataList;
    /** Header handles in order. */
    public List headerItems = new ArrayList();
    /** Footer handles in order. */
    public List footerItems = new ArrayList();
    /** Data-row factories in registration order. */
    public List itemFactories = new ArrayList();
    /** While false, the data mutators do not notify. */
    public boolean notifyOnChange = true;

    private final List<ListItemFactory> types = new ArrayList<ListItemFactory>();
    private ListLoadMoreFactory loadMore;
    private final Map<View, ListItemHolder> holders = new WeakHashMap<View, ListItemHolder>();

    public ItemListAdapter(List data) {
        this.dataList = data;
    }

    private int typeOf(ListItemFactory factory) {
        int index = types.indexOf(factory);
        if (index < 0) {
            types.add(factory);
            index = types.size() - 1;
        }
        factory.attach(this, index);
        return index;
    }

    void changed() {
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void addFactory(ListItemFactory factory) {
        typeOf(factory);
        itemFactories.add(factory);
        changed();
    }

    public void addItemFactory(ListItemFactory factory) {
        addFactory(factory);
    }

    public ListLoadMoreHandle setLoadMoreFactory(ListLoadMoreFactory factory) {
        typeOf(factory);
        loadMore = factory;
        changed();
        return factory.handle;
    }

    public ListHeaderFooterItem addHeaderItem(ListItemFactory factory, Object data) {
        typeOf(factory);
        ListHeaderFooterItem handle = new ListHeaderFooterItem(this, factory, data);
        headerItems.add(handle);
        changed();
        return handle;
    }

    public ListHeaderFooterItem addFooterItem(ListItemFactory factory) {
        typeOf(factory);
        ListHeaderFooterItem handle = new ListHeaderFooterItem(this, factory, null);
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
        if (loadMore != null) {
            loadMore.loaded();
        }
        changed();
    }

    public void setDataList(List items) {
        dataList = items;
        if (loadMore != null) {
            loadMore.loaded();
        }
        changed();
    }

    public void setData(List items) {
        setDataList(items);
    }

    public void setItems(List items) {
        setDataList(items);
    }

    /** Number of data items. */
    public int getDataCount() {
        return dataList != null ? dataList.size() : 0;
    }

    /** Number of visible headers. */
    public int getHeaderCount() {
        return visible(headerItems).size();
    }

    /** The last load-more request failed. */
    public void loadMoreFailed() {
        if (loadMore != null) {
            loadMore.setLoadFailed();
        }
    }

    /** True: no more pages. */
    public void setLoadMoreEnd(boolean end) {
        if (loadMore != null) {
            loadMore.end(end);
        }
    }

    public void setLastPage(boolean lastPage) {
        setLoadMoreEnd(lastPage);
    }

    public void setNoMore(boolean noMore) {
        setLoadMoreEnd(noMore);
    }

    private static List<ListHeaderFooterItem> visible(List handles) {
        List<ListHeaderFooterItem> shown = new ArrayList<ListHeaderFooterItem>();
        for (Object item : handles) {
            ListHeaderFooterItem handle = (ListHeaderFooterItem) item;
            if (handle.shown && (!(handle.factory instanceof ListLoadMoreFactory) || ((ListLoadMoreFactory) handle.factory).visible)) {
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
        return getHeaderCount() + getDataCount() + visible(footerItems).size() + (loadMoreShown() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        List<ListHeaderFooterItem> headers = visible(headerItems);
        if (position < headers.size()) {
            return headers.get(position).itemData;
        }
        position -= headers.size();
        if (position < getDataCount()) {
            return dataList.get(position);
        }
        position -= getDataCount();
        List<ListHeaderFooterItem> footers = visible(footerItems);
        if (position < footers.size()) {
            return footers.get(position).itemData;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The factory that shows the row at position. */
    private ListItemFactory factoryAt(int position) {
        List<ListHeaderFooterItem> headers = visible(headerItems);
        if (position < headers.size()) {
            return headers.get(position).factory;
        }
        position -= headers.size();
        if (position < getDataCount()) {
            Object data = dataList.get(position);
            for (Object item : itemFactories) {
                ListItemFactory factory = (ListItemFactory) item;
                if (factory.accepts(data)) {
                    return factory;
                }
            }
            throw new IllegalStateException("No item factory matches " + data);
        }
        position -= getDataCount();
        List<ListHeaderFooterItem> footers = visible(footerItems);
        if (position < footers.size()) {
            return footers.get(position).factory;
        }
        return loadMore;
    }

    @Override
    public int getItemViewType(int position) {
        return factoryAt(position).itemViewType;
    }

    @Override
    public int getViewTypeCount() {
        // ListView reads this once, when the adapter is set; factories added later still need room.
        return Math.max(types.size(), 16);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemFactory factory = factoryAt(position);
        ListItemHolder holder = null;
        if (convertView != null && holders.get(convertView) != null
                && holders.get(convertView).factory == factory) {
            holder = holders.get(convertView);
        }
        if (holder == null) {
            holder = factory.createHolder(parent);
            holder.factory = factory;
            holders.put(holder.rowView, holder);
            holder.onFindViews();
            holder.onConfigViews(parent.getContext());
        }
        holder.bind(position, getItem(position));
        return holder.rowView;
    }
}
