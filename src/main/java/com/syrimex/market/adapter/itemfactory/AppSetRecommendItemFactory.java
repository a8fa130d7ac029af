/*
 * Renders a horizontal row of recommended app sets. It handles data that is a non-empty List whose
 * first element is an AppSet. Each holder creates one inner HorizontalAppSetItemFactory on its
 * first non-empty bind and keeps it, but it wraps the bound list in a new ItemRecyclerAdapter on
 * every bind. The factory's two colors are copied onto the inner factory on each bind. Tapping a
 * set opens its detail page and logs the set id.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppSetDetailActivity;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.widget.HorizontalScrollRecyclerView;

import java.util.List;

public final class AppSetRecommendItemFactory extends me.evdanor.adapter.RecyclerItemFactory {
    int textColor;
    int iconColor;

    public AppSetRecommendItemFactory(int textColor, int iconColor) {
        this.textColor = textColor;
        this.iconColor = iconColor;
    }

    @Override
    public final boolean accepts(Object data) {
        // Only the first element's type is checked, and the size test runs first so get(0) is
        // never called on an empty list.
        return data instanceof List && ((List) data).size() > 0 && ((List) data).get(0) instanceof AppSet;
    }

    @Override
    public final me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new AppSetRecommendHolder(parent);
    }

    public final class AppSetRecommendHolder extends me.evdanor.adapter.RecyclerItemHolder {
        private TextView titleView;
        private HorizontalScrollRecyclerView recyclerView;
        private HorizontalAppSetItemFactory adapter;

        public AppSetRecommendHolder(ViewGroup parent) {
            super(R.layout.list_item_appdetail_appset, parent);
        }

        @Override
        public final void onFindViews() {
            this.titleView = (TextView) findViewById(R.id.textView_appDetail_appSet_recommend_title);
            this.recyclerView = (HorizontalScrollRecyclerView) findViewById(R.id.recycler_horizontal_appSet_recommend_appList);
        }

        @Override
        public final void onConfigViews(Context context) {
            titleView.setTextColor(textColor);
            // A horizontal, non-reversed LinearLayoutManager lays the sets out left to right.
            recyclerView.setLayoutManager(new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false));
        }

        @Override
        public final void onSetData(int position, Object data) {
            List<AppSet> list = (List<AppSet>) data;
            if (list != null && list.size() > 0) {
                // The click listener gets its context from rowView when the click happens, so one
                // inner factory can serve every later bind of this holder.
                if (adapter == null) {
                    adapter = new HorizontalAppSetItemFactory(new HorizontalAppSetItemFactory.OnHorizontalAppSetClickListener() {
                        @Override
                        public final void onHorizontalAppSetClick(int position, AppSet appSet) {
                            rowView.getContext().startActivity(AppSetDetailActivity.createIntent(rowView.getContext(), appSet.appSetId));
                            StatFactory.createEventWithString("appsList", appSet.appSetId).submit(rowView.getContext());
                        }
                    });
                }
                // The colors are reapplied on every bind, so new values in textColor or iconColor
                // take effect the next time the row is bound.
                adapter.titleColor = textColor;
                adapter.countColor = iconColor;
                // A new adapter on each bind replaces the previous one, so a recycled holder shows
                // only the sets from the current list.
                me.evdanor.adapter.ItemRecyclerAdapter recommendAdapter = new me.evdanor.adapter.ItemRecyclerAdapter(list);
                recommendAdapter.addItemFactory(adapter);
                recyclerView.setAdapter(recommendAdapter);
            } else {
                // A null or empty list hides the whole row.
                rowView.setVisibility(View.GONE);
            }
        }
    }
}
