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

/**
 * Matches a non-empty List whose first element is a GroupInfo. Later elements are not checked, and
 * an empty list never matches.
 */
public final class GroupHorizontalListItemFactory extends me.evdanor.a.l {
    @Override
    public final boolean a(Object data) {
        if (data instanceof List) {
            List list = (List) data;
            return !list.isEmpty() && list.get(0) instanceof GroupInfo;
        }
        return false;
    }

    @Override
    public final me.evdanor.a.k a(ViewGroup parent) {
        return new GroupHorizontalListItem(parent);
    }

    class GroupHorizontalListItem extends BindableItem {

        @BindView(R.id.recycler_horizontalGroupListItem_content)
        RecyclerView recyclerView;

        @Override
        public final void a(int position, Object data) {
            // Relies on the adapter installed in a(Context). Without it, getAdapter() returns null
            // here.
            List list = (List) data;
            ((me.evdanor.a.r) recyclerView.getAdapter()).a(list);
        }

        GroupHorizontalListItem(ViewGroup parent) {
            super(R.layout.list_item_group_list_horizontal, parent);
        }

        @Override
        public final void a(Context context) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getResources().getDrawable(R.drawable.shape_divider_recycler_horizontal)));
            // Each row gets its own nested adapter holding a single GroupHorizontalItemFactory,
            // drawn with horizontal dividers.
            me.evdanor.a.r multiItemAdapter = new me.evdanor.a.r((List) null);
            multiItemAdapter.a(new GroupHorizontalItemFactory(new GroupHorizontalItemFactory.GroupHorizontalClickListener() {

            }));
            recyclerView.setAdapter(multiItemAdapter);
        }

    }
}
