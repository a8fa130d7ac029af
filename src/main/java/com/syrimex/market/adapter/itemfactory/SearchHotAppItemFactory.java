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
public final class SearchHotAppItemFactory extends me.evdanor.a.l {
    SearchHotAppListener listener;
    public List<SearchHotItem> hotWords;

    public SearchHotAppItemFactory(List<SearchHotItem> hotWords, SearchHotAppListener searchHotAppClickListener) {
        this.listener = searchHotAppClickListener;
        this.hotWords = hotWords;
    }

    @Override
    public final boolean a(Object item) {
        // Only SearchHotItem matches. The hotWords list does not take part in matching.
        return item instanceof SearchHotItem;
    }

    @Override
    public final me.evdanor.a.k a(ViewGroup parent) {
        return new SearchHotAppViewHolder(parent);
    }

    public final class SearchHotAppViewHolder extends me.evdanor.a.k {
        private TextView nameText;

        @Override
        public final void a(int i, Object o) {
            SearchHotItem hotItem = (SearchHotItem) o;
            // Type 0 shows the keyword and type 1 shows the app name. Any other type, or an empty
            // string, leaves the previous text on a reused holder.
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
        public final void a(final Context context) {
            y.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps on the item do nothing.
                    if (listener != null) {
                        listener.onItemClick(z, (SearchHotItem) A);
                    }
                }
            });
        }

        @Override
        public final void a() {
            // The name view is y itself, so the layout's root must be a TextView.
            nameText = (TextView) y;
        }
    }

    public interface SearchHotAppListener {
        void onItemClick(int position, SearchHotItem appHotItem);
    }
}
