package com.syrimex.market.widget;

import android.view.View;

import com.syrimex.market.adapter.itemfactory.HorizontalAppItemFactory;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;

import org.json.JSONArray;

/**
 * 空白页的应用推荐
 */

final class RecommendByNullView$1 extends ResponseListener {

    final RecommendByNullView view;

    RecommendByNullView$1(RecommendByNullView h) {
        super();
        view = h;
    }

    @Override
    public final void onSuccess(Object result) {
        AppListResponse response = (AppListResponse) result;
        // The field is cleared first so a later loadRecommend can send a new request.
        view.request = null;
        // An empty or null result returns early, leaving the view invisible as set by
        // loadRecommend.
        if (response == null || response.isEmpty()) {
            return;
        }
        me.evdanor.a.r adapter = new me.evdanor.a.r(response.list);
        // 横滑应用推荐列表的cardType为normal
        HorizontalAppItemFactory factory = new HorizontalAppItemFactory("normal",
                new RecommendByNullView$1$1(this));
        factory.statPosition = 0;
        adapter.a(factory);
        view.recyclerView.setAdapter(adapter);
        view.setVisibility(View.VISIBLE);
        //统计
        JSONArray jsArr = new NullSafeJsonArray();
        // Ids of all returned apps are logged, not only the visible ones. The param is an empty
        // string.
        for (int i = 0; i < response.list.size(); i++) {
            jsArr.put(((AppInfo) response.list.get(i)).appId);
        }
        ((LogEvent) StatFactory.createDurationEvent("BlankPageRecommend").setIdArray(jsArr).setParam("")).submit(view.getContext());
    }

    @Override
    public final void onError(RequestError error) {
        view.request = null;
    }
}
