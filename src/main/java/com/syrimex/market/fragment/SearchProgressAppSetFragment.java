/*
 * Fetches a two-item preview of app sets matching the keyword typed in the host SearchActivity and
 * shows them under a title that gives the full match count. onCreate reads the keyword and
 * onAttach keeps the host activity. loadData sends the request, and its success callback fills
 * appSets and total. showData turns those two fields into the title text, the visibility of the
 * more link and the list contents. Tapping the title or the more link logs statistics and runs the
 * action field, while tapping a set logs it and opens that set's detail page with the search
 * context attached.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppSetDetailActivity;
import com.syrimex.market.activity.SearchActivity;
import com.syrimex.market.adapter.itemfactory.SearchAppSetItemFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.model.SearchRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppSetSearchListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.Action;

import java.util.ArrayList;

@PageName(value = "SearchAppSetSuggestion")
public class SearchProgressAppSetFragment extends SelroVanFragment implements View.OnClickListener, SearchAppSetItemFactory.OnSearchAppSetClickListener {
    /**
     * Set from outside and run when the title or more link is tapped; while it is null those taps
     * only log statistics.
     */
    public Action action;
    public String keyword;
    private TextView moreText;
    private RelativeLayout titleLayout;
    private TextView titleText;
    private ListView listView;
    private me.evdanor.adapter.ItemListAdapter adapter;
    private SearchActivity searchActivity;
    private ArrayList<AppSet> appSets;
    private int total;
    private AppSetSearchListRequest request;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyword comes from the "newText" argument, so the fragment must be created with an
        // arguments bundle or this line throws.
        keyword = (String) getArguments().get("newText");
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.searchActivity = (SearchActivity) activity;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        titleLayout = (RelativeLayout) view.findViewById(R.id.linear_search_appset_progress_title);
        titleText = (TextView) view.findViewById(R.id.search_appset_progress_title);
        titleText.setText(R.string.text_searchAppSet_title);
        moreText = (TextView) view.findViewById(R.id.image_search_appset_more);
        moreText.setOnClickListener(this);
        titleLayout.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.listView_search_appset_progress);
    }

    @Override
    public final boolean isViewReady() {
        // Stays false until a non-null response arrives; an error or an empty keyword leaves
        // appSets null, so no data is shown.
        return appSets != null;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_search_appset_progress;
    }

    @Override
    public final void loadData() {
        // With an empty keyword or no attached host, nothing is requested at all.
        if (!TextUtils.isEmpty(keyword) && searchActivity != null) {
            setResultHandlerEnabled(true);
            // Only one request is kept: a pending one for an earlier keyword is cancelled and
            // dropped before its replacement is built.
            if (request != null && !request.isCancelled()) {
                request.cancel();
                request = null;
            }

            request = new AppSetSearchListRequest(searchActivity, keyword,
                    new ResponseListener<AppListResponse>() {
                        @Override
                        public void onSuccess(AppListResponse response) {
                            setResultHandlerEnabled(false);
                            if (response != null) {
                                // A fresh list is built for each response, so sets from an earlier
                                // keyword are never mixed in; a response with a null or empty list
                                // still yields an empty, non-null appSets.
                                appSets = new ArrayList<>();
                                total = response.getTotal();
                                if (response.list != null && response.list.size() > 0) {
                                    appSets.addAll(response.list);
                                }
                                beginExternalProcess();
                            }
                        }

                        @Override
                        public void onError(RequestError error) {
                            setResultHandlerEnabled(false);
                        }
                    }
            );
            // Only two sets are requested for the preview, while total still carries the server's
            // full count, which the title and the more link depend on.
            request.pageSize = 2;
            request.commitFor(this);
        }
    }

    @Override
    public final void showData() {
        // For example, total 7 picks the plural form for 7 and also formats 7 into it; total 0
        // falls to the plain title and hides the more link.
        if (total > 0) {
            titleText.setText(searchActivity.getResources().getQuantityString(R.plurals.search_progress_title, total, total));
            moreText.setVisibility(View.VISIBLE);
        } else {
            titleText.setText(searchActivity.getString(R.string.text_searchAppSet_title));
            moreText.setVisibility(View.GONE);
        }

        // The adapter and its item factory are created on the first showData only; later calls
        // just swap in the newest appSets list.
        if (adapter != null) {
            adapter.setDataList(appSets);
        } else {
            adapter = new me.evdanor.adapter.ItemListAdapter(appSets);
            adapter.addFactory(new SearchAppSetItemFactory(this));
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void scrollToTop() {
        ScrollToTopHelper.scrollFragmentToTop(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_search_appset_more:
            case R.id.linear_search_appset_progress_title:
                StatFactory.createEvent("search_progress_appset_total")
                        .lookup("search_suggestion_appSet_total_click")
                        .send(getContext());

                StatFactory.createCounterWithValue("appSet", "searchByMore")
                        .put("keyword", keyword)
                        .submit(searchActivity);

                if (action != null) {
                    action.onComplete();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSearchAppSetClick(int position, AppSet appSet) {
        // A page event is recorded only when a current page record exists; the statistics counter
        // below is submitted either way.
        PageRecord currentRecord = PageHistory.getInstance().currentPage;
        if (currentRecord != null) {
            PageEventBuilder pageEventBuilder = currentRecord.createEvent("appset");
            // A non-positive set id is logged as a null target rather than as "0".
            pageEventBuilder.targetId = appSet.appSetId > 0 ? String.valueOf(appSet.appSetId) : null;
            pageEventBuilder.index = position;
            pageEventBuilder.record();
        }

        StatFactory.createCounterWithValue("appSet", "searchByProgress")
                .put("keyword", keyword)
                .put("id", appSet.appSetId)
                .submit(searchActivity);

        // The keyword and the "appSet" search type travel with the intent so the detail page knows
        // it was opened from a search suggestion.
        SearchRequest request = new SearchRequest();
        request.keyword = keyword;
        request.searchType = "appSet";
        searchActivity.startActivity(AppSetDetailActivity.createIntentWithSearch(searchActivity, appSet.appSetId, request));
    }
}
