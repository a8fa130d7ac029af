/*
 * Shows one developer's app list, keyed by the package name passed in through newInstance, with a
 * header built from the developer info. loadData fetches the first page and builds the adapter
 * with its header and load-more items. Only after that does it set the adapter field, so
 * isViewReady turns true and showData can attach it. onRefresh fetches again and swaps the header
 * data and list in place, while onLoadMore appends further pages starting at nextPage. Every
 * request is tied to this fragment through commitFor.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.syrimex.market.BindSelroVanFragment;
import com.syrimex.market.LayoutId;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.AppSetAppListItemFactory;
import com.syrimex.market.adapter.itemfactory.DeveloperAppListHeaderItemFactory;
import com.syrimex.market.adapter.itemfactory.SimpleLoadMoreFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.DeveloperInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.DeveloperRequest;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.RecyclerScrollProgressListener;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.simpletoolbar.ToolbarWrapper;

import java.util.Collection;

import me.evdanor.adapter.RecyclerLoadMoreHandle;
import me.evdanor.adapter.OnRecyclerLoadMoreListener;
import me.evdanor.adapter.ItemRecyclerAdapter;
import me.evdanor.adapter.RecyclerHeaderFooterItem;

/**
 * 开发者详情页
 */
@PageName(value = "DeveloperDetail")
@LayoutId(layoutId = R.layout.fragment_recycler)
public class DeveloperDetailFragment extends BindSelroVanFragment implements SwipeRefreshLayout.OnRefreshListener, OnRecyclerLoadMoreListener {

