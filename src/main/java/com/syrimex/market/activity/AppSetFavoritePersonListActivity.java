/*
 * Shows the people who favorited an app set as a paged list. onCreate reads the set and calls
 * loadData, which shows a loading hint and requests the first page when a network is available, or
 * an error hint whose retry calls loadData again. A non-empty first page builds the adapter. Later
 * pages are fetched through onLoadMore, starting at nextPage, and each successful page appends its
 * items and moves nextPage forward. The adapter's load-more end flag follows response.hasMore().
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.FavoritePersonItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppSetFavoritePersonRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.NetworkUtils;
import com.syrimex.market.widget.HintView;

import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;

/**
 * 应用集合收藏人列表
 */

@PageName(value = "AppsetFavoritePersonList")
public class AppSetFavoritePersonListActivity extends BaseActivity2 implements OnListLoadMoreListener {

    private ListView listView;
    private HintView hintView;
    /**
     * Start index for the next page; it stays 0 until a non-empty first page or a load-more
     * response sets it.
     */
    private int nextPage = 0;

    private AppSet appSet;

    /**
     * Stays null until the first page returns items.
     */
    private me.evdanor.adapter.ItemListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appset_favoritepersonlist);

        Intent intent = getIntent();
        if (intent != null) {
            appSet = (AppSet) intent.getSerializableExtra("appset");
        } else {
            // 如果intent为空，则直接finish
            finish();
        }

        setTitle(R.string.title_appSetFavorite);

        listView = (ListView) findViewById(R.id.appset_favoritepersonlist_listview);
        hintView = (HintView) findViewById(R.id.appset_favoritepersonlist_hintview);

        loadData();
    }

    private void loadData() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            hintView.newLoadingBuilder().show();
            requestFavoritePersons();
        } else {
            hintView.newErrorBuilder(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            }).show();
        }
    }

    private void requestFavoritePersons() {
        // No startIndex is set here, unlike onLoadMore, which sets one before committing.
        new AppSetFavoritePersonRequest(this, appSet.appSetId,
                new ResponseListener<AppListResponse>() {

                    @Override
                    public void onSuccess(AppListResponse response) {
                        // A null response, a null list and an empty list all show the empty hint
                        // and leave the adapter unset.
                        if (response == null || response.list == null || response.list.size() <= 0) {
                            hintView.newEmptyBuilder(getString(R.string.hint_appSetFavorite_empty)).show();
                        } else {
                            hintView.hide(false);
                            // 用收藏人列表创建适配器，并记录下一页的起始位置以便分页加载更多
                            adapter = new me.evdanor.adapter.ItemListAdapter(response.list);
                            adapter.addFactory(new FavoritePersonItemFactory());
                            adapter.setLoadMoreFactory(new LoadMoreItemFactory(AppSetFavoritePersonListActivity.this));

                            nextPage = response.getNextStart();

                            // For example, when hasMore() is false the load-more end flag becomes
                            // true and no further page is requested.
                            adapter.setLoadMoreEnd(!response.hasMore());

                            listView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        error.bindHintView(hintView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData();
                            }
                        });
                    }
                }).commitFor(this);
    }

    @Override
    public final void onLoadMore(final me.evdanor.adapter.ItemListAdapter loadMoreAdapter) {
        // Uses the same request class as the first page, with startIndex set to nextPage just
        // before commit.
        SelroVanListRequest moreAppSetRequest = new AppSetFavoritePersonRequest(this, appSet.appSetId, new ResponseListener<AppListResponse>() {
            @Override
            public void onSuccess(AppListResponse response) {
                if (response != null) {
                    // Passed as a raw Collection so the list fits the adapter's addAll.
                    loadMoreAdapter.addAll((Collection) response.list);
                    nextPage = response.getNextStart();
                }
                // A null response ends loading; otherwise hasMore() decides.
                loadMoreAdapter.setLoadMoreEnd(response == null || !response.hasMore());
            }

            @Override
            public void onError(RequestError error) {
                adapter.loadMoreFailed();
            }
        });
        moreAppSetRequest.startIndex = nextPage;
        moreAppSetRequest.commitFor(this);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }
}
