/*
 * Shows the Topic list for a single package, named by packageName, with the same statusFlag
 * grouping as the general activity list. packageName comes from the fragment arguments or the
 * saved state and is written back in onSaveInstanceState, so it survives recreation. loadData
 * fetches the first page with AppActListRequest, builds a plain ItemListAdapter over items and
 * calls beginExternalProcess, after which isViewReady is true and showData attaches it. onLoadMore
 * sends the same request from the start index in page and appends the rows to items.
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
import com.syrimex.market.adapter.itemfactory.ActItemFactory;
import com.syrimex.market.adapter.itemfactory.ActTipItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.Topic;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppActListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;

import java.util.ArrayList;

import me.evdanor.adapter.OnListLoadMoreListener;

@PageName(value = "FragmentActList")
public class ActListFragmentByApp extends SelroVanFragment implements ActItemFactory.OnActClickListener, OnListLoadMoreListener{
    private ListView listView;
    /**
     * Assigned only when the first page has at least one Topic; isViewReady depends on it.
     */
    private me.evdanor.adapter.ItemListAdapter adapter;
    private HintView hintView;
    /**
     * Package whose Topics are requested; passed to both AppActListRequest calls and null when
     * neither bundle supplied it.
     */
    private String packageName;
    /**
     * Start index for the next onLoadMore request, refreshed from getNextStart() after each
     * non-empty page.
     */
    private int page;
    /**
     * Flattened rows with header Topics inserted wherever statusFlag changes; shared by loadData
     * and onLoadMore.
     */
    private ArrayList<Topic> items;
    
    @Override
    public int getLayoutResId() {
        return R.layout.fragment_act_list_layout;
    }

    /**
     * packageName is read from getArguments() when that is non-null, and otherwise from
     * savedInstanceState. It stays null if neither holds it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle bundle = null;
        // When arguments exist but lack the key, getString yields null and savedInstanceState is
        // not consulted at all.
        if ((bundle = this.getArguments()) != null) {
            packageName = bundle.getString("packageName");
        } else if (savedInstanceState != null) {
            packageName = savedInstanceState.getString("packageName");
        }
    }

    @Override
    public void onViewStateRestored(View view, Bundle savedInstanceState) {
        hintView = (HintView) view.findViewById(R.id.act_list_hintview);
        listView = (ListView) view.findViewById(R.id.list_actList_content);
        // Unlike the general list, this list gets a white background and is made non-focusable.
        listView.setBackgroundResource(R.color.white);
        listView.setFocusable(false);
        hintView.newLoadingBuilder().show();

    }

    @Override
    public boolean isViewReady() {
        return adapter != null;
    } 
    
    @Override
    public void showData() {
        listView.setAdapter(adapter);
        hintView.hide(false);
    }

    @Override
    public void loadData() {
        // Turned off again in both onSuccess and onError, so it brackets exactly one request.
        setResultHandlerEnabled(true);
        // 刷新
        hintView.newLoadingBuilder().show();
        AppActListRequest appListRequest = new AppActListRequest(getActivity(), packageName,
                new ResponseListener() {
                    @Override
                    public void onSuccess(Object o) {
                        AppListResponse response = (AppListResponse) o;
                        setResultHandlerEnabled(false);
                        // Runs before the emptiness check, so the timestamp is stored and the
                        // broadcast sent even for an empty response.
                        PrefsHelper.putLong(getActivity(), null, "activity_time", System.currentTimeMillis());// 存储当前活动时间
                        Intent intent = new Intent();  
                        intent.setAction("newActReceive");   
                        getActivity().sendBroadcast(intent);  
                        if (response != null && response.list != null && response.list.size() > 0) {
                            Topic topic;
                            if (items == null) {
                                items = new ArrayList<Topic>();
                            }
                            // Worked example: incoming flags X, X, Y on an empty list give
                            // header(X), X1, X2, header(Y), Y1; each header is a fresh Topic
                            // holding sortOrder 1 and the flag.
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
                            // Two item factories plus the load-more factory are registered; there
                            // is no ActEarlierItemFactory here, and the adapter is a plain
                            // ItemListAdapter.
                            adapter = new me.evdanor.adapter.ItemListAdapter(items);
                            adapter.addFactory(new ActItemFactory(ActListFragmentByApp.this));
                            adapter.addFactory(new ActTipItemFactory());
                            adapter.setLoadMoreFactory(new LoadMoreItemFactory(ActListFragmentByApp.this));
                            // page and the load-more end state are both taken from this first
                            // response.
                            page = response.getNextStart();
                            adapter.setLoadMoreEnd(response.isLastPage());
                            // adapter is already set here, so isViewReady returns true once this
                            // runs.
                            beginExternalProcess();
                        } else {
                            // A null or empty list leaves adapter null and shows the empty hint.
                            hintView.newEmptyBuilder(getString(R.string.hint_actList_empty))
                                    .show();
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        setResultHandlerEnabled(false);
                        // adapter stays null on failure; the hint view's click listener calls
                        // endExternalProcess.
                        error.bindHintView(hintView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                endExternalProcess();
                            }
                        });
                    }
                });
      appListRequest.commitFor(this);
    }

    @Override
    public void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public void onCheckClick(Topic topic) {
        ActContentActivity.start(getActivity(), topic.id, "");
    }

    @Override
    public void onLoadMore(final me.evdanor.adapter.ItemListAdapter historyAdapter) {
        // Same packageName as loadData, so later pages stay scoped to the same package; no
        // result-handler toggle or broadcast happens here.
        SelroVanListRequest listRequest = new AppActListRequest(getActivity(), packageName, new ResponseListener() {
                            @Override
                            public void onSuccess(Object o) {
                                AppListResponse response = (AppListResponse) o;
                                if (response != null && response.list != null && response.list.size() > 0) {
                                    if (items == null) {
                                        items = new ArrayList<Topic>();
                                    }
                                    Topic firstTopic = null;
                                    // Grouping continues from the last row already in items: if it
                                    // has the same statusFlag as the first incoming Topic, no new
                                    // header is added.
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
                                    
                                    
                                    // page only advances when rows were appended; an empty page
                                    // keeps the old value.
                                    historyAdapter.notifyDataSetChanged();
                                    page = response.getNextStart();
                                }
                                // A null response or isLastPage() ends loading; an empty page that
                                // is not the last one leaves loading enabled.
                                historyAdapter.setLoadMoreEnd(response == null
                                        || response.isLastPage());
                            }

                            @Override
                            public void onError(RequestError error) {
                                // page is unchanged on failure, so a retry repeats the same start
                                // index.
                                historyAdapter.loadMoreFailed();
                                error.showMessage(getActivity());
                            }
                        });
        // Set after construction and before commitFor, so the request goes out with the current
        // page.
        listRequest.startIndex = page;
        listRequest.commitFor(this);
    }
    
    /**
     * Saves packageName so that onCreate(Bundle) can read it back; nothing is written when it is null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (packageName != null) {
            outState.putString("packageName", packageName);
        }
    }
 
}
