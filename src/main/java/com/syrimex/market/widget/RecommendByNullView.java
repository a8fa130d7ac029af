/*
 * Horizontal strip of recommended apps for an empty page. bindData stores the logger and request
 * owner, then either refreshes an existing adapter or, the first time, loads recommendations. The
 * view is INVISIBLE while loading and becomes visible only when RecommendResponseListener gets a
 * non-empty list. That listener builds the adapter with a HorizontalAppItemFactory whose clicks go
 * to RecommendAppClickListener, which logs the tap and opens the app's detail page. The nested
 * listeners reach the view through its package-private fields.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.adapter.itemfactory.AppItemListener;
import com.syrimex.market.adapter.itemfactory.HorizontalAppItemFactory;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.RequestOwner;
import com.syrimex.market.net.request.RecommendByNullRequest;
import com.syrimex.market.net.response.AppListResponse;

import org.json.JSONArray;

/**
 * 空白页的应用推荐
 */

public class RecommendByNullView extends RelativeLayout {

    /**
     * These fields are package-private so RecommendResponseListener and its click listener can read and
     * reset them.
     */
    RecyclerView recyclerView;
    PageRecord logger;
    /**
     * Owner passed to commitFor; it is set by bindData, which is the only path into loadRecommend.
     */
    private RequestOwner callback;

    /**
     * Non-null while a load is pending; loadRecommend returns early then, so repeated bindData
     * calls before a response start only one request.
     */
    SelroVanRequest request;

    public RecommendByNullView(Context context) {
        super(context);
        initViews(context);
    }

    public RecommendByNullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RecommendByNullView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_recommend_by_null, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_recommendByNull_apps);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager
                .HORIZONTAL, false));
    }

    /**
     * Logger and owner are replaced on every call, even when nothing reloads, so taps use the
     * newest logger. Once an adapter exists, only notifyDataSetChanged runs.
     */
    public final void bindData(PageRecord logger, RequestOwner callback) {
        this.logger = logger;
        this.callback = callback;
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            loadRecommend();
        }
    }

    private void loadRecommend() {
        if (request != null) {
            return;
        }
        // Nothing makes the strip visible again except a non-empty success, so on an empty
        // response or an error it stays INVISIBLE.
        setVisibility(INVISIBLE);
        request = new RecommendByNullRequest(getContext(), new RecommendResponseListener(this));
        request.commitFor(callback);
    }

/**
 * 空白页的应用推荐
 */

    static final class RecommendResponseListener extends ResponseListener {

    final RecommendByNullView view;

    RecommendResponseListener(RecommendByNullView view) {
        super();
        this.view = view;
    }

    @Override
    public final void onSuccess(Object result) {
        AppListResponse response = (AppListResponse) result;
        // Cleared so a later bindData can retry while no adapter has been set.
        view.request = null;
        // A null or empty response leaves no adapter, so the next bindData requests again.
        if (response == null || response.isEmpty()) {
            return;
        }
        me.evdanor.adapter.ItemRecyclerAdapter adapter = new me.evdanor.adapter.ItemRecyclerAdapter(response.list);
        // 横滑应用推荐列表的cardType为normal
        HorizontalAppItemFactory factory = new HorizontalAppItemFactory("normal",
                new RecommendAppClickListener(this));
        factory.statPosition = 0;
        adapter.addItemFactory(factory);
        view.recyclerView.setAdapter(adapter);
        view.setVisibility(View.VISIBLE);
        //统计
        JSONArray jsArr = new NullSafeJsonArray();
        for (int i = 0; i < response.list.size(); i++) {
            jsArr.put(((AppInfo) response.list.get(i)).appId);
        }
        ((LogEvent) StatFactory.createDurationEvent("BlankPageRecommend").setIdArray(jsArr).setParam("")).submit(view.getContext());
    }

    @Override
    public final void onError(RequestError error) {
        // After an error no adapter exists, so the next bindData retries the load.
        view.request = null;
    }
}

/**
 * 空白页的应用推荐
 */

    static final class RecommendAppClickListener implements AppItemListener {

    final RecommendResponseListener responseListener;

    RecommendAppClickListener(RecommendResponseListener listener) {
        responseListener = listener;
    }

    /**
     * Item actions are ignored; only plain taps are handled.
     */
    @Override
    public final void onAppItemAction(int appItem, int i1, AppInfo appInfo) {
    }

    @Override
    public final void onAppClick(int position, AppInfo appInfo) {
        // The page event, carrying the app id, block 0 and the tapped position, and the stat event
        // are both sent only when a logger was given; the detail page opens either way.
        if (responseListener.view.logger != null) {
            // Page
            PageEventBuilder pageevent = responseListener.view.logger.createEvent("recommendapp").withAppId(appInfo.appId);
            pageevent.blockId = 0;
            pageevent.index = position;
            pageevent.log();

            // Event
            ((LogEvent) StatFactory.createEventWithString("app", appInfo.appId)).lookup("event_blankpage_recommend_app")
                    .addParam("key_blankpage_recommend_click", "blankpage_app_click").send(
                    responseListener.view.getContext());
        }
        responseListener.view.getContext().startActivity(AppDetailActivity.createIntent(responseListener.view.getContext(), appInfo.appId,
                appInfo.packageName));
    }
}
}
