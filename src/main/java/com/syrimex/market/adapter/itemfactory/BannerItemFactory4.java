/*
 * Shows a "Div" ShowItem whose block type is "banner" as an optional title above a horizontal list
 * of the block's banners. BannerHolder looks up its views, then sets up the layout manager, the
 * scroll listener and the optional compact padding once. Each bind fills the title and either
 * creates the inner adapter on the first bind or swaps its data on later ones. Tapping a banner
 * with a non-empty actionUrl reports the tap and opens the banner with the page name captured when
 * the holder was built. The scroll offset lives on the bound ShowItem, so a recycled holder
 * restores it per item.
 */
package com.syrimex.market.adapter.itemfactory;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.Banner;
import com.syrimex.market.model.ShowItem;
import com.syrimex.market.widget.HorizontalScrollRecyclerView;
import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;
import me.evdanor.adapter.ItemRecyclerAdapter;

public final class BannerItemFactory4 extends ListItemFactory implements ShowItem.Filter {

    /**
     * Activity passed to Banner.open when a banner is tapped.
     */
    Activity activity;
    /**
     * Read only in onConfigViews(Context), so set it before holders reach that step. Later changes
     * do not reach holders already set up.
     */
    public boolean compact;

    public BannerItemFactory4(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accepts(Object data) {
        ShowItem showItem = (ShowItem) data;
        // Matches on block type alone, with no check on the banner list; divBlock must be set
        // whenever showType is "Div".
        return "Div".equals(showItem.showType)
                && "banner".equals(showItem.divBlock.type);
    }

    @Override
    public boolean accept(ShowItem data) {
        // Delegates to accepts(Object) so filtering and holder selection use one rule.
        return accepts((Object) data);
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new BannerHolder(parent);
    }

    /**
     * One banner row; its inner adapter and tap listener are created on its first bind and reused
     * for every later item.
     */
    public final class BannerHolder extends ListItemHolder {

        private LinearLayout titleLayout;
        private TextView titleView;
        private TextView subTitleView;
        private HorizontalScrollRecyclerView appList;
        private ItemRecyclerAdapter adapter;
        private View dividerView;
        /**
         * Page name recorded when the holder was built, not when a banner is tapped; it stays null
         * if no page was current then.
         */
        String refPage;

        public BannerHolder(ViewGroup parent) {
            super(R.layout.list_item_card_horizontal_scroll_topic, parent);
            PageRecord pageRecord = PageHistory.getInstance().currentPage;
            if (pageRecord != null) {
                refPage = pageRecord.pageName;
            }
        }

        @Override
        public void onFindViews() {
            titleLayout = (LinearLayout) findViewById(R.id.item_horizontal_top_title_layout);
            titleView = (TextView) findViewById(R.id.item_title);
            subTitleView = (TextView) findViewById(R.id.item_sub_title);
            dividerView = findViewById(R.id.module_divider);
            appList = (HorizontalScrollRecyclerView) findViewById(R.id.recycler_horizontal_item_topicList);
        }

        @Override
        public void onConfigViews(Context context) {
            appList.setLayoutManager(new LinearLayoutManager(appList.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));

            // Keeps the first child's left edge in position and LinearLayoutManager.getPosition of
            // it in score, so the scroll offset can be restored after rebinding.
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
            // Halves the vertical padding and shrinks the height by what was removed, so the
            // banner area keeps its size: top and bottom padding of 20 become 10 each and the
            // height drops by 20.
            if (compact) {
                int topPaddding = appList.getPaddingTop() / 2;
                int bottomPadding = appList.getPaddingBottom() / 2;
                appList.setPadding(appList.getPaddingLeft(), topPaddding, appList.getPaddingRight(), bottomPadding);
                ViewGroup.LayoutParams layoutParams = appList.getLayoutParams();
                layoutParams.height -= topPaddding + bottomPadding;
                appList.setLayoutParams(layoutParams);
            }
        }

        @Override
        public void onSetData(final int position, Object o) {
            ShowItem item = (ShowItem) o;
            // The divider is hidden only on the row whose position equals the outer adapter's
            // header count, for example position 1 when there is one header.
            if (position == BannerItemFactory4.this.attachedAdapter.getHeaderCount()) {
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
            } else {
                titleLayout.setVisibility(View.GONE);
            }

            // First bind builds the adapter from this item's banners along with the tap factory;
            // later binds keep both and only replace the data, which is why the listener reads
            // itemData at tap time.
            if (adapter == null) {
                adapter = new ItemRecyclerAdapter(item.divBlock.banners);
                adapter.addItemFactory(new HorizontalTopicFactory(new HorizontalTopicFactory.OnTopicClickListener() {

                    @Override
                    public void onTopicClick(int index, Banner bannerItem) {
                        // Banners without an actionUrl ignore taps, logging included.
                        if (!TextUtils.isEmpty(bannerItem.actionUrl)) {
                            PageRecord pageRecord = PageHistory.getInstance().currentPage;
                            if (pageRecord != null) {
                                // The page event carries the banner's index and the row position
                                // as block id, and is sent only when a current page exists.
                                PageEventBuilder builder = pageRecord.createEvent("card_banner");
                                builder.index = index;
                                PageEventBuilder targetBuilder = builder.setTargetId(((ShowItem) itemData).id);
                                targetBuilder.blockId = itemPosition;
                                targetBuilder.report();
                            }

                            // The StatFactory event repeats the banner index and the item id as
                            // extra fields.
                            StatFactory.createEventWithInt("card_banner", ((ShowItem) itemData).id).lookup("card_banner")
                                    .put("position", String.valueOf(index))
                                    .put("item_id", String.valueOf(((ShowItem) itemData).id))
                                    .send(rowView.getContext());
                            // Opened with refPage as captured at construction.
                            bannerItem.open(activity, refPage, null);
                        }
                    }
                }));
                appList.setAdapter(adapter);
            } else {
                adapter.setDataList(item.divBlock.banners);

                // The restore runs only on rebinds. A nonzero saved left edge has the left padding
                // taken off: position 60 with 15 left padding gives an offset of 45, while a saved
                // 0 is passed as is.
                if (appList.getLayoutManager() != null && ((ShowItem) itemData).score >= 0) {
                    //noinspection ConstantConditions
                    ((LinearLayoutManager) appList.getLayoutManager()).scrollToPositionWithOffset(((ShowItem) itemData).score, ((ShowItem) itemData).position != 0 ? ((ShowItem) itemData).position - appList.getPaddingLeft() : ((ShowItem) itemData).position);
                }
            }
        }
    }
}
