/*
 * Shows a topic and its comments in a list with swipe refresh and paged loading. loadData sends
 * the topic detail request and the first comment page as one group. On success it builds the
 * adapter from a topic header, a sofa header shown when there are no comments, comment rows and a
 * load-more item. showData then attaches the adapter and reports the topic to the host. onRefresh
 * sends the same pair and updates those adapters in place, while onLoadMore appends pages using
 * nextPage as the start index, so all three share the topic, adapter, header items and nextPage
 * fields.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.activity.MainActivity;
import com.syrimex.market.adapter.itemfactory.CommentItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.SofaItemFactory;
import com.syrimex.market.adapter.itemfactory.TopicDetailItemFactory;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.Topic2;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CommentListRequest;
import com.syrimex.market.net.request.TopicDetailRequest;
import com.syrimex.market.net.response.CommentListResponse;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ScrollProgressListener;
import com.syrimex.market.view.SkinSwipeRefreshLayout;
import com.syrimex.market.widget.HintView;

import java.util.Collection;
import java.util.List;

import me.evdanor.adapter.OnListLoadMoreListener;
import me.evdanor.adapter.ListHeaderFooterItem;

public class TopicDetailFragment extends SelroVanFragment implements
        SwipeRefreshLayout.OnRefreshListener, OnListLoadMoreListener {

    /**
     * Set to the host activity when it implements OnTopicLoadedListener; null otherwise, which
     * also leaves the list without a scroll listener.
     */
    OnTopicLoadedListener listener;
    private ListView listView;
    ListHeaderFooterItem footerAdapter;
    ListHeaderFooterItem headerAdapter;
    me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * Start index for the next comment page, taken from the latest comment response, or 0 when
     * none arrived.
     */
    int nextPage;
    HintView hintView;
    Topic2 topic;
    private int topicId;
    SkinSwipeRefreshLayout refreshLayout;

    /**
     * Stores the id under the argument key that onCreate reads, where an id of 0 is rejected.
     */
    public static TopicDetailFragment newInstance(int topicId) {
        TopicDetailFragment fragment = new TopicDetailFragment();
        Bundle args = new Bundle();
        args.putInt("PARAM_REQUIRED_INT_TOPIC_ID", topicId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_topic_detail;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = this.getArguments();
        if (arguments != null) {
            topicId = arguments.getInt("PARAM_REQUIRED_INT_TOPIC_ID");
        }
        // getInt returns 0 for a missing key, so a missing argument and an explicit 0 both throw.
        if (topicId == 0) {
            throw new IllegalArgumentException("not found param topicId");
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof OnTopicLoadedListener) {
            listener = (OnTopicLoadedListener) activity;
        }

        boolean activityInstanceOfMainActivity = getActivity() instanceof MainActivity;
        // Lazy loading is turned on only inside MainActivity, where the page also gets its own log
        // tag.
        setLazyLoadEnabled(activityInstanceOfMainActivity);
        if (activityInstanceOfMainActivity) {
            setLogTag("NavigationTopicDetail");
        } else {
            setLogTag("TopicDetail");
        }

        // Each activation of the page record logs a topic event carrying this topic id.
        setPageRecordListener(new PageRecord.PageRecordListener() {
            @Override
            public void onActivated(PageRecord pageRecord) {
                pageRecord.createEvent("topic")
                        .addId(topicId)
                        .toLogString();
            }
        });
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        listView = (ListView) findChildView(R.id.list_topicDetail_content);
        hintView = (HintView) findChildView(R.id.hint_topicDetail_hint);
        refreshLayout = (SkinSwipeRefreshLayout) findChildView(R.id.swipeRefresh_topicDetail_refresh);
        refreshLayout.setOnRefreshListener(this);

        // The scroll listener is installed only when a topic listener exists. Its view height is
        // 180 dp in pixels, and it is offset by the toolbar height when the host is a
        // BaseActivity2.
        if (listener != null) {
            ScrollProgressListener scrollListener = new ScrollProgressListener() {
                @Override
                public void onProgressChanged(float progress) {
                }

                @Override
                public int getViewHeight(View view) {
                    return  DensityUtil.dpToPx(view.getContext(), 180);
                }
            };
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity2) {
               scrollListener.heightOffset = ((BaseActivity2) activity).getToolbar().getLayoutParams().height;
            }
            listView.setOnScrollListener(scrollListener);
        }
        // The loading hint stays until showData hides it or a failed load replaces it with an
        // error.
        hintView.newLoadingBuilder().show();
    }

    @Override
    public boolean isViewReady() {
        // The adapter is built only when a non-null topic arrives, so a missing topic keeps the
        // view unready and leaves the error hint showing.
        return topic != null && adapter != null;
    }

    @Override
    public final void showData() {

        // Attaches the adapter built in loadData and passes the topic to the host before hiding
        // the hint.
        listView.setAdapter(adapter);
        if (listener != null) {
            listener.onTopicLoaded(topic);
        }
        hintView.hide(false);
    }

    @Override
    public final void loadData() {
        // Result handling is on while the group is in flight and switched off again in both
        // callbacks.
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();
        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getActivity(), new ResponseListener<Object[]>() {
            @Override
            public void onSuccess(Object[] dataArray) {
                setResultHandlerEnabled(false);

                // Slots follow the order the requests are added below, with slot 0 the topic
                // detail and slot 1 the first comment page.
                topic = (Topic2) dataArray[0];
                CommentListResponse commentListResponse = (CommentListResponse) dataArray[1];

                // A null topic shows the empty-topic error and builds no list.
                if (topic == null) {
                    HintView.ErrorBuilder errorBuilder = hintView.newErrorBuilder(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            endExternalProcess();
                        }
                    });
                    errorBuilder.title = getString(R.string.hint_topicDetail_empty);
                    errorBuilder.show();
                } else {
                    // When the comment response is missing, both the statistics session and the
                    // adapter are given null items.
                    List items = commentListResponse != null ? commentListResponse.items : null;
                    StatFactory.createSession()
                            .setItems(items)
                            .submit(getActivity());

                    adapter = new me.evdanor.adapter.ItemListAdapter(commentListResponse != null ? commentListResponse.items : null);

                    // The topic comes first as a header, then the sofa item is added as a second
                    // header that shows only when items is null or has size 0.
                    headerAdapter = adapter.addHeaderItem(new TopicDetailItemFactory(
                            new TopicDetailItemFactory.ActivityHolder(getActivity())), topic);
                    headerAdapter.setVisible(topic != null);

                    footerAdapter = adapter.addHeaderItem(new SofaItemFactory(), null);
                    footerAdapter.setVisible(items == null || items.size() == 0);

                    // Comment rows come from CommentItemFactory, and the load-more factory is
                    // given this fragment as its listener, so paging goes through onLoadMore.
                    adapter.addFactory(new CommentItemFactory(0, 1,
                            new CommentItemFactory.CommentClickHandler(getActivity())));
                    adapter.setLoadMoreFactory(new LoadMoreItemFactory(TopicDetailFragment.this));

                    nextPage = commentListResponse != null ? commentListResponse.getNextPage() : 0;
                    // Load-more ends when the comment response is null or reports no more pages,
                    // and in the null case nextPage is 0.
                    adapter.setLoadMoreEnd(!(commentListResponse != null
                            && commentListResponse.hasMore()));

                    beginExternalProcess();
                }
            }

            @Override
            public void onError(RequestError error) {
                setResultHandlerEnabled(false);
                // On failure the hint view shows the request error, with a click handler that
                // calls endExternalProcess.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        });

        TopicDetailRequest topicDetailRequest = new TopicDetailRequest(getActivity(), topicId);
        requestGroup.addRequest2(topicDetailRequest);

        CommentListRequest commentListRequest = CommentListRequest.createTopicRequest(getActivity(), topicId, null);
        requestGroup.addRequest2(commentListRequest);

        // Both requests are committed as one group for this fragment, so onSuccess receives both
        // results together in one array.
        requestGroup.commitFor(this);
    }

    /**
     * Refresh sends the same two requests again and updates the existing adapters in place. Before
     * a load has built them, it runs the first load again.
     */
    @Override
    public void onRefresh() {
        if (adapter == null) {
            refreshLayout.setRefreshing(false);
            loadData();
            return;
        }
        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getActivity(), new ResponseListener<Object[]>() {
            @Override
            public void onSuccess(Object[] dataArray) {
                // The refresh spinner stops on every outcome, success or error.
                refreshLayout.setRefreshing(false);
                topic = (Topic2) dataArray[0];
                // A null topic on refresh shows the error hint and leaves the topic field null, so
                // isViewReady turns false.
                if (topic == null) {
                    HintView.ErrorBuilder errorBuilder = hintView.newErrorBuilder(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            endExternalProcess();
                        }
                    });
                    errorBuilder.title = getString(R.string.hint_topicDetail_empty);
                    errorBuilder.show();
                } else {
                    CommentListResponse commentListResponse = (CommentListResponse) dataArray[1];
                    List items = commentListResponse != null ? commentListResponse.items : null;
                    StatFactory.createSession()
                            .setItems(items)
                            .submit(getActivity());
                    // Change notification is off while the header, sofa, list and load-more state
                    // are updated. A single notifyDataSetChanged then refreshes the list, and
                    // notification is turned back on.
                    adapter.notifyOnChange = false;

                    headerAdapter.setData(topic);
                    headerAdapter.setVisible(topic != null);

                    footerAdapter.setVisible(items == null || items.size() == 0);

                    // Replaces the comment list rather than appending, and resets paging to follow
                    // this first page.
                    adapter.setDataList(items);
                    nextPage = commentListResponse != null ? commentListResponse.getNextPage() : 0;
                    adapter.setLoadMoreEnd(!(commentListResponse != null
                            && commentListResponse.hasMore()));
                    adapter.notifyDataSetChanged();
                    adapter.notifyOnChange = true;

                    // The host receives the refreshed topic, just as showData passes it the first
                    // one.
                    if (listener != null) {
                        listener.onTopicLoaded(topic);
                    }
                }
            }

            @Override
            public void onError(RequestError error) {
                refreshLayout.setRefreshing(false);

                // A failed refresh only shows a message, so the current topic and comments stay on
                // screen.
                error.showMessage(getActivity());
            }
        });

        TopicDetailRequest topicDetailRequest = new TopicDetailRequest(getActivity(), topicId);
        requestGroup.addRequest2(topicDetailRequest);

        CommentListRequest commentListRequest = CommentListRequest.createTopicRequest(getActivity(), topicId, null);
        requestGroup.addRequest2(commentListRequest);

        requestGroup.commitFor(this);
    }

    @Override
    public void onLoadMore(final me.evdanor.adapter.ItemListAdapter historyAdapter) {

        // Loads the next comment page into the adapter that the load-more item passes in.
        SelroVanListRequest request = CommentListRequest.createTopicRequest(getActivity(), topicId, new ResponseListener() {
            @Override
            public void onSuccess(Object object) {
                CommentListResponse response = (CommentListResponse) object;
                if (response != null) {
                    nextPage = response.getNextPage();
                    // Appends after the existing comments, and nextPage advances only when a
                    // response arrives.
                    historyAdapter.addAll((Collection) response.items);
                }
                // A null response, or one reporting no more pages, ends load-more so no further
                // page is requested.
                historyAdapter.setLoadMoreEnd(!(response != null && response.hasMore()));
            }

            @Override
            public void onError(RequestError error) {
                // Marks the load-more item as failed so it can be tried again, and shows the
                // error.
                historyAdapter.loadMoreFailed();
                error.showMessage(getActivity());
            }
        });

        // The start index comes from the previous response, so a page whose getNextPage returned
        // 20 makes this request start at 20.
        request.startIndex = nextPage;
        request.commitFor(this);
    }

    @Override
    public final void scrollToTop() {
        // listView is null until the view is restored, so an earlier call does nothing.
        if (listView != null) {
            ScrollToTopHelper.scrollListToTop(listView);
        }
    }

    /**
     * Implemented by host activities that want the topic after the first load and after each
     * successful refresh.
     */
    public interface OnTopicLoadedListener {
        void onTopicLoaded(Topic2 topic);
    }
}
