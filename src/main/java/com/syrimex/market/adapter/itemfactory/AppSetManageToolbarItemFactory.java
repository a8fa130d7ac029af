/*
 * Supplies a toolbar row for an AppSet with two actions, each of which starts another activity for
 * a result through the held Fragment, so results come back to that fragment's onActivityResult and
 * not to the hosting activity's. Both actions pass the set's appSetId, under different extra keys.
 * onSetData binds nothing, so the row looks the same for every AppSet.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.syrimex.market.R;
import com.syrimex.market.activity.AddAppToAppSetActivity;
import com.syrimex.market.activity.AppSetAppEditActivity;
import com.syrimex.market.adapter.BindableViewHolder;
import com.syrimex.market.model.AppSet;

public final class AppSetManageToolbarItemFactory extends me.evdanor.adapter.RecyclerItemFactory {

    /** The set's detail page, which takes the add (1) and edit (2) results. */
    private final Fragment fragment;

    public AppSetManageToolbarItemFactory(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof AppSet;
    }

    @Override
    public final me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new AppSetManageToolbarItem(parent);
    }


    class AppSetManageToolbarItem extends BindableViewHolder {

        @BindView(R.id.textview_appsetAppManage_add)
        TextView addTextView;
        @BindView(R.id.textview_appsetAppManage_edit)
        TextView editTextView;

        AppSetManageToolbarItem(ViewGroup parent) {
            super(R.layout.list_item_app_set_app_manage_toolbar, parent);
        }

        @Override
        public void onConfigViews(Context context) {
            addTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extra key here is PARAM_REQUIRED_INT_APP_SET_ID, while the edit action
                    // uses "appset" for the same id, so each target activity must read its own
                    // key. itemData is read at tap time, so the set passed is the one bound now.
                    fragment.startActivityForResult(new Intent(v.getContext(), AddAppToAppSetActivity.class)
                            .putExtra("PARAM_REQUIRED_INT_APP_SET_ID", ((AppSet) itemData).appSetId), 1);
                }
            });

            editTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.startActivityForResult(new Intent(v.getContext(), AppSetAppEditActivity.class)
                            .putExtra("appset", ((AppSet) itemData).appSetId), 2);
                }
            });
        }

        @Override
        public void onSetData(int position, Object data) {

        }
    }
}
