/*
 * Shows the comments of one group in a pull-to-refresh list, in one of three ranges chosen by the
 * fragment arguments. newInstance packs the group id and range, onCreate reads them and picks the
 * log tag and comment order, and onViewStateRestored wires the views. loadData fetches the first
 * page and builds the adapter, which is what makes isViewReady true. onRefresh refetches the first
 * page into that adapter, and onLoadMore appends the page that starts at nextOffset, which each
 * successful fetch updates. For range 2, all three fetch paths drop entries whose topFlag is 1
 * before they are shown.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.CommentItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CommentListRequest;
import com.syrimex.market.net.response.CommentListResponse;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.HintView;

import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;

public class GroupCommentFragment extends SelroVanFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, OnListLoadMoreListener {
    /**
     * Group whose comments are requested; it is also logged as the page event id unless it is -1.
     */
    private int groupId;
    /**
     * Range 0, 1 or 2, read in onCreate; any other value makes onCreate throw.
     */
    private int groupRange;
    /**
     * Sort order handed to CommentItemFactory: 0 when the range is 2, otherwise 1.
     */
    private int commentOrder;
    /**
     * Start index for the next load-more request, taken from getNextStart of the latest successful
     * response.
     */
    private int nextOffset;
    private ListView listView;
    private HintView hintView;
    private SwipeRefreshLayout refreshLayout;
    private me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * Placeholder shown when a fetch returns no comments and hidden when one returns some.
     */
    private View sofaLayout;
    /**
     * Host activity to notify after a long scroll; it stays null if the activity is not
     * Refreshable or the tips preference is off, and it is cleared after the first notification.
     */
    protected ScrollToTopHelper.Refreshable scrollListener;

    /**
     * Group id and range travel in the arguments Bundle, so onCreate can read them again when the
     * fragment is recreated.
     */
    public static GroupCommentFragment newInstance(int groupId, int groupRange) {
        GroupCommentFragment fragment = new GroupCommentFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("group_id", groupId);
        bundle.putInt("group_range", groupRange);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, groupId and groupRange stay 0, so the fragment falls back to range 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.groupId = bundle.getInt("group_id");
            this.groupRange = bundle.getInt("group_range");
        }

        // The range picks the log tag; an unknown range fails here, before any view or request
        // exists.
        switch (this.groupRange) {
            case 0:
                setLogTag("groupContentNewInvitation");
                break;
            case 1:
                setLogTag("groupContentCenterInvitation");
                break;
            case 2:
                setLogTag("groupContentAllInvitation");
                break;
            default:
                throw new IllegalArgumentException("unknown range");
        }

        // Example: range 2 gives order 0, and ranges 0 and 1 give order 1.
        this.commentOrder = this.groupRange == 2 ? 0 : 1;

        this.setPageRecordListener(new PageRecord.PageRecordListener() {
            @Override
            public void onActivated(PageRecord pageRecord) {
                // No group event is recorded when groupId is -1.
                if (GroupCommentFragment.this.groupId != -1) {
                    pageRecord.createEvent("group").withId(GroupCommentFragment.this.groupId).apply();
                }
            }
        });
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof ScrollToTopHelper.Refreshable) {
            // The preference defaults to true, so a Refreshable activity is kept as the listener
            // unless the preference was set to false.
            if (PrefsHelper.getBoolean2(this.getActivity(), null, "KEY_SHOW_SCROLL_TOP_TOP_TIPS_2", true)) {
                this.scrollListener = (ScrollToTopHelper.Refreshable) activity;
                return;
            }
        }
    }

    @Override
    public final void onDetach() {
        // Drops the activity reference so the detached fragment does not keep calling back into
        // it.
        if (this.scrollListener != null) {
            this.scrollListener = null;
        }
        super.onDetach();
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        this.refreshLayout = (SwipeRefreshLayout) this.findChildView(R.id.swipe_groupCommentFragment_refresh);
        this.listView = (ListView) view.findViewById(R.id.list_group_content);
        this.hintView = (HintView) view.findViewById(R.id.hint_groupContentFragment_hint);
        this.sofaLayout = view.findViewById(R.id.layout_groupCommentList_sofa);

        this.listView.setFocusable(false);
        this.listView.setDividerHeight(0);
        this.listView.setOnScrollListener(this);
        this.refreshLayout.setOnRefreshListener(this);

        // Only range 0 gets the header row; that row also counts as a list position in onScroll.
        if (this.groupRange == 0) {
            TextView hintTextView = new TextView(this.getActivity());
            hintTextView.setText(R.string.text_groupComment_head);

            // 10 dp on the left, top and right, and 5 dp at the bottom.
            int padding = DensityUtil.dpToPx(this.getActivity(), 10);
            hintTextView.setPadding(padding, padding, padding, padding / 2);
            hintTextView.setTextColor(this.getResources().getColor(R.color.selrovan_gray));
            // Unit 1 is the density-independent unit, so this is 14 dp.
            hintTextView.setTextSize(1, 14.0f);

            this.listView.addHeaderView(hintTextView);
        }

        // The loading hint stays up until showData, the empty placeholder or an error replaces it.
        this.hintView.newLoadingBuilder().show();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_group_comment_list;
    }

    @Override
    public final boolean isViewReady() {
        // The view counts as ready only after loadData has built an adapter from a non-empty first
        // page.
        return this.adapter != null;
    }

    @Override
    public final void showData() {
        // Attaches the adapter that loadData built and removes the loading hint.
        this.listView.setAdapter(this.adapter);
        this.hintView.hide(false);
    }

    @Override
    public final void loadData() {
        // The result handler is enabled here and disabled again in whichever callback arrives.
        this.setResultHandlerEnabled(true);
        this.hintView.newLoadingBuilder().show();

        CommentListRequest.createGroupRequest(this.getActivity(), this.groupId, this.groupRange, new ResponseListener() {
            @Override
            public void onSuccess(Object response) {
                CommentListResponse commentListResponse = (CommentListResponse) response;
                GroupCommentFragment.this.setResultHandlerEnabled(false);
                // A null or empty response hides the hint and shows the placeholder, and the
                // adapter stays null, so isViewReady stays false.
                if (commentListResponse != null && commentListResponse.list != null && commentListResponse.list.size() > 0) {
                    if (GroupCommentFragment.this.groupRange == 2) {
                        // The loop runs backwards so a removal does not shift entries still to be
                        // checked; for example, with three entries and only index 1 flagged, i=2
                        // is kept, i=1 is removed and i=0 is kept.
                        for (int i = commentListResponse.list.size() - 1; i >= 0; i--) {
                            if (commentListResponse.list.get(i).topFlag == 1) {
                                commentListResponse.list.remove(i);
                            }
                        }
                    }

                    // Statistics get the list after the filter, so pinned entries dropped for
                    // range 2 are not reported.
                    StatFactory.createSession().setItems(commentListResponse.list).send(GroupCommentFragment.this.getActivity());

                    GroupCommentFragment.this.adapter = new me.evdanor.adapter.ItemListAdapter(commentListResponse.list);
                    GroupCommentFragment.this.adapter.addFactory(new CommentItemFactory(1, GroupCommentFragment.this.commentOrder, new CommentItemFactory.CommentClickHandler(GroupCommentFragment.this.getActivity())));
                    GroupCommentFragment.this.adapter.setLoadMoreFactory(new LoadMoreItemFactory(GroupCommentFragment.this));
                    GroupCommentFragment.this.nextOffset = commentListResponse.getNextStart();
                    // The load-more footer is marked finished when the server reports no further
                    // pages.
                    GroupCommentFragment.this.adapter.setLoadMoreEnd(!commentListResponse.hasMore());
                    GroupCommentFragment.this.sofaLayout.setVisibility(View.GONE);
                    // The external process starts only on a non-empty result, after the adapter is
                    // assigned.
                    GroupCommentFragment.this.beginExternalProcess();
                } else {
                    GroupCommentFragment.this.hintView.hide(false);
                    GroupCommentFragment.this.sofaLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(RequestError error) {
                GroupCommentFragment.this.setResultHandlerEnabled(false);
                // On failure the hint shows the error, and clicking it calls endExternalProcess.
                error.bindHintView(GroupCommentFragment.this.hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GroupCommentFragment.this.endExternalProcess();
                    }
                });
            }
        }).commitFor(this);
    }

    @Override
    public final void onRefresh() {
        // The request gets no startIndex here, unlike onLoadMore, so it fetches from the start of
        // the list.
        CommentListRequest.createGroupRequest(this.getActivity(), this.groupId, this.groupRange, new ResponseListener() {
            @Override
            public void onSuccess(Object response) {
                CommentListResponse commentListResponse = (CommentListResponse) response;
                // The spinner is stopped first, whether the result is empty or not.
                GroupCommentFragment.this.refreshLayout.setRefreshing(false);
                if (commentListResponse != null && commentListResponse.list != null && commentListResponse.list.size() > 0) {
                    if (GroupCommentFragment.this.groupRange == 2) {
                        for (int i = commentListResponse.list.size() - 1; i >= 0; i--) {
                            if (commentListResponse.list.get(i).topFlag == 1) {
                                commentListResponse.list.remove(i);
                            }
                        }
                    }

                    StatFactory.createSession().setItems(commentListResponse.list).send(GroupCommentFragment.this.getActivity());

                    // This reuses the adapter built by loadData, or builds it here when the first
                    // load returned an empty list.
                    if (GroupCommentFragment.this.adapter == null) {
                        GroupCommentFragment.this.adapter = new me.evdanor.adapter.ItemListAdapter(commentListResponse.list);
                        GroupCommentFragment.this.adapter.addFactory(new CommentItemFactory(1, GroupCommentFragment.this.commentOrder, new CommentItemFactory.CommentClickHandler(GroupCommentFragment.this.getActivity())));
                        GroupCommentFragment.this.adapter.setLoadMoreFactory(new LoadMoreItemFactory(GroupCommentFragment.this));
                        GroupCommentFragment.this.showData();
                    } else {
                        // Replaces the adapter's list with the fresh first page, dropping any
                        // pages loaded before.
                        GroupCommentFragment.this.adapter.setDataList(commentListResponse.list);
                    }
                    GroupCommentFragment.this.nextOffset = commentListResponse.getNextStart();
                    GroupCommentFragment.this.adapter.setLoadMoreEnd(!commentListResponse.hasMore());
                    GroupCommentFragment.this.sofaLayout.setVisibility(View.GONE);
                } else {
                    // An empty refresh shows the placeholder but leaves the adapter and its old
                    // rows as they are.
                    GroupCommentFragment.this.sofaLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(RequestError error) {
                GroupCommentFragment.this.refreshLayout.setRefreshing(false);
                // A failed refresh only shows a message; the list on screen is kept.
                error.showMessage(GroupCommentFragment.this.getActivity());
            }
        }).commitFor(this);
    }

    public final SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Jumps straight to the first row with no animation, unlike scrollToTop, which goes through
     * ScrollToTopHelper; it does nothing before the view exists.
     */
    public final void scrollToTop2() {
        if (this.listView != null) {
            this.listView.setSelection(0);
        }
    }

    @Override
    public final void onLoadMore(final me.evdanor.adapter.ItemListAdapter adapter) {
        // The request is kept in a variable so its start index can be set before it is committed.
        SelroVanListRequest request = CommentListRequest.createGroupRequest(this.getActivity(), this.groupId, this.groupRange, new ResponseListener() {
            @Override
            public void onSuccess(Object response) {
                CommentListResponse commentListResponse = (CommentListResponse) response;
                // The list counts as finished unless a non-null response says there are more
                // pages.
                boolean end = true;
                if (commentListResponse != null) {
                    if (commentListResponse.list != null && commentListResponse.list.size() > 0 && GroupCommentFragment.this.groupRange == 2) {
                        for (int i = commentListResponse.list.size() - 1; i >= 0; i--) {
                            if (commentListResponse.list.get(i).topFlag == 1) {
                                commentListResponse.list.remove(i);
                            }
                        }
                    }

                    GroupCommentFragment.this.nextOffset = commentListResponse.getNextStart();
                    adapter.addAll((Collection) commentListResponse.list);
                }

                // Worked cases: a null response gives end true, hasMore true gives false, and
                // hasMore false gives true.
                adapter.setLoadMoreEnd(commentListResponse != null && commentListResponse.hasMore() ? false : end);
            }

            @Override
            public void onError(RequestError error) {
                // Tells the adapter the page failed, so its footer can offer another attempt.
                adapter.loadMoreFailed();
                error.showMessage(GroupCommentFragment.this.getActivity());
            }
        });
        // The next page starts at the offset saved from the previous response.
        request.startIndex = this.nextOffset;
        request.commitFor(this);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // After scrolling past two screens, notify the activity once
        if (this.scrollListener != null && firstVisibleItem > 0 && visibleItemCount > 0 && totalItemCount > 0 && firstVisibleItem >= visibleItemCount * 2) {
            // Example: with 8 rows visible this fires once the first visible position reaches 16;
            // clearing the field stops further calls until onAttach sets it again.
            this.scrollListener.refresh();
            this.scrollListener = null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public final void scrollToTop() {
        // Scrolling is left to ScrollToTopHelper, which gets this fragment's list.
        ScrollToTopHelper.scrollListToTop(this.listView);
    }
}
