/*
 * Shows a paged list of Topic entries fetched with ActListRequest, grouped by statusFlag. loadData
 * fetches the first page and flattens it into items, putting a header Topic (sortOrder 1) before
 * every run of equal statusFlag. It then builds a PinnedSectionAdapter and calls
 * beginExternalProcess, after which isViewReady reports true and showData attaches the adapter.
 * onLoadMore fetches from the start index kept in page, appends to the same items list with the
 * same grouping and notifies the adapter it is handed.
 */
package com.syrimex.market.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.activity.ActContentActivity;
import com.syrimex.market.adapter.PinnedSectionAdapter;
import com.syrimex.market.adapter.itemfactory.ActEarlierItemFactory;
import com.syrimex.market.adapter.itemfactory.ActItemFactory;
import com.syrimex.market.adapter.itemfactory.ActTipItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.Topic;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.ActListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;

import java.util.ArrayList;

import me.evdanor.adapter.OnListLoadMoreListener;

@PageName(value = "FragmentActList")
public class ActListFragment extends SelroVanFragment implements ActItemFactory.OnActClickListener, OnListLoadMoreListener {
    private ListView listView;
    private HintView hintView;
    private PinnedSectionAdapter adapter;
    /**
     * Start index for the next onLoadMore request, taken from getNextStart() of the latest
     * non-empty response; it is 0 until one arrives.
     */
    private int page;
    /**
     * Flattened rows: data Topics interleaved with header Topics; both loaders append to it, and a
     * header is only added when statusFlag differs from the last row.
     */
    private ArrayList<Topic> items;
 
    @Override
    public int getLayoutResId() {
        return R.layout.fragment_act_list_layout;
    }

    @Override
    public void onViewStateRestored(View view, Bundle savedInstanceState) {
        hintView = (HintView) view.findViewById(R.id.act_list_hintview);
        listView = (ListView) view.findViewById(R.id.list_actList_content);
        // 刷新
        hintView.newLoadingBuilder().show();

    }

    @Override
    public boolean isViewReady() {
        // True once a first page with at least one Topic has arrived, since adapter is only
        // assigned on that path.
        return adapter != null;
    }
    
    @Override
    public void showData() {
        listView.setAdapter(adapter);
        hintView.hide(false);
    }

   
    @Override
    public void loadData() {
        // Enabled only for the duration of this request; both onSuccess and onError turn it off
        // again.
        setResultHandlerEnabled(true);
        // 刷新
        hintView.newLoadingBuilder().show();
        ActListRequest request = new ActListRequest(getActivity(), new ResponseListener() {
            @Override
            public void onSuccess(Object o) {
                AppListResponse response = (AppListResponse) o;
                setResultHandlerEnabled(false);
                // The timestamp write and the broadcast run on every success, before the emptiness
                // check, so they happen even for a null or empty response.
                PrefsHelper.putLong(getActivity(), null, "activity_time", System.currentTimeMillis());// 存储当前活动时间
                Intent intent = new Intent();  
                intent.setAction("newActReceive");   
                getActivity().sendBroadcast(intent);  
                if (response != null && response.list != null && response.list.size() > 0) {
                    Topic topic;
                    if (items == null) {
                        items = new ArrayList<Topic>();
                    }
                    // Worked example: with items empty and incoming flags X, X, Y the list becomes
                    // header(X), X1, X2, header(Y), Y1; a header carries only sortOrder 1 and the
                    // flag, so comparing the next row against it still matches.
                    for (Topic t : (ArrayList<Topic>)response.list) {
                            topic = null;
                            if (items != null && items.size() > 0) {
                                topic = items.get(items.size() - 1);
                            }
                            if (topic == null || topic.statusFlag != t.statusFlag) {
                                  topic = new Topic() ;
                                  topic.sortOrder = 1;
                                  topic.statusFlag = t.statusFlag;
                                  items.add(topic); 
                            }
                            items.add(t);
                      }
                    adapter = new PinnedSectionAdapter(items);
                    adapter.addFactory(new ActItemFactory(ActListFragment.this));
                    adapter.addFactory(new ActTipItemFactory());
                    adapter.addFactory(new ActEarlierItemFactory(ActListFragment.this));
                    adapter.setLoadMoreFactory(new LoadMoreItemFactory(ActListFragment.this));
                    // Both page and the load-more end state come from this first response.
                    page = response.getNextStart();
                    adapter.setLoadMoreEnd(response.isLastPage());
                    // Called only after adapter is set, so isViewReady is already true from here
                    // on.
                    beginExternalProcess();
                } else {
                    // An empty or null list leaves adapter null and shows the empty hint instead
                    // of data.
                    hintView.newEmptyBuilder(getString(R.string.hint_actList_empty)).show();
                }
            }

            @Override
            public void onError(RequestError error) {
                setResultHandlerEnabled(false);
                // adapter stays null on this path; the hint view's click listener calls
                // endExternalProcess.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        });
        request.commitFor(this);
    }
    
    @Override
    public void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public void onCheckClick(Topic topic) {
        // Opens the detail screen with the topic id and an empty string as the second argument.
        ActContentActivity.start(getActivity(), topic.id, "");
    }

    @Override
    public void onLoadMore(final me.evdanor.adapter.ItemListAdapter historyAdapter) {
        // Same request type and grouping as loadData, but without the result-handler toggle, the
        // timestamp or the broadcast, and with startIndex set to page.
        SelroVanListRequest listRequest = new ActListRequest(
                getActivity(), new ResponseListener() {
                    @Override
                    public void onSuccess(Object o) {
                                    AppListResponse response = (AppListResponse) o;
                                    if (response != null && response.list != null && response.list.size() > 0) {
                                        if (items == null) {
                                            items = new ArrayList<Topic>();
                                        }
                                        Topic firstTopic = null;
                                        // Continues the grouping across pages: after a list ending
                                        // in ...Y1, a page Y2, Z1 adds Y2 with no new header, then
                                        // header(Z), Z1.
                                        for (Topic t: (ArrayList<Topic>)response.list) {
                                            firstTopic = null;
                                            if (items != null && items.size() > 0) {
                                                    firstTopic = items.get(items.size() - 1);
                                            }
                                            if (firstTopic == null || firstTopic.statusFlag != t.statusFlag) {
                                                firstTopic = new Topic() ;
                                                firstTopic.sortOrder = 1;
                                                firstTopic.statusFlag = t.statusFlag;
                                                items.add(firstTopic); 
                                            }
                                            items.add(t);
                                      }
                                        
                                        
                                        // page only advances when rows were appended; an empty
                                        // page leaves it unchanged.
                                        historyAdapter.notifyDataSetChanged();
                                        page = response.getNextStart();
                                    }

                                    // Runs for empty pages too: a null response or isLastPage()
                                    // ends loading, while an empty non-last page leaves loading
                                    // enabled.
                                    historyAdapter.setLoadMoreEnd(response == null
                                            || response.isLastPage());
                                }

                    @Override
                    public void onError(RequestError error) {
                        // page is not touched on failure, so the next attempt asks for the same
                        // start index.
                        historyAdapter.loadMoreFailed();
                        error.showMessage(getActivity());
                    }
                });
        listRequest.startIndex = page;

        listRequest.commitFor(this);
    }
    
}
