/*
 * Shows a paged list of the apps in one group, from which the user can open an app's detail page
 * or confirm a choice. loadData sends the first GroupAppListRequest. A non-empty result builds the
 * adapter, which is what makes isViewReady true, and showData then attaches it and hides the hint.
 * Further pages come through onLoadMore, which appends to that same adapter and advances
 * pageIndex, so it relies on a successful first load. A confirmed app is handed to an
 * AppChosenListener taken from the parent fragment first, else from the activity.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.adapter.itemfactory.ChooseAppItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.GroupAppListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;

import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;

/**
 * 从专题中选app
 */
@PageHistoryDisabled
public class ChooseAppFromGroupFragment extends SelroVanFragment implements ChooseAppItemFactory.OnChooseAppListener,
        OnListLoadMoreListener {
    private static final int PAGE_SIZE = 15;
    /**
     * Read from the arguments in onCreate; a value of 0 or below makes onCreate finish the host
     * activity.
     */
    private int groupId;
    private ListView listView;
    private HintView hintView;
    private me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * Start index for the next onLoadMore request, taken from the last successful response's
     * getNextIndex.
     */
    private int pageIndex;

    public static ChooseAppFromGroupFragment newInstance(int groupId) {
        Bundle bundle = new Bundle();
        // The key must match the one onCreate reads back.
        bundle.putInt("PARAM_OPTIONAL_INT_GROUP_ID", groupId);
        ChooseAppFromGroupFragment fragment = new ChooseAppFromGroupFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key makes getInt return 0, which the check below treats as invalid.
        this.groupId = getArguments().getInt("PARAM_OPTIONAL_INT_GROUP_ID");

        if (!(groupId > 0)) {
            getActivity().finish();
        }
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_group_list_app;
    }

    @Override
    public final void onViewCreated(View parentView, Bundle savedInstanceState) {
        this.listView = (ListView) parentView.findViewById(android.R.id.list);
        this.hintView = (HintView) parentView.findViewById(R.id.group_list_gene_hintview);
        // The loading hint stays up until showData hides it or a loadData callback replaces it
        // with an empty or error hint.
        this.hintView.newLoadingBuilder().show();
    }

    @Override
    public final boolean isViewReady() {
        // The adapter is only created for a non-empty first page, so an empty or failed load keeps
        // the view not ready.
        return adapter != null;
    }

    @Override
    public final void showData() {
        listView.setAdapter(adapter);
        hintView.hide(false);
    }

    @Override
    public final void loadData() {
        // Both callbacks below turn the result handler off again, whatever the outcome.
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();
        SelroVanListRequest request = new GroupAppListRequest(getActivity(), groupId, new ResponseListener() {
            @Override
            public void onSuccess(Object object) {
                AppListResponse response = (AppListResponse) object;
                setResultHandlerEnabled(false);
                // A null response, a null app list and an empty list all end in the empty hint and
                // leave adapter null.
                if (response != null && response.apps != null && response.apps.size() > 0) {
                    adapter = new me.evdanor.adapter.ItemListAdapter(response.apps);
                    adapter.addFactory(new ChooseAppItemFactory(ChooseAppFromGroupFragment.this, false));
                    adapter.setLoadMoreFactory(new LoadMoreItemFactory(ChooseAppFromGroupFragment.this));
                    // The next-page request in onLoadMore(...) starts from this index.
                    pageIndex = response.getNextIndex();
                    adapter.setLoadMoreEnd(response.isLastPage());
                    beginExternalProcess();
                } else {
                    hintView.newEmptyBuilder(getString(R.string.hint_groupAppChooser_empty)).show();
                }
            }

            @Override
            public void onError(RequestError requestError) {
                setResultHandlerEnabled(false);
                requestError.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        });
        // Later pages in onLoadMore(...) ask for the same size.
        request.pageSize = PAGE_SIZE;
        request.commitFor(this);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public final void onLoadMore(final me.evdanor.adapter.ItemListAdapter historyAdapter) {
        SelroVanListRequest request = new GroupAppListRequest(getActivity(), groupId, new ResponseListener() {
            @Override
            public void onSuccess(Object object) {
                AppListResponse response = (AppListResponse) object;
                if (response != null) {
                    adapter.addAll((Collection) response.apps);
                    pageIndex = response.getNextIndex();
                }
                // A null response is handled like the last page: setLoadMoreEnd receives true.
                adapter.setLoadMoreEnd(response == null || response.isLastPage());
            }

            @Override
            public void onError(RequestError requestError) {
                // pageIndex is left unchanged here, so the next load-more attempt asks for the
                // same page again.
                adapter.loadMoreFailed();
                requestError.showMessage(getActivity());
            }
        });
        // Continues from the index the previous successful page reported, with the same PAGE_SIZE
        // as the first request.
        request.startIndex = pageIndex;
        request.pageSize = PAGE_SIZE;
        request.commitFor(this);
    }

    @Override
    public void onItemClick(int appId) {
        getActivity().startActivity(AppDetailActivity.createIntent(getActivity(), appId, ""));
    }

    @Override
    public void onConfirm(AppInfo appInfo) {
        // The parent fragment wins over the activity: if both implement AppChosenListener, only
        // the parent fragment is called.
        Fragment parentFragment = getParentFragment();
        FragmentActivity activity = getActivity();
        ChooseAppFromSearchFragment.AppChosenListener listener = null;
        if (parentFragment != null && parentFragment instanceof ChooseAppFromSearchFragment.AppChosenListener) {
            listener = (ChooseAppFromSearchFragment.AppChosenListener) parentFragment;
        } else if (activity != null && activity instanceof ChooseAppFromSearchFragment.AppChosenListener) {
            listener = (ChooseAppFromSearchFragment.AppChosenListener) activity;
        }
        // When neither the parent fragment nor the activity implements the listener, the confirmed
        // app is dropped without any message.
        if (listener != null) {
            listener.onAppChosen(appInfo);
        }
    }
}
