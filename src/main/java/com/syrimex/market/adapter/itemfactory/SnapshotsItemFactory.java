/*
 * Shows an app's screenshots as a horizontal strip, for AppInfo data with at least one snapshot
 * URL, using no more than the first five URLs. Each holder creates its ItemRecyclerAdapter and
 * ScreenshotItemFactory on the first bind, and later binds only swap the data list. A tap opens
 * the image viewer on the adapter's current list at the tapped index. The start of each drag is
 * logged. Both handlers read the app id from the holder's itemData.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.activity.ImageViewerActivity;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.widget.HorizontalScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class SnapshotsItemFactory extends me.evdanor.adapter.RecyclerItemFactory {

    @Override
    public final boolean accepts(Object data) {
        // A null or empty snapshotUrls array makes the factory decline the item.
        return data instanceof AppInfo && ((AppInfo) data).snapshotUrls != null && ((AppInfo) data).snapshotUrls.length > 0;
    }

    @Override
    public final me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new SnapshotsHolder(parent);
    }

    public final class SnapshotsHolder extends me.evdanor.adapter.RecyclerItemHolder {
        HorizontalScrollRecyclerView screenshotList;
        me.evdanor.adapter.ItemRecyclerAdapter screenshotAdapter;

        public SnapshotsHolder(ViewGroup parent) {
            super(R.layout.list_item_appdetail_snapshots, parent);
        }

        @Override
        public final void onFindViews() {
            screenshotList = (HorizontalScrollRecyclerView) findViewById(R.id.recyclerView_appDetail_screenShort);
        }

        @Override
        public final void onConfigViews(final Context context) {
            screenshotList.setLayoutManager(
                    new LinearLayoutManager(
                            screenshotList.getContext(), LinearLayoutManager.HORIZONTAL, false));
            screenshotList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Only the change into the dragging state is logged, so a swipe produces one
                    // event and the settling and idle states are ignored.
                    if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                        ((LogEvent) StatFactory.createEventWithInt("pictureSlide", ((AppInfo) itemData).appId))
                                .lookup("detail_click").putString("detail_click_type", "detail_img_move")
                                .send(screenshotList.getContext());
                    }
                }
            });
        }

        @Override
        public final void onSetData(int position, Object data) {
            AppInfo appInfo = (AppInfo) data;
            if (appInfo.snapshotUrls != null && appInfo.snapshotUrls.length > 0) {
                List<String> list = new ArrayList<String>();
                // Keeps at most five URLs. With eight URLs, indices 0 to 4 are copied, and the
                // loop still runs up to 7 without adding anything.
                for (int i = 0; i < appInfo.snapshotUrls.length; i++) {
                    if (i < 5) {
                        list.add(appInfo.snapshotUrls[i]);
                    }
                }

                // The adapter and its click handler are created once. Later binds replace only the
                // data, so the handler always reads the current list through
                // screenshotAdapter.dataList.
                if (screenshotAdapter == null) {
                    screenshotAdapter = new me.evdanor.adapter.ItemRecyclerAdapter(list);
                    screenshotAdapter.addItemFactory(new ScreenshotItemFactory(new ScreenshotItemFactory.OnScreenshotClickListener() {
                        @Override
                        public final void onScreenshotClick(int position) {
                            // The position is reduced modulo the list size. With five screenshots,
                            // position 7 becomes index 2, and any position from 0 to 4 stays the
                            // same.
                            int realItem = position % screenshotAdapter.dataList.size();
                            ImageViewerActivity.start(
                                    screenshotList.getContext(), screenshotAdapter.dataList, realItem);
                            ((LogEvent) StatFactory.createEventWithInt("pictureClick", ((AppInfo) itemData).appId))
                                    .lookup("detail_click").putString("detail_click_type", "detail_img_click")
                                    .send(screenshotList.getContext());
                        }
                    }));
                    screenshotList.setAdapter(screenshotAdapter);
                } else {
                    screenshotAdapter.setDataList(list);
                }
            } else {
                // Without snapshots the row is hidden.
                rowView.setVisibility(View.GONE);
            }
        }
    }
}
