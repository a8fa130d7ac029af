/*
 * Shows a whole list of Topic2 items as a single row of an outer list, and that row scrolls
 * horizontally. accepts claims a non-empty List whose first element is a Topic2. The holder sets
 * up a horizontal RecyclerView with an adapter holding one TopicHorizontalItemFactory once in
 * onConfigViews, and each bind passes the list to that adapter.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.syrimex.market.R;
import com.syrimex.market.adapter.BindableItem;
import com.syrimex.market.model.Topic2;

import java.util.List;

public final class TopicHorizontalListItemFactory extends me.evdanor.adapter.ListItemFactory {
    @Override
    public final boolean accepts(Object data) {
        if (data instanceof List) {
            List list = (List) data;
            // Only the first element is checked, so a list that starts with a Topic2 passes
            // whatever follows. The emptiness test comes first, so get(0) cannot throw.
            return !list.isEmpty() && list.get(0) instanceof Topic2;
        }
        return false;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new TopicHorizontalListItem(parent);
    }

    class TopicHorizontalListItem extends BindableItem {

        @BindView(R.id.recycler_horizontalTopicListItem_content)
        RecyclerView recyclerView;

        @Override
        public final void onSetData(int position, Object data) {
            // Depends on the adapter set in onConfigViews(Context). Without it, getAdapter() is
            // null and this call fails.
            List list = (List) data;
            ((me.evdanor.adapter.ItemRecyclerAdapter) recyclerView.getAdapter()).setDataList(list);
        }

        TopicHorizontalListItem(ViewGroup parent) {
            super(R.layout.list_item_topic_list_horizontal, parent);
        }

        @Override
        public final void onConfigViews(Context context) {
            // Unlike the group row, this list gets no divider decoration.
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // The List cast picks the constructor overload. The adapter holds no data until the
            // first bind.
            me.evdanor.adapter.ItemRecyclerAdapter multiItemAdapter = new me.evdanor.adapter.ItemRecyclerAdapter((List) null);
            multiItemAdapter.addItemFactory(new TopicHorizontalItemFactory(new TopicHorizontalItemFactory.TopicListener() {

            }));
            recyclerView.setAdapter(multiItemAdapter);

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

    }
}
