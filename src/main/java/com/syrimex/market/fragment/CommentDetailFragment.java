/*
 * Shows one root comment with a window of its replies, opening on the page of 10 that holds the
 * reply at skipReplyPosition. loadData fetches that page and builds an adapter with two header
 * items (the root comment and a load-previous row), the reply rows, a SofaItemFactory footer for
 * an empty list, and a load-more row for later pages. replyOffset holds the offset of the first
 * loaded reply and nextReplyOffset the offset of the next page. LoadPreviousRepliesListener steps
 * replyOffset back by 10 and inserts earlier replies at the front, while LoadMoreRepliesListener
 * appends from nextReplyOffset. The root comment header is shown only while replyOffset is 0, and
 * the load-previous item only while it is above 0. A CommentReplyEvent reloads the page holding
 * the last reply and scrolls to the end.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.ReplyCommentItemFactory;
import com.syrimex.market.adapter.itemfactory.RootCommentItemFactory;
import com.syrimex.market.adapter.itemfactory.SofaItemFactory;
import com.syrimex.market.eventbus.AutoRegister;
import com.syrimex.market.eventbus.CommentReplyEvent;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.Comment;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CommentReplyListRequest;
import com.syrimex.market.net.response.CommentReplyResponse;
import com.syrimex.market.widget.HintView;

import java.util.Collection;

import me.evdanor.adapter.ListLoadMoreHandle;
import me.evdanor.adapter.OnListLoadMoreListener;
import me.evdanor.adapter.ListHeaderFooterItem;

import org.greenrobot.eventbus.Subscribe;

@AutoRegister
@PageName(value = "CommentReplyList")
public class CommentDetailFragment extends SelroVanFragment {
    private int commentId;
    /**
     * Reply position to open at; 0 means start from the first page. onEvent sets it to the reply
     * count, and an empty page past the start resets it to 0.
     */
    int skipReplyPosition;
    /**
     * Factory inside the load-previous header item; its setLoadFailed marks a failed backward
     * load.
     */
    LoadMoreItemFactory replyHeaderAdapter;
    ListLoadMoreHandle loadMoreAdapter;
    /**
     * Header item holding the root comment; onEvent replaces its data with the refreshed comment.
     */
    ListHeaderFooterItem commentAdapter;
    /**
     * Header item wrapping replyHeaderAdapter, visible only while earlier replies remain unloaded.
     */
    ListHeaderFooterItem footerAdapter;
    /**
     * List row for showData to select, already shifted by the header count; -1 means none.
     */
    int pendingSelection = -1;
    ListHeaderFooterItem emptyAdapter;
    OnCommentSelectedListener selectionListener;
    me.evdanor.adapter.ItemListAdapter replyAdapter;
    Comment comment;
    ListView listView;
    /**
     * Offset of the first loaded reply. loadData and onEvent round it down to a multiple of 10,
     * and backward loads lower it by 10, never below 0.
     */
    int replyOffset;
    /**
     * Offset for the next forward page, taken from getNextIndex.
     */
    int nextReplyOffset;
    HintView hintView;
    /**
     * Set by onEvent so that its response scrolls to the last row, and cleared once that scroll is
     * done.
     */
    boolean scrollToEndPending;

    public static CommentDetailFragment newInstance(int commentId, int skipReplyPosition) {
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_REQUIRED_INT_COMMENT_ID", commentId);
        bundle.putInt("PARAM_OPTIONAL_INT_SKIP_REPLY_POSITION", skipReplyPosition);
        CommentDetailFragment fragment = new CommentDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Without arguments both values stay 0, so the first page is loaded with no reply to
        // select.
        if (arguments != null) {
            commentId = arguments.getInt("PARAM_REQUIRED_INT_COMMENT_ID");
            skipReplyPosition = arguments.getInt("PARAM_OPTIONAL_INT_SKIP_REPLY_POSITION");
        }

        FragmentActivity activity = getActivity();
        // Only the activity is checked for this listener; onDestroy clears the reference.
        if (activity instanceof OnCommentSelectedListener) {
            selectionListener = (OnCommentSelectedListener) activity;
        }
    }

    @Override
    public final void onViewCreated(View parentView, Bundle savedInstanceState) {
        hintView = (HintView) findChildView(R.id.hint_listFragment_hint);
        listView = (ListView) findChildView(R.id.list_listFragment_content);
        // The refresh control from the shared list layout is turned off for this page.
        findChildView(R.id.refresh_listFragment_refresh).setEnabled(false);
    }

    @Override
    public final boolean isViewReady() {
        // The adapter is only assigned once a page has been accepted, so error, empty-page and
        // retry paths keep the view not ready.
        return replyAdapter != null;
    }

    @Override
    public void loadData() {
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();
        // Integer division rounds down to the start of the page: 23 gives 20, 7 gives 0.
        replyOffset = skipReplyPosition / 10 * 10;
        CommentReplyListRequest request = new CommentReplyListRequest(getActivity(), commentId, replyOffset,
                new ResponseListener() {
                    @Override
                    public void onSuccess(Object object) {
                        CommentReplyResponse response = (CommentReplyResponse) object;
                        setResultHandlerEnabled(false);
                        if (response != null && response.comment != null) {
                            // Accepts the page if it has replies or is the first page. An empty
                            // page past the start (for example, offset 20 when only 15 replies
                            // exist) is dropped and skipReplyPosition reset to 0, so the next
                            // loadData asks for offset 0.
                            if ((response.replies != null && response.replies.size() > 0) || replyOffset <= 0) {
                                comment = response.comment;
                                int selectionPosition = -1;
                                Comment toSelectComment = null;
                                // Looks for the reply whose position equals skipReplyPosition and
                                // keeps its index within this page; with no match
                                // selectionPosition stays -1.
                                if (skipReplyPosition > 0 && response.replies != null && response.replies.size() > 0) {
                                    int position = 0;
                                    for (Comment reply : response.replies) {
                                        if (reply.position == skipReplyPosition) {
                                            selectionPosition = position;
                                            break;
                                        }
                                        position++;
                                    }
                                }
                                if (selectionPosition >= 0) {
                                    toSelectComment = response.replies.get(selectionPosition);
                                }

                                // The activity's listener receives the root comment as soon as a
                                // page is accepted, before the list is shown.
                                if (selectionListener != null) {
                                    selectionListener.onCommentSelected(response.comment);
                                }

                                me.evdanor.adapter.ItemListAdapter adapter = new me.evdanor.adapter.ItemListAdapter(response.replies);

                                // The root comment is the first header and the load-previous row
                                // the second; getHeaderCount is used later to turn page indexes
                                // into list rows.
                                commentAdapter = adapter.addHeaderItem(
                                        new RootCommentItemFactory(new CommentItemHolder(getActivity())), response.comment);
                                footerAdapter = adapter.addHeaderItem(
                                        (replyHeaderAdapter = new LoadMoreItemFactory(new LoadPreviousRepliesListener())),
                                        null);

                                adapter.addFactory(new ReplyCommentItemFactory(new CommentHeaderHolder(getActivity())));

                                emptyAdapter = adapter.addFooterItem(new SofaItemFactory());
                                loadMoreAdapter = adapter.setLoadMoreFactory(new LoadMoreItemFactory(new LoadMoreRepliesListener()));
                                // At offset 0 the root comment header shows and the load-previous
                                // item is hidden; past the start it is the reverse.
                                if (replyOffset > 0) {
                                    commentAdapter.setVisible(false);
                                    replyHeaderAdapter.setVisible(false);
                                    footerAdapter.setVisible(true);
                                } else {
                                    commentAdapter.setVisible(true);
                                    replyHeaderAdapter.setVisible(true);
                                    footerAdapter.setVisible(false);
                                }


                                // An empty reply list turns on the SofaItemFactory row and passes
                                // false to loadMoreAdapter.setVisible.
                                if (response.replies != null && response.replies.size() > 0) {
                                    emptyAdapter.setVisible(false);
                                    nextReplyOffset = response.getNextIndex();
                                    loadMoreAdapter.setEnd(response.isLastPage());
                                } else {
                                    emptyAdapter.setVisible(true);
                                    loadMoreAdapter.setVisible(false);
                                }

                                // The page index is shifted by adapter.getHeaderCount(). For example, a match
                                // at index 3 with getHeaderCount() returning 2 gives row 5.
                                pendingSelection = selectionPosition >= 0 ? selectionPosition + adapter.getHeaderCount() : -1;

                                replyAdapter = adapter;
                                beginExternalProcess();
                            } else {
                                // Clearing the position makes the next load start from offset 0.
                                skipReplyPosition = 0;
                                endExternalProcess();
                            }
                        } else {
                            // A null response or one without its root comment shows an error hint
                            // whose click calls endExternalProcess.
                            hintView.newErrorBuilder(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    endExternalProcess();
                                }
                            }).show();
                        }
                    }

                    @Override
                    public void onError(RequestError requestError) {
                        setResultHandlerEnabled(false);
                        requestError.bindHintView(hintView, new View.OnClickListener() {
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
    public void showData() {
        listView.setAdapter(replyAdapter);
        // The selection is applied once and then cleared, so a later showData call does not jump
        // back to it.
        if (pendingSelection >= 0) {
            listView.setSelection(pendingSelection);
            pendingSelection = -1;
        }
        hintView.hide(false);
    }

    @Override
    public final void scrollToTop() {
        if (listView != null) {
            ScrollToTopHelper.scrollListToTop(listView);
        }
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_list;
    }

    @Override
    public void onDestroy() {
        // Drops the activity reference before the base teardown runs.
        selectionListener = null;
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(CommentReplyEvent callback) {
        // Ignored until the first page has been accepted; comment is also set by then.
        if (replyAdapter != null) {
            // Targets the page holding the last reply. For example, replyCount 34 gives
            // skipReplyPosition 34 and replyOffset 30.
            skipReplyPosition = comment.replyCount;
            scrollToEndPending = true;
            replyOffset = skipReplyPosition / 10 * 10;
            CommentReplyListRequest request = new CommentReplyListRequest(getActivity(), commentId, replyOffset,
                    new ResponseListener() {
                        @Override
                        public void onSuccess(Object object) {
                            CommentReplyResponse response = (CommentReplyResponse) object;
                            if (response != null && response.comment != null) {
                                comment = response.comment;

                                commentAdapter.setData(response.comment);
                                // The whole reply list is replaced, so pages loaded earlier in
                                // either direction are dropped.
                                replyAdapter.setDataList(response.replies);
                                if (replyOffset > 0) {
                                    commentAdapter.setVisible(false);
                                    replyHeaderAdapter.setVisible(false);
                                    footerAdapter.setVisible(true);
                                } else {
                                    commentAdapter.setVisible(true);
                                    replyHeaderAdapter.setVisible(true);
                                    footerAdapter.setVisible(false);
                                }
                                if (response.replies != null && response.replies.size() > 0) {
                                    emptyAdapter.setVisible(false);
                                    loadMoreAdapter.setEnd(response.isLastPage());
                                    nextReplyOffset = response.getNextIndex();
                                } else {
                                    emptyAdapter.setVisible(true);
                                    loadMoreAdapter.setVisible(false);
                                }

                                if (scrollToEndPending) {
                                    scrollToEndPending = false;
                                    // Jumps to the adapter's last row once the refreshed list is
                                    // in place.
                                    listView.setSelection(replyAdapter.getCount() - 1);
                                }
                            } else {
                                hintView.newErrorBuilder(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        endExternalProcess();
                                    }
                                }).show();
                            }
                        }

                        @Override
                        public void onError(RequestError requestError) {
                            // scrollToEndPending stays true here, so the next successful refresh
                            // still scrolls to the end.
                            requestError.showMessage(getActivity());
                        }
                    });
            request.commitFor(this);
        }
    }

    public interface OnCommentSelectedListener {
        void onCommentSelected(Comment comment);
    }

    /**
     * Fetches the page after the loaded ones. A null response passes true to loadMoreAdapter.setEnd, as
     * on the last page.
     */
    class LoadMoreRepliesListener implements OnListLoadMoreListener {
        @Override
        public void onLoadMore(final me.evdanor.adapter.ItemListAdapter adapter) {
            // Starts from the offset the last forward page reported.
            CommentReplyListRequest request = new CommentReplyListRequest(getActivity(), commentId, nextReplyOffset,
                    new ResponseListener() {
                        @Override
                        public void onSuccess(Object object) {
                            CommentReplyResponse response = (CommentReplyResponse) object;
                            if (response == null) {
                                // A null response stops further loading without touching the list.
                                loadMoreAdapter.setEnd(true);
                            } else {
                                replyAdapter.addAll((Collection) response.replies);
                                nextReplyOffset = response.getNextIndex();
                                loadMoreAdapter.setEnd(response.isLastPage());
                            }
                        }

                        @Override
                        public void onError(RequestError requestError) {
                            // nextReplyOffset is unchanged, so a retry asks for the same page.
                            replyAdapter.loadMoreFailed();
                            requestError.showMessage(getActivity());
                        }
                    });
            request.commitFor(CommentDetailFragment.this);
        }
    }

    class LoadPreviousRepliesListener implements OnListLoadMoreListener {

        @Override
        public void onLoadMore(final me.evdanor.adapter.ItemListAdapter historyAdapter) {
            // One page back from the first loaded reply, floored at 0: 20 gives 10, and 0 stays 0.
            final int nextOffSet = Math.max(replyOffset - 10, 0);
            CommentReplyListRequest request = new CommentReplyListRequest(getActivity(), commentId, nextOffSet,
                    new ResponseListener() {
                        @Override
                        public void onSuccess(Object object) {
                            CommentReplyResponse response = (CommentReplyResponse) object;
                            // A null or empty result sets replyOffset to 0, which shows the root
                            // comment and hides the load-previous item below.
                            if (response == null || response.replies == null || response.replies.size() == 0) {
                                replyOffset = 0;
                            } else {
                                // Earlier replies are inserted at the front of replyAdapter.dataList.
                                replyAdapter.dataList.addAll(0, response.replies);
                                // replyOffset is only moved once the earlier page has actually
                                // been inserted.
                                replyOffset = nextOffSet;
                                if (replyOffset > 0) {
                                    commentAdapter.setVisible(false);
                                    replyHeaderAdapter.setVisible(false);
                                    footerAdapter.setVisible(true);
                                } else {
                                    commentAdapter.setVisible(true);
                                    replyHeaderAdapter.setVisible(true);
                                    footerAdapter.setVisible(false);
                                }
                                replyHeaderAdapter.setVisible(replyOffset <= 0);
                                // Selects the last inserted reply, shifted by replyAdapter.getHeaderCount().
                                // For example, 10 replies with getHeaderCount() of 1 give row 10, so the view
                                // stays next to the rows shown before.
                                listView.setSelection(response.replies.size() - 1 + replyAdapter.getHeaderCount());
                                return;
                            }

                            if (replyOffset > 0) {
                                commentAdapter.setVisible(false);
                                replyHeaderAdapter.setVisible(false);
                                footerAdapter.setVisible(true);
                            } else {
                                commentAdapter.setVisible(true);
                                replyHeaderAdapter.setVisible(true);
                                footerAdapter.setVisible(false);
                            }
                        }

                        @Override
                        public void onError(RequestError requestError) {
                            // replyOffset is unchanged on error, so a retry asks for the same
                            // earlier page.
                            replyHeaderAdapter.setLoadFailed();
                            requestError.showMessage(getActivity());
                        }
                    });
            request.commitFor(CommentDetailFragment.this);
        }
    }

    final class CommentHeaderHolder extends ReplyCommentItemFactory.ReplyDialogListener {
        /**
         * Builds the reply factory's dialog listener for the fragment's activity.
         */
        CommentHeaderHolder(Activity activity) {
            super(activity);
        }
    }

    final class CommentItemHolder extends RootCommentItemFactory.BaseRootCommentListener {
        /**
         * Builds the root comment factory's listener for the fragment's activity.
         */
        CommentItemHolder(Activity activity) {
            super(activity);
        }
    }
}
