/*
 * Shows app search results for the keyword passed in the "newText" argument. It loads them with
 * SearchResultAppListRequest and renders them in a ListView through an ItemListAdapter, whose
 * factories turn each listItems entry (title divider, highlighted apps, filter row, normal apps,
 * load-more) into a row. loadData builds the adapter and starts the first load, and each
 * successful loadSearchResults rebuilds listItems from scratch. onLoadMore appends later pages
 * from the nextIndex that parseResponse stores. The filter bar, the in-list filter row and the
 * keyword span all reset nextIndex to 0 and call loadSearchResults again. Loads report query and
 * list events carrying keyword, realQuery and the filter values.
 */
package com.syrimex.market.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.AppInitializer;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.activity.SearchActivity;
import com.syrimex.market.adapter.itemfactory.AppSearchRecommendItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.SearchFilterItemFactory;
import com.syrimex.market.adapter.itemfactory.SearchTitleDividerItemFactory;
import com.syrimex.market.feature.hints.SearchHistory;
import com.syrimex.market.log.ListLogEvent;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.SearchLogEvent;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.SearchFilter;
import com.syrimex.market.model.SearchRequest;
import com.syrimex.market.model.SearchResultTitleDivider;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.SearchResultAppListRequest;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.InsetsListener;
import com.syrimex.market.util.Logger;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.SearchFilterBar;
import com.syrimex.market.widget.SearchResultEmptySuggest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import me.evdanor.adapter.OnListLoadMoreListener;

/**
 查询结果页面
 */
