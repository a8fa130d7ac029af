/*
 * Builds rows for AppSet items from list_item_add_app_to_app_set and binds their single button
 * through BindableViewHolder. AppSetDetailHeaderItemFactory and AppSetManageToolbarItemFactory
 * accept the same type, so accepts alone does not tell these factories apart.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.syrimex.market.R;
import com.syrimex.market.adapter.BindableViewHolder;
import com.syrimex.market.model.AppSet;

public final class AddAppToAppSetItemFactory extends me.evdanor.adapter.RecyclerItemFactory {

    @Override
    public final boolean accepts(Object data) {
        return data instanceof AppSet;
    }

    @Override
    public final me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new AddAppToAppSetItem(parent);
    }

    class AddAppToAppSetItem extends BindableViewHolder {

        /**
         * Must stay non-private: the matching _ViewBinding class in this package assigns it
         * directly.
         */
        @BindView(R.id.button_addAppToSet_add)
        TextView addButton;

        AddAppToAppSetItem(ViewGroup parent) {
            super(R.layout.list_item_add_app_to_app_set, parent);
        }

        @Override
        public void onConfigViews(Context context) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public void onSetData(int position, Object data) {

        }
    }
}
