/*
 * Shows the comment replies received by the current account as a lazily loaded, paged list.
 * loadData sends the first request with the account ticket and type. A non-empty reply builds the
 * adapter, records the next start index in pageCursor, calls beginExternalProcess and refreshes
 * badge counts. onLoadMore reuses pageCursor to fetch and append later pages. Pull-to-refresh is
 * disabled. An empty reply shows an empty hint, and an error binds the hint view to a click
 * handler that calls endExternalProcess.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.CommentItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.badge.BadgeCounter;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.ReceiveReplyListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;

import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;

/**
 * 用户在应用评论中收到的评论回复
 */
@PageName(value = "MeCommentReplyList")
public class ReceiveReplyListFragment extends SelroVanFragment implements OnListLoadMoreListener {

    private ListView listView;
    private HintView hintView;

    /**
     * Stays null until a first page arrives with at least one item, and isViewReady depends on
     * that.
     */
    private me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * The start index of the next page. Each successful response sets it from getNextStart, and
     * onLoadMore sends it as startIndex.
     */
    private int pageCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLazyLoadEnabled(true);
    }

    @Override
    public void onViewStateRestored(View view, Bundle savedInstances) {
        listView = (ListView) view.findViewById(R.id.list_listFragment_content);
        hintView = (HintView) view.findViewById(R.id.hint_listFragment_hint);

        //去掉下拉刷新视图
        findChildView(R.id.refresh_listFragment_refresh).setEnabled(false);

        // When the view is rebuilt after data already loaded, the adapter exists, so the loading
        // hint appears only when there is nothing yet to show.
        if (!isViewReady()) {
            //显示正在加载
            hintView.newLoadingBuilder().show();
        }
    }

    @Override
    public boolean isViewReady() {
        return adapter != null;
    }

    @Override
    public void showData() {
        listView.setAdapter(adapter);
        hintView.hide(false);
    }

    @Override
    public void loadData() {
        // The result handler is on only while the request is pending. Both onSuccess and onError
        // turn it off first.
        setResultHandlerEnabled(true);

        hintView.newLoadingBuilder().show();

        String ticket = AccountManager.getTicket(getActivity());
        String accountType = AccountManager.getAccountType(getActivity());
        ReceiveReplyListRequest receiveReplyListRequest = new ReceiveReplyListRequest(getActivity(), ticket, accountType, new ResponseListener() {
            @Override
            public void onSuccess(Object obj) {
                AppListResponse response = (AppListResponse) obj;
                setResultHandlerEnabled(false);
                // A null response, a null list and an empty list all lead to the empty hint
                // instead of an adapter, so isViewReady stays false.
                if (response != null && response.list != null && response.list.size() > 0) {
                    adapter = new me.evdanor.adapter.ItemListAdapter(response.list);
                    adapter.addFactory(new CommentItemFactory(2, 1,
                            new CommentItemFactory.CommentClickHandler(getActivity())));
                    adapter.setLoadMoreFactory(new LoadMoreItemFactory(ReceiveReplyListFragment.this));
                    // If the first page reports a next start of 20, the first onLoadMore asks for
                    // replies from index 20.
                    pageCursor = response.getNextStart();
                    adapter.setLoadMoreEnd(response.isLastPage());

                    beginExternalProcess();
                    // Badge counts are refreshed with the fixed id shown, and only after a
                    // non-empty first page.
                    BadgeCounter.refreshCounts(getActivity(), 44004);
                } else {
                    hintView.newEmptyBuilder(getString(R.string.hint_userCommentReceive_empty)).show();
                }
            }

            @Override
            public void onError(RequestError error) {
                setResultHandlerEnabled(false);
                // The error is shown in the hint view, and clicking it calls endExternalProcess.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        });
        receiveReplyListRequest.commitFor(this);
    }

    // 加载更多
    @Override
    public void onLoadMore(final me.evdanor.adapter.ItemListAdapter adapter) {
        String ticket = AccountManager.getTicket(getActivity());
        String accountType = AccountManager.getAccountType(getActivity());
        SelroVanListRequest findAppListRequest = new ReceiveReplyListRequest(getActivity(), ticket, accountType,
                new ResponseListener() {
            @Override
            public void onSuccess(Object object) {
                AppListResponse response = (AppListResponse) object;
                if (response != null) {
                    adapter.addAll((Collection) response.list);
                    pageCursor = response.getNextStart();
                }
                // A null response ends paging. Otherwise the response's last-page flag decides.
                adapter.setLoadMoreEnd(response == null || response.isLastPage());
            }

            @Override
            public void onError(RequestError error) {
                // pageCursor is left unchanged on failure, so the next attempt asks for the same
                // start index.
                adapter.loadMoreFailed();
                error.showMessage(getActivity());
            }
        });
        // The cursor is set after construction but before commitFor, so the request carries the
        // current position.
        findAppListRequest.startIndex = pageCursor;
        findAppListRequest.commitFor(this);
    }

    @Override
    public void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_list;
    }
}
