/*
 * Shows a paged list of praise comments for one user, either the ones they sent or the ones they
 * received, chosen by a fragment argument. onCreate turns that argument into a list type, an empty
 * hint and a log tag. With lazy loading, loadData fetches the first page and builds the adapter
 * only when it is non-empty; isViewReady then reports true, and showData attaches that adapter.
 * onLoadMore fetches later pages from the start index kept in page.
 */
package com.syrimex.market.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.UpCommentItemFactory;
import com.syrimex.market.feature.badge.BadgeCounter;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.Comment;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.UserPraiseListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;

import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;

public class UserPraiseListFragment extends SelroVanFragment implements UpCommentItemFactory.OnUpCommentClickListener, OnListLoadMoreListener {
    // 参数
    private static final String PARAM_REQUIRED_STRING_USER_NAME = "PARAM_REQUIRED_STRING_USER_NAME";
    /**
     * Argument key for the direction flag: true lists praise the user sent, false lists praise
     * received.
     */
    private static final String PARAM_REQUIRED_BOOLEAN_SEND = "PARAM_REQUIRED_BOOLEAN_SEND";

    private String userName;
    private boolean send;
    private String emptyHint;
    /**
     * Passed to the comment item factory: 1 for sent, 2 for received.
     */
    private int listType;
    private ListView listView;
    private HintView hintView;
    private me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * Start index for the next page, taken from each response's getNextStartIndex.
     */
    private int page;

    public static UserPraiseListFragment newInstance(String userName, boolean send) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_REQUIRED_STRING_USER_NAME, userName);
        bundle.putBoolean(PARAM_REQUIRED_BOOLEAN_SEND, send);
        UserPraiseListFragment fragment = new UserPraiseListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading waits until the fragment is shown, rather than running as soon as it is created.
        setLazyLoadEnabled(true);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            userName = bundle.getString(PARAM_REQUIRED_STRING_USER_NAME);
            // A missing direction flag defaults to received praise.
            send = bundle.getBoolean(PARAM_REQUIRED_BOOLEAN_SEND, false);
            if (send) {
                listType = 1;
                emptyHint = getString(R.string.hint_upComment_send_empty);
                setLogTag("SendPraiseList");
            } else {
                listType = 2;
                emptyHint = getString(R.string.hint_upComment_receive_empty);
                setLogTag("PraiseList");
            }
        }
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        listView = (ListView) findChildView(R.id.list_listFragment_content);
        hintView = (HintView) findChildView(R.id.hint_listFragment_hint);
        findChildView(R.id.refresh_listFragment_refresh).setEnabled(false);
        if (!isViewReady()) {
            hintView.newLoadingBuilder().show();
        }
    }

    @Override
    public final boolean isViewReady() {
        return adapter != null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void loadData() {
        // The result handler stays enabled only while this request is running and is turned off in
        // both callbacks.
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();
        new UserPraiseListRequest(getActivity(), send, userName, new ResponseListener() {
            @Override
            public final void onSuccess(Object response) {
                AppListResponse comments = (AppListResponse) response;
                setResultHandlerEnabled(false);
                // An empty or missing first page leaves adapter null and shows the
                // direction-specific empty hint.
                if (comments != null && comments.list != null && comments.list.size() > 0) {
                    adapter = new me.evdanor.adapter.ItemListAdapter(comments.list);
                    adapter.addFactory(new UpCommentItemFactory(listType, UserPraiseListFragment.this));
                    adapter.setLoadMoreFactory(new LoadMoreItemFactory(UserPraiseListFragment.this));
                    page = comments.getNextStartIndex();
                    adapter.setLoadMoreEnd(comments.isEnd());
                    beginExternalProcess();
                    // Only the received list refreshes the badge counter, since opening it counts
                    // those praises as seen.
                    if (!send) {
                        BadgeCounter.refreshCounts(getActivity(), 44005);
                    }
                } else {
                    hintView.newEmptyBuilder(emptyHint).show();
                }
            }

            @Override
            public final void onError(RequestError error) {
                setResultHandlerEnabled(false);
                // The error hint's retry button reloads the page through reload().
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reload();
                    }
                });
            }
        }).commitFor(this);
    }

    @Override
    public final void showData() {
        listView.setAdapter(adapter);
        hintView.hide(false);
    }

    @Override
    public final void onLoadMore(final me.evdanor.adapter.ItemListAdapter adapter) {
        SelroVanListRequest request = new UserPraiseListRequest(getActivity(), send, userName, new ResponseListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object response) {
                AppListResponse comments = (AppListResponse) response;
                if (comments != null) {
                    adapter.addAll((Collection) comments.list);
                    page = comments.getNextStartIndex();
                }
                adapter.setLoadMoreEnd(comments == null || comments.isEnd());
            }

            @Override
            public void onError(RequestError requestError) {
                // Puts the load-more row into its failed state and shows the error message as
                // well.
                adapter.loadMoreFailed();
                requestError.showMessage(getActivity());
            }
        });
        request.startIndex = page;
        request.commitFor(this);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_list;
    }

    @Override
    public final void scrollToTop() {
        if (listView != null) {
            ScrollToTopHelper.scrollListToTop(listView);
        }
    }

    @Override
    public final void onCommentClick(Comment comment) {
        // The comment id is recorded as a string in the click event before opening the comment
        // detail.
        StatFactory.createEventWithString("comment", "" + comment.id).submit(getActivity());
        startActivity(CommentDetailActivity.createIntent(getActivity(), comment));
    }
}
