/*
 * Shows a whole list of GroupInfo items as a single row of an outer list, and that row scrolls
 * horizontally. accepts claims a non-empty List whose first element is a GroupInfo. The holder
 * builds a horizontal RecyclerView with its own adapter once in onConfigViews, and each bind hands
 * the list to that adapter.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import butterknife.BindView;

import com.syrimex.market.R;
import com.syrimex.market.adapter.BindableItem;
import com.syrimex.market.model.GroupInfo;
import com.syrimex.market.widget.DividerItemDecoration;

import java.util.List;

public final class GroupHorizontalListItemFactory extends me.evdanor.adapter.ListItemFactory {
    @Override
    public final boolean accepts(Object data) {
        if (data instanceof List) {
            List list = (List) data;
            // Only the first element is checked, so a mixed list passes if it starts with a
            // GroupInfo. The emptiness test runs first, so get(0) cannot throw.
            return !list.isEmpty() && list.get(0) instanceof GroupInfo;
        }
        return false;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new GroupHorizontalListItem(parent);
    }

    class GroupHorizontalListItem extends BindableItem {

        @BindView(R.id.recycler_horizontalGroupListItem_content)
        RecyclerView recyclerView;

        @Override
        public final void onSetData(int position, Object data) {
            // Relies on the adapter installed in onConfigViews(Context). Without it, getAdapter()
            // returns null here.
            List list = (List) data;
            ((me.evdanor.adapter.ItemRecyclerAdapter) recyclerView.getAdapter()).setDataList(list);
        }

        GroupHorizontalListItem(ViewGroup parent) {
            super(R.layout.list_item_group_list_horizontal, parent);
        }

        @Override
        public final void onConfigViews(Context context) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // The divider decoration is added once per holder here. Adding it in onSetData would
            // stack a new one on every bind.
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getResources().getDrawable(R.drawable.shape_divider_recycler_horizontal)));
            // The List cast picks the constructor overload. The adapter holds no data until the
            // first bind.
            me.evdanor.adapter.ItemRecyclerAdapter multiItemAdapter = new me.evdanor.adapter.ItemRecyclerAdapter((List) null);
            multiItemAdapter.addItemFactory(new GroupHorizontalItemFactory(new GroupHorizontalItemFactory.GroupHorizontalClickListener() {

            }));
            recyclerView.setAdapter(multiItemAdapter);
        }

    }
}
