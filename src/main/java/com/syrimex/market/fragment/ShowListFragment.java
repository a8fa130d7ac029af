/*
 * Shows a server-configured recommendation list for one show place and distinct id, loaded by
 * NormalShowListRequest into a ListView. onCreate reads the arguments written by newInstance,
 * rejects a null show place or a zero distinct id, and creates seven item factories once. Those
 * factories serve both as the adapter's row factories and as the ShowItem filters of every
 * request. loadData fetches the first page and builds the adapter, showData attaches it, and
 * onLoadMore appends later pages from nextIndex.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.adapter.itemfactory.AppCardItemFactory;
import com.syrimex.market.adapter.itemfactory.AppShowlistItemFactory;
import com.syrimex.market.adapter.itemfactory.BackgroundItemFactory;
import com.syrimex.market.adapter.itemfactory.BannerItemFactory4;
import com.syrimex.market.adapter.itemfactory.DynamicListItemFactory;
import com.syrimex.market.adapter.itemfactory.HorizontalAppItemFactory2;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.ReserveHorizontalItemFactory;
import com.syrimex.market.log.IndexedKey;
import com.syrimex.market.model.ShowItem;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.NormalShowListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;

import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;

/**
 * 推荐示列表页面
 */
public class ShowListFragment extends SelroVanFragment implements OnListLoadMoreListener {

    private String showPlace;
    /**
     * Must be non-zero; it keys the log tag, several factories and every request.
     */
    private int distinctId;
    /**
     * Optional. They are sent only when greater than 0, so 0 means "leave out".
     */
    private int parentId, version;
    private HintView hintView;
    private ListView listView;

    /**
     * Stays null until a non-empty first response; isViewReady reports readiness from it.
     */
    private me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * Next page start returned by the server; the first request does not set indexStart.
     */
    private int nextIndex;

    /**
     * Created once in onCreate and reused by every adapter and request of this fragment.
     */
    private AppShowlistItemFactory showItemFactory;
    private HorizontalAppItemFactory2 titleItemFactory;
    private BackgroundItemFactory categoryItemFactory;
    private AppCardItemFactory appCardItemFactory;
    private DynamicListItemFactory groupItemFactory;
    private BannerItemFactory4 moreItemFactory;
    private ReserveHorizontalItemFactory subjectItemFactory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {  // 方法一准备参数
            showPlace = arguments.getString("PARAM_REQUIRED_STRING_SHOW_PLACE");
            distinctId = arguments.getInt("PARAM_REQUIRED_INT_DISTINCT_ID");
            parentId = arguments.getInt("PARAM_REQUIRED_INT_PARENT_ID");
            version = arguments.getInt("PARAM_REQUIRED_INT_VERSION");
        }

        // Fails fast when the arguments are missing or incomplete, for example when the fragment
        // was not built with newInstance.
        if (showPlace == null || distinctId == 0) {
            throw new IllegalArgumentException("showPlace is null or distinctId is 0");
        }

        // Log tag combines the show place with the distinct id, so two lists of the same place log
        // apart.
        setLogTag(IndexedKey.appendIndex(showPlace, distinctId));

