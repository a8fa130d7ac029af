/*
 * Shows the comment list for one app, passed in as a serialized asset plus a content type that
 * onCreate checks before building any views. loadComments sends three comment list requests as one
 * group and, once they all answer, merges the hot, good and latest lists in that order into a
 * fresh adapter. Only the latest list is paged further: onLoadMore asks for more of it, starting
 * at commentTotal, a field that both paths write. Each loaded batch of comment ids is reported as
 * a metric event tagged with the app's appId. Swipe refresh and an OK result for request code 401
 * both rebuild the list from the start.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.PinnedSectionAdapter;
import com.syrimex.market.adapter.itemfactory.CommentItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.SofaItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.Comment;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.response.CommentListResponse;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CommentListRequest;
import com.syrimex.market.view.SkinSwipeRefreshLayout;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;

/**
 * Implements OnListLoadMoreListener so that the LoadMoreItemFactory, which is given this activity,
 * can call onLoadMore when the list footer needs the next page.
 */
@PageName(value = "appComments")
public class AppCommentListActivity extends BaseActivity2 implements OnListLoadMoreListener {
    private Context context;
    private String contentType;
    private PinnedSectionAdapter adapter;
    private PinnedSectionListView listView;
    private HintView hintView;
    private SkinSwipeRefreshLayout refreshLayout;
    /**
     * Once onCreate gets past validation, this is non-null with an id above zero, and every
     * request uses that id.
     */
    private AppInfo asset;
    private boolean firstLoad = true;

    /**
     * The extra keys must match those read in onCreate, or the new activity finishes at once; it
     * is started for a result with request code 502.
     */
    public static void start(Activity context, AppInfo asset, String contentType) {
        Intent intent = new Intent(context, AppCommentListActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("PARAM_REQUIRED_ASSET", asset);
        args.putString("PARAM_REQUIRED_STRING_CONTENT_TYPE", contentType);
        intent.putExtras(args);
        context.startActivityForResult(intent, 502);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 读取资产和内容类型，无效就直接关闭本Activity
        boolean valid = false;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                asset = (AppInfo) extras.getSerializable("PARAM_REQUIRED_ASSET");
                contentType = extras.getString("PARAM_REQUIRED_STRING_CONTENT_TYPE");
            }
            // The page is valid only when all three checks hold: a non-null asset, an id above
            // zero and a non-empty content type. For example, an asset with id 0 closes the page.
            if (asset != null && asset.id > 0 && !TextUtils.isEmpty(contentType)) {
                valid = true;
            }
        }
        if (!valid) {
            finish();
            // Returning here skips setContentView, so listView stays null; scrollToTop relies on
            // its null check for this case.
            return;
        }

        setContentView(R.layout.activity_app_comment_list);
        context = this;

        setTitle(R.string.title_commentList_comment);

        listView = (PinnedSectionListView) findViewById(R.id.list_appCommentList_content);

        hintView = (HintView) findViewById(R.id.hint_appCommentList_hint);

