/*
 * Shows the ranking for a ShowList passed in the arguments, coloured by values from the response,
 * and works in one of two roles chosen by the rank id. A nonzero id gives a normal screen with
 * loading, empty and error hints; an id of 0 leaves those hints alone and reports results to the
 * host activity through RankResultListener when the activity implements it. Requests and the log
 * tag use showList.distinctId, so the rank id only picks the role. Paging works through onLoadMore
 * and currentPage, with the first page's result kept in lastResult for showData.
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
import com.syrimex.market.model.ShowList;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppRankListRequest;
import com.syrimex.market.net.request.ShowListRequest;
import com.syrimex.market.net.response.ShowDetail;
import com.syrimex.market.widget.HintView;

import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;

public class AppRankMultiListFragment extends SelroVanFragment implements RankedAppItemFactory.OnRankedAppClickListener, OnListLoadMoreListener {
    /**
     * -1 means the argument was not read, and onCreate throws on it; 0 selects the reporting role.
     */
    private int rankDistinctId = -1;
    /**
     * Required argument; its distinctId is what the requests and the log tag are built from.
     */
    private ShowList showList;
    private int currentPage;

    private ListView listView;
    private HintView hintView;
    private me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * First-page result, kept so showData can pass it to the activity in the reporting role.
     */
    private ShowDetail lastResult;

    /**
     * Returns only the Bundle, whose keys match the ones onCreate reads; the caller creates the
     * fragment and sets these arguments.
     */
    public static Bundle createArguments(int id, ShowList showList) {
        Bundle bundle = new Bundle();

        bundle.putInt("PARAM_REQUIRED_INT_RANK_DISTINCT_ID", id);
        bundle.putParcelable("PARAM_REQUIRED_PARCELABLE_SHOW_LIST", showList);

        return bundle;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The default is the field's -1, so a missing key keeps -1 and fails the check below
            // instead of becoming 0.
            rankDistinctId = getArguments().getInt("PARAM_REQUIRED_INT_RANK_DISTINCT_ID", rankDistinctId);
            showList = getArguments().getParcelable("PARAM_REQUIRED_PARCELABLE_SHOW_LIST");
        }

        if (rankDistinctId == -1) {
            throw new IllegalArgumentException("Not found rank distinctId param, please use the NormalRankFragment.instance() method to create");
        }

        if (showList == null) {
            throw new IllegalArgumentException("Not found showList param, please use the NormalRankFragment.instance() method to create");
        }

        // A ShowList with distinctId 500 gives the tag RankListDetail-500.
        setLogTag("RankListDetail" + "-" + showList.distinctId);
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        listView = (ListView) findChildView(R.id.list_listFragment_content);
        hintView = (HintView) findChildView(R.id.hint_listFragment_hint);
        findChildView(R.id.refresh_listFragment_refresh).setEnabled(false);

        // The loading hint appears only in the normal role and only while no adapter exists, so a
        // view restored after data arrived skips it.
        if (adapter == null && 0 != rankDistinctId) {
            hintView.newLoadingBuilder().show();
        }
    }

    @Override
    public final boolean isViewReady() {
        return adapter != null;
    }

    @Override
    public final void showData() {
        listView.setAdapter(adapter);
        if (0 != rankDistinctId) {
            hintView.hide(false);
        }

        // In the reporting role the activity learns of the loaded result here, once the adapter is
        // in place.
        if (0 == rankDistinctId && getActivity() instanceof RankResultListener) {
            ((RankResultListener) getActivity()).onRankLoaded(lastResult);
        }
    }

    @Override
    public final void loadData() {
        setResultHandlerEnabled(true);
        if (0 != rankDistinctId) {
            hintView.newLoadingBuilder().show();
        }

        AppRankListRequest rankListRequest = new AppRankListRequest(getActivity(), showList.distinctId,
                new ResponseListener<ShowDetail>() {
                    @Override
                    public void onSuccess(ShowDetail result) {
                        setResultHandlerEnabled(false);

                        if (result != null && result.hasData()) {
                            // Colours from the result go to the list background, the header title,
                            // the rows (which take the whole result as colorScheme) and the
                            // load-more text.
                            listView.setBackgroundColor(result.backgroundColor);

                            adapter = new me.evdanor.adapter.ItemListAdapter(result.list);
                            RankHeaderItemFactory headerItem = new RankHeaderItemFactory();
                            headerItem.titleColor = result.getFontColorWithAlpha();
                            adapter.addHeaderItem(headerItem, result);

                            RankedAppItemFactory rankedAppItemFactory = new RankedAppItemFactory(
                                    AppRankMultiListFragment.this, 0, 103);
                            rankedAppItemFactory.colorScheme = result;
                            adapter.addFactory(rankedAppItemFactory);

                            LoadMoreItemFactory loadMoreItem = new LoadMoreItemFactory(AppRankMultiListFragment.this);
                            loadMoreItem.textColor = result.getFontColorWithAlpha();
                            adapter.setLoadMoreFactory(loadMoreItem);

                            currentPage = result.getNextIndex();
                            adapter.setLoadMoreEnd(result.isLastPage());

                            // Kept before beginExternalProcess so showData can report it; the
                            // return skips the report at the end of this method, so a successful
                            // load reaches the activity only through showData.
                            lastResult = result;
                            beginExternalProcess();
                            return;
                        } else {
                            // On a null or empty result the normal role shows the empty hint, and
                            // the reporting role falls through and passes that same result,
                            // possibly null, to onRankLoaded.
                            if (rankDistinctId != 0) {
                                hintView.newEmptyBuilder(AppRankMultiListFragment.this.getString(R.string.hint_appRankMulti_empty)).show();
                            }
                        }

                        if (0 == rankDistinctId && getActivity() instanceof RankResultListener) {
                            ((RankResultListener) getActivity()).onRankLoaded(result);
                        }
                    }

                    @Override
                    public void onError(RequestError volleyError) {
                        setResultHandlerEnabled(false);

                        // The reporting role hands the error to the activity, while the normal
                        // role shows it in the hint with a retry; an id is never both 0 and
                        // nonzero, so only one of these runs.
                        if (0 == rankDistinctId && getActivity() instanceof RankResultListener) {
                            ((RankResultListener) getActivity()).onRankFailed(volleyError);
                        }

                        if (0 != rankDistinctId) {
                            volleyError.bindHintView(hintView, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    endExternalProcess();
                                }
                            });
                        }
                    }
                });
        rankListRequest.commitFor(this);
    }

    @Override
    public final void onItemClick(int position, AppInfo appInfo) {
        PageRecord pageRecord = getDefaultLogger();
        if (pageRecord != null) {
            PageEventBuilder pageEventBuilder = pageRecord.createEvent("app");
            pageEventBuilder.index = position;
            pageEventBuilder.packageName = appInfo.category;
            pageEventBuilder.send();
        }
        StatFactory.createEventWithString("app", appInfo.appId).log(getActivity());

        getActivity().startActivity(AppDetailActivity.createIntent(getActivity(), appInfo.appId, appInfo.category));
    }

    @Override
    public final void onLoadMore(final me.evdanor.adapter.ItemListAdapter adapter) {
        // Fetches the next page of the same ShowList into the adapter that asked for it.
        ShowListRequest appRankListRequest = new AppRankListRequest(getActivity(), showList.distinctId,
                new ResponseListener<ShowDetail>() {
                    @Override
                    public void onSuccess(ShowDetail result) {
                        // A null result adds nothing and keeps currentPage, and
                        // setLoadMoreEnd(true) below ends paging.
                        if (result != null) {
                            currentPage = result.getNextIndex();
                            adapter.addAll((Collection) result.list);
                        }
                        adapter.setLoadMoreEnd(result == null || result.isLastPage());
                    }

                    @Override
                    public void onError(RequestError volleyError) {
                        // currentPage is kept on failure, so the next try asks for the same page.
                        adapter.loadMoreFailed();
                    }
                });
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

    /**
     * For a host activity using the reporting role; onRankLoaded can receive a null result or one
     * without data.
     */
    public interface RankResultListener {

        void onRankLoaded(ShowDetail result);

        void onRankFailed(RequestError volleyError);
    }
}
