/*
 * Shows a paged list of app sets, optionally topped by a banner, with pull-to-refresh and
 * load-more. loadData sends the app-set list request, plus a banner request when showBanner is
 * set, as one group. On success it builds the adapter with a banner header, the app-set item
 * factory and a load-more footer, and records the next page offset. onRefresh reuses that adapter
 * and header and swaps their data, falling back to loadData when no adapter exists yet, while
 * onLoadMore appends pages starting from nextPage. Tapping an item opens the detail screen for a
 * result, an OK result triggers a refresh, and a timing tracker measures the type 1 page from
 * creation through its first successful load.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppSetDetailActivity;
import com.syrimex.market.adapter.itemfactory.AppSetItemFactory;
import com.syrimex.market.adapter.itemfactory.BannerItemFactory3;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.log.TimingTracker;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.model.BannerList;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppSetListRequest;
import com.syrimex.market.net.request.BannerListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;

import java.util.Collection;
import java.util.List;

import me.evdanor.adapter.OnListLoadMoreListener;
import me.evdanor.adapter.ListHeaderFooterItem;

public class AppSetListFragment extends SelroVanFragment implements SwipeRefreshLayout.OnRefreshListener, AppSetItemFactory.OnAppSetActionListener, OnListLoadMoreListener {
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private HintView hintView;
    private me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * Header row created together with the adapter in loadData; onRefresh only swaps its data, so
     * it is non-null whenever adapter is.
     */
    private ListHeaderFooterItem bannerHeader;
    /**
     * Which list the page shows: 1, 2 or 3 pick the log tag and the empty hint, and the value is
     * passed straight to AppSetListRequest; the constructor defaults it to 1 and onCreate may
     * override it from the arguments.
     */
    private int type;
    /**
     * Start index for the next load-more request, advanced by each successful page through
     * computeNext and restarted from 0 by a refresh.
     */
    private int nextPage;
    /**
     * When true, a second request fetches banner data, and the grouped response is read with the
     * banner at index 1.
     */
    private boolean showBanner;
    private TimingTracker pageLogger;

    public AppSetListFragment(){
        type = 1;
    }

    /**
     * Fixes type 1 and no banner; any other type, or a banner, needs a bundle with the same "type"
     * and "showBanner" keys.
     */
    public static AppSetListFragment newInstance() {
        AppSetListFragment fragment = new AppSetListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("type", 1);
        arguments.putBoolean("showBanner", false);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_list;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // At this point type still holds the constructor's 1 because the arguments are read below,
        // so the tracker is created for every instance; onViewStateRestored calls pause on it
        // without a null check.
        if (type == 1) {
            pageLogger = new TimingTracker(getHostContext(), "AppSetRecommend");
            pageLogger.start();
        }
        setLazyLoadEnabled(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt("type", type);
            showBanner = arguments.getBoolean("showBanner", showBanner);
        }
        // Unknown type values fall back to the recommend tag, matching the fallback in
        // getEmptyHint.
        switch (type) {
            case 1:
                setLogTag("NavigationAppsetRecommend");
                break;
            case 2:
                setLogTag("NavigationAppsetLatest");
                break;
            case 3:
                setLogTag("NavigationAppsetTop");
                break;
            default:
                setLogTag("NavigationAppsetRecommend");
                break;
        }
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        refreshLayout = (SwipeRefreshLayout) findChildView(R.id.refresh_listFragment_refresh);
        listView = (ListView) findChildView(R.id.list_listFragment_content);
        hintView = (HintView) findChildView(R.id.hint_listFragment_hint);
        refreshLayout.setOnRefreshListener(this);

        // When an adapter from an earlier load is still present, for example after the view is
        // recreated, the loading hint is skipped.
        pageLogger.pause();
        if (!isViewReady()) {
            hintView.newLoadingBuilder().show();
        }
    }

    @Override
    public final boolean isViewReady() {
        // Only a non-empty first load creates the adapter; an empty or failed load leaves it null,
        // so the page stays not ready.
        return adapter != null;
    }

    @Override
    public final void showData() {
        listView.setAdapter(adapter);
        hintView.hide(false);
    }

    @Override
    public final void loadData() {
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();
        // The recommend page samples the time before sending and again on success, then stops the
        // tracker once the result is handled, whether or not the list was empty.
        if (type == 1) {
            pageLogger.addSample("AppSetRecommendRequest", System.currentTimeMillis());
        }
        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getHostContext(), new ResponseListener<Object[]>() {
            @Override
            public final void onSuccess(Object[] response) {
                if (type == 1) {
                    pageLogger.addSample("AppSetRecommendRequest", System.currentTimeMillis());
                    pageLogger.markBegin();
                }
                setResultHandlerEnabled(false);
                // Index 0 is read as the app-set list, and index 1 only when showBanner is set,
                // the same order in which the requests are added below.
                AppListResponse appListResponse = (AppListResponse) response[0];
                AppListResponse bannerAppListResponse = showBanner ? (AppListResponse) response[1] : null;
                // An empty or missing list shows the type's empty hint and builds no adapter.
                if (appListResponse != null && appListResponse.items != null && appListResponse.items
                        .size() > 0) {
                    adapter = new me.evdanor.adapter.ItemListAdapter(appListResponse.items);
                    BannerList bannerList = null;
                    if (bannerAppListResponse != null && bannerAppListResponse.items != null &&
                            bannerAppListResponse.items.size() > 0) {
                        ((LogEvent) StatFactory.createErrorEvent("appListBanner").setRange(0, bannerAppListResponse.items.size())
                                .setItems(bannerAppListResponse.items))
                                .submit(getHostContext());
                        bannerList = new BannerList(bannerAppListResponse.items);
                    }
                    // The header is added even when bannerList is null, so onRefresh always has a
                    // header whose data it can replace.
                    BannerItemFactory3 factory = new BannerItemFactory3(getHostActivity(),
                            "appset_topbanner_click", userVisibleController);
                    bannerHeader = adapter.addHeaderItem(factory, bannerList);
                    adapter.addFactory(new AppSetItemFactory(AppSetListFragment.this, 1));
                    adapter.setLoadMoreFactory(new LoadMoreItemFactory(AppSetListFragment.this));
                    // Seeds the offset from the current nextPage, which is 0 on a first load, and
                    // hides the load-more footer when the response reports no further pages.
                    nextPage = appListResponse.computeNext(nextPage);
                    adapter.setLoadMoreEnd(!appListResponse.hasMore());
                    beginExternalProcess();
                } else {
                    hintView.newEmptyBuilder(getEmptyHint()).show();
                }
                if (type == 1) {
                    pageLogger.stop();
                }
            }

            @Override
            public final void onError(RequestError error) {
                setResultHandlerEnabled(false);
                // Unlike a refresh error, which only shows a message, a first-load error takes
                // over the hint view.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        });
        // Added before the banner request, matching the success handler that reads the list at
        // index 0 and the banner at index 1.
        requestGroup.addRequest2(new AppSetListRequest(getHostContext(), type, null));
        if (showBanner) {
            requestGroup.addRequest2(new BannerListRequest(getHostContext(), 11044, null));
        }
        requestGroup.commitFor(this);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public final void onRefresh() {
        // Without an adapter there is nothing to update in place, so the spinner is stopped and
        // the full first load runs with its own loading hint.
        if (adapter == null) {
            refreshLayout.setRefreshing(false);
            loadData();
            return;
        }
        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getHostContext(), new ResponseListener<Object[]>() {
            @Override
            public final void onSuccess(Object[] response) {
                refreshLayout.setRefreshing(false);
                AppListResponse appListResponse = (AppListResponse) response[0];
                AppListResponse bannerAppListResponse = showBanner ? (AppListResponse) response[1] : null;
                // An empty refresh shows the empty hint but keeps the old items and header in the
                // adapter.
                if (appListResponse != null && appListResponse.items != null && appListResponse.items.size() > 0) {
                    BannerList bannerList = null;
                    if (bannerAppListResponse != null && bannerAppListResponse.items != null &&
                            bannerAppListResponse.items.size() > 0) {
                        ((LogEvent) StatFactory.createErrorEvent("appListBanner").setRange(0, bannerAppListResponse.items.size())
                                .setItems(bannerAppListResponse.items))
                                .submit(getHostContext());
                        bannerList = new BannerList(bannerAppListResponse.items);
                    }
                    bannerHeader.setData(bannerList);
                    adapter.setDataList(appListResponse.items);
                    // Passes 0 rather than nextPage because the refreshed list replaces the
                    // earlier pages, so paging starts over from the beginning.
                    nextPage = appListResponse.computeNext(0);
                    adapter.setLoadMoreEnd(!appListResponse.hasMore());
                } else {
                    hintView.newEmptyBuilder(getEmptyHint()).show();
                }
            }

            @Override
            public final void onError(RequestError error) {
                refreshLayout.setRefreshing(false);
                // A failed refresh keeps the current list and only reports the error.
                error.showMessage(getHostContext());
            }
        });
        requestGroup.addRequest2(new AppSetListRequest(getHostContext(), type, null));
        if (showBanner) {
            requestGroup.addRequest2(new BannerListRequest(getHostContext(), 11044, null));
        }
        requestGroup.commitFor(this);
    }

    @Override
    public final void onLoadMore(me.evdanor.adapter.ItemListAdapter adapter) {
        // Appends to the fragment's adapter field, not the parameter, and the request starts at
        // the current nextPage.
        SelroVanListRequest listRequest = new AppSetListRequest(getHostContext(), type, new ResponseListener() {
            @Override
            public final void onSuccess(Object object) {
                AppListResponse response = (AppListResponse) object;
                if (response != null) {
                    AppSetListFragment.this.adapter.addAll((Collection) response.items);
                    nextPage = response.computeNext(nextPage);
                }
                // Loading more ends on a null response or on one that reports no more pages; for
                // example, a page with hasMore false hides the footer.
                AppSetListFragment.this.adapter.setLoadMoreEnd(response == null || !response.hasMore());
            }

            @Override
            public final void onError(RequestError error) {
                AppSetListFragment.this.adapter.loadMoreFailed();
                error.showMessage(getHostContext());
            }
        });
        listRequest.startIndex = nextPage;
        listRequest.commitFor(this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onItemClick uses to open AppSetDetailActivity; an OK result
        // from it shows the spinner and reloads the list in place.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public final void onItemClick(int position, AppSet appSet) {
        // Logs the click with its list position and app set id to both loggers before opening the
        // detail screen for a result.
        PageEventBuilder commit = getDefaultLogger().createQueryEvent("appset");
        commit.index=position;
        commit.setTargetId(appSet.appSetId).commit();
        StatFactory.createEventWithInt("appsList", appSet.appSetId).submit(getHostContext());
        startActivityForResult(AppSetDetailActivity.createIntent(getHostContext(), appSet.appSetId), 1);
    }

    /**
     * Required by OnAppSetActionListener; this page ignores operation clicks and selection
     * changes.
     */
    @Override
    public final void onOperationClick(AppSet appSet) {
    }

    @Override
    public final void onSelectionChanged(List<AppSet> appSets) {
    }

    /**
     * Type 2 maps to the new-list hint and type 3 to the hot-list hint; type 1 and any other
     * value, such as 5, fall through to the recommend hint.
     */
    private String getEmptyHint() {
        if(type != 1){
            if(type == 2){
                return getString(R.string.hint_appSetList_new_empty);
            }else if(type == 3){
                return getString(R.string.hint_appSetList_hot_empty);
            }
        }
        return getString(R.string.hint_appSetList_recommend_empty);
    }
}
