/*
 * Shows the details of one activity, reading its id from a deep-link query or from the "id" extra
 * and closing at once when no nonzero id is found. It then loads the activity detail and the first
 * page of comments together as one request group. On success it builds a fresh list adapter with a
 * banner header, a detail header, comment rows, an empty-comments footer and a load-more item. A
 * separate request then fetches the linked app and pushes it into the detail header. commentCount
 * carries the next start offset from the first load into each onLoadMore page, and pull-to-refresh
 * or a retry tap runs loadData again.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.ActDetailItemFactory;
import com.syrimex.market.adapter.itemfactory.BannerItemFactory;
import com.syrimex.market.adapter.itemfactory.CommentItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.SofaItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.Lottery;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.ActCommentListRequest;
import com.syrimex.market.net.request.ActDetailRequest;
import com.syrimex.market.net.request.AppDetailByIdRequest;
import com.syrimex.market.net.response.CommentListResponse;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.util.ScrollProgressListener;
import com.syrimex.market.view.SkinSwipeRefreshLayout;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.simpletoolbar.DownloadMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;
import me.evdanor.adapter.ListHeaderFooterItem;

/**
 * 活动详情页面
 */
@PageName(value = "ActContent")
@SkinConfig(type=SkinType.TRANSPARENT)
public class ActContentActivity extends BaseActivity2 implements OnListLoadMoreListener {
    /**
     * Set only in onCreate; zero marks invalid launch parameters, and the screen then finishes
     * before any layout is set.
     */
    private int actId;
    private Lottery actDetail;
    private ListView contentList;
    HintView hintView;
    private SkinSwipeRefreshLayout refreshLayout;
    private me.evdanor.adapter.ItemListAdapter contentAdapter;
    /**
     * Despite its name, holds the server's next start offset for comments, taken from getNextStart
     * after each page and sent as startIndex in onLoadMore.
     */
    private int commentCount;

    /**
     * Filled when the app detail request succeeds; it stays null until then, and also if that
     * request fails.
     */
    AppInfo appInfo;

    /**
     * The id must be nonzero, or onCreate finishes the new screen immediately.
     */
    public static void start(Context context, int actId, String fromPage) {
        Intent intent = new Intent();
        intent.setClass(context, ActContentActivity.class);
        intent.putExtra("id", actId);
        intent.putExtra("from_page", fromPage);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isValidParams = true;
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if(uri == null){
                isValidParams = false;
            }else{
                // A missing or blank query marks the launch invalid before any parameter is
                // parsed.
                String params = uri.getEncodedQuery();
                if(params == null || params.trim().length() == 0){
                    isValidParams = false;
                }else{
                    try {
                        // A missing or non-numeric parameter throws NumberFormatException and
                        // falls back to 0, which is then rejected; a value of "42" gives actId 42.
                        this.actId = Integer.valueOf(uri
                                        .getQueryParameter(getString(R.string.jump_param_actContent_id)));
                    } catch (NumberFormatException e) {
                        this.actId = 0;
                    }

                    if(actId == 0)
                    {
                        isValidParams = false;
                    }
                }
            }

        } else if(getIntent().getExtras() == null){
            isValidParams = false;
        }else{
            Bundle bundle = getIntent().getExtras();
            // Launches that are not deep links read the "id" extra, defaulting to 0 when it is
            // absent.
            actId = bundle.getInt("id", 0);

            if(actId == 0)
            {
                isValidParams = false;
            }
        }

        // Returning before setContentView means no views are looked up or loaded for an invalid
        // launch.
        if (!isValidParams) {
            finish();
            return;

        }
        setContentView(R.layout.activity_act_content);
        setTitle(R.string.title_act_detail);

        // When the page record activates, it logs an "act" event carrying this actId.
        getPageLog().listener = new PageRecord.PageRecordListener() {
            @Override
            public final void onActivated(PageRecord pageRecord) {
                pageRecord.createEvent("act")
                        .withId(actId).toLogString();
            }
        };


