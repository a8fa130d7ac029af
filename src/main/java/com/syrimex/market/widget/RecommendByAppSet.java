/*
 * Horizontal strip of recommended app sets. The view itself only inflates its RecyclerView with a
 * horizontal layout manager. Filling the strip is left to AppSetResponseListener, which a caller
 * builds with this view and a source id. On success the listener clears request, installs an
 * adapter with a HorizontalAppSetItemFactory, shows the view and logs the ids shown; a null or
 * empty response hides the view instead. Taps go through AppSetClickListener, which logs the tap
 * and opens the detail screen for that set.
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
import com.syrimex.market.activity.AppSetDetailActivity;
import com.syrimex.market.adapter.itemfactory.HorizontalAppSetItemFactory;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.RequestOwner;
import com.syrimex.market.net.response.AppListResponse;

import org.json.JSONArray;

/**
 * Horizontal list of app sets. Its fields are public because AppSetResponseListener and its click
 * listener read and clear them.
 */
public class RecommendByAppSet extends RelativeLayout {

    public RecyclerView recyclerView;
    /**
     * Pending request, cleared by AppSetResponseListener on both success and error.
     */
    public SelroVanRequest request;
    /**
     * Optional page logger; when it is null, taps skip the page event but still send the stat
     * event.
     */
    public PageRecord logger;
    public RequestOwner callback;

    public RecommendByAppSet(Context context) {
        this(context, null);
    }

    public RecommendByAppSet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendByAppSet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.widget_recommend_by_appset, this, true);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_recommend_by_appSet);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

/**
 * 推荐更多应用集
 */
    static final class AppSetClickListener implements HorizontalAppSetItemFactory.OnHorizontalAppSetClickListener {

    final AppSetResponseListener responseListener;

    AppSetClickListener(AppSetResponseListener listener) {
        responseListener = listener;
    }

    @Override
    public final void onHorizontalAppSetClick(int position, AppSet appSet) {
        if (responseListener.view.logger != null) {
            PageEventBuilder pageEvent = responseListener.view.logger.createEvent("appset");
            // The source id is sent as the target only when positive, so 42 becomes "42" while 0
            // or a negative id gives null.
            pageEvent.targetId = responseListener.sourceId > 0 ? String.valueOf(responseListener.sourceId) : null;
            pageEvent.blockId = 0;
            pageEvent.index = position;
            pageEvent.log();
        }
        // Sent on every tap, whether or not a logger is set.
        StatFactory.createEventWithInt("appSetRecommend", responseListener.sourceId).submit(responseListener.view.getContext());
        responseListener.view.recyclerView.getContext().startActivity(
                AppSetDetailActivity.createIntent(responseListener.view.recyclerView.getContext(), appSet.appSetId)
        );
    }
}

/**
 * 推荐更多应用集
 */

    public static final class AppSetResponseListener extends ResponseListener {

    final RecommendByAppSet view;
    /**
     * Id the recommendation is based on; it is used as the page-event target and as the stat
     * parameter.
     */
    final int sourceId;

    public AppSetResponseListener(RecommendByAppSet view, int sourceId) {
        super();
        this.view = view;
        this.sourceId = sourceId;

    }

    @Override
    public final void onSuccess(Object o) {
        AppListResponse response = (AppListResponse) o;
        // Cleared before the empty check, so even an empty response leaves no pending request.
        view.request = null;
        // A null or empty response hides the whole strip.
        if (response == null || response.isEmpty()) {
            view.setVisibility(View.GONE);
            return;
        }
        // The adapter is built straight from response.list.
        me.evdanor.adapter.ItemRecyclerAdapter adapter = new me.evdanor.adapter.ItemRecyclerAdapter(response.list);
        HorizontalAppSetItemFactory factory = new HorizontalAppSetItemFactory(
                new AppSetClickListener(this));
        adapter.addItemFactory(factory);
        view.recyclerView.setAdapter(adapter);
        view.setVisibility(View.VISIBLE);
        //统计
        JSONArray jsonArray = new NullSafeJsonArray();
        for (int i = 0; i < response.list.size(); i++) {
            jsonArray.put(((AppSet) response.list.get(i)).appSetId);
        }
        ((LogEvent) StatFactory.createDurationEvent("appSetRecommend")
                .setIdArray(jsonArray).setParam(String.valueOf(sourceId))).submit(view.getContext());
    }

    @Override
    public final void onError(RequestError error) {
        // An error changes neither visibility nor adapter; only the pending request is cleared.
        view.request = null;
    }
}
}
