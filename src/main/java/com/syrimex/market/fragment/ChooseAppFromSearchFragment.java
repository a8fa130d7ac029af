/*
 * Search-driven app chooser. Each edit of the search box stores the text in keyword, updates the
 * result-count line and calls endExternalProcess. loadData resets paging, sends a SearchRequest
 * for the current keyword and installs a new adapter on the list straight from its callback, which
 * is why isViewReady is always true and showData does nothing. Responses count only if their
 * searchWord equals the current keyword, ignoring case, so results for an older keyword are
 * dropped. onLoadMore continues from pageIndex and appends to the adapter it is given. Confirmed
 * apps go to an AppChosenListener on the parent fragment or the activity, and the keyboard is
 * hidden when the page stops being visible.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.adapter.itemfactory.ChooseAppItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.SearchRequest;
import com.syrimex.market.net.response.SearchResponse;
import com.syrimex.market.util.KeyboardUtils;
import com.syrimex.market.widget.HintView;

import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;

@PageName(value = "AppChooserSearch")
public class ChooseAppFromSearchFragment extends SelroVanFragment implements ChooseAppItemFactory.OnChooseAppListener,
        OnListLoadMoreListener {
    private ListView listView;
    private HintView hintView;
    private EditText searchEdit;
    /**
     * Latest text of the search box; it is both the word sent with each request and the value
     * responses are matched against.
     */
    private String keyword;
    private me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * Passed to ChooseAppItemFactory for every new result list; false when the fragment has no
     * arguments.
     */
    private boolean showAddButton;
    private TextView resultCountView;
    /**
     * Reset to 0 by every new search and then set from each accepted response's getNextIndex.
     */
    private int pageIndex;

    public static ChooseAppFromSearchFragment newInstance(boolean showAddButton) {
        ChooseAppFromSearchFragment fragment = new ChooseAppFromSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("PARAM_OPTIONAL_BOOLEAN_SHOW_ADD", showAddButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing bundle or a missing key both give false.
        showAddButton = bundle != null && bundle.getBoolean("PARAM_OPTIONAL_BOOLEAN_SHOW_ADD");
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_app_choose_search;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) findChildView(R.id.listview_appChooseSearch_list);
        hintView = (HintView) findChildView(R.id.hintview_appChooseSearch_hint);
        searchEdit = (EditText) findChildView(R.id.edittext_appChooseSearch_edit);
        // The divider under the search box takes the skin's primary colour.
        findChildView(R.id.view_et_appsearch_divider).setBackgroundColor(getSkin().getPrimaryColor());
        resultCountView = (TextView) findChildView(R.id.textview_appChooseSearch_result);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString();
                // With an empty box the count line is hidden. Otherwise its old text is cleared,
                // so the count for the previous keyword is not shown while the new search runs.
                if (TextUtils.isEmpty(keyword)) {
                    resultCountView.setVisibility(View.GONE);
                } else {
                    resultCountView.setText("");
                    resultCountView.setVisibility(View.VISIBLE);
                }
                endExternalProcess();
            }
        });
    }

    @Override
    public boolean isViewReady() {
        // Always ready, because loadData's callback sets the adapter on listView itself.
        return true;
    }

    @Override
    public void showData() {
    }

    public final void updateResultCount(int resultSize) {
        // getQuantityString picks the plural form for resultSize and also formats resultSize into
        // it, so 1 and 12 can get different wording.
        resultCountView.setText(getResources().getQuantityString(R.plurals.text_chooseAppInSearch, resultSize, resultSize));
    }

    @Override
    public void loadData() {
        // A new search always starts from the first page.
        pageIndex = 0;
        hintView.newLoadingBuilder().show();
        if (adapter != null) {
            // The previous search's adapter stays on screen until the response arrives, and it is
            // marked with no more pages in the meantime.
            adapter.setNoMore(true);
        }
        SearchRequest request = new SearchRequest(getActivity(), keyword, new ResponseListener() {
            @Override
            public void onSuccess(Object object) {
                SearchResponse response = (SearchResponse) object;
                // Stale responses are skipped. For example, a reply for "ma" that arrives after
                // the box reads "map" changes neither the count nor the list, and only the hint is
                // hidden.
                if (response != null && keyword.equalsIgnoreCase(response.searchWord)) {
                    // The total count is shown even when the page itself holds no apps.
                    updateResultCount(response.getTotalCount());
                    if (response.apps != null && response.apps.size() > 0) {
                        adapter = null;
                        adapter = new me.evdanor.adapter.ItemListAdapter(response.apps);
                        adapter.addFactory(new ChooseAppItemFactory(ChooseAppFromSearchFragment.this,
                                showAddButton));
                        adapter.setLoadMoreFactory(new LoadMoreItemFactory(ChooseAppFromSearchFragment.this));
                        pageIndex = response.getNextIndex();
                        // setLoadMoreEnd gets !hasMore(), the same sense the group chooser passes from
                        // isLastPage().
                        adapter.setLoadMoreEnd(!response.hasMore());
                        listView.setAdapter(adapter);
                    } else {
                        // An accepted search with no apps clears the list instead of leaving the
                        // previous results.
                        listView.setAdapter(null);
                    }
                }
                // Runs for accepted, stale and null responses alike.
                hintView.hide(true);
            }

            @Override
            public void onError(RequestError requestError) {
                // On error the previous list stays in place and only a message is shown.
                hintView.hide(true);
                requestError.showMessage(getActivity());
            }
        });
        request.commitFor(this);
    }

    @Override
    public void onLoadMore(final me.evdanor.adapter.ItemListAdapter historyAdapter) {
        SearchRequest request = new SearchRequest(getActivity(), keyword, new ResponseListener() {
            @Override
            public void onSuccess(Object object) {
                SearchResponse response = (SearchResponse) object;
                // A stale or null response gets historyAdapter.loadMoreFailed(), the same call as a failed
                // request.
                if (response != null && keyword.equalsIgnoreCase(response.searchWord)) {
                    updateResultCount(response.getTotalCount());
                    if (response.apps != null && response.apps.size() > 0) {
                        historyAdapter.addAll((Collection) response.apps);
                    }
                    // pageIndex moves on even when this page added no apps.
                    pageIndex = response.getNextIndex();
                    historyAdapter.setLoadMoreEnd(!response.hasMore());
                } else {
                    historyAdapter.loadMoreFailed();
                }
            }

            @Override
            public void onError(RequestError requestError) {
                historyAdapter.loadMoreFailed();
                requestError.showMessage(getActivity());
            }
        });
        // No pageSize is set here, unlike the group chooser, so the request's own default applies.
        request.startIndex = this.pageIndex;
        request.commitFor(this);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public void onVisibilityUpdated(final boolean currentVisible, final boolean changed) {
        super.onVisibilityUpdated(currentVisible, changed);
        // Only the hidden case acts; becoming visible leaves the keyboard as it is.
        if (!currentVisible) {
            KeyboardUtils.hideKeyboard(searchEdit);
        }
    }

    @Override
    public void onItemClick(int appId) {
        getActivity().startActivity(AppDetailActivity.createIntent(getActivity(), appId, ""));
    }

    @Override
    public void onConfirm(AppInfo appInfo) {
        Fragment parentFragment = getParentFragment();
        FragmentActivity activity = getActivity();
        // Same lookup order as the group chooser: the parent fragment first, then the activity,
        // and nothing happens if neither implements the listener.
        AppChosenListener listener = null;
        if (parentFragment != null && parentFragment instanceof AppChosenListener) {
            listener = (AppChosenListener) parentFragment;
        } else if (activity != null && activity instanceof AppChosenListener) {
            listener = (AppChosenListener) activity;
        }
        if (listener != null) {
            listener.onAppChosen(appInfo);
        }
    }

    /**
     * Receiver of a confirmed app, looked up by both this fragment and ChooseAppFromGroupFragment.
     */
    public interface AppChosenListener {
        void onAppChosen(AppInfo appInfo);
    }
}