        contentList = (ListView) findViewById(R.id.list_actDetail_content);
        hintView = (HintView) findViewById(R.id.hint_actDetail_hint);
        refreshLayout = (SkinSwipeRefreshLayout) findViewById(R.id.swipeRefresh_actDetail_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });

        new BitmapDrawable(getResources(),
                BitmapFactory.decodeResource(getResources(), R.drawable.icon_float_add_un_click));

        // 滚动条监听
        ScrollProgressListener scrollListener = new ScrollProgressListener() {
            @Override
            public final void onProgressChanged(float alpha) {
                toolbarHelper.updateAlpha(alpha, false, true);
            }
        };
        // The toolbar height is handed to the listener as its offset, and each alpha it reports is
        // applied to the toolbar through toolbarHelper.
        scrollListener.heightOffset = getToolbar().getLayoutParams().height;
        contentList.setOnScrollListener(scrollListener);

        loadData(false);
    }

    @Override
    public final void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);
        toolbar.addMenuItem(new DownloadMenu(this));
    }

    /**
     * fromRefresh decides two things: whether the full loading hint is shown, and whether errors
     * appear as a brief message (refresh) or in the hint view with a retry button (first load or
     * retry).
     */
    private void loadData(boolean fromRefresh){
        if(!fromRefresh){
            hintView.newLoadingBuilder().show();
        }
        // The group delivers its results as an array in the order the requests are added below, so
        // index 0 is the detail and index 1 is the comment list.
        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getBaseContext(), new ResponseListener<Object[]>() {
            @Override
            public final void onSuccess(Object[] objects) {
                refreshLayout.setRefreshing(false);

                actDetail = (Lottery) objects[0];
                final CommentListResponse commentResponse = (CommentListResponse) objects[1];
                // A new adapter is built on every load, so a refresh replaces the old headers and
                // comments instead of appending; a null comment response yields an adapter with no
                // list.
                contentAdapter = new me.evdanor.adapter.ItemListAdapter(
                        commentResponse != null ? commentResponse.list
                                : null);
                contentAdapter.addHeaderItem(new BannerItemFactory(), actDetail.bannerUrl);
                final Lottery lottery = actDetail;
                // The header handle is kept so the app-detail callback can redraw the same header
                // once the app arrives.
                final ListHeaderFooterItem header = contentAdapter.addHeaderItem(new ActDetailItemFactory(ActContentActivity.this), actDetail);
                final ActContentActivity activity = ActContentActivity.this;

                // This lookup starts only after the detail is known, so the header first renders
                // without app data; on failure the hint view offers a retry that reloads
                // everything.
                AppDetailByIdRequest request = new AppDetailByIdRequest(activity.getBaseContext(), actDetail.appId, new ResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        AppInfo appInfo = (AppInfo) response;
                        activity.appInfo = appInfo;
                        lottery.app = appInfo;

                        header.setData(lottery);
                    }

                    @Override
                    public void onError(RequestError error) {
                        error.bindHintView(hintView, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadData(false);
                            }
                        });
                    }
                });
                request.commitFor(activity);

                contentAdapter.addFactory(new CommentItemFactory(0, 1, new CommentItemFactory.CommentClickHandler(ActContentActivity.this)));
                // The sofa footer is shown only when the first page brought zero comments.
                contentAdapter.addFooterItem(new SofaItemFactory())
                        .setVisible((contentAdapter.getDataCount()<=0));
                contentAdapter.setLoadMoreFactory(new LoadMoreItemFactory(ActContentActivity.this));
                /* 填充数据 */
                commentCount = (commentResponse != null) ? commentResponse.getNextStart() : 0;
                // Loading more is marked finished when the response is null or reports no more
                // pages.
                contentAdapter.setLoadMoreEnd((commentResponse == null) || (!commentResponse.hasMore()));
                contentList.setAdapter(contentAdapter);
                hintView.hide(false);
            }
            @Override
            public final void onError(RequestError error) {
                refreshLayout.setRefreshing(false);
                if (fromRefresh) {
                    error.showMessage(getBaseContext());
                } else {
                    error.bindHintView(hintView, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData(false);
                        }
                    });
                }
            }
        });
        // The order of these two calls fixes the indices read in onSuccess.
        requestGroup.addRequest2(new ActDetailRequest(getBaseContext(), actId));
        requestGroup.addRequest2(new ActCommentListRequest(getBaseContext(), actId, null));
        requestGroup.commitFor(this);
    }

    @Override
    public final void onLoadMore(final me.evdanor.adapter.ItemListAdapter adapter) {
        SelroVanListRequest request = new ActCommentListRequest(getBaseContext(), actId
                , new ResponseListener() {
            @Override
            public final void onSuccess(Object object) {
                CommentListResponse response = (CommentListResponse) object;
                // A null response leaves the offset unchanged and appends nothing, but still ends
                // loading more.
                if (response != null) {
                    commentCount = response.getNextStart();
                    adapter.addAll((Collection) response.list);
                }
                adapter.setLoadMoreEnd((response == null) || (!response.hasMore()));
            }

            @Override
            public final void onError(RequestError error) {
                adapter.loadMoreFailed();
                error.showMessage(getBaseContext());
            }
        });
        // The offset must be set before commitFor, because that call sends the request.
        request.startIndex = commentCount;
        request.commitFor(this);
    }

    @Override
    public final void scrollToTop() {
        // contentList is still null when onCreate finished early for invalid parameters.
        if (contentList != null) {
            ScrollToTopHelper.scrollListToTop(contentList);
        }
    }
}
