/*
 * Shows a "Div" ShowItem of type "dynamic_list" that has at least one app as an optional title bar
 * over a horizontal app list. onConfigViews sets up the layout manager, side padding, title tap
 * and scroll listener once per holder. onSetData fills the title on each bind, creates the inner
 * adapter with one HorizontalAppItemFactory on the first bind, and afterwards swaps in the apps,
 * updates that factory's statPosition and restores the item's saved scroll offset. Tapping the
 * title opens TimeAxisAppListActivity with this factory's sourceType and the item's id; tapping an
 * app reports the click and opens AppDetailActivity.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.activity.TimeAxisAppListActivity;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.ShowItem;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.HorizontalScrollRecyclerView;
import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;
import me.evdanor.adapter.ItemRecyclerAdapter;

public final class DynamicListItemFactory extends ListItemFactory implements ShowItem.Filter {
    /**
     * Passed unchanged to TimeAxisAppListActivity.start when the title bar is tapped; fixed for
     * the factory's lifetime.
     */
    int sourceType;

    public DynamicListItemFactory(int sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public boolean accepts(Object data) {
        ShowItem showItem = (ShowItem) data;
        // Requires a non-empty app list, so a holder is never bound to a row without apps;
        // divBlock must be set for "Div" items.
        return "Div".equals(showItem.showType)
                && "dynamic_list".equals(showItem.divBlock.type)
                && showItem.divBlock.apps != null && showItem.divBlock.apps.size() > 0;
    }

    /**
     * Delegates to accepts(Object) so the filter and the item matching always agree.
     */
    @Override
    public boolean accept(ShowItem data) {
        return accepts((Object) data);
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new DynamicListHolder(parent);
    }

    /**
     * One row; its inner adapter and app factory are created on the first bind and reused for
     * every later item.
     */
    final class DynamicListHolder extends ListItemHolder {

        RelativeLayout titleLayout;
        private TextView titleView;
        private TextView subTitleView;
        private View moreView;
        private HorizontalScrollRecyclerView appList;
        private ItemRecyclerAdapter adapter;
        private View dividerView;

        DynamicListHolder(ViewGroup parent) {
            super(R.layout.list_item_card_horizontal_scroll_nomal, parent);
        }

        @Override
        public void onFindViews() {
            titleLayout = (RelativeLayout) findViewById(R.id.item_horizontal_top_title_layout);
            titleView = (TextView) findViewById(R.id.item_title);
            subTitleView = (TextView) findViewById(R.id.item_sub_title);
            moreView = findViewById(R.id.item_more);
            dividerView = findViewById(R.id.module_divider);
            appList = (HorizontalScrollRecyclerView) findViewById(R.id.recycler_horizontal_item_appList);
        }

        @Override
        public void onConfigViews(final Context context) {
            appList.setLayoutManager(new LinearLayoutManager(appList.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            // Side padding from DensityUtil.dpToPx(context, 5) on left and right; with clipping to
            // padding turned off, items scroll through the padding instead of being cut at its
            // edge.
            appList.setPadding(DensityUtil.dpToPx(context, 5), 0,
                    DensityUtil.dpToPx(context, 5), 0);
            appList.setClipToPadding(false);

            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read through itemData at click time rather than captured, so a
                    // recycled holder acts for the item bound last. Taps do nothing without
                    // moreAction, which matches the more view being hidden in that case.
                    if (!TextUtils.isEmpty(((ShowItem) itemData).moreAction)) {
                        // The page event with index 0 and the row position as block id is sent
                        // only when a current page exists; the stat event and navigation happen
                        // either way.
                        PageRecord pageRecord = PageHistory.getInstance().currentPage;
                        if (pageRecord != null) {
                            PageEventBuilder builder = pageRecord.createEvent("more");
                            builder.index = 0;
                            PageEventBuilder targetBuilder = builder.setTargetId(((ShowItem) itemData).id);
                            targetBuilder.blockId = itemPosition;
                            targetBuilder.report();
                        }

                        StatFactory.createEventWithString("more", ((ShowItem) itemData).id + "").submit(rowView.getContext());
                        // The opened list gets "feature", the block title, this factory's
                        // sourceType and the item id.
                        TimeAxisAppListActivity.start(titleLayout.getContext(), "feature",
                                ((ShowItem) itemData).divBlock.title, sourceType, ((ShowItem) itemData).id);
                    }
                }
            });

            // On each scroll state change the first child's left edge goes into position and
            // LinearLayoutManager.getPosition of that child into score. The offset is kept on the
            // item, so it survives the holder being rebound to other rows.
            appList.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (manager != null) {
                        View view = manager.getChildAt(0);
                        if (view != null) {
                            ((ShowItem) itemData).position = view.getLeft();
                            ((ShowItem) itemData).score = manager.getPosition(view);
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
        public void onSetData(final int position, Object o) {
            final ShowItem item = (ShowItem) o;
            // Captured by the app listener below, which is built on the first bind only and keeps
            // this context for all later items.
            final Context context = rowView.getContext();
            // The divider is hidden only on the row whose position equals the outer adapter's
            // header count; every other row shows it.
            if (position == DynamicListItemFactory.this.attachedAdapter.getHeaderCount()) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(item.divBlock.title)) {
                titleLayout.setVisibility(View.VISIBLE);
                titleView.setText(item.divBlock.title);
                if (!TextUtils.isEmpty(item.divBlock.subtitle)) {
                    subTitleView.setVisibility(View.VISIBLE);
                    subTitleView.setText(item.divBlock.subtitle);
                } else {
                    subTitleView.setVisibility(View.GONE);
                }
                // The more view shows only when a title is shown and moreAction is non-empty, in
                // step with the title tap above.
                if (!TextUtils.isEmpty(((ShowItem) itemData).moreAction)) {
                    moreView.setVisibility(View.VISIBLE);
                } else {
                    moreView.setVisibility(View.GONE);
                }
            } else {
                titleLayout.setVisibility(View.GONE);
            }

            if (adapter == null) {
                // Unlike a list with a head item, app indexes here map directly to the apps and
                // are reported unchanged.
                adapter = new ItemRecyclerAdapter(item.divBlock.apps);
                HorizontalAppItemFactory factory = new HorizontalAppItemFactory(
                        "timeaxis_down",
                        new AppItemListener() {
                            @Override
                            public void onAppClick(int index, AppInfo appInfo) {
                                PageEventBuilder.addAppClickWithBlock(appInfo.appId, appInfo.category,
                                        index, itemPosition, null);
                                StatFactory.createEventWithString("app", appInfo.appId + "").submit(context);
                                context.startActivity(AppDetailActivity.createIntent(
                                        context, appInfo.appId, appInfo.category));
                            }

                            @Override
                            public void onAppItemAction(int index, int action, AppInfo appInfo) {

                            }
                        }
                );
                // Set here for the first bind; later binds update it in the else branch below.
                factory.statPosition = position;
                adapter.addItemFactory(factory);
                appList.setAdapter(adapter);

            } else {
                adapter.setDataList(item.divBlock.apps);
                if (adapter.itemFactories != null && adapter.itemFactories.size() > 0) {
                    // The cast relies on the only factory added being the HorizontalAppItemFactory
                    // built on the first bind.
                    HorizontalAppItemFactory factory = (HorizontalAppItemFactory) adapter.itemFactories.get(0);
                    factory.statPosition = position;
                }

                // Runs only on rebinds with a non-negative score. A nonzero saved left edge has
                // the left padding removed: position -30 with 14 left padding gives an offset of
                // -44; a saved 0 stays 0.
                if (appList.getLayoutManager() != null && ((ShowItem) itemData).score >= 0) {
                    //noinspection ConstantConditions
                    ((LinearLayoutManager) appList.getLayoutManager()).scrollToPositionWithOffset(((ShowItem) itemData).score, ((ShowItem) itemData).position != 0 ? ((ShowItem) itemData).position - appList.getPaddingLeft() : ((ShowItem) itemData).position);
                }
            }
        }
    }
}
