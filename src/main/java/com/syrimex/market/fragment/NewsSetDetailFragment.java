/*
 * Shows one news set: a header with the set's details and a concern toggle, followed by the set's
 * latest news with paging. loadData and onRefresh each send a two-request group, set details first
 * and news list second, and read the results by position. The header, an empty-news row and the
 * news rows all live in one adapter. onLoadMore appends pages using nextPage, and onConcernClick
 * toggles the concern state on the server, sending the user to login first when needed. A hosting
 * activity that implements NewsSetDetailCallback is told about scroll progress, each loaded set
 * and each concern change.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.activity.LoginActivity;
import com.syrimex.market.adapter.itemfactory.EmptyNewsSetItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.NewsItemFactory;
import com.syrimex.market.adapter.itemfactory.NewsSetHeaderItemFactory;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.NewsSet;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.NewsSetConcernRequest;
import com.syrimex.market.net.request.NewsSetDetailRequest;
import com.syrimex.market.net.request.NewsSetNewListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ScrollProgressListener;
import com.syrimex.market.util.StatusBarUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.HintView;

import java.util.ArrayList;
import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;
import me.evdanor.adapter.ListHeaderFooterItem;

@PageName(value = "NewsSetDetail")
public class NewsSetDetailFragment extends SelroVanFragment implements
        SwipeRefreshLayout.OnRefreshListener, NewsSetHeaderItemFactory.NewsSetHeaderCallback, OnListLoadMoreListener {

    /**
     * Request code for the login screen opened from onConcernClick; onActivityResult refreshes
     * when that screen returns RESULT_OK.
     */
    private static final int REQUEST_CODE_TO_CONCERN = 405;
    private SwipeRefreshLayout refreshLayout;
    private HintView hintView;
    private ListView listView;
    private me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * Kept so that refresh and concern changes can rebind the header row without rebuilding the
     * adapter.
     */
    private ListHeaderFooterItem headerAdapter;
    /**
     * Row built from EmptyNewsSetItemFactory, visible only while the news list is null or empty.
     */
    private ListHeaderFooterItem footerAdapter;
    /**
     * Null until a load succeeds; onConcernClick flips its concerned flag in place.
     */
    private NewsSet newsSet;
    /**
     * Required argument. Zero is rejected in onCreate(Bundle).
     */
    private int setId;
    private int nextPage = 0;
    /**
     * Null when the activity does not implement the interface; scroll and change notifications are
     * then skipped.
     */
    private NewsSetDetailCallback callback;

    /**
     * Stores the id under the argument key that onCreate reads; passing 0 makes onCreate throw.
     */
    public static NewsSetDetailFragment newInstance(int newsSetId) {
        NewsSetDetailFragment fragment = new NewsSetDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("PARAM_REQUIRED_INT_NEW_SET_ID", newsSetId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取新闻ID
        Bundle bundle = this.getArguments();
        // Without arguments setId keeps its default of 0, and the check below throws.
        if (bundle != null) {
            setId = bundle.getInt("PARAM_REQUIRED_INT_NEW_SET_ID");
        }
        if (setId == 0) {
            throw new IllegalArgumentException("not found param newSetId");
        }

        FragmentActivity activity = getActivity();
        // The callback is taken from the hosting activity, checked with instanceof so that other
        // hosts still work without it.
        if (activity instanceof NewsSetDetailCallback) {
            callback = (NewsSetDetailCallback) activity;
        }
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        hintView = (HintView) findChildView(R.id.hint_darkListFragment_hint);
        listView = (ListView) findChildView(R.id.list_darkListFragment_content);
        listView.setDivider(getResources().getDrawable(R.drawable.shape_divider_module_transparent));
        refreshLayout = (SwipeRefreshLayout) findChildView(R.id.refresh_darkListFragment_refresh);
        refreshLayout.setOnRefreshListener(this);
        // When the fragment sits directly in an activity, the refresh spinner's resting position
        // is pushed down by 64dp plus the status bar height; a nested fragment keeps the default.
        if (getParentFragment() == null) {
            refreshLayout.setProgressViewEndTarget(false, DensityUtil.dpToPx(getActivity(), 64) +
                    StatusBarUtils.getStatusBarHeight(getResources()));
        }

        if (callback != null) {
            // Scroll progress only goes to the callback, so this listener is installed only when a
            // callback exists.
            ScrollProgressListener scrollProgressListener = new ScrollProgressListener() {

                @Override
                public final void onProgressChanged(float progress) {
                    callback.onScrollChanged(progress);
                }
            };
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity2) {
                // For BaseActivity2 hosts, the toolbar's layout height becomes the listener's
                // height offset.
                scrollProgressListener.heightOffset = ((BaseActivity2) activity)
                        .getToolbar().getLayoutParams().height;
            }
            listView.setOnScrollListener(scrollProgressListener);
        }
    }

    @Override
    public final boolean isViewReady() {
        // Both the adapter and the set must be loaded; a list response on its own is not enough.
        return adapter != null && newsSet != null;
    }

    @Override
    public final void showData() {
        listView.setAdapter(adapter);
        hintView.hide(false);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_list_dark;
    }

    @Override
    public final void loadData() {
        setResultHandlerEnabled(true);

        hintView.newLoadingBuilder().show();

        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getActivity(), new ResponseListener<Object[]>() {
            @Override
            public final void onSuccess(Object[] responses) {
                setResultHandlerEnabled(false);

                // Results are read by position: index 0 matches NewsSetDetailRequest and index 1
                // matches NewsSetNewListRequest, in the order they are added below.
                newsSet = (NewsSet) responses[0];
                AppListResponse appListResponse = (AppListResponse) responses[1];

                // Only the set decides success; a missing news list still shows the page, with an
                // empty adapter.
                if (newsSet != null) {
                    ArrayList listData = null;
                    if (appListResponse != null) {
                        listData = appListResponse.list;
                    }
                    // listData is null here when the list request returned nothing.
                    adapter = new me.evdanor.adapter.ItemListAdapter(listData);
                    headerAdapter = adapter.addHeaderItem(new NewsSetHeaderItemFactory(
                            NewsSetDetailFragment.this), newsSet);
                    headerAdapter.setVisible(newsSet != null);

                    // The empty-news row is also registered through addHeaderItem, with no data of
                    // its own.
                    footerAdapter = adapter.addHeaderItem(new EmptyNewsSetItemFactory(), null);
                    // Example: a list response with zero items makes this row visible, while one
                    // with three items hides it.
                    footerAdapter.setVisible(listData == null || listData.size() <= 0);

                    adapter.addFactory(new NewsItemFactory());
                    adapter.setLoadMoreFactory(new LoadMoreItemFactory(NewsSetDetailFragment.this));

                    // Without a list response, paging falls back to 0 and the adapter is marked as
                    // being on its last page.
                    nextPage = appListResponse != null ? appListResponse.getNextIndex() : 0;
                    adapter.setLastPage(appListResponse == null || appListResponse.isLastPage());

                    if (callback != null) {
                        callback.onNewsSetChanged(newsSet);
                    }

                    beginExternalProcess();
                    return;
                }

                // When the set is missing, an error hint is shown and isViewReady stays false.
                hintView.newEmptyBuilder(getString(R.string.hint_newsSet_detail_error)).show();
            }

            @Override
            public final void onError(RequestError error) {
                setResultHandlerEnabled(false);
                // Tapping the error hint calls endExternalProcess.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        });
        // The account ticket is read at request time, so a refresh after logging in sends the new
        // ticket.
        requestGroup.addRequest2(new NewsSetDetailRequest(getActivity(), AccountManager
                .getTicket(getActivity()), setId));
        requestGroup.addRequest2(new NewsSetNewListRequest(getActivity(), setId, null));
        requestGroup.commitFor(this);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public final void onRefresh() {
        // Before the first successful load there is nothing to update in place, so the spinner is
        // stopped and the full load with its hint view runs instead.
        if (adapter == null) {
            refreshLayout.setRefreshing(false);
            loadData();
            return;
        }
        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getActivity(), new ResponseListener<Object[]>() {
            @Override
            public final void onSuccess(Object[] responses) {
                refreshLayout.setRefreshing(false);

                // Uses the same positional layout as loadData: the set at index 0 and the news
                // list at index 1.
                newsSet = (NewsSet) responses[0];
                AppListResponse appListResponse = (AppListResponse) responses[1];

                if (newsSet != null) {
                    ArrayList listData = null;
                    if (appListResponse != null) {
                        listData = appListResponse.list;
                    }

                    // 显示主题内容
                    adapter.setDataList(listData);
                    // The existing header row receives the new set, so a change such as the
                    // concern state shows without recreating the adapter.
                    headerAdapter.setData(newsSet);
                    headerAdapter.setVisible(newsSet != null);

                    // 无最新新闻内容时显示这条
                    footerAdapter.setVisible(listData == null || listData.size() <= 0);

                    // Paging restarts from the refreshed first page.
                    nextPage = appListResponse != null ? appListResponse.getNextIndex() : 0;
                    adapter.setLastPage(appListResponse == null || appListResponse.isLastPage());

                    if (callback != null) {
                        callback.onNewsSetChanged(newsSet);
                    }
                    return;
                }

                // A missing set on refresh only shows a toast, and the previous content stays on
                // screen.
                ToastUtils.showFromRes(getActivity(), R.string.hint_newsSet_detail_error);
            }

            @Override
            public final void onError(RequestError error) {
                refreshLayout.setRefreshing(false);
                error.showMessage(getActivity());
            }
        });
        requestGroup.addRequest2(new NewsSetDetailRequest(getActivity(), AccountManager
                .getTicket(getActivity()), setId));
        requestGroup.addRequest2(new NewsSetNewListRequest(getActivity(), setId, null));
        requestGroup.commitFor(this);
    }

    @Override
    public final void onLoadMore(me.evdanor.adapter.ItemListAdapter loader) {
        // A single request rather than a group, so the listener gets one AppListResponse.
        SelroVanListRequest request = new NewsSetNewListRequest(getActivity(), setId, new ResponseListener() {
            @Override
            public final void onSuccess(Object responseObject) {
                AppListResponse result = (AppListResponse) responseObject;
                if (result != null) {
                    adapter.addAll((Collection) result.list);

                    nextPage = result.getNextIndex();
                }
                // A null result also marks the adapter as being on its last page.
                adapter.setLastPage(result == null || result.isLastPage());
            }

            @Override
            public final void onError(RequestError error) {
                // The load-more row is marked as failed before the error message is shown.
                adapter.loadMoreFailed();
                error.showMessage(getActivity());
            }
        });
        // Continues from the index saved by the last successful load, refresh or page.
        request.startIndex = nextPage;
        request.commitFor(this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Code 301 is accepted alongside the login request code; either one with RESULT_OK shows
        // the spinner, refreshes, and then notifies the callback.
        if ((requestCode == 301 ||
                requestCode == REQUEST_CODE_TO_CONCERN)
                && resultCode == Activity.RESULT_OK) {
            // The spinner is turned on by hand because onRefresh is called directly rather than
            // from a swipe; if no adapter exists yet, onRefresh turns it off again and runs
            // loadData.
            refreshLayout.setRefreshing(true);
            onRefresh();
            if (callback != null) {
                callback.onConcernChanged();
            }
        }
    }

    @Override
    public final void onConcernClick() {
        // A logged-out user goes to login first; the click is not resumed afterwards, but a
        // successful return triggers a refresh through onActivityResult.
        if (!AccountManager.isLoggedIn(getActivity())) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, REQUEST_CODE_TO_CONCERN);
            return;
        }

        // newsSet is dereferenced without a check; the header factory that receives this fragment
        // as its callback is created only after newsSet has loaded.
        final ProgressDialog progressDialog;
        // The event name and progress text depend on the current state: a concerned set is being
        // cancelled, and any other set is being concerned.
        if (newsSet.concerned) {
            StatFactory.createEventWithString("cancelConcernClick", newsSet.id).send(getActivity());
            progressDialog = showProgressDialog(getActivity().getString(R.string.message_progress_cancel_concern));
        } else {
            StatFactory.createEventWithString("concernClick", newsSet.id).send(getActivity());
            progressDialog = showProgressDialog(getActivity().getString(R.string.message_progress_concern));
        }

        NewsSetConcernRequest newsSetConcernRequest = new NewsSetConcernRequest(getActivity(), AccountManager
                .getTicket(getActivity()), newsSet.id, new ResponseListener() {
            @Override
            public final void onSuccess(Object resultObject) {
                BaseResponse result = (BaseResponse) resultObject;
                // The dialog is dismissed on every outcome.
                progressDialog.dismiss();
                if (result != null && result.isSuccess()) {
                    // On success the local flag is flipped rather than reloaded, so concerned
                    // false becomes true, and the header is rebound to show the new state.
                    newsSet.concerned = !newsSet.concerned;
                    headerAdapter.setData(newsSet);

                    if (callback != null) {
                        callback.onConcernChanged();
                    }
                    return;
                }

                // A failure shows the server's message, or a fallback string when there is no
                // response at all.
                ToastUtils.show(NewsSetDetailFragment.this.getActivity(), result != null ? result.message : NewsSetDetailFragment.this.getString(R.string
                        .toast_appDetail_like_failure));
            }

            @Override
            public final void onError(RequestError error) {
                progressDialog.dismiss();
                ToastUtils.show(NewsSetDetailFragment.this.getActivity(), error.message);
            }
        });
        newsSetConcernRequest.commitFor(this);
    }

    /**
     * Implemented by a hosting activity to follow this fragment: scroll progress of the list, each
     * newly loaded set, and concern changes.
     */
    public interface NewsSetDetailCallback {

        void onScrollChanged(float progress);

        /**
         * Called after each successful load or refresh, with the set just received.
         */
        void onNewsSetChanged(NewsSet newsSet);

        /**
         * Called after a successful concern toggle and after the refresh started from
         * onActivityResult.
         */
        void onConcernChanged();
    }
}