        showItemFactory = new AppShowlistItemFactory(this, distinctId);
        titleItemFactory = new HorizontalAppItemFactory2(getActivity());
        categoryItemFactory = new BackgroundItemFactory(getActivity());
        appCardItemFactory = new AppCardItemFactory(distinctId);
        groupItemFactory = new DynamicListItemFactory(distinctId);
        moreItemFactory = new BannerItemFactory4(getActivity());
        subjectItemFactory = new ReserveHorizontalItemFactory(distinctId);
    }

    @Override
    public void onViewStateRestored(View view, Bundle savedInstanceState) {
        hintView = (HintView) findChildView(R.id.hint_showListFragment_hint);
        listView = (ListView) findChildView(R.id.list_showListFragment_content);

        hintView.newLoadingBuilder().show();
    }

    @Override
    public boolean isViewReady() {
        return adapter != null;
    }

    @Override
    public void showData() {
        // Attaches the adapter built by loadData and removes the loading hint.
        listView.setAdapter(adapter);
        hintView.hide(false);
    }

    @Override
    public void loadData() {
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();
        NormalShowListRequest request = new NormalShowListRequest(getActivity(), showPlace, distinctId, new ResponseListener() {
            @Override
            public void onSuccess(Object result) {
                AppListResponse response = (AppListResponse) result;
                setResultHandlerEnabled(false);
                // An empty or null response shows the empty hint and leaves adapter null.
                if (response != null && response.items != null && response.items.size() > 0) {
                    adapter = new me.evdanor.adapter.ItemListAdapter(response.items);
                    adapter.addFactory(showItemFactory);
                    adapter.addFactory(titleItemFactory);
                    adapter.addFactory(categoryItemFactory);
                    adapter.addFactory(appCardItemFactory);
                    adapter.addFactory(groupItemFactory);
                    adapter.addFactory(moreItemFactory);
                    adapter.addFactory(subjectItemFactory);
                    // The load-more row is added only when the server says more pages exist, and
                    // nextIndex is stored then.
                    if (!response.isEnd()) {
                        nextIndex = response.getNextIndex();
                        adapter.setLoadMoreFactory(new LoadMoreItemFactory(ShowListFragment.this));
                    }
                    beginExternalProcess();
                } else {
                    hintView.newEmptyBuilder(getString(R.string.hint_showList_empty)).show();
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
        });

        // The request gets the same seven factories that the adapter registers, as ShowItem
        // filters.
        request.filters = new ShowItem.Filter[] {
                showItemFactory,
                titleItemFactory,
                categoryItemFactory,
                appCardItemFactory,
                groupItemFactory,
                moreItemFactory,
                subjectItemFactory
        };
        // parentId and version are passed only when positive; with 0 the request keeps its
        // defaults.
        if (parentId > 0) {
            request.setParentId(parentId);     // 方法二准备参数
        }
        if (version > 0) {
            request.version = version;
        }
        request.commitFor(this);
    }

    @Override
    public void onLoadMore(final me.evdanor.adapter.ItemListAdapter historyAdapter) {
        NormalShowListRequest request = new NormalShowListRequest(getActivity(), showPlace, distinctId, new ResponseListener() {
            @Override
            public void onSuccess(Object result) {
                AppListResponse response = (AppListResponse) result;
                if (response != null && response.items != null && response.items.size() > 0) {
                    historyAdapter.addAll((Collection) response.items);
                }
                // nextIndex advances on every page, empty or not, so the next request moves on.
                if (response != null) {
                    nextIndex = response.getNextIndex();
                }
                // Load-more ends on a null response or when the server reports the end. An empty
                // page that is not the end keeps load-more active.
                historyAdapter.setLoadMoreEnd(response == null || response.isEnd());
            }

            @Override
            public void onError(RequestError error) {
                historyAdapter.loadMoreFailed();
            }
        });
        request.filters = new ShowItem.Filter[] {
                showItemFactory,
                titleItemFactory,
                categoryItemFactory,
                appCardItemFactory,
                groupItemFactory,
                moreItemFactory,
                subjectItemFactory
        };
        if (parentId > 0) {
            request.setParentId(parentId);     // 方法二准备参数
        }
        if (version > 0) {
            request.version = version;
        }
        // Unlike loadData, this request starts at the stored nextIndex.
        request.indexStart = nextIndex;
        request.commitFor(this);
    }

    /**
     * Writes the four argument keys that onCreate reads. A null showPlace or a distinctId of 0
     * makes onCreate throw.
     */
    public static ShowListFragment newInstance(String showPlace, int distinctId, int parentId, int version) {
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_REQUIRED_STRING_SHOW_PLACE", showPlace);
        bundle.putInt("PARAM_REQUIRED_INT_DISTINCT_ID", distinctId);
        bundle.putInt("PARAM_REQUIRED_INT_PARENT_ID", parentId);
        bundle.putInt("PARAM_REQUIRED_INT_VERSION", version);
        ShowListFragment fragment = new ShowListFragment();
        fragment.setArguments(bundle); // 方法三准备参数

        return fragment;
    }

    @Override
    public void scrollToTop() {
        // Scrolls the fragment's own ListView back to its first row.
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_show_list;
    }
}
