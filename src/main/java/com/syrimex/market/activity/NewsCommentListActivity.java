/*
 * Shows the comment list for one news article and pages through the server's comments.
 * initListeners makes the first request behind a loading hint. On success it builds the adapter
 * with a comment factory, a sofa footer shown only when the list is empty, and a load-more footer.
 * onLoadMore then appends later pages and onRefresh replaces the data. All three paths share
 * commentCount, the next start index the server returned, so each page request continues where the
 * last one ended. onRefresh falls back to the first load while no adapter exists yet.
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.adapter.itemfactory.CommentItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.SofaItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CommentListRequest;
import com.syrimex.market.net.response.CommentListResponse;
import com.syrimex.market.widget.HintView;

import java.util.Collection;

import me.evdanor.adapter.ListLoadMoreHandle;
import me.evdanor.adapter.OnListLoadMoreListener;
import me.evdanor.adapter.ListHeaderFooterItem;

@PageName(value = "NewsComment")
public class NewsCommentListActivity extends TemplateActivity implements SwipeRefreshLayout.OnRefreshListener, OnListLoadMoreListener {

    private me.evdanor.adapter.ItemListAdapter adapter;
    private ListView listView;
    private ListHeaderFooterItem emptyItem;
    private ListLoadMoreHandle footerItem;
    private HintView hintView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Read from the intent in isValidIntent; the -1 default for a missing extra fails the positive
     * check there.
     */
    private int newsId;

    /**
     * Holds the server's next start index for paging, taken from getNextIndex, not the total; the
     * title uses getTotalCount for that.
     */
    private int commentCount;

    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        this.newsId = intent.getIntExtra("PARAM_REQUIRED_INT_NEWS_ID", -1);
        return this.newsId > 0;
    }

    @Override
    public final void initData() {
    }

    @Override
    public final void initViews() {
        setTitle(R.string.title_commentList_comment);

        listView = (ListView) findViewById(R.id.list_newsCommentList_content);
        hintView = (HintView) findViewById(R.id.hint_newsCommentList_hint);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_newsCommentList_refresh);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public final void initListeners() {
        // The loading hint covers the list until onSuccess hides it or onError binds the retry
        // view.
        hintView.newLoadingBuilder().show();
        SelroVanListRequest request = CommentListRequest.createArticleRequest(this, newsId,
                new ResponseListener<CommentListResponse>() {

                    @Override
                    public void onSuccess(CommentListResponse response) {
                        // A null response counts as empty: the empty hint replaces the loading
                        // hint and no adapter is built here, so a later pull-to-refresh with
                        // adapter still null goes back through initListeners.
                        if (response == null) {
                            hintView.newEmptyBuilder(getString(R.string.hint_newsCommentList_empty)).show();
                            return;
                        }
                        setTitle(getString(R.string.title_newsCommentList_with_count, response.getTotalCount()));

                        adapter = new me.evdanor.adapter.ItemListAdapter(response.items);
                        adapter.addFactory(new CommentItemFactory(7, 0, new CommentItemFactory.CommentClickHandler(NewsCommentListActivity.this)));

                        emptyItem = adapter.addFooterItem(new SofaItemFactory());
                        // emptyItem and footerItem get opposite results of the same adapter.getDataCount()
                        // check. Keep the two conditions complementary here and in onRefresh.
                        emptyItem.setVisible(adapter.getDataCount() <= 0);

                        adapter.setLoadMoreFactory(new LoadMoreItemFactory(NewsCommentListActivity.this));
                        footerItem = adapter.setLoadMoreFactory(new LoadMoreItemFactory(NewsCommentListActivity.this));
                        footerItem.setVisible(adapter.getDataCount() > 0);
                        // This gets true once the server has reported the end of the list.
                        footerItem.setEnd(response.isEnd());

                        // Saved so the first onLoadMore starts at the index after this page.
                        commentCount = response.getNextIndex();

                        listView.setAdapter(adapter);

                        hintView.hide(false);
                    }

                    @Override
                    public void onError(RequestError error) {
                        // On failure the hint view shows the error; tapping it reruns
                        // initListeners, which starts again from the loading hint.
                        error.bindHintView(hintView, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                initListeners();
                            }
                        });
                    }
                });
        request.commitFor(this);
    }

    @Override
    public final void onLoadMore(me.evdanor.adapter.ItemListAdapter adapter) {
        SelroVanListRequest request = CommentListRequest.createArticleRequest(this, newsId,
                new ResponseListener<CommentListResponse>() {

                    @Override
                    public void onSuccess(CommentListResponse response) {
                        if (response != null) {
                            commentCount = response.getNextIndex();
                            // Collection overload: appends the next page
                            NewsCommentListActivity.this.adapter.addAll((Collection) response.items);
                        }
                        // A null response passes true, the same value as the last page.
                        footerItem.setEnd((response == null || response.isEnd()));
                    }

                    @Override
                    public void onError(RequestError error) {
                        // Marks the footer as failed instead of ended and leaves commentCount
                        // unchanged, so a retry asks for the same page again.
                        footerItem.setLoadFailed();
                        error.showMessage(getBaseContext());
                    }
                });
        // Set after construction and before commit; for example, a first page that reported a next
        // index of 20 makes this request start at 20.
        request.startIndex = commentCount;
        request.commitFor(this);
    }

    @Override
    public final void onRefresh() {
        // Without an adapter the first load never succeeded, so the spinner is stopped and the
        // full load with its own hint runs instead.
        if (adapter == null) {
            refreshLayout.setRefreshing(false);
            initListeners();
            return;
        }
        SelroVanListRequest request = CommentListRequest.createArticleRequest(this, newsId,
                new ResponseListener<CommentListResponse>() {

                    @Override
                    public void onSuccess(CommentListResponse response) {
                        // The spinner is stopped first so it ends on both the null branch and the
                        // data branch.
                        refreshLayout.setRefreshing(false);
                        if (response == null) {
                            // The empty hint is shown over the list, while the earlier data stays
                            // in the adapter.
                            hintView.newEmptyBuilder(getString(R.string.hint_newsCommentList_empty)).show();
                            return;
                        }
                        setTitle(getString(R.string.title_newsCommentList_with_count, response.getTotalCount()));

                        // The list is passed without the Collection cast used in load-more, so
                        // setDataList is called, not addAll. commentCount then restarts from
                        // this page's next index.
                        adapter.setDataList(response.items);
                        commentCount = response.getNextIndex();

                        // Both footers are recomputed after setDataList because the new page may
                        // be empty when the old one was not, or the other way round.
                        footerItem.setVisible(adapter.getDataCount() > 0);
                        footerItem.setEnd(response.isEnd());

                        emptyItem.setVisible(adapter.getDataCount() <= 0);
                    }

                    @Override
                    public void onError(RequestError error) {
                        // A failed refresh keeps the current list and only reports the error.
                        refreshLayout.setRefreshing(false);
                        error.showMessage(getBaseContext());
                    }
                });
        request.commitFor(this);
    }

    @Override
    public final void scrollToTop() {
        // Guards against a call before initViews has assigned listView.
        if (listView != null) {
            ScrollToTopHelper.scrollListToTop(listView);
        }
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_news_comment_list;
    }
}
