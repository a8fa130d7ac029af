/*
 * Builds a list of show items with a month label before each new month, optionally headed by one
 * block of reserve apps, and pages in more items on demand. loadData sends two requests as one
 * group. Its success callback groups the first response by month, builds the adapter with the
 * reserve apps as a header, and records pageIndex. onLoadMore reads pageIndex, fetches the next
 * page with the same filter and parent id, and continues the month grouping from the last item
 * shown. SelectionState events adjust wantplayCount on matching apps in the header and the list,
 * and app clicks open the app's detail screen.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.view.View;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.adapter.itemfactory.AppTimeReserveItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.PreshelfItemFactory;
import com.syrimex.market.adapter.itemfactory.TimeAxisDateItemFactory;
import com.syrimex.market.eventbus.AutoRegister;
import com.syrimex.market.eventbus.SelectionState;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.DataBox;
import com.syrimex.market.model.ShowItem;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.NormalShowListRequest;
import com.syrimex.market.net.request.PreshelvesAppListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.NestHorizontalScrollListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import me.evdanor.adapter.OnListLoadMoreListener;
import me.evdanor.adapter.ListHeaderFooterItem;

import org.greenrobot.eventbus.Subscribe;

/**
 * Shows a month-grouped time axis of show items, with reserve apps from a second request as a
 * separate group. Loading is lazy, and the axis pages by index through onLoadMore(...).
 */
