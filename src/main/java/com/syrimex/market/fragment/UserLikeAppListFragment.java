/*
 * Shows the apps a given user likes as a paged list, with the user name read from the arguments
 * that newInstance sets. onViewCreated shows a loading hint. loadData fetches the first page and
 * builds the adapter only when that page has items, and showData attaches the adapter. isViewReady
 * reports ready only once the adapter exists, so it stays false after an empty or failed first
 * load. Later pages come through onLoadMore, which reads and updates the shared page field so each
 * request starts where the previous response said to continue.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.LikeAppItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.UserLikeAppListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;

import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;

/**
 * 用户喜爱的应用列表
 */
@PageName(value = "AccountCenterLikeList")
public class UserLikeAppListFragment extends SelroVanFragment implements OnListLoadMoreListener {
    private HintView hintView;
    private ListView listView;
    private String userName;
    private me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * Start index for the next load-more request, taken from the last response's next index; it
     * stays 0 until the first page succeeds.
     */
    private int page;

    public static UserLikeAppListFragment newInstance(String userName) {
        Bundle bundle = new Bundle();
        // The key must match the one onCreate reads back, or userName stays null.
        bundle.putString("PARAM_REQUIRED_STRING_USER_NAME", userName);
        UserLikeAppListFragment fragment = new UserLikeAppListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // With no arguments, userName stays null and is passed as is to every request.
            this.userName = bundle.getString("PARAM_REQUIRED_STRING_USER_NAME");
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) findChildView(R.id.list_listFragment_content);
        hintView = (HintView) findChildView(R.id.hint_listFragment_hint);

        // The refresh container in the shared list layout is turned off, so further paging is
        // driven only by the load-more item.
        findChildView(R.id.refresh_listFragment_refresh).setEnabled(false);

        hintView.newLoadingBuilder().show();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_list;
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
    public final void loadData() {
        // Turned on for the span of the first request; both callbacks turn it off again before
        // touching the views.
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();
        new UserLikeAppListRequest(getActivity(), userName, new ResponseListener<AppListResponse>() {
            @Override
            public void onSuccess(AppListResponse response) {
                setResultHandlerEnabled(false);

                // A null response, a null list or an empty list all end in the empty hint and
                // leave adapter null, so isViewReady keeps returning false.
                if (response != null && response.list != null && response.list.size() > 0) {
                    adapter = new me.evdanor.adapter.ItemListAdapter(response.list);
                    adapter.addFactory(new LikeAppItemFactory());
                    adapter.setLoadMoreFactory(new LoadMoreItemFactory(UserLikeAppListFragment.this));

                    // The next index is saved so the first onLoadMore asks for the page after this
                    // one, and the end flag stops load-more when the server reports no further
                    // items.
                    page = response.getNextIndex();
                    adapter.setLoadMoreEnd(response.isEnd());

                    beginExternalProcess();
                } else {
                    hintView.newEmptyBuilder(getString(R.string.hint_userLikeApp_empty)).show();
                }
            }

            @Override
            public void onError(RequestError error) {
                setResultHandlerEnabled(false);
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        }).commitFor(UserLikeAppListFragment.this);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public final void onLoadMore(final me.evdanor.adapter.ItemListAdapter adapter) {
        SelroVanListRequest request = new UserLikeAppListRequest(getActivity(), userName, new ResponseListener<AppListResponse>() {
            @Override
            public void onSuccess(AppListResponse response) {
                // A null response adds nothing and keeps page unchanged, and the next line then
                // marks loading as finished.
                if (response != null) {
                    adapter.addAll((Collection) response.list);
                    page = response.getNextIndex();
                }
                adapter.setLoadMoreEnd(response == null || response.isEnd());
            }

            @Override
            public void onError(RequestError error) {
                adapter.loadMoreFailed();
                error.showMessage(getActivity());
            }
        });
        // The first request never sets startIndex, so it uses the request's own default; each
        // later page uses the index saved from the previous response.
        request.startIndex = page;
        request.commitFor(UserLikeAppListFragment.this);
    }
}
