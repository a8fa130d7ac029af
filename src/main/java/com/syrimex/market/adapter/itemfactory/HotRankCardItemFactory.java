/*
 * Renders a ShowDetail as a card: a screen-wide banner over the skin's primary color, and a
 * horizontal RecyclerView of the card's apps. A header item at the front of the horizontal list
 * calls the callback's onLoadMore. App taps log stats and open the detail page through the
 * callback's activity, and item actions record events through its statTracker. When horizontal
 * scrolling stops, the holder writes the scroll offset and first visible position into the bound
 * ShowDetail. onSetData reads them back to move the list when a card is bound again.
 */
package com.syrimex.market.adapter.itemfactory;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.response.ShowDetail;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DividerItemDecoration;

/**
 * 热门排行卡片项
 */
public final class HotRankCardItemFactory extends me.evdanor.adapter.ListItemFactory {

    /**
     * Dereferenced without a null check in every click and action handler, so it must be non-null.
     */
    HotRankCardCallback listener;

    public HotRankCardItemFactory(HotRankCardCallback listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof ShowDetail;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new HotRankCardHolder(parent);
    }

    /**
     * 热门排行点击回调接口
     */
    public abstract static class HotRankCardCallback {
        Activity activity;
        PageRecord statTracker;

        public HotRankCardCallback(Activity activity, PageRecord statTracker) {
            this.activity = activity;
            this.statTracker = statTracker;
        }

        public abstract void onLoadMore();
    }

    public final class HotRankCardHolder extends me.evdanor.adapter.ListItemHolder {
        private SelroVanImageView backgroundView;
        private RecyclerView listView;

        private me.evdanor.adapter.ItemRecyclerAdapter innerAdapter;
        private HorizontalAppItemFactory hotRankFactory;

        public HotRankCardHolder(ViewGroup parent) {
            super(R.layout.list_item_card_hot_rank, parent);
        }

        @Override
        public final void onFindViews() {
            backgroundView = (SelroVanImageView) findViewById(R.id.image_hotRankCardItem_background);
            listView = (RecyclerView) findViewById(R.id.recycler_hotRankCardItem_list);
        }

        @Override
        public final void onConfigViews(final Context context) {
            ViewGroup.LayoutParams layoutParams = backgroundView.getLayoutParams();
            // The banner width is fixed to the screen width in pixels, once per holder.
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
            backgroundView.setLayoutParams(layoutParams);

            listView.setLayoutManager(new LinearLayoutManager(listView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            listView.addItemDecoration(new DividerItemDecoration(listView.getResources().getDrawable(R.drawable.shape_divider_recycler_horizontal)));

            // Starts with no data; each bind supplies the card's items through setDataList.
            innerAdapter = new me.evdanor.adapter.ItemRecyclerAdapter((Object[])null);
            // The header is added with null data; tapping it only calls onLoadMore.
            innerAdapter.addHeaderItem(new HorizontalListHeadFactory(new HorizontalListHeadFactory.OnListHeadClickListener() {
                @Override public void onHeadClick() {
                    listener.onLoadMore();
                }
            }), null);
            // Kept in a field so onSetData can update its statPosition for each card.
            innerAdapter.addItemFactory(hotRankFactory = new HorizontalAppItemFactory("hot", new AppItemListener() {
                @Override
                public void onAppClick(int position, AppInfo appInfo) {
                    HotRankCardCallback listener = HotRankCardItemFactory.this.listener;
                    // Logs both the app's position inside the card and the card's own position in
                    // the outer list.
                    PageEventBuilder.addAppClickWithBlock(appInfo.appId, appInfo.category, position, HotRankCardHolder.this.itemPosition, null);
                    StatFactory.createEventWithString("app", "" + appInfo.appId).send(listener.activity);
                    listener.activity.startActivity(AppDetailActivity.createIntent(listener.activity, appInfo.appId, appInfo.category));
                }

                @Override
                public void onAppItemAction(int pageIndex, int blockId, AppInfo appInfo) {
                    HotRankCardCallback listener = HotRankCardItemFactory.this.listener;
                    // The event carries the app id, its category as parentPackageName, the block
                    // id and the page index, and is committed at once.
                    PageEventBuilder builder = listener.statTracker.createEvent("app").setTargetId(appInfo.appId);
                    builder.parentPackageName = appInfo.category;
                    builder.blockId = blockId;
                    builder.index = pageIndex;
                    builder.commit();
                }
            }));

            listView.setAdapter(innerAdapter);

            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Writes only when scrolling settles, so a fling records once at its end:
                    // itemCount gets the pixel offset and pageIndex the adapter position of the
                    // first attached child.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        ((ShowDetail) HotRankCardHolder.this.itemData).itemCount = recyclerView.computeHorizontalScrollOffset();
                        ((ShowDetail) HotRankCardHolder.this.itemData).pageIndex = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
                    }
                }
            });

            // Primary skin color shows behind the banner image.
            backgroundView.setBackgroundColor(SkinManager.from(context).getPrimaryColor());
        }

        @Override
        public final void onSetData(int position, Object object) {
            ShowDetail data = (ShowDetail) object;
            backgroundView.loadImage(data.banner, 7708);

            // Set before the new data list so the inner rows bound next use this card's position.
            hotRankFactory.statPosition = position;
            innerAdapter.setDataList(data.items);
            // Visible range is read from the layout manager right after the data list is replaced.
            final int first = ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();
            final int last = ((LinearLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition();
            // Restores only when the list is idle. A saved pageIndex before the first visible item
            // scrolls straight to it; one after the last scrolls by the saved pixel offset;
            // otherwise nothing moves. For example, first 0, last 3, pageIndex 6 and itemCount 900
            // scroll by 900 px.
            if (listView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                if (((ShowDetail) this.itemData).pageIndex < first) {
                    listView.scrollToPosition(((ShowDetail) this.itemData).pageIndex);
                    return;
                }
                if (((ShowDetail) this.itemData).pageIndex > last) {
                    listView.scrollBy(((ShowDetail) this.itemData).itemCount, 0);
                }
            }
        }
    }
}