@PageName(value = "SearchResult")
public class SearchResultFragment extends SelroVanFragment implements OnListLoadMoreListener {
    private ListView resultListView;
    /**
     * Null until loadData creates it; isViewReady and the scroll listener treat null as "not ready
     * yet".
     */
    private me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * Backing list handed to the adapter in loadData; loadSearchResults clears and refills it,
     * then calls notifyDataSetChanged.
     */
    private List<Object> listItems;
    private Context context;
    private SearchActivity activity;
    private static final int pageSize = 100;
    private HintView hintView;
    SearchFilterBar filterBar;
    private TextView titleView, tipsView, convertWordView;
    /**
     * Holds the current filter values and is also inserted into listItems as the filter row, so
     * its index in that list becomes filterBarPosition.
     */
    SearchFilter filterParams;
    private String query = "";    //搜索字符来自前一个页面
    /**
     * Server "comment" text, shown by showData in tipsView; an empty value hides the view.
     */
    private String tipComment = "";
    public String keyword = "",    //搜索词，当通过翻译之后的搜索词不同于 query，在展示结果时，需要显示keyword
            realQuery = "";   //搜索结果所对应的搜索词，来自返回。
    /**
     * Copied from the response "transferred" flag; when true the converted-word line is shown
     * above the results.
     */
    private Boolean transferred = false;
    /**
     * Sent with every request; it becomes false when the user taps the keyword span and nothing
     * here sets it back to true.
     */
    private boolean isFirstLoad = true;
    /**
     * totalCount comes from the response "total" and feeds the plural title; loadedCount holds
     * only the size of the latest response.
     */
    private int totalCount = 0, loadedCount;
    /**
     * Paging cursor returned by the server; every fresh search resets it to 0 before requesting.
     */
    int nextIndex = 0;
    private PageRecord pageLogger;
    private SearchResultEmptySuggest emptySuggestView;
    /**
     * Reset before each parse and set only when the response has "isBanned"; it picks the
     * empty-page cause and the empty-suggest state.
     */
    private boolean isBanned;
    /**
     * Pinned apps from the latest non-empty first-page load; it stays null until then, which
     * extractAppIds tolerates.
     */
    private ArrayList<AppInfo> highlightApps;
    /**
     * Nothing in this class writes it, so it stays false and each filter change collapses the
     * panel.
     */
    private boolean filterExpanded = false;
    /**
     * Index of filterParams in listItems; the floating filter bar appears once the list scrolls to
     * this row.
     */
    private int filterBarPosition = 1;
    /**
     * Accumulates realQuery, keyword, filter_params and action params, and is passed to download
     * buttons.
     */
    private PageInfo pageInfo;
    /**
     * One listener shared by the floating bar and the in-list filter row, so both paths behave the
     * same.
     */
    private InsetsListener filterListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry "newText". query and keyword start equal; query later takes the
        // server's searchWord while keyword keeps the typed text.
        query = (String) getArguments().get("newText");
        keyword = query;
        context = getActivity();
        activity = (SearchActivity) getActivity();
        listItems = new ArrayList<>();
        filterParams = new SearchFilter();
        filterListener = new InsetsListener() {
            @Override
            public void onInsetsChanged(int type, int official, int language, int adfilter) {
                // A filter change collapses the panel, restarts paging at 0, reloads, and syncs
                // the bar's displayed values.
                filterBar.setFilterPanelExpanded(filterExpanded);
                nextIndex = 0;
                filterParams.type = type;
                filterParams.official = official;
                filterParams.language = language;
                filterParams.adFilter = adfilter;
                loadSearchResults();
                filterBar.applyFilters(type, official, language, adfilter);
            }
        };
        pageLogger = getDefaultLogger();
        pageInfo = new PageInfo("SearchResult");
    }

    @Override
    public void onViewStateRestored(View view, Bundle savedInstanceState) {
        hintView = (HintView) findChildView(R.id.hint_resultSearch_hint);
        tipsView = (TextView) findChildView(R.id.tv_search_result_tips);
        // The cast requires tipsView's background to be a shape drawable. The stroke is a 2dp
        // dashed border with 8dp dashes and 5dp gaps, in the skin's primary colour.
        GradientDrawable drawable = (GradientDrawable) tipsView.getBackground();
        drawable.setStroke(DensityUtil.dpToPx(context, 2), getSkin().getPrimaryColor(),
                DensityUtil.dpToPx(context, 8), DensityUtil.dpToPx(context, 5));
        resultListView = (ListView) findChildView(R.id.lv_search_result);


        emptySuggestView = (SearchResultEmptySuggest) findChildView(R.id.search_list_empty);
        filterBar = (SearchFilterBar) findChildView(R.id.bar_overlay_search_filter);
        // Starts with all four filters at 0, matching a new SearchFilter.
        filterBar.applyFilters(0, 0, 0, 0);
        filterBar.setSearchFilterListener(filterListener);
        // The result-count title lives inside the filter bar, so setting titleView updates the
        // bar.
        titleView = filterBar.resultCount;
        resultListView.setOnScrollListener(scrollListener);

        convertWordView = (TextView) findChildView(R.id.tv_convert_word);
    }

    /**
     * Requests the page at nextIndex for query with the current filters. On success it replaces
     * listItems entirely, which is why callers reset nextIndex to 0 for a fresh result set.
     */
    final void loadSearchResults() {
        hintView.newLoadingBuilder().show();
        SearchResultAppListRequest request = new SearchResultAppListRequest(context, query,
                filterParams.type, filterParams.official, filterParams.language,
                filterParams.adFilter, nextIndex, isFirstLoad, new ResponseListener() {
            @Override
            public void onSuccess(Object result) {
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                // Cleared before parsing so that a banned flag from an earlier response cannot
                // carry over.
                isBanned = false;
                ArrayList<AppInfo> list = parseResponse(map);

                if (list != null && !list.isEmpty()) {
                    // When the server searched a different word, this shows realQuery in red, then
                    // appends the typed keyword as a clickable span that searches the keyword as
                    // typed.
                    if (transferred) {
                        String firstPart = getString(R.string.text_searchResult_1) + " <font color=#ff5656>“"
                                + realQuery + "”</font>，" + getString(R.string.text_searchResult_2);

                        convertWordView.setText(Html.fromHtml(firstPart));
                        // The span covers the whole keyword, so a tap anywhere on it triggers
                        // KeywordSpan.onClick.
                        SpannableString spannableString = new SpannableString(keyword);
                        spannableString.setSpan(new KeywordSpan(),0,spannableString.length(), Spannable
                                .SPAN_INCLUSIVE_EXCLUSIVE);
                        convertWordView.append(spannableString);
                        // A custom movement method is used so that a drag across the span is not
                        // taken as a click.
                        convertWordView.setMovementMethod(SearchLinkMovementMethod.getInstance());
                        convertWordView.setVisibility(View.VISIBLE);
                    }

                    LogEvent event = (LogEvent) StatFactory.createMetricEvent().setAction("search")
                            .put4("searchType", (Object) "searchByKeyword")
                            .put4("keyword", (Object) keyword)
                            .put4("realQuery", (Object) realQuery);
                    event.submit(context);

                    // Splits the response into pinned and normal apps, keeping the server's order
                    // within each group.
                    int size = list.size();
                    // 处理置顶数据
                    highlightApps = new ArrayList<>();
                    ArrayList<AppInfo> normalApps = new ArrayList<>();
                    for (int i = 0; i< size; i++) {
                        AppInfo app = list.get(i);
                        if (app.highlight) {
                            highlightApps.add(list.get(i));
                        } else {
                            normalApps.add(list.get(i));
                        }
                    }

                    // 设置标题
                    listItems.clear();
                    String title ;
                    // With pinned apps, the title counts total minus pinned: total 30 with 2
                    // pinned gives the plural for 28. The list then gets a title divider, the
                    // pinned apps and a closing divider.
                    if (highlightApps != null && highlightApps.size() > 0) {
                        title = getResources().getQuantityString(R.plurals.text_searchResult_other, totalCount - highlightApps.size(), totalCount - highlightApps.size());
                        titleView.setText(title); // 标题说明
                        listItems.add(SearchResultTitleDivider.SEARCH_RESULT_TITLE); // title divider
                        listItems.addAll(highlightApps);
                        listItems.add(SearchResultTitleDivider.SEARCH_RESULT_DIVIDER); // title divider
                    } else {
                        // With no pinned apps there is no in-list title, so the floating filter
                        // bar is shown straight away.
                        title = getResources().getQuantityString(R.plurals.text_searchResult_result, totalCount, totalCount);
                        titleView.setText(title);
                        filterBar.setVisibility(View.VISIBLE);
                    }
                    // 添加过滤
                    if (normalApps.size() > 0) {
                        filterParams.title = highlightApps.size() > 0 ? title : "";
                        listItems.add(filterParams);
                        // 添加普通应用展示
                        listItems.addAll(normalApps);
                        filterBarPosition = listItems.indexOf(filterParams);
                    }

                    adapter.notifyDataSetChanged();
                    beginExternalProcess();
                } else {
                    resultListView.setVisibility(View.GONE);
                    emptySuggestView.setEmptyState(!isBanned, getDefaultLogger() ,SearchResultFragment.this);
                    StatFactory.createEventBuilder("DisplaySearchResultEmptyPage")
                            .put("cause", isBanned? "banned" : "empty")
                            .put("keyword", query)
                            .send(context);
                    filterBar.setVisibility(View.GONE);
                    emptySuggestView.setVisibility(View.VISIBLE);
                }
                int count = 0;
                if (list != null) {
                    count = list.size();
                }
                // start is loadedCount - count, which is 0 right after this assignment, so the
                // logged range begins at the response's first item.
                loadedCount = count;
                int start = loadedCount - count;
                pageInfo.putParam("realQuery", realQuery);
                HashMap<String, Object> filterMap = new HashMap<>();
                filterMap.put("type", filterParams.type);
                filterMap.put("official", filterParams.official);
                filterMap.put("language", filterParams.language);
                filterMap.put("ad", filterParams.adFilter);
                pageInfo.putParam("filter_params", filterMap);
                pageInfo.putParam("keyword", query);

                // Logs the ids of every returned app; the pinned ids go in a separate "highlight"
                // param.
                SearchLogEvent event = StatFactory.createQueryEvent("app")
                        .setParam("keyword", keyword)
                        .setParam("realQuery", realQuery)
                        .setParam("filter", filterParams.toJson())
                        .setIds(extractAppIds(list));
                event.setParam("highlight", extractAppIds(highlightApps));
                event.submit(activity);
                // Without an adapter, the list event is sent without the highlight list and the
                // method ends early.
                if (adapter == null) {
                    ((LogEvent) StatFactory.createErrorEvent("appListSearch")
                            .setPageInfo(pageInfo)
                            .setRange(start, count)
                            .setItems(list))
                            .submit(context);
                    hintView.hide(false);
                    return;
                }
                ListLogEvent listEvent = StatFactory.createErrorEvent("appListSearch")
                        .setPageInfo(pageInfo)
                        .setRange(start, count)
                        .setItems(list);
                listEvent.put4("highlightList", ListLogEvent.toGoodsIds(highlightApps));
                ((LogEvent) listEvent).submit(context);
                hintView.hide(false);
            }

            @Override
            public void onError(RequestError error) {
                // On failure the hint view gets a click handler that logs a metric and then calls
                // endExternalProcess.
                SearchResultFragment.this.setResultHandlerEnabled(false);
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogEvent event = (LogEvent) StatFactory.createMetricEvent()
                                .setAction("searchByKeyword")
                                .put4("searchType", (Object) "NULL");
                        event.submit(context);

                        endExternalProcess();
                    }
                });
            }
        });
        request.commitFor(this);
    }

    /**
     * Copies paging and query state from the response into fields and returns its app list. It
     * returns null and changes nothing when map is null. "nextIndex" and "total" must be present,
     * since unboxing a missing value throws.
     */
    private ArrayList<AppInfo> parseResponse(HashMap<String, Object> map) {
        ArrayList<AppInfo> list = null;
        if (map != null) {
            Logger.debug("SearchResultFragment", "search_appList_map" + map);
            nextIndex = (int) map.get("nextIndex");
            list = (ArrayList<AppInfo>) map.get("list");
            totalCount = (int) map.get("total");
            realQuery = (String) map.get("searchWord");
            // query takes the word the server actually searched, so later pages and filter reloads
            // request that word.
            query = realQuery;
            pageInfo.putParam("realQuery", realQuery);
            transferred = (Boolean) map.get("transferred");
            if (map.containsKey("isBanned")) {
                isBanned = (boolean) map.get("isBanned");
            }
            // "isBanned" and "comment" are applied only when present, so tipComment keeps its
            // previous value otherwise.
            if (map.containsKey("comment")) {
                tipComment = (String) map.get("comment");
            }
        }
        return list;
    }

    @Override
    public boolean isViewReady() {
        return adapter != null;
    }

    /**
     * Shows the server tip if there is one, hides the loading hint and reveals the list hidden by
     * loadData.
     */
    @Override
    public void showData() {
        setResultHandlerEnabled(false);
        tipsView.setText(tipComment);
        tipsView.setVisibility(TextUtils.isEmpty(tipComment)?View.GONE:View.VISIBLE);
        hintView.hide(false);
        resultListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadData() {
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();
        loadedCount = 0;
        nextIndex = 0;
        resultListView.setVisibility(View.GONE);
        emptySuggestView.setVisibility(View.GONE);
        adapter = new me.evdanor.adapter.ItemListAdapter(listItems);
        adapter.addFactory(new SearchTitleDividerItemFactory());
        adapter.addFactory(new AppSearchRecommendItemFactory(this, new AppItemClickListener()));
        adapter.addFactory(new SearchFilterItemFactory(filterListener));
        adapter.setLoadMoreFactory(new LoadMoreItemFactory(this));
        resultListView.setAdapter(adapter);
        loadSearchResults();
        // Runs right after the asynchronous request is issued, normally before parseResponse can
        // replace query.
        SearchHistory.saveSearchKeyword(query, context);
    }

    @Override
    public void scrollToTop() {
        ScrollToTopHelper.scrollFragmentToTop(this);
    }

    public final class AppItemClickListener
            implements AppSearchRecommendItemFactory.AppSearchRecommendListener {
        @Override
        public void onDownloadClick(View view, String action, int position, AppInfo info) {
            // Sends a stat only for an incompatible app when the "incompatible_download"
            // preference (default true) is false.
            if (info.isIncompatible &&
                    !PrefsHelper.getBoolean2(context, null,"incompatible_download", true)) {
                StatFactory.createEventBuilder("search_incompatible_download")
                        .put("incompatible_download", "dialog_no_display_download")
                        .send(context);
            }
            if (pageLogger != null) {
                PageEventBuilder appEvent = pageLogger.createEvent(action)
                        .setTargetId(info.id);
                appEvent.index = position + 1;
                appEvent.commit();
            }
            PageRecord currentRecord = PageHistory.getInstance().currentPage;
            if (currentRecord != null) {
                PageEventBuilder keywordEvent = currentRecord.createEvent("keyword");
                keywordEvent.targetId = keyword;
                keywordEvent.commit();
            }

            final PageInfo pageInfo = SearchResultFragment.this.pageInfo;
            // Picks the action: "hottag_list" for a SearchTag page, otherwise "search_tag" for
            // positions 0–4 with tags2, otherwise "normal". For example, position 3 with tags2
            // gives search_tag and position 7 gives normal.
            if ("SearchTag".equals(pageInfo.pageName)) {
                pageInfo.putParam("action", "hottag_list");
            } else if (position < 5 && info.tags2 != null) {
                pageInfo.putParam("action", "search_tag");
            } else {
                pageInfo.putParam("action", "normal");
            }

            // Only a DownloadButton receives the page info, the "search" module and the serialized
            // SearchRequest.
            if (view instanceof DownloadButton) {
                ((DownloadButton) view).setPage(pageInfo);
                SearchRequest request = new SearchRequest();
                request.keyword = keyword;
                request.realQuery = realQuery;
                request.filter = filterParams;
                request.searchType = "app";
                ((DownloadButton) view).setModule("search");
                ((DownloadButton) view).setExtraInfo(request.toJson());
            }
        }

        @Override
        public void onItemClick(int position, AppInfo info) {
            // Positions above 500 are reported as "501": position 742 logs "501" and position 12
            // logs "12".
            if (position > 500) {
                StatFactory.createEventBuilder("search_result_click_new")
                        .put("list_item_position", "501")
                        .send(context);
            } else {
                StatFactory.createEventBuilder("search_result_click_new").
                        put("list_item_position", String.valueOf(position))
                        .send(context);
            }
            PageRecord pr = PageHistory.getInstance().currentPage;
            if (pr != null) {
                PageEventBuilder event = pr.createEvent("app");
                // An id of 0 or below is logged with a null target; packageName is filled from
                // info.category.
                event.targetId = info.id > 0 ? String.valueOf(info.id) : null;
                event.packageName = info.category;
                event.index = position;
                event.commit();
            } else {
                if (AppInitializer.debugFlag) {
                    Log.e("PageHistory", "addAppClickLog - not found last PageHistory");
                }
            }
            ((LogEvent) StatFactory.createCounterWithValue("app", "searchByResult")
                    .setParam("keyword", keyword)
                    .setParam("realQuery", realQuery)
                    .setParam("filter", filterParams.toJson())
                    .setParam("id", info.id))
                    .submit(activity);
            // Opens the detail page with the same keyword, realQuery and filter that produced this
            // result.
            SearchRequest request = new SearchRequest();
            request.keyword = keyword;
            request.realQuery = realQuery;
            request.filter = filterParams;
            request.searchType = "app";
            Intent intent = AppDetailActivity.createIntentWithSearchInfo(activity, info.id, info.category, request);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns the ids in list order; a null list yields an empty list and null entries are
     * skipped.
     */
    private static List<Integer> extractAppIds(List<AppInfo> apps) {
        List<Integer> list = new ArrayList<>();
        if (apps != null) {
            for (AppInfo info : apps) {
                if (info != null) {
                    list.add(info.id);
                }
            }
        }
        return list;
    }

    @Override
    public void onLoadMore(final me.evdanor.adapter.ItemListAdapter adapter) {
        SearchResultAppListRequest request = new SearchResultAppListRequest(context,
                query, filterParams.type, filterParams.official, filterParams.language, filterParams.adFilter,
                nextIndex, isFirstLoad, new ResponseListener() {
            @Override
            public void onSuccess(Object result) {
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                if (map != null) {
                    // parseResponse also advances nextIndex and updates totalCount and query for
                    // the following page.
                    ArrayList<AppInfo> list = parseResponse(map);
                    adapter.addAll((Collection) list);
                    adapter.setLoadMoreEnd(list == null || list.size() <= 0);
                    if (list != null && list.size() > 0) {

                        SearchLogEvent event = StatFactory.createQueryEvent("app")
                                .setParam("keyword", keyword)
                                .setParam("realQuery", realQuery)
                                .setParam("filter", filterParams.toJson())
                                .setIds(extractAppIds(list));
                        event.submit(activity);
                    }
                } else {
                    adapter.loadMoreFailed();
                }
            }

            @Override
            public void onError(RequestError error) {
                adapter.loadMoreFailed();
                error.showMessage(getActivity());
            }
        });
        request.commitFor(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_search_result;
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When the user starts dragging the list, the filter panel collapses.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                filterBar.setFilterPanelExpanded(false);
            }
        }

        @Override
        public void onScroll(AbsListView view, int
                firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Nothing to do before loadData creates the adapter or while the list is empty.
            if (resultListView.getCount() == 0 || adapter == null) {
                return;
            }
            // The floating bar stands in for the in-list filter row once that row reaches the top.
            // With filterBarPosition 4, it shows once row 4 or a later row is first visible and
            // hides above that. The panel collapses in both cases.
            if (firstVisibleItem >= filterBarPosition) {
                filterBar.setVisibility(View.VISIBLE);
                filterBar.setFilterPanelExpanded(false);
            } else {
                filterBar.setVisibility(View.GONE);
                filterBar.setFilterPanelExpanded(false);
            }
        }
    };

    // 按下与抬起位置相差超过 50 时视为滑动，不触发点击
    static final class SearchLinkMovementMethod extends LinkMovementMethod {
        /**
         * A single shared instance, so these coordinates belong to whichever TextView received the
         * last gesture.
         */
        float downX = 0;
        float downY = 0;
        float upX = 0;
        float upY = 0;
        static SearchLinkMovementMethod instance;

        private SearchLinkMovementMethod() {}

        /**
         * Created lazily on the first call and reused after that.
         */
        public static SearchLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new SearchLinkMovementMethod();
            }
            return instance;
        }

        /**
         * On ACTION_UP, a move of more than 50 px on either axis from the down point consumes the
         * event and clears the selection, so no span click fires. Down (10,10) and up (70,20)
         * gives dx 60, which is consumed; up at (40,30) passes through to normal link handling.
         */
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                                    MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                upX = event.getX();
                upY = event.getY();
                if (Math.abs(upX - downX) > 50 || Math.abs(upY - downY) > 50) {
                    Selection.removeSelection(buffer);
                    return true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }

    final class KeywordSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getSkin().getPrimaryColor());
            ds.setFakeBoldText(true);
            ds.setUnderlineText(false);
        }
        @Override
        public void onClick(View view) {
            Selection.removeSelection((Spannable)convertWordView.getText());
            isFirstLoad = false;
            convertWordView.setVisibility(View.GONE);
            query = keyword;
            nextIndex = 0;
            loadSearchResults();

            LogEvent event = (LogEvent) StatFactory.createCounterWithValue("app", "searchByStill")
                    .setParam("keyword", keyword)
                    .setParam("realQuery", realQuery)
                    .setParam("filter", filterParams.toJson());
            event.submit(activity);
        }
    }
}
