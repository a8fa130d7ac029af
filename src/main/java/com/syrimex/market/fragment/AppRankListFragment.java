/*
 * Shows one ranking list, chosen by a rank id from the arguments, as a header built from the
 * response followed by ranked app rows. onCreate reads the id, rejects a missing one and picks a
 * log tag for it. loadData fetches the first page with AppRankListRequest and builds the adapter,
 * and onLoadMore fetches each following page from currentPage. A row click logs the click and
 * opens AppDetailActivity for that app.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.RankHeaderItemFactory;
import com.syrimex.market.adapter.itemfactory.RankedAppItemFactory;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppRankListRequest;
import com.syrimex.market.net.request.ShowListRequest;
import com.syrimex.market.net.response.ShowDetail;
import com.syrimex.market.widget.HintView;

import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;

public class AppRankListFragment extends SelroVanFragment implements RankedAppItemFactory.OnRankedAppClickListener, OnListLoadMoreListener {
    /**
     * -1 marks an id that was never read; onCreate throws when it is still -1.
     */
    private int rankDistinctId = -1;
    /**
     * Next start index from the latest successful response, sent as indexStart by onLoadMore.
     */
    private int currentPage;

    private HintView hintView;
    private ListView listView;
    private me.evdanor.adapter.ItemListAdapter adapter;

    /**
     * Each factory stores a fixed rank id under the key onCreate reads; 11007 here leads to the
     * log tag NavigationSoftwareWeekHotRank.
     */
    public static AppRankListFragment newSoftwareWeekHotInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_REQUIRED_INT_RANK_DISTINCT_ID", 11007);

        AppRankListFragment normalRankFragment = new AppRankListFragment();
        normalRankFragment.setArguments(bundle);

        return normalRankFragment;
    }

    public static AppRankListFragment newGameWeekHotInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_REQUIRED_INT_RANK_DISTINCT_ID", 11008);

        AppRankListFragment normalRankFragment = new AppRankListFragment();
        normalRankFragment.setArguments(bundle);

        return normalRankFragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt gives 0 for a missing key, so -1 survives only when getArguments() is null.
        if (getArguments() != null) {
            rankDistinctId = getArguments().getInt("PARAM_REQUIRED_INT_RANK_DISTINCT_ID");
        }

        // With arguments present but the key missing the id is 0, which passes this check and
        // later gets the tag RankListDetail-0.
        if (rankDistinctId == -1) {
            throw new IllegalArgumentException("Not found rank distinctId param, please use the NormalRankFragment.instance() method to create");
        }

        // Known ids get fixed tags; any other id is appended to a prefix, so 12000 gives
        // RankListDetail-12000.
        switch (rankDistinctId) {
            case 11007:
                setLogTag("NavigationSoftwareWeekHotRank");
                break;
            case 11008:
                setLogTag("NavigationGameWeekHotRank");
                break;
            case 11020:
                setLogTag("NavigationSoftwareDayHotRank");
                break;
            case 11019:
                setLogTag("NavigationGameDayHotRank");
                break;
            case 11034:
                setLogTag("NavigationSoftwareGoodRank");
                break;
            default:
                setLogTag("RankListDetail-" + rankDistinctId);
                break;
        }
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        listView = (ListView) findChildView(R.id.list_listFragment_content);
        hintView = (HintView) findChildView(R.id.hint_listFragment_hint);
        findChildView(R.id.refresh_listFragment_refresh).setEnabled(false);

        // The loading hint stays until loadData's callbacks replace it or showData hides it.
        hintView.newLoadingBuilder().show();
    }

    @Override
    public final boolean isViewReady() {
        return this.adapter != null;
    }

    @Override
    public final void showData() {
        listView.setAdapter(adapter);
        hintView.hide(false);
    }

    @Override
    public final void loadData() {
        // Enabled before the request and disabled first thing in both callbacks.
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();

        AppRankListRequest rankListRequest = new AppRankListRequest(getActivity(), rankDistinctId,
                new ResponseListener<ShowDetail>() {
                    @Override
                    public void onSuccess(ShowDetail result) {
                        setResultHandlerEnabled(false);

                        // A null result, or one whose hasData is false, shows the empty hint and
                        // leaves adapter null, so isViewReady stays false.
                        if (result != null && result.hasData()) {
                            adapter = new me.evdanor.adapter.ItemListAdapter(result.list);
                            // The header row takes the whole result as its data, while the ranked
                            // rows come from result.list.
                            adapter.addHeaderItem(new RankHeaderItemFactory(), result);
                            adapter.addFactory(new RankedAppItemFactory(AppRankListFragment.this, 0, 102));
                            adapter.setLoadMoreFactory(new LoadMoreItemFactory(AppRankListFragment.this));

                            currentPage = result.getNextIndex();
                            // When the first page is already the last, the load-more row reports
                            // the end straight away.
                            adapter.setLoadMoreEnd(result.isLastPage());

                            beginExternalProcess();
                        } else {
                            hintView.newEmptyBuilder(AppRankListFragment.this.getString(R.string.hint_appRank_empty)).show();
                        }
                    }

                    @Override
                    public void onError(RequestError volleyError) {
                        setResultHandlerEnabled(false);

                        volleyError.bindHintView(hintView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                endExternalProcess();
                            }
                        });
                    }
                });
        rankListRequest.commitFor(this);
    }

    @Override
    public final void onItemClick(int position, AppInfo appInfo) {
        // The page event is sent only when a default logger exists, while the StatFactory event
        // with the app id is logged in every case.
        PageRecord pageRecord = getDefaultLogger();
        if (pageRecord != null) {
            PageEventBuilder pageEventBuilder = pageRecord.createEvent("app");
            pageEventBuilder.index = position;
            pageEventBuilder.packageName = appInfo.category;
            pageEventBuilder.send();
        }
        StatFactory.createEventWithString("app", appInfo.appId).log(getActivity());

        // The detail screen gets both the app id and the category of the clicked row.
        getActivity().startActivity(AppDetailActivity.createIntent(getActivity(), appInfo.appId, appInfo.category));
    }

    /**
     * The adapter parameter shadows the field and is final so the callbacks can use it; results
     * are written to the adapter that asked for more.
     */
    @Override
    public final void onLoadMore(final me.evdanor.adapter.ItemListAdapter adapter) {
        ShowListRequest appRankListRequest = new AppRankListRequest(getActivity(), rankDistinctId,
                new ResponseListener<ShowDetail>() {
                    @Override
                    public void onSuccess(ShowDetail result) {
                        // A null result adds nothing and keeps currentPage, and
                        // setLoadMoreEnd(true) below then ends paging.
                        if (result != null) {
                            currentPage = result.getNextIndex();
                            adapter.addAll((Collection) result.list);
                        }

                        adapter.setLoadMoreEnd(result == null || result.isLastPage());
                    }

                    @Override
                    public void onError(RequestError volleyError) {
                        // A failed page only marks load-more as failed; currentPage is kept, so
                        // the next try asks for the same page.
                        adapter.loadMoreFailed();
                    }
                });
        // Set on the built request before commitFor sends it.
        appRankListRequest.indexStart = currentPage;
        appRankListRequest.commitFor(this);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_list;
    }
}
