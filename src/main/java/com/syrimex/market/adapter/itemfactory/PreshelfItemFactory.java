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
import me.evdanor.a.k;
import me.evdanor.a.l;
import me.evdanor.a.r;

import java.util.List;

/**
 * Row of reserve-style apps. It matches any DataBox whatever its contents.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class PreshelfItemFactory extends l {

    @Override
    public boolean a(Object data) {
        return data instanceof DataBox;
    }

    @Override
    public k a(ViewGroup parent) {
        return new PreshelfHolder(parent);
    }

    public final class PreshelfHolder extends k {

        private HorizontalScrollRecyclerView appList;
        private r adapter;
        private View bottomDivider;
        private String refPage;
        private HorizontalAppItemFactory factory;

        public PreshelfHolder(ViewGroup parent) {
            super(R.layout.list_item_horizontal_preshelves, parent);

            // refPage is taken from the page current when the holder is built.
            PageRecord pageRecord = PageHistory.getInstance().currentPage;
            if (pageRecord != null) {
                refPage = pageRecord.pageName;
            }
        }

        @Override
        public void a() {
            bottomDivider = b(R.id.bottom_divider);
            appList = (HorizontalScrollRecyclerView) b(R.id.item_pre_recycler_horizontal_item_appList);
        }

        @Override
        public void a(Context context) {
            appList.setLayoutManager(new LinearLayoutManager(appList.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));

            // Scroll state is kept on the DataBox: pageCount holds the first child's left edge,
            // and pageIndex holds LinearLayoutManager.b of that child.
            appList.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (manager != null) {
                        View view = manager.getChildAt(0);
                        if (view != null) {
                            ((DataBox) A).pageCount = view.getLeft();
                            ((DataBox) A).pageIndex = manager.getPosition(view);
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
        public void a(final int index, Object object) {
            DataBox dataBox = (DataBox) object;
            final Context context = y.getContext();
            bottomDivider.setVisibility(View.VISIBLE);

            // The adapter comes from the first non-null DataBox bound. It is used unconditionally
            // below, so the first bind must carry one.
            if (adapter == null && dataBox != null) {
                adapter = new r((List) dataBox.data);
            }

            // One factory is built and added on the first bind. It carries the latest bind's index as
            // statPosition and the "reserve" style.
            if (factory == null) {
                factory = new HorizontalAppItemFactory(new AppItemListener() {
                    @Override
                    public void onAppClick(int position, AppInfo appInfo) {
                        PageEventBuilder.addAppClickWithBlock(appInfo.appId, appInfo.category, position, z, null);
                        StatFactory.createEventWithString("app", appInfo.appId + "").submit(context);
                        context.startActivity(AppDetailActivity.createIntent(context, appInfo.appId, appInfo.category));
                    }

                    @Override
                    public void onAppItemAction(int position2, int position, AppInfo appInfo) {

                    }
                });
                factory.style = "reserve";
                adapter.a(factory);
            }
            factory.statPosition = index;

            appList.setAdapter(adapter);

            adapter.a(dataBox != null ? (List) dataBox.data : null);
            // A negative pageIndex skips the restore. pageCount is used as the offset unchanged.
            if (appList.getLayoutManager() != null && ((DataBox) A).pageIndex >= 0) {
                //noinspection ConstantConditions
                ((LinearLayoutManager) appList.getLayoutManager()).scrollToPositionWithOffset(((DataBox) A).pageIndex, ((DataBox) A).pageCount);
            }
        }
    }
}
