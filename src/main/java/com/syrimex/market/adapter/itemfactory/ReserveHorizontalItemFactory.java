/*
 * Builds list rows for "Div" show items whose block type is "dynamic_pre_list" and that carry at
 * least one app; each row has a title bar and a nested, horizontally scrolling app list filled
 * through a "reserve" HorizontalAppItemFactory. accepts picks the items, createHolder makes a
 * ReserveHorizontalHolder, and the holder runs onFindViews, onConfigViews and, on every bind,
 * onSetData. The nested list's scroll state is written onto the ShowItem by a scroll listener and
 * read back when a reused holder is bound again. A tap on the title bar opens a separate full list
 * of these apps, passing on the factory's pageSource.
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
import com.syrimex.market.activity.ReserveOnLineAppListActivity;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.ShowItem;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.HorizontalScrollRecyclerView;

/**
 * 横向滚动列表应用(预告精品)
 *
 */
public final class ReserveHorizontalItemFactory extends me.evdanor.adapter.ListItemFactory implements ShowItem.Filter {

    /**
     * Passed unchanged to ReserveOnLineAppListActivity when the title bar is tapped, together with
     * the block title and item id.
     */
    int pageSource;

    public ReserveHorizontalItemFactory(int pageSource) {
        this.pageSource = pageSource;
    }

    @Override
    public final boolean accepts(Object data) {
        // Precondition: data must be a ShowItem, or the cast throws. divBlock is read only after
        // showType is "Div", and a block with a null or empty app list is not matched.
        ShowItem info = (ShowItem) data;
        return "Div".equals(info.showType) && "dynamic_pre_list".equals(info.divBlock.type)
                && info.divBlock.apps != null && info.divBlock.apps.size() > 0;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new ReserveHorizontalHolder(parent);
    }

    @Override
    public final boolean accept(ShowItem showItem) {
        // Delegates to accepts(Object) so both checks always agree.
        return accepts((Object) showItem);
    }

    /**
     * One row: the title bar plus the nested app list; its nested adapter is created on the first
     * bind and kept for later ones.
     */
    final class ReserveHorizontalHolder extends me.evdanor.adapter.ListItemHolder {
        private HorizontalScrollRecyclerView appListView;

        /**
         * Package-private, unlike the other views; the title click handler also uses it for its
         * context.
         */
        RelativeLayout titleLayout;

        private TextView titleView;

        private TextView subTitleView;

        private View moreView;

        private View dividerView;

        private me.evdanor.adapter.ItemRecyclerAdapter adapter;

        ReserveHorizontalHolder(ViewGroup parent) {
            super(R.layout.list_item_card_horizontal_scroll_nomal, parent);
        }

        @Override
        public final void onFindViews() {
            titleLayout = (RelativeLayout) findViewById(R.id.item_horizontal_top_title_layout);
            titleView = (TextView) findViewById(R.id.item_title);
            subTitleView = (TextView) findViewById(R.id.item_sub_title);
            moreView = findViewById(R.id.item_more);
            dividerView = findViewById(R.id.module_divider);
            appListView = (HorizontalScrollRecyclerView) findViewById(R.id.recycler_horizontal_item_appList);
        }

