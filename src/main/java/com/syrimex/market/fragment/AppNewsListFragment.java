/*
 * Shows a paged list of news items tied to one app package, which comes in through the fragment
 * arguments. onCreate reads the package name and asks the host activity to finish when it is
 * missing, and onViewStateRestored finds the views and shows a loading hint. loadData sends the
 * first NewsMentionedRequest; on success it builds the adapter, which makes isViewReady true, and
 * calls beginExternalProcess, while showData attaches that adapter and hides the hint. Later pages
 * come through onLoadMore, which sends the same request with startIndex taken from currentPage,
 * the next index kept from the last response.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.NewsItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.NewsMentionedRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.HintView;

import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;

@PageName(value = "AppNewsList")
public class AppNewsListFragment extends SelroVanFragment implements OnListLoadMoreListener {
    /**
     * Set once in onCreate from the arguments; both the first request and every load-more request
     * are built with it.
     */
    private String packageName;
    /**
     * Next start index reported by the latest successful response; it stays 0 until the first page
     * arrives and is sent as startIndex by onLoadMore.
     */
    private int currentPage = 0;

    private HintView hintView;
    private ListView listView;
    /**
     * Stays null until a first page with at least one item arrives, and isViewReady reports
     * exactly that.
     */
    private me.evdanor.adapter.ItemListAdapter adapter;

    /**
     * Stores the package name under the key onCreate reads; a fragment created without these
     * arguments finds no name and finishes its activity.
     */
    public static AppNewsListFragment newInstance(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_REQUIRED_STRING_APP_PACKAGE_NAME", packageName);

        AppNewsListFragment appNewsListFragment = new AppNewsListFragment();
        appNewsListFragment.setArguments(bundle);

        return appNewsListFragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            packageName = getArguments().getString("PARAM_REQUIRED_STRING_APP_PACKAGE_NAME");
        }

        // TextUtils.isEmpty treats null (no arguments or no key) and an empty string alike; finish
        // only asks the activity to close, and onCreate still runs to its end.
        if (TextUtils.isEmpty(packageName)) {
            getActivity().finish();
        }
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        hintView = (HintView) findChildView(R.id.hint_darkListFragment_hint);
        listView = (ListView) findChildView(R.id.list_darkListFragment_content);
        // The layout's refresh view is switched off, so pulling down does not reload this list.
        findChildView(R.id.refresh_darkListFragment_refresh).setEnabled(false);

        listView.setDivider(getResources().getDrawable(R.drawable.shape_divider_module));

        // Shows the loading hint as soon as the views exist, before any request has answered.
        hintView.newLoadingBuilder().show();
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
        // Enabled before the request and disabled first thing in both callbacks; any new result
        // path should keep that pairing.
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();
        SelroVanListRequest newsListRequest = new NewsMentionedRequest(getActivity(), packageName, new ResponseListener<AppListResponse>() {

            @Override
            public void onSuccess(AppListResponse response) {
                setResultHandlerEnabled(false);

                // A null response, a null list or an empty list all show the empty hint and leave
                // adapter null, so isViewReady stays false.
                if (response == null || response.list == null || response.list.size() <= 0) {
                    hintView.newEmptyBuilder(AppNewsListFragment.this.getString(R.string.hint_newsList_empty)).show();
                    return;
                }

                adapter = new me.evdanor.adapter.ItemListAdapter(response.list);
                adapter.addFactory(new NewsItemFactory());
                // Adds 6 dp on top of the current top padding, and clipToPadding false lets rows
                // scroll into that gap; at a density of 2 this is 12 px.
                listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop() + DensityUtil.dpToPx(getActivity(), 6),
                        listView.getPaddingRight(), listView.getPaddingBottom());
                listView.setClipToPadding(false);
                adapter.setLoadMoreFactory(new LoadMoreItemFactory(AppNewsListFragment.this));

                // Saved before the adapter is told whether this was the last page, so the first
                // onLoadMore asks from where this page ended.
                currentPage = response.getNextIndex();
                adapter.setLastPage(response.isLastPage());

                beginExternalProcess();
            }

            @Override
            public void onError(RequestError volleyError) {
                setResultHandlerEnabled(false);
                // The error is shown in the hint view, and its retry click calls
                // endExternalProcess.
                volleyError.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        });
        newsListRequest.commitFor(this);
    }

    @Override
    public final void onLoadMore(me.evdanor.adapter.ItemListAdapter loadMoreAdapter) {
        // Results go to the adapter field rather than the loadMoreAdapter parameter.
        SelroVanListRequest newsListRequest = new NewsMentionedRequest(getActivity(), packageName, new ResponseListener<AppListResponse>() {

            @Override
            public void onSuccess(AppListResponse response) {
                // A null response adds nothing and keeps currentPage, and the setLastPage(true)
                // below then stops further paging.
                if (response != null) {
                    adapter.addAll((Collection) response.list);
                    currentPage = response.getNextIndex();
                }

                adapter.setLastPage(response == null || response.isLastPage());
            }

            @Override
            public void onError(RequestError volleyError) {
                // On failure currentPage is unchanged, so the next load-more asks for the same
                // page again; a message is also shown to the user.
                adapter.loadMoreFailed();
                volleyError.showMessage(getActivity());
            }
        });
        // The start index is set on the built request before it is committed.
        newsListRequest.startIndex = currentPage;
        newsListRequest.commitFor(this);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_list_dark;
    }
}