@AutoRegister
@PageName(value = "reserveShowList")
public class ReserveTimeAxisFragment extends SelroVanFragment implements
        AppTimeReserveItemFactory.TimeReserveAppListener, OnListLoadMoreListener {

    /**
     * showPlace, distinctId and parentId come from the arguments set by newInstance and are sent
     * with every show-list request.
     */
    private String showPlace;
    private int distinctId;
    private int parentId;
    private NestHorizontalScrollListView listView;
    private HintView hintView;
    /**
     * Stays null until a show-list response arrives with at least one item; isViewReady, onEvent
     * and onLoadMore all depend on it.
     */
    private me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * Start index of the next page. It is set from each response and copied into indexStart by
     * onLoadMore.
     */
    private int pageIndex;
    /**
     * Turns a createTime in milliseconds into a year-month key. Locale.US keeps the digits and
     * separator the same on every device locale, so equal months always give equal strings.
     */
    private DateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.US);

    /**
     * Works both as the item factory for show rows, with clicks going to this fragment's
     * onAppClick, and as the filter on both show-list requests.
     */
    private AppTimeReserveItemFactory timeAxisCallback;
    private PreshelfItemFactory reserveAppFactory;
    private TimeAxisDateItemFactory spacerFactory;

    /**
     * Passing the values through the arguments bundle lets Android restore them when it re-creates
     * the fragment.
     */
    public static ReserveTimeAxisFragment newInstance(String showPlace, int distinctId, int parentId) {
        ReserveTimeAxisFragment fragment = new ReserveTimeAxisFragment();
        Bundle bundle = new Bundle();
        bundle.putString("showPlace", showPlace);
        bundle.putInt("distinctId", distinctId);
        bundle.putInt("parentId", parentId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_nest_horizontal_list;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            showPlace = bundle.getString("showPlace");
            // With a bundle but no key, the ids become -1; without a bundle they stay 0. Both fail
            // the parentId > 0 check, so no parent id is sent.
            distinctId = bundle.getInt("distinctId", -1);
            parentId = bundle.getInt("parentId", -1);
        }

        setLazyLoadEnabled(true);
        this.timeAxisCallback = new AppTimeReserveItemFactory(this);
        this.reserveAppFactory = new PreshelfItemFactory();
        this.spacerFactory = new TimeAxisDateItemFactory();
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        // The refresh view in this layout is disabled for this screen.
        findChildView(R.id.refresh_listFragment_refresh).setEnabled(false);

        listView = (NestHorizontalScrollListView) findChildView(R.id.list_listFragment_content);
        hintView = (HintView) findChildView(R.id.hint_listFragment_hint);
        hintView.newLoadingBuilder().show();
    }

    @Override
    public final boolean isViewReady() {
        // True only after loadData's success path has built the adapter, so an empty or failed
        // response leaves the view not ready.
        return adapter != null;
    }

    @Override
    public final void loadData() {
        // Switched on for the whole request group and switched off again in both callbacks.
        setResultHandlerEnabled(true);

        hintView.newLoadingBuilder().show();

        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getActivity(), new ResponseListener<Object[]>() {
            @Override
            public void onSuccess(Object[] dataArray) {
                setResultHandlerEnabled(false);

                // The indexes follow the order of the addRequest2 calls below: 0 is the show list
                // and 1 is the reserve apps.
                AppListResponse appListResponse = (AppListResponse) dataArray[0];
                AppListResponse reserveAppList = (AppListResponse) dataArray[1];

                // An empty or missing show list shows the empty hint even if reserve apps came
                // back, because the header is only attached to an adapter built here.
                if (appListResponse != null && appListResponse.items != null && appListResponse.items.size() > 0) {
                    // Group the items by month, inserting a date entry before each new month
                    String currentDate = "";
                    String newDate;
                    List<Object> items = new ArrayList<>();
                    // A month key goes in only when an item's month differs from the previous
                    // item's. Items a and b in month M1 and c in month M2 give [M1, a, b, M2, c].
                    // Every key is followed by at least one item, so the list always ends with a
                    // ShowItem.
                    for (Object element : appListResponse.items) {
                        ShowItem info = (ShowItem) element;
                        // createTime is a string of epoch milliseconds, and DateFormat.format
                        // accepts the boxed Long as a number of milliseconds.
                        newDate = monthFormat.format(Long.parseLong(info.app.createTime));
                        if (!newDate.equals(currentDate)) {
                            currentDate = newDate;
                            items.add(newDate);
                        }
                        items.add(info);
                    }

                    adapter = new me.evdanor.adapter.ItemListAdapter(items);

                    if (reserveAppList != null && reserveAppList.items != null && reserveAppList.items.size() > 0) {
                        // The reserve apps become one header row wrapped in a DataBox; onEvent
                        // casts every header's data to this shape.
                        adapter.addHeaderItem(reserveAppFactory, new DataBox<>(reserveAppList.items));
                    }
                    adapter.addFactory(timeAxisCallback);

                    adapter.addFactory(spacerFactory);
                    // The load-more row calls back into this fragment's onLoadMore.
                    adapter.setLoadMoreFactory(new LoadMoreItemFactory(ReserveTimeAxisFragment.this));

                    // The next page starts from the index this response reports. onLoadMore(...) below
                    // reads pageIndex as indexStart.
                    pageIndex = appListResponse.nextIndex(pageIndex);
                    // When hasMore is false, the list is marked as complete.
                    adapter.setNoMore(!appListResponse.hasMore());

                    // Reached only after adapter is assigned, which isViewReady and showData
                    // depend on.
                    beginExternalProcess();
                } else {
                    hintView.newEmptyBuilder(getString(R.string.hint_timeAxis_empty)).show();
                }
            }

            @Override
            public void onError(RequestError error) {
                setResultHandlerEnabled(false);
                // Clicking the error hint runs endExternalProcess on this fragment.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        });

        NormalShowListRequest versionShowListRequest = new NormalShowListRequest(getActivity(), showPlace, distinctId, null);
        // The same filter is set on the paged request in onLoadMore(...), so later pages are filtered like
        // the first one.
        versionShowListRequest.filters = new ShowItem.Filter[]{timeAxisCallback};
        if (parentId > 0) {
            versionShowListRequest.setParentId(parentId);
        }

        requestGroup.addRequest2(versionShowListRequest);
        requestGroup.addRequest2(new PreshelvesAppListRequest(getActivity()));

        requestGroup.commitFor(this);
    }

    @Override
    public final void showData() {
        // Attaches the adapter built in loadData's success callback and hides the loading hint.
        listView.setAdapter(adapter);
        hintView.hide(false);
    }

    @Override
    public final void onLoadMore(me.evdanor.adapter.ItemListAdapter listAdapter) {
        // Loads the next page from pageIndex and continues the month grouping from the last
        // element already in adapter.dataList.
        NormalShowListRequest whiteShowListRequest = new NormalShowListRequest(
                getActivity(), showPlace, distinctId, new ResponseListener() {
            @Override
            public void onSuccess(Object response) {
                AppListResponse goregeousShowInfo = (AppListResponse) response;
                if (goregeousShowInfo != null) {
                    // The last element is always a ShowItem, because each month key is added just
                    // before its item. Grouping resumes from its month, so a page that starts in
                    // that same month gets no duplicate label.
                    ShowItem prevShowItem = (ShowItem) ReserveTimeAxisFragment.this.adapter.dataList.get(
                            ReserveTimeAxisFragment.this.adapter.dataList.size() - 1);
                    String currentDate = monthFormat.format(
                            Long.parseLong(prevShowItem.app.createTime));
                    List<Object> convertItems = null;
                    if (goregeousShowInfo.items != null) {
                        convertItems = new ArrayList<>();

                        String newDate;
                        for (Object element : goregeousShowInfo.items) {
                            ShowItem item = (ShowItem) element;
                            newDate = ReserveTimeAxisFragment.this.monthFormat.format(
                                    Long.parseLong(item.app.createTime));
                            if (!newDate.equals(currentDate)) {
                                currentDate = newDate;
                                convertItems.add(newDate);
                            }
                            convertItems.add(item);
                        }
                    }
                    ReserveTimeAxisFragment.this.adapter.addAll((Collection) convertItems);

                    // Stored so the next onLoadMore call asks for the following page.
                    ReserveTimeAxisFragment.this.pageIndex = goregeousShowInfo.getPageIndex();
                }
                ReserveTimeAxisFragment.this.adapter.setLastPage(goregeousShowInfo == null ||
                        goregeousShowInfo.hasMore());
            }

            @Override
            public void onError(RequestError error) {
                // Marks the load-more row as failed and shows the error. pageIndex is left
                // unchanged, so the next attempt asks for the same page.
                ReserveTimeAxisFragment.this.adapter.loadMoreFailed();
                error.showMessage(getActivity());
            }
        });
        whiteShowListRequest.filters = new ShowItem.Filter[]{this.timeAxisCallback};
        if (parentId > 0) {
            whiteShowListRequest.setParentId(parentId);
        }
        // Requests the page that starts at the index saved from the previous response.
        whiteShowListRequest.indexStart = pageIndex;
        whiteShowListRequest.commitFor(this);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Subscribe
    public void onEvent(SelectionState event) {
        // The event carries an app id in index and the direction in selected: true adds one to
        // wantplayCount and false takes one away.
        int id = event.index;
        boolean add = event.selected;

        // Events that arrive before the first successful load are dropped.
        if (adapter == null) {
            return;
        }
        List<ListHeaderFooterItem> list = adapter.headerItems;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // The break below leaves only the inner loop. Each entry of adapter.headerItems still gets
                // its first matching app adjusted.
                for (AppInfo app :  ((DataBox<List<AppInfo>>) list.get(i).itemData).data) {
                    if (app.appId == id) {
                        if (add) {
                            app.wantplayCount++;
                        } else {
                            app.wantplayCount--;
                        }
                        break;
                    }
                }
            }
        }

        // Month strings fail the instanceof check and are skipped, and only the first ShowItem
        // with the id is changed. For example, a true event for id 42 raises that app's count from
        // 10 to 11.
        List<Object> items = adapter.dataList;
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof ShowItem) || ((ShowItem)items.get(i)).app.appId != id) {
                continue;
            }

            if (add) {
                ((ShowItem)items.get(i)).app.wantplayCount++;
            } else {
                ((ShowItem)items.get(i)).app.wantplayCount--;
            }
            break;
        }

        // One refresh covers the changes to both the header and the list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onAppClick(AppInfo appInfo) {
        // Logs a click event, then opens the detail screen using the app's id and category.
        StatFactory.createEvent("reserve_app_click").submit(getActivity());
        startActivity(AppDetailActivity.createIntent(getActivity(), appInfo.appId, appInfo.category));
    }
}
