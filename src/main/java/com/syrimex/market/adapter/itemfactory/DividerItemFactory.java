/*
 * Draws dividers as bare Views with no inflated layout, one for each DividerData item. Each bind
 * sets the height and background from the data's isModule flag, choosing between the module and
 * list sizes and shapes. DividerData is built only through forModule and forList.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.util.ViewLayoutUtils;

import me.evdanor.adapter.RecyclerItemHolder;
import me.evdanor.adapter.RecyclerItemFactory;

public final class DividerItemFactory extends RecyclerItemFactory {

    @Override
    public final RecyclerItemHolder createHolder(ViewGroup viewGroup) {
        // The holder wraps a new empty View, so there are no child views to look up.
        return new DividerViewHolder(new View(viewGroup.getContext()));
    }

    @Override
    public final boolean accepts(Object o) {
        return o instanceof DividerData;
    }

    public final class DividerViewHolder extends RecyclerItemHolder {

        public DividerViewHolder(View view) {
            super(view);
        }

        @Override
        public final void onConfigViews(Context context) {
            // The height is replaced on every bind.
            ViewLayoutUtils.setLayoutSize(rowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public final void onSetData(int position, Object item) {
            DividerData dividerData = (DividerData) item;
            // Module dividers use moduleDividerHeight and the module shape; list dividers use
            // listDividerHeight and the list shape. Both are set on every bind, so a recycled
            // divider takes the new kind.
            if (dividerData.isModule) {
                int dividerHeight = (int) rowView.getContext().getResources().getDimension(R.dimen.moduleDividerHeight);
                ViewLayoutUtils.setHeight(rowView, dividerHeight);
                rowView.setBackgroundResource(R.drawable.shape_divider_module);
            } else {
                int dividerHeight = (int) rowView.getContext().getResources().getDimension(R.dimen.listDividerHeight);
                ViewLayoutUtils.setHeight(rowView, dividerHeight);
                rowView.setBackgroundResource(R.drawable.shape_divider_list);
            }
        }

        @Override
        public final void onFindViews() {

        }
    }

    public static final class DividerData {
        public boolean isModule;

        /**
         * Private, so instances come only from the two factory methods below.
         */
        private DividerData(boolean isModule) {
            this.isModule = isModule;
        }

        public static DividerData forModule() {
            return new DividerData(true);
        }

        public static DividerData forList() {
            return new DividerData(false);
        }
    }
}
