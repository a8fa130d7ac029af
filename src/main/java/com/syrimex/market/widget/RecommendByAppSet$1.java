package com.syrimex.market.widget;

import android.view.View;

import com.syrimex.market.adapter.itemfactory.HorizontalAppSetItemFactory;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;

import org.json.JSONArray;

/**
 * 推荐更多应用集
 */

public final class RecommendByAppSet$1 extends ResponseListener {

    final RecommendByAppSet view;
    final int sourceId;

    public RecommendByAppSet$1(RecommendByAppSet view, int sourceId) {
        super();
        this.view = view;
        this.sourceId = sourceId;

    }

    @Override
    public final void onSuccess(Object o) {
        AppListResponse response = (AppListResponse) o;
        // The request is cleared on both success and error, so a new load can start afterwards.
        view.request = null;
        // A missing or empty response hides the whole view.
        if (response == null || response.isEmpty()) {
            view.setVisibility(View.GONE);
            return;
        }
        me.evdanor.a.r adapter = new me.evdanor.a.r(response.list);
        HorizontalAppSetItemFactory factory = new HorizontalAppSetItemFactory(
                new RecommendByAppSet.AppSetClickListener(this));
        adapter.a(factory);
        view.recyclerView.setAdapter(adapter);
        view.setVisibility(View.VISIBLE);
        //统计
        JSONArray jsonArray = new NullSafeJsonArray();
        // Every app set id in the response is logged, not only the visible ones. The cast assumes
        // the list holds AppSet items.
        for (int i = 0; i < response.list.size(); i++) {
            jsonArray.put(((AppSet) response.list.get(i)).appSetId);
        }
        ((LogEvent) StatFactory.createDurationEvent("appSetRecommend")
                .setIdArray(jsonArray).setParam(String.valueOf(sourceId))).submit(view.getContext());
    }

    @Override
    public final void onError(RequestError error) {
        view.request = null;
    }
}