        refreshLayout = (SkinSwipeRefreshLayout) findViewById(R.id.swipe_appCommentList_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // Passing true keeps the full-page loading hint hidden, because the swipe spinner
                // already shows progress, and reports errors as a short message instead.
                loadComments(true);
            }
        });

        loadComments(false);
    }

    /**
     * fromSwipe only changes how loading and errors are shown; both modes rebuild the whole list.
     */
    private void loadComments(final boolean fromSwipe) {
        if (!fromSwipe) {
            hintView.newLoadingBuilder().show();
        }

        SelroVanRequestGroup group = new SelroVanRequestGroup(context, new ResponseListener<Object[]>() {
            @Override
            public final void onSuccess(Object[] responses) {
                refreshLayout.setRefreshing(false);

                // The indexes follow the order of the addRequest2 calls below: hot, then good,
                // then latest. Reordering those calls would mislabel the responses here.
                CommentListResponse hotResponse = (CommentListResponse) responses[0];
                CommentListResponse goodResponse = (CommentListResponse) responses[1];
                CommentListResponse lastestResponse = (CommentListResponse) responses[2];

                ArrayList<Object> commentInfoList = new ArrayList<>();
                // A null response or an empty or missing list adds nothing. Nothing here removes a
                // comment that appears in more than one list.
                if (hotResponse != null && hotResponse.dataList != null && hotResponse.dataList.size() > 0) {
                    commentInfoList.addAll(hotResponse.dataList);
                }
                if (goodResponse != null && goodResponse.dataList != null && goodResponse.dataList.size() > 0) {
                    commentInfoList.addAll(goodResponse.dataList);
                }
                if (lastestResponse != null && lastestResponse.dataList != null && lastestResponse.dataList.size() > 0) {
                    commentInfoList.addAll(lastestResponse.dataList);
                }

                // A new adapter is built on every load, so a refresh drops any pages that
                // onLoadMore appended earlier.
                adapter = new PinnedSectionAdapter(commentInfoList);

                adapter.addFactory(new CommentItemFactory(6, 0, new CommentItemFactory.CommentClickHandler(AppCommentListActivity.this)));
                // The sofa footer is visible only when all three lists came back empty.
                adapter.addFooterItem(new SofaItemFactory()).setVisible(adapter.getDataCount() <= 0);
                adapter.setLoadMoreFactory(new LoadMoreItemFactory(AppCommentListActivity.this));

                // Paging follows the latest list alone. If it reports a next index of 20, the
                // first onLoadMore asks from index 20, whatever the hot and good lists held;
                // without a latest response it starts again from 0.
                commentTotal = lastestResponse != null ? lastestResponse.getNextIndex() : 0;
                adapter.setLoadMoreEnd(lastestResponse == null || !lastestResponse.hasMore());

                // Only Comment items give ids, and ids stays null when the merged list is empty.
                ArrayList<Integer> ids = null;
                if (commentInfoList != null && commentInfoList.size() != 0) {
                    ids = new ArrayList<>(commentInfoList.size());
                    for (Object obj : commentInfoList) {
                        if (obj instanceof Comment) {
                            ids.add(((Comment) obj).id);
                        }
                    }
                }
                // The positions are read before setAdapter, so they come from the list as it stood
                // before this load; the last index is the new adapter's count minus one.
                int firstShowId = listView.getFirstVisiblePosition();
                int lastShowId = adapter.getCount() - 1;
                int firstEpTag = getExposureTag();
                StatFactory.createMetricEvent().logCommentList(ids, firstShowId, lastShowId, String.valueOf(firstEpTag)).submit(context);

                listView.setAdapter(adapter);

                hintView.hide(false);
            }

            @Override
            public final void onError(RequestError error) {
                refreshLayout.setRefreshing(false);
                // A failed swipe refresh leaves the current list in place and only shows a
                // message. A failed first load shows the error in the hint view, whose retry calls
                // loadComments(false) again.
                if (fromSwipe) {
                    error.showMessage(getBaseContext());
                } else {
                    error.bindHintView(hintView, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadComments(false);
                        }
                    });
                }
            }
        });

        SelroVanListRequest hotRequest = CommentListRequest.createAppRequest(context, asset.id, contentType, "6", null);
        // The hot and good lists are capped at 5 items each; the latest request keeps its default
        // page size and is the only one paged further.
        hotRequest.pageSize = 5;
        group.addRequest2(hotRequest);

        SelroVanListRequest goodRequest = CommentListRequest.createAppRequest(context, asset.id, contentType, "4", null);
        goodRequest.pageSize = 5;
        group.addRequest2(goodRequest);

        SelroVanListRequest lastestRequest = CommentListRequest.createAppRequest(context, asset.id, contentType, "0", null);
        group.addRequest2(lastestRequest);

        // The group is committed for this activity, and onSuccess runs once with all three
        // responses.
        group.commitFor(this);
    }

    @Override
    public final void onLoadMore(final me.evdanor.adapter.ItemListAdapter historyAdapter) {
        SelroVanListRequest request = CommentListRequest.createAppRequest(context, asset.id, contentType, "0", new ResponseListener<CommentListResponse>() {
            @Override
            public final void onSuccess(CommentListResponse response) {
                if (response != null) {
                    // Storing the next index first means the following call continues after this
                    // page.
                    commentTotal = response.getNextIndex();
                    //noinspection unchecked
                    historyAdapter.addAll((Collection) response.dataList);
                    // Metrics are sent only for a non-empty page, and the ids are only this
                    // page's; the last index counts the whole adapter.
                    if (response.dataList != null && response.dataList.size() > 0) {
                        ArrayList<Integer> ids = null;
                        if (response.dataList != null && response.dataList.size() != 0) {
                            ids = new ArrayList<Integer>(response.dataList.size());
                            for (Object obj : response.dataList) {
                                if (obj instanceof Comment) {
                                    ids.add(((Comment) obj).id);
                                }
                            }
                        }
                        int firstShowId = listView.getFirstVisiblePosition();
                        int lastShowId = historyAdapter.getCount() - 1;
                        int firstEpTag = getExposureTag();
                        StatFactory.createMetricEvent().logCommentList(ids, firstShowId, lastShowId, String.valueOf(firstEpTag)).submit(context);
                    }
                }
                // A null response also ends paging, just as a response without more does.
                historyAdapter.setLoadMoreEnd(!(response != null && response.hasMore()));
            }

            @Override
            public final void onError(RequestError error) {
                // commentTotal is left unchanged here, so a later attempt asks for the same start
                // index.
                historyAdapter.loadMoreFailed();
                error.showMessage(context);
            }
        });
        // The start index is set after the request is built but before it is committed, so it
        // takes effect for this call.
        request.startIndex = commentTotal;
        request.commitFor(this);
    }

    @Override
    public final void scrollToTop() {
        // listView is null if onCreate finished early on invalid extras.
        if (listView != null) ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 401 is handled; results for any other code are ignored here.
        switch (requestCode) {
            case 401:
                // 返回成功时重新加载列表，并把结果传回上一页
                if (resultCode == Activity.RESULT_OK) {
                    loadComments(false);

                    // After an OK result the list is reloaded, and the returned data is passed
                    // back to the caller as this page's result.
                    setResult(Activity.RESULT_OK, data);
                }
                break;
        }
    }

    /**
     * The exposure logs of this list are tagged with the app whose comments it shows.
     */
    private int getExposureTag() {
        // Falls back to 0 when no asset is held.
        return asset != null ? asset.appId : 0;
    }

    /**
     * Next start index for the latest list. It starts at 0 and is reset by every full load, then
     * moved forward by each successful onLoadMore.
     */
    private int commentTotal = 0;
}
