/*
 * Shows one hot search entry per row, either a keyword or an app name, and reports row taps to a
 * SearchHotAppListener. The factory gives the adapter a SearchHotAppViewHolder for each
 * SearchHotItem; the whole row view is the name TextView. onSetData picks the text by the item's
 * type, and the row's click listener passes the current position and item.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.SearchHotItem;

import java.util.List;

/**
 * 热门搜索列表项工厂
 */
public final class SearchHotAppItemFactory extends me.evdanor.adapter.ListItemFactory {
    SearchHotAppListener listener;
    /**
     * Public on the factory as given to the constructor; the holder binds from each item passed to
     * onSetData, not from this list.
     */
    public List<SearchHotItem> hotWords;

    public SearchHotAppItemFactory(List<SearchHotItem> hotWords, SearchHotAppListener searchHotAppClickListener) {
        this.listener = searchHotAppClickListener;
        this.hotWords = hotWords;
    }

    @Override
    public final boolean accepts(Object item) {
        return item instanceof SearchHotItem;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new SearchHotAppViewHolder(parent);
    }

    public final class SearchHotAppViewHolder extends me.evdanor.adapter.ListItemHolder {
        private TextView nameText;

        @Override
        public final void onSetData(int i, Object o) {
            SearchHotItem hotItem = (SearchHotItem) o;
            // Type 0 shows the trimmed keyword and type 1 the trimmed app name; any other type, or
            // an empty string, leaves the text unchanged. The empty check does not cover null, so
            // for the chosen type the keyword, or app and its name, must be non-null before trim
            // is called.
            if (hotItem.type == 0) {
                if (!"".equals(hotItem.keyword))
                    nameText.setText(hotItem.keyword.trim());
            } else if (hotItem.type == 1) {
                if (!"".equals(hotItem.app.name))
                    nameText.setText(hotItem.app.name.trim());
            }
        }

        public SearchHotAppViewHolder(ViewGroup parent) {
            super(R.layout.list_item_search_hot_app, parent);
        }

        @Override
        public final void onConfigViews(final Context context) {
            // The whole row is the tap target; the listener gets itemPosition and itemData as
            // bound at tap time, and a null listener ignores taps.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(itemPosition, (SearchHotItem) itemData);
                    }
                }
            });
        }

        @Override
        public final void onFindViews() {
            // The name view is rowView itself, so the layout's root must be a TextView.
            nameText = (TextView) rowView;
        }
    }

    public interface SearchHotAppListener {
        void onItemClick(int position, SearchHotItem appHotItem);
    }
}
