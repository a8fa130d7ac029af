/*
 * Shows the past versions of one app, which is passed in the launching intent, by loading them
 * into a ListView with a single network request. onCreate checks the intent, sets up a dismissible
 * tips banner whose closed state is kept in preferences, then calls loadVersions. loadVersions
 * moves the HintView through its loading, empty, error-with-retry or hidden states. The toolbar
 * gets a download menu, and scrollToTop resets the list.
 */
package com.syrimex.market.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.AppHistoryVersionItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppHistoryVersionListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.simpletoolbar.DownloadMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import me.evdanor.adapter.OnListLoadMoreListener;

/**
 * APP历史版本列表
 */
@PageName(value = "AppHistoryVersion")
public class AppHistoryVersionActivity extends BaseActivity2 implements OnListLoadMoreListener {
    /**
     * Kept as a field so the close button's click listener can still hide it after onCreate has
     * returned.
     */
    ViewGroup tipsLayout;
    private AppInfo mAsset;
    private ListView listView;
    private HintView hintView;
    private me.evdanor.adapter.ItemListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app must arrive as a Serializable extra under the key mAsset; its appId and category
        // feed the version request.
        mAsset = (AppInfo) getIntent().getSerializableExtra("mAsset");
        // Without an app there is nothing to query, so the activity finishes before any layout is
        // inflated or any request is made.
        if (!(mAsset != null)) {
            finish();
            return;
        }

        setTitle(R.string.history_menu);
        setContentView(R.layout.activity_app_history_version);

        listView = (ListView) findViewById(R.id.list_appHistoryVersion_content);
        hintView = (HintView) findViewById(R.id.hint_appHistoryVersion_hint);
        tipsLayout = (ViewGroup) findViewById(R.id.layout_appHistoryVersion_tips);
        // Defaults to false, so the tips show on the first visit; once the close button stores
        // true, later launches hide them at once.
        boolean isClosed = PrefsHelper.getBoolean(this, null, "HistoryVersionHintClosed", false);
        if (!isClosed) {
            tipsLayout.setVisibility(View.VISIBLE);
            ImageView closeView = (ImageView) findViewById(R.id.image_appHistoryVersion_closeTips);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipsLayout.setVisibility(View.GONE);
                    PrefsHelper.putBoolean(AppHistoryVersionActivity.this, null, "HistoryVersionHintClosed", true);
                }
            });
        } else {
            tipsLayout.setVisibility(View.GONE);
        }
        loadVersions();
    }

    /**
     * Every call, including each retry from the error hint, resets the hint to loading and then
     * builds and commits a fresh request.
     */
    private void loadVersions() {
        hintView.newLoadingBuilder().show();
        AppHistoryVersionListRequest versionListRequest = new AppHistoryVersionListRequest(
                getBaseContext(), mAsset.appId, mAsset.category, new ResponseListener<AppListResponse>() {
            @Override
            public void onSuccess(AppListResponse appListResponse) {
                // A null response and a response without data both end in the empty hint; the
                // adapter is only created when there is something to show.
                if (appListResponse != null && appListResponse.hasData()) {
                    adapter = new me.evdanor.adapter.ItemListAdapter(appListResponse.list);
                    adapter.addFactory(new AppHistoryVersionItemFactory());
                    adapter.setLoadMoreFactory(new LoadMoreItemFactory(AppHistoryVersionActivity.this));
                    // The whole result comes from this one request, and onLoadMore below is empty,
                    // so no further page is fetched.
                    adapter.setLoadMoreEnd(true);
                    listView.setAdapter(adapter);
                    hintView.hide(false);
                } else {
                    hintView.newEmptyBuilder(getString(R.string.hint_appHistory_empty)).show();
                }
            }

            @Override
            public void onError(RequestError requestError) {
                // The retry listener re-enters loadVersions, so a failed load can be repeated from
                // the hint view.
                requestError.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadVersions();
                    }
                });
            }
        });
        // Set after construction but before commitFor, so the value is already in place when the
        // request is sent.
        versionListRequest.pageSize = 100;
        versionListRequest.commitFor(this);
    }

    @Override
    public final void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);
        toolbar.addMenuItem(new DownloadMenu(this));
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public final void onLoadMore(me.evdanor.adapter.ItemListAdapter adapter) {
    }
}
