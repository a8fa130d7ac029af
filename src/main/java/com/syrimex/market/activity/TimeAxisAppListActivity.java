/*
 * Shows a server list of apps grouped by day, with a date label row before each run of apps
 * sharing a date. Arguments come from a VIEW deep link whose host matches a string resource, or
 * from extras set by start(); otherwise the page finishes. loadList fetches the first page and
 * builds the adapter. onLoadMore fetches later pages from currentPage and passes the last shown
 * date, so a day continuing across pages gets no repeated label. Both requests filter through
 * appItemFactory and send parentId only when it is positive.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.AppTimeAxisItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.TimeAxisDateItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.ShowItem;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.NormalShowListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.NumberParser;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.simpletoolbar.DownloadMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import me.evdanor.adapter.OnListLoadMoreListener;

@PageName(value = "timeAxisShowList")
public class TimeAxisAppListActivity extends BaseActivity2 implements AppTimeAxisItemFactory.TimeAxisAppListener, OnListLoadMoreListener {

    private AppTimeAxisItemFactory appItemFactory;
    private TimeAxisDateItemFactory emptyItemFactory;
    private String showPlace;
    private int distinctId;
    private ListView listView;
    private HintView hintView;
    private String title;
    private int parentId;
    /**
     * Next start index returned by the server, used as indexStart for the following page.
     */
    private int currentPage;
    private me.evdanor.adapter.ItemListAdapter listAdapter;
    /**
     * Shared by both date-labelling paths; formats in yyyy-MM-dd with the default time zone.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean parseSucceed = false;
        Intent intent = getIntent();
        if (intent != null) {
            // Deep link: needs a non-blank encoded query. A missing or unparsable distinctId
            // becomes 0, and parentId stays 0, so it is not sent.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri data = intent.getData();
                if (data != null && getString(R.string.jump_type_timeaxis).equalsIgnoreCase(data.getHost())) {
                    String query = data.getEncodedQuery();
                    if (query != null && query.trim().length() > 0) {
                        showPlace = data.getQueryParameter(getString(R.string.jump_param_timeaxis_showPlace));
                        distinctId = NumberParser.parseInt(data.getQueryParameter(getString(R.string.jump_param_timeaxis_distinctId)), 0);
                        title = data.getQueryParameter(getString(R.string.jump_param_timeaxis_title));
                        parseSucceed = true;
                    }
                }
            } else {
                // Extras: a missing distinctId or parentId defaults to -1, and title may be null.
                showPlace = intent.getStringExtra("showPlace");
                title = intent.getStringExtra("title");
                distinctId = intent.getIntExtra("distinctId", -1);
                parentId = intent.getIntExtra("parentId", -1);
                parseSucceed = true;
            }
        }
        // Finishes before any layout is set when no usable arguments arrived.
        if (!parseSucceed) {
            finish();
            return;
        }

        setContentView(R.layout.activity_list);
        // Falls back to the generic title when none was passed.
        setTitle(title != null ? title : getString(R.string.title_timeAxis));
        listView = (ListView) findViewById(R.id.list_listActivity_content);
        hintView = (HintView) findViewById(R.id.hint_listActivity_hint);
        // Pull-to-refresh is disabled for this page.
        findViewById(R.id.refresh_listActivity).setEnabled(false);
        loadList();
    }

    /**
     * The extras written here are the ones onCreate reads on its non-deep-link path.
     */
    public static void start(Context context, String showPlace, String title, int distinctId, int parentId) {
        Intent intent = new Intent(context, TimeAxisAppListActivity.class);
        intent.putExtra("showPlace", showPlace);
        intent.putExtra("title", title);
        intent.putExtra("distinctId", distinctId);
        intent.putExtra("parentId", parentId);
        context.startActivity(intent);
    }

    /**
     * Shows loading and creates fresh factories on every call, including retries from the error
     * hint.
     */
    private void loadList() {
        hintView.newLoadingBuilder().show();
        appItemFactory = new AppTimeAxisItemFactory(this);
        emptyItemFactory = new TimeAxisDateItemFactory();
        NormalShowListRequest request = new NormalShowListRequest(this, showPlace, distinctId, new ResponseListener<AppListResponse>() {
            @Override
            public void onSuccess(AppListResponse response) {
                // A null or empty first page shows the empty hint, and no adapter is set.
                if (response != null && response.dataList != null && response.dataList.size() > 0) {
                    // Passing "" as the last date makes the first app always get a label.
                    listAdapter = new me.evdanor.adapter.ItemListAdapter(buildItemsWithDates(TimeAxisAppListActivity.this, response.dataList, ""));
                    listAdapter.addFactory(appItemFactory);
                    listAdapter.addFactory(emptyItemFactory);
                    // The load-more row is added only when the server reports more pages.
                    if (!response.isEnd()) {
                        currentPage = response.getNextIndex();
                        listAdapter.setLoadMoreFactory(new LoadMoreItemFactory(TimeAxisAppListActivity.this));
                    }
                    listView.setAdapter(listAdapter);
                    hintView.hide(false);
                } else {
                    hintView.newEmptyBuilder(getString(R.string.hint_timeAxis_empty)).show();
                }
            }

            @Override
            public void onError(final RequestError error) {
                // The retry action reruns the whole first-page load.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadList();
                    }
                });
            }
        });
        request.filters = new ShowItem.Filter[]{appItemFactory};

        // Only positive ids are sent, so the -1 default and the deep-link 0 are skipped.
        if (parentId > 0) {
            request.setParentId(parentId);
        }
        request.commitFor(this);
    }

    @Override
    public void onToolbarAttached(SimpleToolbar simpleToolbar) {
        super.onToolbarAttached(simpleToolbar);

        simpleToolbar.addMenuItem(new DownloadMenu(this));
    }

    @Override
    public void onAppClick(AppInfo appInfo) {
        startActivity(AppDetailActivity.createIntent(this, appInfo.appId, appInfo.category));
    }

    @Override
    public void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    /**
     * Works on the listAdapter field and continues from currentPage.
     */
    @Override
    public void onLoadMore(final me.evdanor.adapter.ItemListAdapter adapter) {
        NormalShowListRequest request = new NormalShowListRequest(this, showPlace, distinctId, new ResponseListener<AppListResponse>() {
            @Override
            public void onSuccess(AppListResponse response) {
                if (response != null) {
                    // Label strings always precede apps, so the last list element is an app; its
                    // date becomes the starting lastTime.
                    ShowItem lastItem = (ShowItem) listAdapter.dataList.get(listAdapter.dataList.size() - 1);
                    // createTime holds epoch milliseconds as a string; DateFormat.format accepts
                    // the parsed Long.
                    String lastItemTime = dateFormat.format(Long.parseLong(lastItem.app.createTime));
                    listAdapter.addAll((Collection) buildItemsWithDates(TimeAxisAppListActivity.this, response.dataList, lastItemTime));
                    currentPage = response.getNextIndex();
                }
                // A null response or an end flag stops further load-more calls.
                listAdapter.setLoadMoreEnd(response == null || response.isEnd());
            }

            @Override
            public void onError(RequestError error) {
                listAdapter.loadMoreFailed();
                error.showMessage(getBaseContext());
            }
        });
        request.filters = new ShowItem.Filter[]{appItemFactory};
        if (parentId > 0) {
            request.setParentId(parentId);
        }
        // Continues from the index the previous page returned.
        request.indexStart = currentPage;
        request.commitFor(this);
    }

    /**
     * 在每组同一天的应用前插入日期标签
     */
    static ArrayList buildItemsWithDates(TimeAxisAppListActivity activity, List list, String lastTime) {
        // A null list yields null instead of an empty list.
        if (list == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        // Each app's date is compared with the previous label, and a label string is inserted only
        // when it changes, so the result mixes String and ShowItem. For apps dated A, A, B with
        // lastTime "", the result is [A, app1, app2, B, app3]; with lastTime A, it is [app1, app2,
        // B, app3].
        for (Object item : list) {
            ShowItem showItem = (ShowItem) item;
            String itemTimeLabel = activity.dateFormat.format(Long.parseLong(showItem.app.createTime));
            if (!itemTimeLabel.equals(lastTime)) {
                arrayList.add(itemTimeLabel);
                lastTime = itemTimeLabel;
            }
            arrayList.add(showItem);
        }
        return arrayList;
    }
}
