/*
 * Shows one user's posted comments of a single comment type as a paged list, and can sit as a tab
 * inside the comment home fragment. The user name, comment type and log tag come from the
 * arguments. loadData fetches the first page and builds the adapter only when that page has items;
 * otherwise it shows an empty hint chosen by type. onLoadMore fetches later pages from the shared
 * page field, and isViewReady reports ready once the adapter exists.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.CommentItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.UserPostCommentListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;

import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;

public class UserPostCommentListFragment extends SelroVanFragment implements OnListLoadMoreListener {
    /**
     * Is 0 unless the arguments set it; the home fragment passes 0, 2 or 3.
     */
    private int commentType;
    private String pageName;
    private me.evdanor.adapter.ItemListAdapter adapter;
    private HintView hintView;
    private ListView listView;
    private int page;
    private String userName;

    public static UserPostCommentListFragment newInstance(String userName, int commentType, String pageName) {
        UserPostCommentListFragment fragment = new UserPostCommentListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_REQUIRED_STRING_USER_NAME", userName);
        bundle.putInt("commentType", commentType);
        bundle.putString("pageName", pageName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            userName = bundle.getString("PARAM_REQUIRED_STRING_USER_NAME");
            // A missing key gives type 0, which gets the default empty hint.
            commentType = bundle.getInt("commentType", 0);
            pageName = bundle.getString("pageName");
        }

        // Uses the page name as the log tag; with no arguments this is null.
        setLogTag(pageName);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.list_listFragment_content);
        hintView = (HintView) view.findViewById(R.id.hint_listFragment_hint);

        findChildView(R.id.refresh_listFragment_refresh).setEnabled(false);

        // 嵌在评论主页中时，为顶部的筛选栏留出空间
        if (getParentFragment() instanceof UserPostCommentHomeFragment) {
            // The filter bar's height is added on top of the existing padding, and clipping is
            // turned off so the list can scroll through that padding instead of cutting items off
            // at its edge.
            int bottom = (int) getResources().getDimension(R.dimen.category_filter_height);
            listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop() + bottom,
                    listView.getPaddingRight(), listView.getPaddingBottom());
            listView.setClipToPadding(false);
        }
        hintView.newLoadingBuilder().show();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_list;
    }

    @Override
    public final boolean isViewReady() {
        return adapter != null;
    }

    @Override
    public final void showData() {
        listView.setAdapter(adapter);
        hintView.hide(false);
    }

    @Override
    public final void loadData() {
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();
        new UserPostCommentListRequest(getActivity(), userName, commentType, new ResponseListener<AppListResponse>() {
            @Override
            public void onSuccess(AppListResponse response) {
                setResultHandlerEnabled(false);
                // A null response, a null list or an empty list picks the empty hint by type: 2
                // and 3 have their own text and any other type gets the default; the adapter stays
                // null.
                if (response == null || response.list == null || response.list.size() <= 0) {
                    if (commentType == 2) {
                        hintView.newEmptyBuilder(getString(R.string.hint_userCommentSend_empty_amazing)).show();
                    } else if (commentType == 3) {
                        hintView.newEmptyBuilder(getString(R.string.hint_userCommentSend_empty_square)).show();
                    } else {
                        hintView.newEmptyBuilder(getString(R.string.hint_userCommentSend_empty_default)).show();
                    }
                    return;
                }

                adapter = new me.evdanor.adapter.ItemListAdapter(response.list);
                adapter.addFactory(new CommentItemFactory(2, 1,
                        new CommentItemFactory.CommentClickHandler(getActivity())));
                adapter.setLoadMoreFactory(new LoadMoreItemFactory(UserPostCommentListFragment.this));

                // The first page's next offset is the number of items just received, for example
                // 20 items give a start index of 20; later pages use the server's next index
                // instead.
                page = adapter.dataList.size();

                // Stops load-more when the server marks this first page as the last one.
                adapter.setLoadMoreEnd(response.isEnd());
                beginExternalProcess();
            }

            @Override
            public void onError(RequestError error) {
                setResultHandlerEnabled(false);
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        }
        ).commitFor(UserPostCommentListFragment.this);
    }

    @Override
    public final void onLoadMore(final me.evdanor.adapter.ItemListAdapter adapter) {
        SelroVanListRequest request = new UserPostCommentListRequest(getActivity(), userName, commentType, new ResponseListener<AppListResponse>() {
            @Override
            public void onSuccess(AppListResponse response) {
                // A null response adds nothing and keeps page unchanged, and the next line then
                // marks loading as finished.
                if (response != null) {
                    adapter.addAll((Collection) response.list);
                    page = response.getNextIndex();
                }
                adapter.setLoadMoreEnd(response == null || response.isEnd());
            }

            @Override
            public void onError(RequestError error) {
                adapter.loadMoreFailed();
                error.showMessage(getActivity());
            }
        });
        // The first request never sets startIndex and uses the request's default; later pages
        // continue from the saved index.
        request.startIndex = page;
        request.commitFor(UserPostCommentListFragment.this);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }
}