    @BindView(R.id.recycler_recyclerFragment_content)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_recyclerFragment_refresh)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.hint_recyclerFragment_hint)
    HintView hintView;

    /**
     * Read from the arguments in onCreate; it is never empty after onCreate returns, because a
     * missing or empty value throws there.
     */
    private String packageName;
    /**
     * Start index for the next load-more request, taken from each successful response's
     * getNextStart.
     */
    private int nextPage;
    /**
     * Stays null until the first non-empty load succeeds; onRefresh and isViewReady both read null
     * as "no data shown yet".
     */
    private ItemRecyclerAdapter adapter;
    /**
     * Handles returned when the load-more and header items are added, so refresh and load-more can
     * update them without rebuilding the adapter.
     */
    private RecyclerLoadMoreHandle loadMoreAdapter;
    private RecyclerHeaderFooterItem headerAdapter;

    public static DeveloperDetailFragment newInstance(String packageName) {
        Bundle arguments = new Bundle();
        // The key must match the one read in onCreate.
        arguments.putString("PARAM_REQUIRED_STRING_PACKAGE_NAME", packageName);

        DeveloperDetailFragment fragment = new DeveloperDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            packageName = arguments.getString("PARAM_REQUIRED_STRING_PACKAGE_NAME");
        }

        // Missing arguments and an empty name are rejected alike, since every request below needs
        // the package name.
        if (TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException("Not found param packageName");
        }
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollRecyclerToTop(recyclerView);
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Toolbar alpha follows scroll progress only when the host activity implements the
        // listener; other hosts get no scroll listener at all.
        if (getActivity() instanceof ToolbarWrapper.AlphaListener) {
            final ToolbarWrapper.AlphaListener alphaListener = (ToolbarWrapper.AlphaListener) getActivity();
            recyclerView.addOnScrollListener(new RecyclerScrollProgressListener() {
                @Override
                public void onProgressChanged(float progress) {
                    alphaListener.onAlphaChanged(progress);
                }
            });
        }
    }

    @Override
    public final boolean isViewReady() {
        return adapter != null;
    }

    @Override
    public final void loadData() {
        hintView.newLoadingBuilder().show();
        // Enabled before sending and disabled again in both callbacks, so it spans exactly the
        // time this request is outstanding.
        setResultHandlerEnabled(true);
        new DeveloperRequest(getActivity(), packageName, new ResponseListener<BaseResponse<DeveloperInfo>>() {
            @Override
            public void onSuccess(BaseResponse<DeveloperInfo> response) {
                setResultHandlerEnabled(false);
                // A response counts only if the response, its data and the app list are all
                // present; a present but empty list still falls through to the empty hint.
                boolean successful = response != null && response.data != null && response.data.appInfos != null;
                if (successful && !response.data.appInfos.isEmpty()) {
                    getActivity().setTitle(response.data.developer);

                    ItemRecyclerAdapter adapter = new ItemRecyclerAdapter(response.data.appInfos.list);
                    headerAdapter = adapter.addHeaderItem(new DeveloperAppListHeaderItemFactory(), response.data);
                    adapter.addItemFactory(new AppSetAppListItemFactory(null));
                    loadMoreAdapter = adapter.setLoadMoreFactory(new SimpleLoadMoreFactory(DeveloperDetailFragment.this));
                    // isEnd on the first page decides whether the load-more footer is already
                    // finished.
                    loadMoreAdapter.setEnd(response.data.appInfos.isEnd());

                    nextPage = response.data.appInfos.getNextStart();

                    // Assigned only after the adapter is fully built, because isViewReady treats a
                    // non-null adapter as ready to show.
                    DeveloperDetailFragment.this.adapter = adapter;
                    beginExternalProcess();
                } else {
                    hintView.newEmptyBuilder((String) null).show();
                }
            }

            @Override
            public void onError(RequestError error) {
                setResultHandlerEnabled(false);
                // The hint view displays the error, and a click on it runs endExternalProcess.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        }).commitFor(this);
    }

    @Override
    public final void showData() {
        recyclerView.setAdapter(adapter);
        hintView.hide(false);
    }

    @Override
    public final void onRefresh() {
        // No adapter means the first load never succeeded, so the pull becomes a full loadData
        // with the loading hint instead of an in-place refresh.
        if (adapter == null) {
            refreshLayout.setRefreshing(false);
            loadData();
            return;
        }
        // No startIndex is set here, so this request asks for the first page, and its list
        // replaces the current one instead of being appended.
        new DeveloperRequest(getActivity(), packageName, new ResponseListener<BaseResponse<DeveloperInfo>>() {
            @Override
            public void onSuccess(BaseResponse<DeveloperInfo> response) {
                refreshLayout.setRefreshing(false);
                boolean successful = response != null && response.data != null && response.data.appInfos != null;
                if (successful && !response.data.appInfos.isEmpty()) {
                    headerAdapter.setData(response.data);
                    adapter.setDataList(response.data.appInfos.list);
                    loadMoreAdapter.setEnd(response.data.appInfos.isEnd());

                    nextPage = response.data.appInfos.getNextStart();
                } else {
                    hintView.newEmptyBuilder((String) null).show();
                }
            }

            @Override
            public void onError(RequestError error) {
                refreshLayout.setRefreshing(false);
                error.showMessage(getActivity());
            }
        }).commitFor(this);
    }

    @Override
    public final void onLoadMore(ItemRecyclerAdapter adapter) {
        // Typed as the list request so startIndex can be set before commit; e.g. if the last
        // response gave getNextStart 20, this request asks from index 20. The method's adapter
        // parameter is not used; the field is.
        SelroVanListRequest request = new DeveloperRequest(getActivity(), packageName, new ResponseListener<BaseResponse<DeveloperInfo>>() {
            @Override
            public void onSuccess(BaseResponse<DeveloperInfo> response) {
                boolean success = response != null && response.data != null && response.data.appInfos != null;
                DeveloperDetailFragment.this.adapter.addAll(success ? (Collection) response.data.appInfos.list : (Collection) null);
                // On an unusable response nextPage keeps its old value, and the next line marks
                // the list ended.
                nextPage = success ? response.data.appInfos.getNextStart() : nextPage;
                loadMoreAdapter.setEnd(!success || response.data.appInfos.isEnd());
            }

            @Override
            public void onError(RequestError error) {
                // A request error marks the footer as failed rather than ended, unlike an unusable
                // response above.
                loadMoreAdapter.setLoadFailed();
                error.showMessage(getActivity());
            }
        });
        request.startIndex = nextPage;
        request.commitFor(this);
    }
}
