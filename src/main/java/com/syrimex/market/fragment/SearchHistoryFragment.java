/*
 * Shows saved search words in a list and lets the user search again by tapping one, delete one, or
 * clear them all, logging each action. loadData reads the stored history; showData builds the
 * adapter over historyList once and afterwards only refreshes it, so the same list object has to
 * stay in place. Deleting and clearing rewrite the "search_history" preference. Once nothing is
 * left, they call endExternalProcess on the parent, which must be a SearchNormalFragment.
 */
package com.syrimex.market.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.SearchHistoryItemFactory;
import com.syrimex.market.feature.hints.SearchHistory;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.util.StringCallback;
import com.syrimex.market.widget.NestedListView;

import java.util.ArrayList;
import java.util.List;

@PageName(value = "SearchHistory")
public class SearchHistoryFragment extends SelroVanFragment {

    private ScrollView scrollView;
    /**
     * Set by the parent before this fragment is shown. It receives the tapped word and may be
     * null.
     */
    StringCallback searchHandler;
    private NestedListView historyListView;
    private me.evdanor.adapter.ItemListAdapter adapter;
    private ArrayList<String> historyList;
    /**
     * Activity captured in onCreate and used for preferences and logging in the item callbacks.
     */
    private Context context;
    private PageInfo pageTracker;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this.getActivity();

        pageTracker = new PageInfo("SearchHotWords");

        historyList = new ArrayList<>();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_search_history;
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollViewToTop(scrollView);
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        scrollView = (ScrollView) view.findViewById(R.id.scroll_searchHistoryFragment_content);
        TextView clearView = (TextView) view.findViewById(R.id.textview_search_history_clear);

        scrollView.setVisibility(View.GONE);

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing an empty string clears the stored history.
                PrefsHelper.putString(getActivity(), null,
                        "search_history", "");

                StatFactory.createMetricEvent().logButtonClick("clear_all")
                        .lookup("search_hotwords_btn_click").put("search_click_type", "clear_all")
                        .send(getActivity());

                ((SearchNormalFragment) getParentFragment()).endExternalProcess();
            }
        });

        historyListView = (NestedListView) view.findViewById(R.id.listview_search_history);
    }

    @Override
    public final boolean isViewReady() {
        return adapter != null;
    }

    @Override
    public final void loadData() {
        ArrayList<String> loaded = SearchHistory.loadSearchHistory(getActivity());
        if (adapter != null && historyList != null && loaded != null) {
            // The adapter holds the existing list, so the reloaded words go into it.
            historyList.clear();
            historyList.addAll(loaded);
        } else {
            // Before the adapter exists, the field can simply be replaced, because showData builds
            // the adapter over whatever list it holds at that point.
            historyList = loaded;
        }
        beginExternalProcess();
    }

    @Override
    public final void showData() {
        // Returns early when the fragment is no longer attached to an activity.
        if (getActivity() == null) {
            return;
        }

        if (historyListView != null && historyList != null) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                // The adapter is created once over historyList; later reloads only call
                // notifyDataSetChanged.
                adapter = new me.evdanor.adapter.ItemListAdapter(historyList);
                HistoryItemCallback callback = new HistoryItemCallback();
                SearchHistoryItemFactory factory = new SearchHistoryItemFactory(callback);
                adapter.addFactory(factory);
                historyListView.setAdapter(adapter);
            }
        }
        // The scroll view hidden in onViewStateRestored is shown here, even when no list was
        // built.
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Receives taps on a history word and on its delete control from the item factory.
     */
    public final class HistoryItemCallback implements SearchHistoryItemFactory.SearchHistoryListener {

        @Override
        public final void onWordClick(int position, String word) {
            if (word != null) {
                // Positions above 500 are logged as "501", so position 742 is sent as "501" and
                // position 12 as "12". The page field is the tracker's JSON, or null without a
                // tracker.
                StatFactory.createMetricEvent().logButtonClick("search_history_click")
                        .addParam("a", "btnClick")
                        .addParam("packageName", "noPackage")
                        .addParam("applicationId", "-1")
                        .addParam("page", SearchHistoryFragment.this.pageTracker != null ? SearchHistoryFragment.this.pageTracker.toJson().toString() : null)
                        .lookup("search_history_click")
                        .put("list_item_position", position > 500 ? "501" : String.valueOf(position))
                        .send(context);

                StatFactory.createCounter("searchByHistory")
                        .putString("keyWord", word)
                        .putInt("position", position)
                        .submit(context);

                // Without a handler from the parent, the tap is only logged.
                if (SearchHistoryFragment.this.searchHandler != null) {
                    SearchHistoryFragment.this.searchHandler.onValue(word);
                }
            }
        }

        @Override
        public final void onDeleteClick(int position) {
            if (historyList != null) {
                Context context = SearchHistoryFragment.this.context;
                List<String> list = SearchHistoryFragment.this.historyList;
                // Only an index inside the list is removed. The remaining words are saved back as
                // a JSON array under the same key.
                if (list != null && list.size() > 0 && position < list.size()) {
                    list.remove(position);
                    PrefsHelper.putString(context, null,
                            "search_history", new NullSafeJsonArray(list).toString());
                }
                SearchHistoryFragment.this.adapter.notifyDataSetChanged();
            }

            // When the last word is gone, the stored value becomes an empty string, as with the
            // clear button, and the parent is told.
            if (SearchHistoryFragment.this.adapter.getCount() == 0) {
                PrefsHelper.putString(getActivity(), null,
                        "search_history", "");
                ((SearchNormalFragment) SearchHistoryFragment.this.getParentFragment()).endExternalProcess();
            }
        }
    }
}
