/*
 * Shows a DataBox's data list as one horizontal row of apps in "reserve" style. The holder sets up
 * its layout manager and scroll listener once. Each bind reuses one ItemRecyclerAdapter and one
 * HorizontalAppItemFactory, both made on the first bind, reattaches the adapter, swaps in the
 * DataBox's data and scrolls back to the offset saved on that DataBox. Tapping an app reports the
 * click and opens AppDetailActivity.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.DataBox;
import com.syrimex.market.widget.HorizontalScrollRecyclerView;
import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;
import me.evdanor.adapter.ItemRecyclerAdapter;

import java.util.List;

/**
 * The suppressions cover the raw List casts of DataBox.data below.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class PreshelfItemFactory extends ListItemFactory {

    @Override
    public boolean accepts(Object data) {
        // Any DataBox matches, whatever its data holds.
        return data instanceof DataBox;
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new PreshelfHolder(parent);
    }

    // One row whose adapter and app factory are built on its first bind and kept for later items.
    public final class PreshelfHolder extends ListItemHolder {

        private HorizontalScrollRecyclerView appList;
        private ItemRecyclerAdapter adapter;
        private View bottomDivider;
        private String refPage;
        private HorizontalAppItemFactory factory;

        public PreshelfHolder(ViewGroup parent) {
            super(R.layout.list_item_horizontal_preshelves, parent);

            PageRecord pageRecord = PageHistory.getInstance().currentPage;
            if (pageRecord != null) {
                refPage = pageRecord.pageName;
            }
        }

        @Override
        public void onFindViews() {
            bottomDivider = findViewById(R.id.bottom_divider);
            appList = (HorizontalScrollRecyclerView) findViewById(R.id.item_pre_recycler_horizontal_item_appList);
        }

        @Override
        public void onConfigViews(Context context) {
            appList.setLayoutManager(new LinearLayoutManager(appList.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));

            // Scroll state is kept on the DataBox: pageCount holds the first child's left edge,
            // and pageIndex holds LinearLayoutManager.getPosition of that child.
            appList.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (manager != null) {
                        View view = manager.getChildAt(0);
                        if (view != null) {
                            ((DataBox) itemData).pageCount = view.getLeft();
                            ((DataBox) itemData).pageIndex = manager.getPosition(view);
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }

        @Override
        public void onSetData(final int index, Object object) {
            DataBox dataBox = (DataBox) object;
            final Context context = rowView.getContext();
            // This row always shows its bottom divider, unlike the card rows that hide it on the
            // first row.
            bottomDivider.setVisibility(View.VISIBLE);

            // Built from the first non-null DataBox this holder sees; later binds only replace its
            // data.
            if (adapter == null && dataBox != null) {
                adapter = new ItemRecyclerAdapter((List) dataBox.data);
            }

            // One factory is built and added on the first bind. It carries the latest bind's index as
            // statPosition and the "reserve" style.
            if (factory == null) {
                // The tap index goes to the click record unchanged, with the row's itemPosition as
                // the block.
                factory = new HorizontalAppItemFactory(new AppItemListener() {
                    @Override
                    public void onAppClick(int position, AppInfo appInfo) {
                        PageEventBuilder.addAppClickWithBlock(appInfo.appId, appInfo.category, position, itemPosition, null);
                        StatFactory.createEventWithString("app", appInfo.appId + "").submit(context);
                        context.startActivity(AppDetailActivity.createIntent(context, appInfo.appId, appInfo.category));
                    }

                    @Override
                    public void onAppItemAction(int position2, int position, AppInfo appInfo) {

                    }
                });
                factory.style = "reserve";
                adapter.addItemFactory(factory);
            }
            // Updated on every bind, since the factory outlives the row it was made for.
            factory.statPosition = index;

            // The adapter is attached again on every bind, after the factory has been added on the
            // first one.
            appList.setAdapter(adapter);

            // A null DataBox clears the list instead of leaving the previous item's apps.
            adapter.setDataList(dataBox != null ? (List) dataBox.data : null);
            // A negative pageIndex skips the restore; pageIndex 2 with pageCount -30 scrolls
            // adapter position 2 to an offset of -30.
            if (appList.getLayoutManager() != null && ((DataBox) itemData).pageIndex >= 0) {
                //noinspection ConstantConditions
                ((LinearLayoutManager) appList.getLayoutManager()).scrollToPositionWithOffset(((DataBox) itemData).pageIndex, ((DataBox) itemData).pageCount);
            }
        }
    }
}