        @Override
        public final void onConfigViews(Context context) {
            // onSetData later casts getLayoutManager() back to LinearLayoutManager, so this
            // manager type must stay.
            appListView.setLayoutManager(
                    new LinearLayoutManager(appListView.getContext(), LinearLayoutManager.HORIZONTAL,
                            false));
            // 5dp of padding per side, with clipping off so items scroll into it; the restore in
            // onSetData subtracts this left padding again.
            appListView.setPadding(DensityUtil.dpToPx(context, 5), 0, DensityUtil.dpToPx(context, 5),
                    0);
            appListView.setClipToPadding(false);
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens for an empty moreAction, the same test onSetData uses to
                    // hide the more view.
                    if (!TextUtils.isEmpty(((ShowItem) itemData).moreAction)) {
                        final PageRecord pageRecord = PageHistory.getInstance().currentPage;
                        // Without a current page only the page event is skipped; the stat event
                        // and the activity launch still run.
                        if (pageRecord != null) {
                            PageEventBuilder eventBuilder = pageRecord.createEvent("more");
                            eventBuilder.index = 0;
                            PageEventBuilder targetEventBuilder = eventBuilder.setTargetId(((ShowItem) itemData).id);
                            // blockId takes this row's item position at tap time.
                            targetEventBuilder.blockId = itemPosition;
                            targetEventBuilder.report();
                        }
                        StatFactory.createEventWithString("more",
                                "" + ((ShowItem) itemData).id).send(rowView.getContext());

                        // Opens the full list with the fixed "feature" argument, the block title,
                        // pageSource and the item id.
                        titleLayout.getContext().startActivity(
                                ReserveOnLineAppListActivity.createIntent(titleLayout.getContext(),
                                        "feature",
                                        ((ShowItem) itemData).divBlock.title,
                                        pageSource, ((ShowItem) itemData).id));
                    }
                }
            });
            appListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Stores the first child's left edge in position and
                    // LinearLayoutManager.getPosition of it in score. Binding reads both back.
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (null != linearLayoutManager) {
                        // Example: if adapter item 5 is the leftmost child with its left edge at
                        // -25px, position becomes -25 and score 5.
                        View view = linearLayoutManager.getChildAt(0);
                        if (null != view) {
                            ((ShowItem) itemData).position = view.getLeft();
                            ((ShowItem) itemData).score = linearLayoutManager.getPosition(view);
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
        public final void onSetData(int groupPosition, Object o) {
            ShowItem data = (ShowItem) o;
            // Row context, stored by the click listener created on the first bind.
            final Context context = rowView.getContext();
            // The divider is hidden only when groupPosition equals
            // attachedAdapter.getHeaderCount().
            if (groupPosition == ReserveHorizontalItemFactory.this.attachedAdapter.getHeaderCount()) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
            // With an empty title the whole bar is hidden and the subtitle and more view are left
            // untouched.
            if (!TextUtils.isEmpty(data.divBlock.title)) {
                titleLayout.setVisibility(View.VISIBLE);
                titleView.setText(data.divBlock.title);
                if (!TextUtils.isEmpty(data.divBlock.subtitle)) {
                    subTitleView.setVisibility(View.VISIBLE);
                    subTitleView.setText(data.divBlock.subtitle);
                } else {
                    subTitleView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(((ShowItem) itemData).moreAction)) {
                    moreView.setVisibility(View.VISIBLE);
                } else {
                    moreView.setVisibility(View.GONE);
                }
            } else {
                titleLayout.setVisibility(View.GONE);
            }

            // First bind: one adapter holding a single "reserve" HorizontalAppItemFactory; later
            // binds reuse it and swap in the new app list.
            if (adapter == null) {
                adapter = new me.evdanor.adapter.ItemRecyclerAdapter(data.divBlock.apps);
                HorizontalAppItemFactory itemFactory = new HorizontalAppItemFactory("reserve",
                        new ReserveAppClickListener(this, context));
                // Links the nested rows' stats to this row's group position.
                itemFactory.statPosition = groupPosition;
                adapter.addItemFactory(itemFactory);
                appListView.setAdapter(adapter);
            } else {
                adapter.setDataList(data.divBlock.apps);
                // The reused holder may sit at a new group position, so the sole factory at index
                // 0 is given it.
                if (adapter.itemFactories != null && adapter.itemFactories.size() > 0) {
                    ((HorizontalAppItemFactory) adapter.itemFactories.get(0)).statPosition = groupPosition;
                }
                // Restores the scroll only on rebinds with a non-negative score. Offset example:
                // saved left -25 with paddingLeft 10 gives -35; a saved 0 stays 0.
                if (appListView.getLayoutManager() != null && ((ShowItem) itemData).score >= 0) {
                    ((LinearLayoutManager) appListView.getLayoutManager()).scrollToPositionWithOffset(((ShowItem) itemData).score,
                            ((ShowItem) itemData).position != 0 ? ((ShowItem) itemData).position - appListView.getPaddingLeft()
                                    : ((ShowItem) itemData).position);
                }
            }
        }
    }

}
