/*
 * Shows a paged banner list fetched with the same banner request id used on the novel page.
 * loadList fetches the first page and, if it is valid, builds the adapter with a banner factory
 * and a load-more footer. onLoadMore then appends later pages. page holds the next start index
 * from the last response and is the only state carried between requests.
 */
package com.syrimex.market.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.NovelBannerItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.BannerListRequest;
import com.syrimex.market.net.request.ShowListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;

import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;

@PageName(value = "BooksHistoryList")
public class NovelRecommendHistoryActivity extends BaseActivity2 implements OnListLoadMoreListener {

    private ListView listView;
    private me.evdanor.adapter.ItemListAdapter adapter;
    private HintView hintView;
    private int page;
    private String listName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title comes from the caller's "list_name" extra, with a built-in title when the
        // extra is absent.
        listName = getIntent().getStringExtra("list_name");
        if (listName == null) {
            listName = getString(R.string.title_novelRecommend);
        }
        setTitle(listName);

        setContentView(R.layout.activity_list_dark);
        hintView = (HintView) findViewById(R.id.hint_darkListActivity_hint);
        listView = (ListView) findViewById(R.id.list_darkListActivity_content);
        // Pull-to-refresh is disabled; reloads come only from the retry hint.
        findViewById(R.id.refresh_darkListActivity).setEnabled(false);

        loadList();
    }

    private void loadList() {
        hintView.newLoadingBuilder().show();
        BannerListRequest request = new BannerListRequest(getBaseContext(), 604,
                new ResponseListener<AppListResponse>() {

                    @Override
                    public void onSuccess(AppListResponse response) {
                        // A response must be non-null and pass isValid before anything is shown;
                        // otherwise the empty hint appears and adapter stays null.
                        if (response != null && response.isValid()) {
                            adapter = new me.evdanor.adapter.ItemListAdapter(response.items);
                            adapter.addFactory(new NovelBannerItemFactory(NovelRecommendHistoryActivity.this));
                            adapter.setLoadMoreFactory(new LoadMoreItemFactory(NovelRecommendHistoryActivity.this));

                            // The end state comes straight from the response, so a single-page
                            // result is marked as ended at once.
                            adapter.setLoadMoreEnd(response.isEnd());
                            // Stored for onLoadMore, which sends it as indexStart.
                            page = response.getNextIndex();

                            listView.setAdapter(adapter);
                            hintView.hide(false);
                        } else {
                            hintView.newEmptyBuilder(getString(R.string.hint_novelRecommend_empty)).show();
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        error.bindHintView(hintView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadList();
                            }
                        });
                    }
                });
        request.commitFor(this);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public final void onLoadMore(final me.evdanor.adapter.ItemListAdapter adapter) {
        ShowListRequest request = new BannerListRequest(getBaseContext(), 604,
                new ResponseListener<AppListResponse>() {
                    @Override
                    public void onSuccess(AppListResponse response) {
                        if (response != null) {
                            // Collection overload: appends the next page
                            NovelRecommendHistoryActivity.this.adapter.addAll((Collection) response.items);
                            page = response.getNextIndex();
                        }
                        // A null response ends the list the same way a last page does, and page
                        // keeps its old value.
                        NovelRecommendHistoryActivity.this.adapter.setLoadMoreEnd(response == null || response.isEnd());
                    }

                    @Override
                    public void onError(RequestError error) {
                        // The failed state leaves page unchanged, so a retry asks for the same
                        // start index.
                        NovelRecommendHistoryActivity.this.adapter.loadMoreFailed();
                        error.showMessage(getBaseContext());
                    }
                });
        // For example, if the first page reported a next index of 20, this request starts at 20.
        request.indexStart = page;
        request.commitFor(this);
    }
}
