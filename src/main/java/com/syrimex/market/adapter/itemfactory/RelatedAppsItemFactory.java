/*
 * Shows a horizontal strip of related apps for an AppListResponse that has apps, and hides the row
 * otherwise. Each holder creates one HorizontalAppItemFactory on its first bind with apps and
 * keeps it. Its click handler opens the tapped app's detail page and records two statistics
 * entries. A new ItemRecyclerAdapter over response.apps is attached on every bind. The source
 * string passed to the constructor becomes the inner factory's statExtra.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HorizontalScrollRecyclerView;

public final class RelatedAppsItemFactory extends me.evdanor.adapter.RecyclerItemFactory {
    /**
     * Copied into a holder's inner factory as statExtra when that factory is first created.
     */
    String source;
    int titleColor;
    int subtitleColor;

    public RelatedAppsItemFactory(int titleColor, int subtitleColor, String source) {
        this.titleColor = titleColor;
        this.subtitleColor = subtitleColor;
        this.source = source;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof AppListResponse;
    }

    @Override
    public final me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup paramViewGroup) {
        return new RelatedAppsHolder(paramViewGroup);
    }

    final class RelatedAppsHolder extends me.evdanor.adapter.RecyclerItemHolder {
        private TextView titleView;
        private HorizontalScrollRecyclerView recyclerView;
        private HorizontalAppItemFactory appItemFactory;
        private me.evdanor.adapter.ItemRecyclerAdapter listAdapter;

        RelatedAppsHolder(ViewGroup parent) {
            super(R.layout.list_item_appdetail_related, parent);
        }

        @Override
        public final void onFindViews() {
            this.titleView = (TextView) findViewById(R.id.textView_appDetail_related_recommend_title);
            this.recyclerView = (HorizontalScrollRecyclerView) findViewById(R.id.recycler_horizontal_related_recommend_appList);
        }

        @Override
        public final void onConfigViews(Context context) {
            titleView.setTextColor(titleColor);
            recyclerView.setLayoutManager(new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false));
        }

        @Override
        public final void onSetData(int position, Object data) {
            AppListResponse response = (AppListResponse) data;
            if (response != null && response.hasApps()) {
                // Set back to VISIBLE explicitly, because a recycled holder may have been hidden
                // by an earlier response with no apps.
                this.rowView.setVisibility(View.VISIBLE);
                if(appItemFactory == null) {
                    // The listener gets its context from rowView at click time, so the same
                    // factory still works after the holder is bound to other data.
                    HorizontalAppItemFactory itemFactory = new HorizontalAppItemFactory("normal", new AppItemListener() {
                        @Override
                        public final void onAppClick(int position, AppInfo appInfo) {
                            Context context = rowView.getContext();
                            context.startActivity(AppDetailActivity.createIntent(context, appInfo.appId, appInfo.category));
                            // Records the click with the app's id, its category and its adapter
                            // position. The argument 1 here is the same value given to
                            // statPosition below.
                            PageEventBuilder.addAppClickWithBlock(appInfo.appId, appInfo.category, position, 1, null);

                            StatFactory.createEventWithInt("app", appInfo.appId)
                                    .lookup("app_relative")
                                    .putString("app_relative", "app_realtve_click").send(rowView.getContext());
                        }

                        @Override
                        public final void onAppItemAction(int position, int action, AppInfo appInfo) {
                        }
                    });

                    itemFactory.statPosition = 1;
                    itemFactory.statExtra = source;

                    this.appItemFactory = itemFactory;
                }

                // The colors are reapplied on every bind, so changing the factory's fields takes
                // effect on the next bind.
                appItemFactory.titleColor = titleColor;
                appItemFactory.subtitleColor = subtitleColor;

                // A new adapter on each bind replaces the strip with the apps from the current
                // response.
                this.listAdapter = new me.evdanor.adapter.ItemRecyclerAdapter(response.apps);
                this.listAdapter.addItemFactory(appItemFactory);
                this.recyclerView.setAdapter(this.listAdapter);
            } else {
                this.rowView.setVisibility(View.GONE);
            }
        }
    }

}
