/*
 * Shows the paged comments of one app set, identified by an int id taken from the intent.
 * initListeners performs the first load and its retry, building an adapter with comment rows, a
 * sofa footer shown only when there are no comments, and a load-more footer shown only when there
 * are some. onLoadMore fetches each following page from the index saved in maxPage and appends it,
 * so that field is the only paging state kept between calls.
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.os.Bundle;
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

/**
 * 专辑的评论界面
 */
@PageName(value = "appSetComments")
public class AppSetCommentListActivity extends TemplateActivity implements OnListLoadMoreListener {
    /**
     * Set in isValidIntent and always positive afterwards; both the first-page and later-page
     * requests use it.
     */
    private int appSetId;
    private ListView listView;
    private HintView hintView;
    /**
     * Holds the sofa item added through addFooterItem; it is visible only when the first page has
     * no comments.
     */
    private ListHeaderFooterItem headerItem;
    private ListLoadMoreHandle footerItem;
    private me.evdanor.adapter.ItemListAdapter adapter;
    private int maxPage;

    /**
     * 获取并检查启动AppSetCommentListActivity时传递的参数
     */
    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        // A missing extra yields -1, and any id of 0 or less makes the intent invalid, so -1
        // returns false.
        appSetId = intent.getIntExtra("PARAM_REQUIRED_INT_APP_SET_ID", -1);
        return appSetId > 0;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_appset_comment_list;
    }

    /**
     * 初始化视图
     */
    @Override
    public final void initViews() {
        setTitle(R.string.title_appSetComment);
        listView = (ListView) findViewById(R.id.list_appSetCommentList_content);
        hintView = (HintView) findViewById(R.id.hint_appSetCommentList_hint);
    }

    /**
     * 显示加载视图并加载数据;加载成功了则装配数据,加载失败了则显示相应的错误视图
     */
    @Override
    public final void initListeners() {
        hintView.newLoadingBuilder().show();

        CommentListRequest.createAppSetRequest(this, appSetId, new ResponseListener<CommentListResponse>() {
            @Override
            public void onSuccess(CommentListResponse response) {
                // A null response shows the empty hint, while a non-null response with no items
                // still builds the adapter and shows the sofa footer.
                if (response == null) {
                    hintView.newEmptyBuilder(getString(R.string.hint_appSetComment_empty)).show();
                } else {
                    adapter = new me.evdanor.adapter.ItemListAdapter(response.items);
                    adapter.addFactory(new CommentItemFactory(5, 0, new CommentItemFactory.CommentClickHandler(AppSetCommentListActivity.this)));
                    headerItem = adapter.addFooterItem(new SofaItemFactory());
                    // Example: 0 comments shows the sofa and hides load-more; 5 comments hides the
                    // sofa and shows load-more, already marked ended when hasMore() is false.
                    headerItem.setVisible(adapter.getDataCount() <= 0);
                    footerItem = adapter.setLoadMoreFactory(new LoadMoreItemFactory(AppSetCommentListActivity.this));
                    footerItem.setVisible(adapter.getDataCount() > 0);
                    footerItem.setEnd(!response.hasMore());
                    // Despite its name, maxPage holds the start index for the next page; onLoadMore(...)
                    // sends it as request.startIndex.
                    maxPage = response.getNextStartIndex();
                    listView.setAdapter(adapter);

                    hintView.hide(false);
                }
            }

            @Override
            public void onError(RequestError requestError) {
                requestError.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A retry re-runs this whole first-page load and recreates the adapter.
                        initListeners();
                    }
                });
            }
        }).commitFor(this);
    }

    @Override
    public final void initData() {
    }

    /**
     * 加载下一页数据
     */
    @Override
    public final void onLoadMore(me.evdanor.adapter.ItemListAdapter listAdapter) {
        SelroVanListRequest request = CommentListRequest.createAppSetRequest(this, appSetId, new ResponseListener<CommentListResponse>() {
            @Override
            public void onSuccess(CommentListResponse commandResult) {
                if (commandResult != null) {
                    // maxPage is updated from each page, so the next onLoadMore starts after the
                    // items appended here.
                    maxPage = commandResult.getNextStartIndex();
                    adapter.addAll((Collection) commandResult.items);
                }
                // A null page also ends paging, so the footer stops asking for more.
                footerItem.setEnd(commandResult == null || !commandResult.hasMore());
            }

            @Override
            public void onError(RequestError requestError) {
                // maxPage is left as it was, so a later load attempt retries the same start index.
                footerItem.setLoadFailed();
                requestError.showMessage(getBaseContext());
            }
        });
        // The start index is set after the request is created and before commit, because the
        // factory takes only the id and the listener.
        request.startIndex = maxPage;
        request.commitFor(this);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }
}
