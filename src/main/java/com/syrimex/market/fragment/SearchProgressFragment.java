/*
 * Shows autocomplete results for the keyword being typed: a header with the match count, a short
 * list of matching apps and a grid of suggested words. loadData sends one suggestion request. Its
 * success callback stores the response title as realQuery and sorts the returned items by type
 * into total, apps and words. showData then toggles the header views and fills or updates the app
 * card adapter and the word grid adapter. Taps on the header or the load-more link run moreAction,
 * app taps open the app detail page, and word taps hand the word to callback, each after logging
 * statistics tagged with keyword and realQuery.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.activity.SearchActivity;
import com.syrimex.market.adapter.itemfactory.AppSearchItemFactory;
import com.syrimex.market.adapter.itemfactory.SearchSuggestItemFactory;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.ListItem;
import com.syrimex.market.model.SearchRequest;
import com.syrimex.market.model.SearchSection;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.SearchSuggestionRequest;
import com.syrimex.market.util.Action;
import com.syrimex.market.util.StringCallback;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.NestedGridView;

import java.util.ArrayList;
import java.util.List;

@PageName(value = "SearchSuggestion")
public class SearchProgressFragment extends SelroVanFragment {
    public String keyword;
    public Action moreAction;
    /**
     * Receives a tapped suggested word; while it is null, word taps do nothing and log nothing.
     */
    public StringCallback callback;
    /**
     * The title of the latest suggestion response, sent with every statistic and every search
     * context built here.
     */
    String realQuery;
    SearchActivity searchActivity;
    private LinearLayout titleLayout;
    private TextView loadMoreText;
    private TextView wordsText;
    private TextView totalText;
    private View dividerView;
    private me.evdanor.adapter.ItemListAdapter cardAdapter;
    private ListView cardsList;
    private me.evdanor.adapter.ItemListAdapter wordAdapter;
    private NestedGridView hotwordsArea;

    private ArrayList<AppInfo> apps;
    private List<ListItem> items;
    private List<String> words;
    private int total;
    private SearchSuggestionRequest request;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyword = (String) getArguments().get("newText");

        // This single list instance is cleared and refilled on each response rather than replaced,
        // and it is what the card adapter is given.
        apps = new ArrayList<>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        searchActivity = (SearchActivity) activity;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        titleLayout = (LinearLayout) findChildView(R.id.search_autocomplete_title);
        totalText = (TextView) findChildView(R.id.totalTag);
        loadMoreText = (TextView) findChildView(R.id.iv_load_more);
        wordsText = (TextView) findChildView(R.id.search_autocomplete_words);
        dividerView = findChildView(R.id.bg_divider);
        cardsList = (ListView) findChildView(R.id.lv_searchProgressFragment_cards);
        hotwordsArea = (NestedGridView) findChildView(R.id.hotwords_area);

        // One listener serves both the header and the load-more link, so both log the same "total"
        // event and run moreAction.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatFactory.createEvent("total")
                        .lookup("search_suggestion_app_total_click")
                        .send(searchActivity);

                StatFactory.createCounterWithValue("app", "searchByMore")
                        .put("keyword", keyword)
                        .put("realQuery", realQuery)
                        .submit(searchActivity);

                if (moreAction != null) {
                    moreAction.onComplete();
                }
            }
        };

        loadMoreText.setOnClickListener(listener);
        titleLayout.setOnClickListener(listener);
    }

    @Override
    public final boolean isViewReady() {
        return items != null;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_search_progress;
    }

    @Override
    public final void loadData() {
        // With an empty keyword or no attached host, nothing is requested and isViewReady stays
        // false.
        if (!TextUtils.isEmpty(keyword) && searchActivity != null) {
            setResultHandlerEnabled(true);
            // A still-pending request for an earlier keyword is cancelled and dropped before its
            // replacement is created.
            if (request != null && !request.isCancelled()) {
                request.cancel();
                request = null;
            }
            request = new SearchSuggestionRequest(searchActivity, keyword, new ResponseListener<SearchSection>() {

                @Override
                public void onSuccess(SearchSection response) {
                    setResultHandlerEnabled(false);
                    if (response != null) {
                        realQuery = response.title;
                        if (response.items != null) {
                            // A non-null item list is what makes isViewReady true; a response
                            // without items leaves the previous apps, words and total in place.
                            items = response.items;

                            // The apps list is cleared and words starts out empty, so a response
                            // with no type 2 item shows no words; total is not reset, so a
                            // response with no type 0 item keeps the previous count.
                            apps.clear();
                            words = new ArrayList<>();
                            for (ListItem item : items) {
                                switch (item.type) {
                                    // total count of matching apps
                                    case 0: {
                                        total = item.selectedIndex;
                                        break;
                                    }
                                    // a matching app
                                    case 1: {
                                        apps.add(item.app);
                                        break;
                                    }
                                    // suggested words
                                    case 2: {
                                        // If several type 2 items arrive, the last one's values
                                        // replace the earlier ones.
                                        words = item.values;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            beginExternalProcess();
                        }
                    }
                }

                @Override
                public void onError(RequestError error) {
                    setResultHandlerEnabled(false);
                }
            });
            request.commitFor(this);
        }
    }

    @Override
    public final void showData() {

        // The header, count, load-more link and divider appear only when at least one app came
        // back; for example total 37 shows "(37)", while total 0 hides just the count.
        if (apps.size() > 0) {
            if (total > 0) {
                totalText.setText("(" + total + ")");
                totalText.setVisibility(View.VISIBLE);
            } else {
                totalText.setVisibility(View.GONE);
            }

            loadMoreText.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
            totalText.setVisibility(View.GONE);
            loadMoreText.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }

        // Both adapters are created on the first showData and only have their data swapped on
        // later calls.
        if (cardAdapter != null) {
            cardAdapter.setDataList(apps);
        } else {
            cardAdapter = new me.evdanor.adapter.ItemListAdapter(apps);
            cardAdapter.addFactory(new AppSearchItemFactory(new AppSearchItemFactory.AppSearchListener() {
                @Override
                public void onDownloadClick(View view) {
                    // Only a DownloadButton is tagged; it receives the page info, the "search"
                    // module and the search context as JSON, so a later download can be attributed
                    // to this suggestion.
                    if (view instanceof DownloadButton) {
                        PageRecord currentRecord = PageHistory.getInstance().currentPage;
                        if (currentRecord != null) {
                            PageEventBuilder pageEventBuilder = currentRecord.createEvent("keyword");
                            pageEventBuilder.targetId = keyword;
                            pageEventBuilder.record();
                        }

                        PageInfo pageInfo = new PageInfo("SearchAutoComplete")
                                .putParam("keyword", keyword)
                                .putParam("realQuery", realQuery);

                        DownloadButton downloadButton = (DownloadButton) view;
                        downloadButton.setPage(pageInfo);

                        // 设置来源信息
                        SearchRequest request = new SearchRequest();
                        request.keyword = keyword;
                        request.realQuery = realQuery;
                        request.searchType = "app";

                        downloadButton.setModule("search");
                        downloadButton.setExtraInfo(request.toJson());
                    }
                }

                @Override
                public void onItemClick(int position, AppInfo appInfo) {
                    PageRecord currentRecord = PageHistory.getInstance().currentPage;
                    if (currentRecord != null) {
                        PageEventBuilder eventBuilder = currentRecord.createEvent("app");
                        // A non-positive app id is logged as a null target, and the package name
                        // field is filled from appInfo.category, which is also passed to the
                        // detail page.
                        eventBuilder.targetId = appInfo.id > 0 ? String.valueOf(appInfo.id) : null;
                        eventBuilder.packageName = appInfo.category;
                        eventBuilder.index = position;
                        eventBuilder.record();
                    }

                    StatFactory.createCounterWithValue("app", "searchByProgress")
                            .put("keyword", keyword)
                            .put("realQuery", realQuery)
                            .put("id", appInfo.id)
                            .submit(searchActivity);

                    SearchRequest request = new SearchRequest();
                    request.keyword = keyword;
                    request.realQuery = realQuery;
                    request.searchType = "app";
                    searchActivity.startActivity(AppDetailActivity.createIntentWithSearchInfo(searchActivity, appInfo.id, appInfo.category, request));
                }
            }));
            cardsList.setAdapter(cardAdapter);
        }

        if (wordAdapter != null) {
            // On updates, the first factory is taken to be the SearchSuggestItemFactory added at
            // creation, and its keyword is refreshed with spaces removed, e.g. "foo bar" becomes
            // "foobar" with length 6.
            if (wordAdapter.itemFactories != null && wordAdapter.itemFactories.size() > 0) {
                SearchSuggestItemFactory factory = (SearchSuggestItemFactory) wordAdapter.itemFactories.get(0);
                String trimmedKeyword = keyword.replace(" ", "");
                int keyWordLength = keyword.replace(" ", "").length();
                factory.keyword = trimmedKeyword;
                factory.keywordLength = keyWordLength;
            }
            wordAdapter.setDataList(words);
        } else {
            wordAdapter = new me.evdanor.adapter.ItemListAdapter(words);
            // The factory is given the keyword with spaces removed and that stripped keyword's
            // length, the same values the update branch above writes.
            wordAdapter.addFactory(new SearchSuggestItemFactory(keyword.replace(" ", ""), keyword.replace(" ", "").length(), new SearchSuggestItemFactory.WordClickListener() {
                @Override
                public void onWordClick(String word) {
                    // A null word is ignored, and the statistic is only sent when a callback is
                    // there to receive the word.
                    if (word != null) {
                        if (callback != null) {
                            StatFactory.createCounterWithValue("app", "searchBySuggestion")
                                    .put("keyword", keyword)
                                    .put("realQuery", realQuery)
                                    .put("suggestion", word)
                                    .submit(searchActivity);
                            callback.onValue(word);
                        }
                    }
                }
            }));
            hotwordsArea.setAdapter(wordAdapter);
        }
        // The words label is shown on every showData, even when the word list is empty.
        wordsText.setVisibility(View.VISIBLE);
    }

    @Override
    public void scrollToTop() {

    }
}
