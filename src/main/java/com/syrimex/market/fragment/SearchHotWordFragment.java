/*
 * Shows popular search words in a grid and up to four featured apps, fetched together as one
 * request group. loadData stores the group's result in loadedData and calls beginExternalProcess
 * only when that result is non-null. showData then reads index 0 as the word list and index 1 as
 * the app list, in the order the requests were added. Tapping a word logs it through several
 * channels and, for type 0 words, passes the keyword to searchHandler; tapping an app slot opens
 * that app's detail screen.
 */
package com.syrimex.market.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.AppInitializer;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.adapter.itemfactory.SearchHotAppItemFactory;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.log.ActionLogBuilder;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.SearchHotItem;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.SearchNormalAppListRequest;
import com.syrimex.market.net.request.SearchNormalHotWordsRequest;
import com.syrimex.market.util.StringCallback;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.NestedGridView;

import java.util.List;

@PageName(value = "SearchHot")
public class SearchHotWordFragment extends SelroVanFragment {

    private ScrollView scrollView;
    private NestedGridView hotWordGrid;
    /**
     * Given by the parent; receives the keyword of a tapped type 0 hot word.
     */
    StringCallback searchHandler;
    private HintView hintView;
    /**
     * Result array of the request group, kept from loadData until showData reads it.
     */
    private Object[] loadedData;
    private me.evdanor.adapter.ItemListAdapter adapter;
    private PageInfo pageTracker;
    Context context;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageTracker = new PageInfo("SearchHotWords");
        // Activity captured at creation, used by the counters sent from click handlers.
        context = this.getActivity();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_hot_search;
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollViewToTop(scrollView);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // When the view hierarchy is torn down, the scroll view's children are removed and the
        // reference is dropped.
        if (null != this.scrollView) {
            this.scrollView.removeAllViews();
            this.scrollView = null;
        }
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        scrollView = (ScrollView) view.findViewById(R.id.scroll_hotSearchFragment_content);
        hotWordGrid = (NestedGridView) view.findViewById(R.id.flowLayout_hotSearch_hotwords);
        hintView = (HintView) view.findViewById(R.id.hint_hotSearch_hint);
    }

    @Override
    public final boolean isViewReady() {
        return adapter != null;
    }

    @Override
    public final void loadData() {
        // Switched on during the request and off again in both callbacks.
        setResultHandlerEnabled(true);

        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getActivity(),
                new ResponseListener<Object[]>() {
                    @Override
                    public void onSuccess(Object[] result) {
                        setResultHandlerEnabled(false);
                        SearchHotWordFragment.this.loadedData = result;

                        if (SearchHotWordFragment.this.loadedData != null) {
                            SearchHotWordFragment.this.beginExternalProcess();
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        setResultHandlerEnabled(false);
                        // Clicking the error hint runs endExternalProcess.
                        error.bindHintView(hintView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                endExternalProcess();
                            }
                        });
                    }
                });

        // Added first, so its result is index 0 in showData.
        requestGroup.addRequest2(new SearchNormalHotWordsRequest(getActivity()));

        // While the flag is set, the first request form is used once and the flag is cleared
        if (AppInitializer.flagEnabled) {
            // The flag is shared through the class, so clearing it here sends later loads of any
            // instance to the else branch.
            requestGroup.addRequest2(new SearchNormalAppListRequest(getActivity(), 0, false, "search"));

            AppInitializer.flagEnabled = false;
        } else {
            requestGroup.addRequest2(new SearchNormalAppListRequest(getActivity(), 4, true, "search"));
        }
        requestGroup.commitFor(this);
    }

    @Override
    public final void showData() {
        // loadedData is non-null here when this is reached through loadData's success path.
        Object[] responses = loadedData;

        // Returns early when detached, because the code below uses the activity and getView.
        if (this.getActivity() == null) {
            return;
        }

        if (responses.length > 0) {
            List<SearchHotItem> hotItems = (List<SearchHotItem>) responses[0];
            if (hotItems != null) {
                // The grid adapter and its factory use the same hot item list.
                adapter = new me.evdanor.adapter.ItemListAdapter(hotItems);
                adapter.addFactory(new SearchHotAppItemFactory(hotItems, new HotWordItemCallback()));
                hotWordGrid.setAdapter(adapter);
            }
        }

        // Index 1 fills four fixed slots, each from the item at the same position. Slots past the
        // end of the list keep their layout defaults and get no click listener, so a list of two
        // fills only slots one and two.
        if (responses.length > 1) {
            List<SearchHotItem> hotItems = (List<SearchHotItem>) responses[1];
            if (hotItems != null) {
                View rootView = getView();
                View layout1 = rootView.findViewById(R.id.layout_hotSearch_oneSoft);
                View layout2 = rootView.findViewById(R.id.layout_hotSearch_twoSoft);
                View layout3 = rootView.findViewById(R.id.layout_hotSearch_threeSoft);
                View layout4 = rootView.findViewById(R.id.layout_hotSearch_fourSoft);

                SelroVanImageView icon1 = (SelroVanImageView) rootView.findViewById(R.id.image_hotSearch_oneSoft);
                SelroVanImageView icon2 = (SelroVanImageView) rootView.findViewById(R.id.image_hotSearch_twoSoft);
                SelroVanImageView icon3 = (SelroVanImageView) rootView.findViewById(R.id.image_hotSearch_threeSoft);
                SelroVanImageView icon4 = (SelroVanImageView) rootView.findViewById(R.id.image_hotSearch_fourSoft);

                TextView text1 = (TextView) rootView.findViewById(R.id.text_hotSearch_oneSoft);
                TextView text2 = (TextView) rootView.findViewById(R.id.text_hotSearch_twoSoft);
                TextView text3 = (TextView) rootView.findViewById(R.id.text_hotSearch_threeSoft);
                TextView text4 = (TextView) rootView.findViewById(R.id.text_hotSearch_fourSoft);

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The slot's tag holds the AppInfo set below; a view without that tag does
                        // nothing.
                        if (v.getTag() != null && v.getTag() instanceof AppInfo) {
                            AppInfo app = (AppInfo) v.getTag();
                            // Log自定义埋点
                            StatFactory.createEventBuilder("ClickHotSearchPageApp")
                                    .put("appId", String.valueOf(app.appId)).send(getActivity());

                            //log2基建
                            StatFactory.createCounter("searchByHotApp")
                                    .putString("appId", String.valueOf(app.appId)).submit(context);

                            getActivity().startActivity(AppDetailActivity
                                    .createIntent(getActivity(), app.appId, app.category));
                        }
                    }
                };

                if (hotItems.size() > 0) {
                    AppInfo appInfo1 = hotItems.get(0).app;
                    icon1.loadImage(appInfo1.iconUrl, 7701);
                    text1.setText(appInfo1.appName);

                    layout1.setTag(appInfo1);
                    layout1.setOnClickListener(clickListener);
                }

                if (hotItems.size() > 1) {
                    AppInfo appInfo2 = hotItems.get(1).app;
                    icon2.loadImage(appInfo2.iconUrl, 7701);
                    text2.setText(appInfo2.appName);

                    layout2.setTag(appInfo2);
                    layout2.setOnClickListener(clickListener);
                }

                if (hotItems.size() > 2) {
                    AppInfo appInfo3 = hotItems.get(2).app;
                    icon3.loadImage(appInfo3.iconUrl, 7701);
                    text3.setText(appInfo3.appName);

                    layout3.setTag(appInfo3);
                    layout3.setOnClickListener(clickListener);
                }

                if (hotItems.size() > 3) {
                    AppInfo appInfo4 = hotItems.get(3).app;
                    icon4.loadImage(appInfo4.iconUrl, 7701);
                    text4.setText(appInfo4.appName);

                    layout4.setTag(appInfo4);
                    layout4.setOnClickListener(clickListener);
                }
            }

        }
    }

    /**
     * Handles taps on items in the hot word grid.
     */
    public final class HotWordItemCallback implements SearchHotAppItemFactory.SearchHotAppListener {

        @Override
        public final void onItemClick(int position, final SearchHotItem hotItem) {
            ActionLogBuilder builder = StatFactory.createMetricEvent();
            builder.setLogId(1093);
            builder.setAction("search");
            // Type 0 is logged as a hot word and any other type as a hot app.
            ActionLogBuilder paramBuilder = builder.addParam("type", hotItem.type == 0 ? "hotWord" : "hotApp")
                    .addParam("keyword", hotItem.keyword);
            // The account is loaded before its user name is read. A null name is sent as the text
            // "null" because of the string concatenation.
            AccountManager.loadAccount(getActivity());
            // Positions above 500 are logged as "501".
            paramBuilder.addParam("currentUserId",
                            "" + AccountManager.getUserName(getActivity()))
                    .lookup("search_hotword_click")
                    .put("list_item_position",
                            position > 500 ? "501" : String.valueOf(position))
                    .send(context);

            // The click is also recorded on the current page record with the item's target id and
            // index. When there is no current page, it is only reported to the error log, and only
            // when debugFlag is set.
            PageRecord record = PageHistory.getInstance().currentPage;
            if (record != null) {
                PageEventBuilder event = record.createEvent("hotWord")
                        .setTargetId(hotItem.targetId);
                event.index = hotItem.index;
                event.send();
            } else if (AppInitializer.debugFlag) {
                Log.e("PageHistory", "addSearchHotwordClick - not found last PageHistory");
            }

            //log2基建
            StatFactory.createCounter("searchByHotWord")
                    .putString("keyWord", hotItem.keyword)
                    .putInt("position", position)
                    .submit(context);


            // Only type 0 items start a search with their keyword; other types are logged and
            // nothing else happens here.
            if (hotItem.type == 0) {
                String keyWord = hotItem.keyword;
                if (SearchHotWordFragment.this.searchHandler != null) {
                    SearchHotWordFragment.this.searchHandler.onValue(keyWord);
                }
            }
        }
    }
}
