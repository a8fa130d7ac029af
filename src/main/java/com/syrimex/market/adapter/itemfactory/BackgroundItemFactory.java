/*
 * Lays out a "Div" ShowItem whose block type is "normal_bg" and which has at least one app as a
 * titled card over a full-width background image, with the apps in a horizontal list. The outer
 * adapter calls accepts to pick this factory and createHolder to build a BackgroundHolder. The
 * holder then runs onFindViews, onConfigViews and onSetData in that order: views are looked up,
 * the inner adapter, head item and listeners are built once, and each bind swaps in the new item's
 * apps. The scroll offset is written to the bound ShowItem's position and score fields and read
 * back on the next bind, so each item keeps its own offset while holders are recycled.
 */
package com.syrimex.market.adapter.itemfactory;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.ShowItem;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DividerItemDecoration;
import com.syrimex.market.widget.HorizontalScrollRecyclerView;
import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;
import me.evdanor.adapter.ItemRecyclerAdapter;

public final class BackgroundItemFactory extends ListItemFactory implements ShowItem.Filter {

    /**
     * Activity passed to ShowItem.open when the title bar or the list's head item is tapped.
     */
    Activity activity;

    public BackgroundItemFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accepts(Object data) {
        // The cast requires the outer adapter to offer only ShowItem objects here, and divBlock
        // must be set whenever showType is "Div".
        ShowItem showItem = (ShowItem) data;
        return "Div".equals(showItem.showType)
                && "normal_bg".equals(showItem.divBlock.type)
                && showItem.divBlock.apps != null && showItem.divBlock.apps.size() > 0;
    }

    @Override
    public boolean accept(ShowItem data) {
        // Routes the ShowItem.Filter check through accepts, so filtering and holder selection
        // follow one rule.
        return accepts((Object) data);
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new BackgroundHolder(parent);
    }

    /**
     * One card row. Its inner ItemRecyclerAdapter and HorizontalAppItemFactory are built once in
     * onConfigViews and reused for every item bound to this holder later.
     */
    final class BackgroundHolder extends ListItemHolder {

        private RelativeLayout titleLayout;
        private TextView titleView;
        private TextView subTitleView;
        private View moreView;
        private HorizontalScrollRecyclerView appList;
        private SelroVanImageView backgroundImage;
        private View dividerView;

        private ItemRecyclerAdapter adapter;
        /**
         * Kept as a field so each bind can point its statPosition at the current outer row.
         */
        private HorizontalAppItemFactory backgroundAdapter;

        BackgroundHolder(ViewGroup parent) {
            super(R.layout.list_item_card_horizontal_scroll_with_backgound, parent);
        }

        @Override
        public void onFindViews() {
            titleLayout = (RelativeLayout) findViewById(R.id.item_horizontal_top_title_layout);
            titleView = (TextView) findViewById(R.id.item_title);
            subTitleView = (TextView) findViewById(R.id.item_sub_title);
            moreView = findViewById(R.id.item_more);
            backgroundImage = (SelroVanImageView) findViewById(R.id.horizontal_item_backgound);
            appList = (HorizontalScrollRecyclerView) findViewById(R.id.recycler_horizontal_item_appList);
            // Elevation exists only from Lollipop on; setting it to 0 removes any shadow the list
            // would cast over the background image.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                appList.setElevation(0);
            }
            dividerView = findViewById(R.id.module_divider);
        }

        @Override
        public void onConfigViews(final Context context) {
            appList.setLayoutManager(new LinearLayoutManager(appList.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            // Item decorations accumulate on a RecyclerView, so this belongs in setup and not in
            // onSetData, which runs on every bind.
            appList.addItemDecoration(new DividerItemDecoration(appList.getResources().getDrawable(R.drawable.shape_divider_recycler_horizontal)));

            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read through itemData at tap time, so a recycled holder acts for
                    // the item bound last; without moreAction the tap does nothing.
                    if (!TextUtils.isEmpty(((ShowItem) itemData).moreAction)) {
                        // The page event is reported only when a current page is recorded; the
                        // StatFactory event and opening the item happen either way.
                        PageRecord pageRecord = PageHistory.getInstance().currentPage;
                        if (pageRecord != null) {
                            PageEventBuilder builder = pageRecord.createEvent("more");
                            builder.index = 0;
                            PageEventBuilder targetBuilder = builder.setTargetId(((ShowItem) itemData).id);
                            targetBuilder.blockId = itemPosition;
                            targetBuilder.report();
                        }

                        StatFactory.createEventWithString("more", ((ShowItem) itemData).id + "").submit(rowView.getContext());
                        ((ShowItem) itemData).open(activity, null, null);
                    }
                }
            });

