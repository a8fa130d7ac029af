/*
 * Turns each String in the list into a section title row using list_item_app_sort_section. The
 * factory also implements PinnedSectionAdapter.SectionMarker.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.adapter.PinnedSectionAdapter;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class SortSectionItemFactory extends ListItemFactory implements PinnedSectionAdapter.SectionMarker {

    @Override
    public boolean accepts(Object data) {
        // Every non-null String matches, so any string in the data is drawn as a section row.
        return data instanceof String;
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new SortSectionHolder(parent);
    }

    final class SortSectionHolder extends ListItemHolder {
        private TextView titleView;

        @Override
        public final void onFindViews() {
            titleView = (TextView) findViewById(R.id.text_itemSortSection_title);
        }

        @Override
        public final void onSetData(int position, Object data) {
            String appSort = (String) data;
            // The string becomes the title unchanged.
            titleView.setText(appSort);
        }

        SortSectionHolder(ViewGroup parent) {
            super(R.layout.list_item_app_sort_section, parent);
        }

        @Override
        public final void onConfigViews(Context context) {
        }
    }
}
