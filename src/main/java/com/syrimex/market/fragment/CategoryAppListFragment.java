/*
 * Base for pages that list the apps of a set of category ids in a chosen sort order, paged with a
 * load-more footer. Arguments built by buildArguments supply the ids and the sort key, and
 * createRequest turns them into a CategoryAppListRequest for both the first load and every later
 * page. loadData cancels pending requests and builds the adapter from a non-empty first page, with
 * a click handler that logs and opens the app detail; subclasses can add to the adapter through
 * onAdapterReady before the footer is set. When the host activity implements Refreshable and a
 * preference allows it, scrolling far enough down calls the host's refresh once.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.adapter.itemfactory.AppCommonItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CategoryAppListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;

import java.util.ArrayList;
import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;

public abstract class CategoryAppListFragment extends SelroVanFragment implements OnListLoadMoreListener {
    protected ListView listView;
    HintView hintView;
    me.evdanor.adapter.ItemListAdapter adapter;
    private ArrayList<Integer> ids;
    private String sortType;
    /**
     * Kept so loadData can cancel an in-flight first load before starting a new one.
     */
    private CategoryAppListRequest loadRequest;
    /**
     * Kept so loadData can also cancel a pending load-more request before starting a new first
     * load.
     */
    private CategoryAppListRequest listRequest;
    /**
     * Start index for the next page, taken from each response's getNextPageNumber.
     */
    int nextPage = 0;
    /**
     * Non-null only while the scroll tip may still fire; it is cleared after firing once and on
     * detach.
     */
    private ScrollToTopHelper.Refreshable scrollTopListener;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_list;
    }

    public static Bundle buildArguments(ArrayList<Integer> ids, String sortType) {
        Bundle arguments = new Bundle();
        arguments.putIntegerArrayList("ids", ids);
        arguments.putString("sort", sortType);
        return arguments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLazyLoadEnabled(true);

        Bundle arguments = getArguments();
        if (arguments != null) {
            ids = arguments.getIntegerArrayList("ids");
            sortType = arguments.getString("sort");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof ScrollToTopHelper.Refreshable){
            // The preference defaults to true, so the tip is armed unless the flag has been stored
            // as false.
            if (PrefsHelper.getBoolean2(getHostContext(), null, "KEY_SHOW_SCROLL_TOP_TOP_TIPS_2", true)) {
                scrollTopListener = (ScrollToTopHelper.Refreshable) activity;
            }
        }
    }

    @Override
    public void onViewStateRestored(View view, Bundle savedInstanceState) {
        listView = (ListView) findChildView(R.id.list_listFragment_content);
        hintView = (HintView) findChildView(R.id.hint_listFragment_hint);
        View refreshLayout = findChildView(R.id.refresh_listFragment_refresh);
        // Pull-to-refresh is turned off for these lists, so reloading happens only through
        // loadData.
        refreshLayout.setEnabled(false);
        if(scrollTopListener != null){
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Fires once the list has scrolled at least two screens; for example, with 8
                    // visible rows it fires when the first visible position reaches 16, then calls
                    // the host's refresh and removes itself so it never fires again.
                    if(scrollTopListener != null && firstVisibleItem > 0
                            && visibleItemCount > 0
                            && totalItemCount > 0
                            && firstVisibleItem >= (2*visibleItemCount)) {
                        scrollTopListener.refresh();
                        scrollTopListener = null;
                        listView.setOnScrollListener(null);
                    }
                }
            });
        }
        hintView.newLoadingBuilder().show();
    }

    @Override
    public final boolean isViewReady() {
        // Ready only after a non-empty first page has built the adapter.
        return adapter != null;
    }

    @Override
    public final void showData() {
        listView.setAdapter(adapter);
        hintView.hide(false);
    }

    @Override
    public final void loadData() {
        if (loadRequest != null) {
            loadRequest.cancel();
        }
        if (listRequest != null) {
            listRequest.cancel();
        }
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();
        loadRequest = createRequest(new ResponseListener<AppListResponse<AppInfo>>() {
            @Override
            public final void onSuccess(AppListResponse<AppInfo> appListResponse) {
                setResultHandlerEnabled(false);
                // An empty or missing first page shows the subclass's empty hint and leaves
                // adapter null.
                if (appListResponse != null && appListResponse.items != null && appListResponse.items.size() > 0) {
                    adapter = new me.evdanor.adapter.ItemListAdapter(appListResponse.items);
                    adapter.addFactory(new AppCommonItemFactory(CategoryAppListFragment.this, new AppCommonItemFactory.OnAppClickListener() {
                        @Override
                        public void onItemClick(AppInfo appInfo, int position) {
                            // A click records the app and its position, opens the detail screen,
                            // then submits a list-click event for the same app.
                            PageEventBuilder.addAppClick(appInfo.appId,appInfo.category,position);
                            getHostContext().startActivity(AppDetailActivity.createIntent(getHostContext(),appInfo.appId,appInfo.category));
                            LogEvent event = (LogEvent) StatFactory.createFilterEvent("listClick")
                                    .setPageInfo((PageInfo) null)
                                    .setTag("")
                                    .setIndex(position)
                                    .setTargetId(appInfo.appId);
                            event.submit(getHostContext());
                        }
                    }));
                    // Called after the app item factory is added and before the load-more footer
                    // is set, so anything a subclass adds comes between the two.
                    CategoryAppListFragment.this.onAdapterReady(adapter);
                    adapter.setLoadMoreFactory(new LoadMoreItemFactory(CategoryAppListFragment.this));
                    nextPage = appListResponse.getNextPageNumber();
                    adapter.setLoadMoreEnd(appListResponse.isEnd());
                    beginExternalProcess();
                } else {
                    hintView.newEmptyBuilder(getEmptyHint()).show();
                }
            }

            @Override
            public final void onError(RequestError error) {
                setResultHandlerEnabled(false);
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        });
        loadRequest.commitFor(this);
    }

    protected void onAdapterReady(me.evdanor.adapter.ItemListAdapter adapter){}

    protected String getEmptyHint() {
        return getHostContext().getString(R.string.hint_categoryAppList_empty);
    }

    /**
     * Unboxes the ids argument into an array, so [3, 7] becomes {3, 7}; ids is set only from the
     * arguments in onCreate.
     */
    protected int[] getIds() {
        int[] result = new int[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    protected String getSortType() {
        // Falls back to "download" when no sort key was passed.
        return sortType != null ? sortType : "download";
    }

    private CategoryAppListRequest createRequest(ResponseListener<AppListResponse<AppInfo>> listener) {
        return new CategoryAppListRequest(getHostContext(), getIds(), getSortType(), listener);
    }

    @Override
    public final void onLoadMore(final me.evdanor.adapter.ItemListAdapter adapter) {
        // Uses the adapter passed in by the footer; the request repeats the ids and sort key and
        // starts at nextPage.
        listRequest = createRequest(new ResponseListener<AppListResponse<AppInfo>>() {
            @Override
            public final void onSuccess(AppListResponse<AppInfo> appListResponse) {
                if (appListResponse != null) {
                    adapter.addAll((Collection) appListResponse.items);
                    nextPage = appListResponse.getNextPageNumber();
                }
                // A null response also ends paging; an error only marks the footer as failed and
                // shows no message.
                adapter.setLoadMoreEnd(appListResponse == null || appListResponse.isEnd());
            }

            @Override
            public final void onError(RequestError error) {
                adapter.loadMoreFailed();
            }
        });
        listRequest.startIndex = nextPage;
        listRequest.commitFor(this);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public void onDetachCallback() {
        // Cleared before the base detach, so a late scroll event finds no host to call.
        this.scrollTopListener = null;
        super.onDetachCallback();
    }
}
