/*
 * Shows apps on a time axis ordered by their openServiceTime, with a day label before each run of
 * apps that share a label. loadData fetches the first page of a fixed feature list, and onLoadMore
 * appends later pages starting at nextPage. buildItems turns each page of ShowItem into a mixed
 * list of label strings and ShowItem rows, which the adapter renders through its two factories.
 * Tapping an app logs an event and opens its detail screen.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.adapter.itemfactory.AppTimeOpenServiceItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.TimeAxisDateItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.ShowItem;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.FeatureShowItemListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.evdanor.adapter.OnListLoadMoreListener;

@PageName(value = "openServiceShowList")
public class OpenServiceTimeAxisFragment extends SelroVanFragment implements
        AppTimeOpenServiceItemFactory.OpenServiceAppListener, OnListLoadMoreListener {

    private ListView listView;
    private HintView hintView;
    private me.evdanor.adapter.ItemListAdapter adapter;
    private int nextPage;
    /**
     * Formats day labels; Locale.US keeps the digits and separators fixed whatever the device
     * locale.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Created on the first isToday call and reused afterwards, so it keeps the time of that first
     * call.
     */
    private Calendar today;
    /**
     * A scratch Calendar reused for each time that isToday checks.
     */
    private Calendar itemDay;

    public static OpenServiceTimeAxisFragment newInstance() {
        return new OpenServiceTimeAxisFragment();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLazyLoadEnabled(true);
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        // Pull-to-refresh is disabled; only the first load and load-more pages fill this list.
        findChildView(R.id.refresh_listFragment_refresh).setEnabled(false);
        listView = (ListView) findChildView(R.id.list_listFragment_content);
        hintView = (HintView) findChildView(R.id.hint_listFragment_hint);
        hintView.newLoadingBuilder().show();
    }

    @Override
    public final boolean isViewReady() {
        return adapter != null;
    }

    @Override
    public final void showData() {
        listView.setAdapter(adapter);
        hintView.hide(false);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_list;
    }

    @Override
    public final void loadData() {
        setResultHandlerEnabled(true);

        hintView.newLoadingBuilder().show();

        // The first page is requested without a start index.
        FeatureShowItemListRequest request = new FeatureShowItemListRequest(getActivity(), 20013, new ResponseListener() {
            @Override
            public final void onSuccess(Object responseObject) {
                AppListResponse response = (AppListResponse) responseObject;
                setResultHandlerEnabled(false);

                if (response != null && response.list != null && response.list.size() > 0) {
                    // Passing 0 means there is no previous item, so the first app opens with a day
                    // label.
                    adapter = new me.evdanor.adapter.ItemListAdapter(buildItems(response.list, 0L));
                    adapter.addFactory(new AppTimeOpenServiceItemFactory(OpenServiceTimeAxisFragment.this));
                    adapter.addFactory(new TimeAxisDateItemFactory());
                    adapter.setLoadMoreFactory(new LoadMoreItemFactory(OpenServiceTimeAxisFragment.this));

                    nextPage = response.getNextIndex(nextPage);
                    adapter.setNoMore(response.isLastPage());

                    beginExternalProcess();
                    return;
                }

                // A null response, a null list or no items shows the empty hint, with
                // recommendations tied to this fragment.
                hintView.newEmptyBuilder(getString(R.string
                        .hint_open_service_empty)).withRecommend(getDefaultLogger(),
                        OpenServiceTimeAxisFragment.this).show();
            }

            @Override
            public final void onError(RequestError error) {
                setResultHandlerEnabled(false);

                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        });
        // An empty filter array is sent with each request, here and in onLoadMore.
        request.filters = new ShowItem.Filter[0];
        request.commitFor(this);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public final void onLoadMore(final me.evdanor.adapter.ItemListAdapter loader) {
        FeatureShowItemListRequest request = new FeatureShowItemListRequest(getActivity(), 20013, new ResponseListener() {
            @Override
            public final void onSuccess(Object responseObject) {
                AppListResponse result = (AppListResponse) responseObject;
                if (result != null) {
                    nextPage = result.getNextIndex();

                    // The last row is a ShowItem, because each buildItems step ends by adding the
                    // app itself and the first page is non-empty.
                    int lastIndex = adapter.dataList.size() - 1;
                    ShowItem lastShowItem = (ShowItem) adapter.dataList.get(lastIndex);
                    // The last app's time is passed so that a page continuing the same day does
                    // not repeat its label; for example, if the previous page ended on one day and
                    // the new page starts on that day, its first app is appended with no new
                    // label.
                    adapter.addAll((Collection) buildItems(result.list, lastShowItem.app.openServiceTime));
                }
                adapter.setLastPage(result == null || result.isLastPage());
            }

            @Override
            public final void onError(RequestError error) {
                adapter.loadMoreFailed();
                error.showMessage(getActivity());
            }
        });
        request.filters = new ShowItem.Filter[0];
        request.indexStart = nextPage;
        request.commitFor(this);
    }

    @Override
    public final void onAppClick(AppInfo app) {
        StatFactory.createEvent("open_service_app_click").send(getActivity());
        startActivity(AppDetailActivity.createIntent(getActivity(), app.appId, app.category));
    }

    /**
     * Compares the item's year and day-of-year with the cached today Calendar; buildItems uses a
     * true result to label the item with the open-service string instead of a formatted date.
     */
    private boolean isToday(long time) {
        if (today == null) {
            today = Calendar.getInstance();
            today.setTime(new Date(System.currentTimeMillis()));
        }
        if (itemDay == null) {
            itemDay = Calendar.getInstance();
        }
        itemDay.setTime(new Date(time));
        return itemDay.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                itemDay.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) < 0;
    }

    /**
     * Returns null for a null list, otherwise labels interleaved with apps in input order.
     * Example: apps A and B sharing a day and C on another day give [label, A, B, label, C]; input
     * is not sorted here, so an unsorted page would repeat labels.
     */
    private ArrayList buildItems(List dataList, long lastOpenServiceTime) {
        if (dataList == null) {
            return null;
        }

        ArrayList items = new ArrayList();

        // The previous label is built the same way as the item labels, so the equality check below
        // compares like with like.
        String lastItemDate = lastOpenServiceTime > 0 ? isToday(lastOpenServiceTime) ?
                OpenServiceTimeAxisFragment.this.getString(R.string.text_app_open_service)
                : dateFormat.format(lastOpenServiceTime) : "";
        for (ShowItem appItem : (List<ShowItem>) dataList) {
            String itemDate = isToday(appItem.app.openServiceTime) ? getString(R.string.text_app_open_service) : dateFormat.format(appItem.app.openServiceTime);
            // A new label is added only when it differs from the previous item's label.
            if (!itemDate.equals(lastItemDate)) {
                items.add(itemDate);

                lastItemDate = itemDate;
            }
            items.add(appItem);
        }
        return items;
    }
}
