/*
 * Lists the user's collected apps in a paged list so that one can be opened or chosen. loadData
 * requests the first page; on a non-empty result it builds the adapter with a choose-item factory
 * and a load-more footer, stores the next page and calls beginExternalProcess. isViewReady turns
 * true once the adapter exists, and showData attaches it and hides the hint. onLoadMore requests
 * from the stored page and appends the results. A confirmed app goes to the parent fragment or
 * host activity if either implements AppChosenListener.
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
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CollectAppListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.KeyboardUtils;
import com.syrimex.market.widget.HintView;

import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;

@PageName(value = "AppChooserFavorite")
public class ChooseAppFromCollectFragment extends SelroVanFragment implements ChooseAppItemFactory.OnChooseAppListener, OnListLoadMoreListener {

    private ListView listView;
    private HintView hintView;
    private me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * Holds the next page's start index from the last response; onLoadMore sends it as startIndex.
     */
    private int page;

    public static ChooseAppFromCollectFragment newInstance() {
        return new ChooseAppFromCollectFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_list;
    }

    @Override
    public void onViewStateRestored(View contentView, Bundle savedInstanceState) {
        listView = (ListView) findChildView(R.id.list_listFragment_content);
        hintView = (HintView) findChildView(R.id.hint_listFragment_hint);

        // The refresh view is disabled, so the first load comes from loadData and a failed load is
        // retried through the error hint.
        findChildView(R.id.refresh_listFragment_refresh).setEnabled(false);

        hintView.newLoadingBuilder().show();
    }

    @Override
    public boolean isViewReady() {
        return adapter != null;
    }

    @Override
    public void onVisibilityUpdated(boolean newVisible, boolean oldVisible) {
        super.onVisibilityUpdated(newVisible, oldVisible);
        if (newVisible) {
            KeyboardUtils.hideKeyboard(getActivity());
        }
    }

    @Override
    public void showData() {
        listView.setAdapter(adapter);
        hintView.hide(false);
    }

    @Override
    public void loadData() {
        hintView.newLoadingBuilder().show();
        new CollectAppListRequest(getActivity(), new ResponseListener() {
            @Override
            public void onSuccess(Object o) {
                final AppListResponse response = (AppListResponse) o;
                // A null or empty response shows the empty hint and leaves adapter null, so
                // isViewReady stays false.
                if (response != null && response.apps != null && response.apps.size() > 0) {
                    adapter = new me.evdanor.adapter.ItemListAdapter(response.apps);
                    adapter.addFactory(new ChooseAppItemFactory(ChooseAppFromCollectFragment.this, true));
                    adapter.setLoadMoreFactory(new LoadMoreItemFactory(ChooseAppFromCollectFragment.this));

                    // 存储下一页码
                    page = response.getNextPage();

                    // 设置已全部加载，是否可继续向下加载
                    adapter.setLoadMoreEnd(response.isEnd());

                    beginExternalProcess();
                } else {
                    hintView.newEmptyBuilder(getString(R.string.hint_chooseAppInCollect_empty))
                            .show();
                }
            }

            @Override
            public void onError(RequestError error) {
                // The retry click calls endExternalProcess instead of issuing a request directly.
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
    public void onLoadMore(final me.evdanor.adapter.ItemListAdapter adapter) {
        SelroVanListRequest listRequest = new CollectAppListRequest(getActivity(), new ResponseListener() {
            @Override
            public void onSuccess(Object o) {
                AppListResponse response = (AppListResponse) o;

                if (response != null) {
                    // 存储下一页码
                    page = response.getNextPage();

                    // response.apps is passed through a raw Collection cast to match the adapter's
                    // addAll parameter.
                    adapter.addAll((Collection) response.apps);
                }

                // A null response counts as the end, so the footer stops asking for more.
                adapter.setLoadMoreEnd(response == null || response.isEnd());
            }

            @Override
            public void onError(RequestError error) {
                // A failed page marks the footer as failed, so the adapter can offer another try,
                // and shows the error message.
                adapter.loadMoreFailed();
                error.showMessage(getActivity());
            }
        });
        // The start index must be set before commitFor so that the request asks for the stored
        // page instead of the first.
        listRequest.startIndex = page;
        listRequest.commitFor(this);
    }

    @Override
    public void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public void onItemClick(int appId) {
        getActivity().startActivity(AppDetailActivity.createIntent(getActivity(), appId, ""));
    }

    @Override
    public void onConfirm(AppInfo appInfo) {
        final Fragment parentFragment = getParentFragment();
        final FragmentActivity activity = getActivity();

        ChooseAppFromSearchFragment.AppChosenListener listener = null;
        // The parent fragment takes priority over the activity; if neither implements the
        // listener, the choice is silently dropped.
        if (parentFragment != null && parentFragment instanceof ChooseAppFromSearchFragment.AppChosenListener) {
            listener = (ChooseAppFromSearchFragment.AppChosenListener) parentFragment;
        } else if (activity != null && activity instanceof ChooseAppFromSearchFragment.AppChosenListener) {
            listener = (ChooseAppFromSearchFragment.AppChosenListener) activity;
        }

        if (listener != null) {
            listener.onAppChosen(appInfo);
        }
    }
}