            // Starts with no data; the apps arrive through setDataList in onSetData.
            adapter = new ItemRecyclerAdapter((Object[]) null);
            // The head item opens the same moreAction as the title bar but sends only the
            // StatFactory event, not a page event.
            adapter.addHeaderItem(new HorizontalListHeadFactory(new HorizontalListHeadFactory.OnListHeadClickListener() {

                @Override
                public void onHeadClick() {
                    if (!TextUtils.isEmpty(((ShowItem) itemData).moreAction)) {
                        StatFactory.createEventWithString("more", ((ShowItem) itemData).id + "").submit(rowView.getContext());
                        ((ShowItem) itemData).open(activity, null, null);
                    }
                }
            }), null);

            backgroundAdapter = new HorizontalAppItemFactory(
                    "background", new AppItemListener() {

                @Override
                public void onAppClick(int index, AppInfo appInfo) {
                    // One is subtracted from index, which lines up with the single head item
                    // placed before the apps: an app at index 1 is reported as 0.
                    PageEventBuilder.addAppClickWithBlock(appInfo.appId, appInfo.category,
                            index - 1, itemPosition, null);

                    StatFactory.createEventWithString("app", appInfo.appId + "")
                            .submit(context);
                    context.startActivity(AppDetailActivity.createIntent(context, appInfo.appId,
                            appInfo.category));
                }

                @Override
                public void onAppItemAction(int position2, int position, AppInfo appInfo) {
                }
            });
            adapter.addItemFactory(backgroundAdapter);

            appList.setAdapter(adapter);

            // When the scroll state changes, the first visible child's left edge goes into the
            // item's position and its adapter position into score; onSetData reads both back.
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

            // The image view is filled with the skin's primary color and its width forced to the
            // display width in pixels, whatever the layout file says.
            backgroundImage.setBackgroundColor(SkinManager.getInstance(context).getPrimaryColor());
            ViewGroup.LayoutParams layoutParams = backgroundImage.getLayoutParams();
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
            backgroundImage.setLayoutParams(layoutParams);
        }

        @Override
        public void onSetData(int position, Object o) {
            final ShowItem item = (ShowItem) o;

            // The divider is hidden only on the row whose position equals the outer adapter's
            // header count: with two headers, the row at position 2 has none and every other row
            // shows one.
            if (position == BackgroundItemFactory.this.attachedAdapter.getHeaderCount()) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }

            // An empty title hides the whole title bar, subtitle and more view included.
            if (!TextUtils.isEmpty(item.divBlock.title)) {
                titleLayout.setVisibility(View.VISIBLE);
                titleView.setText(item.divBlock.title);
                if (!TextUtils.isEmpty(item.divBlock.subtitle)) {
                    subTitleView.setVisibility(View.VISIBLE);
                    subTitleView.setText(item.divBlock.subtitle);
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

            backgroundImage.displayImage(item.divBlock.background, 7708);

            // Updated on every bind because the factory outlives the row it was first set up for.
            backgroundAdapter.statPosition = position;

            // The head reads "More": it shows only where a tap on it leads somewhere.
            adapter.headerItems.get(0).shown = !TextUtils.isEmpty(((ShowItem) itemData).moreAction);
            // Only the data changes per bind; the adapter and its head item stay the same objects.
            adapter.setDataList(item.divBlock.apps);

            // A negative score skips the restore. Otherwise, with score 3 and position -40 saved
            // by the scroll listener, adapter position 3 is scrolled to an offset of -40.
            if (appList.getLayoutManager() != null && ((ShowItem) itemData).score >= 0) {
                //noinspection ConstantConditions
                ((LinearLayoutManager) appList.getLayoutManager()).scrollToPositionWithOffset(((ShowItem) itemData).score, ((ShowItem) itemData).position);
            }
        }
    }
}
