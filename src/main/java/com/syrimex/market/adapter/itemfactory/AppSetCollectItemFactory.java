/*
 * Provides a header row showing how many app sets are collected as a pluralized count, and reports
 * taps anywhere on the row to an AppSetCollectListener. Its data item is a bare Integer.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class AppSetCollectItemFactory extends ListItemFactory {

    AppSetCollectListener listener;

    public AppSetCollectItemFactory(AppSetCollectListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean accepts(Object data) {
        // Any Integer matches. instanceof rules out null, so the unboxing in onSetData never meets
        // a null.
        return data instanceof Integer;
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new AppSetCollectHolder(parent);
    }

    public interface AppSetCollectListener {
        void onHeaderClick();
    }

    public final class AppSetCollectHolder extends ListItemHolder {
        private TextView countView;

        @Override
        public final void onFindViews() {
            countView = (TextView) findViewById(R.id.textView_headerFavoriteApp_count);
        }

        @Override
        public final void onConfigViews(Context context) {
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onHeaderClick();
                }
            });
        }

        @Override
        public final void onSetData(int position, Object data) {
            Integer count = (Integer) data;
            // The count both selects the plural form and fills the format argument. In English
            // locales, count 1 picks the resource's one form, and count 3 picks the other form
            // with 3 substituted.
            countView.setText(rowView.getContext().getResources().getQuantityString(R.plurals.text_appsetCollect_count, count, count));
        }

        public AppSetCollectHolder(ViewGroup parent) {
            super(R.layout.list_item_app_set_collect, parent);
        }


    }
}
