package com.syrimex.market.widget;

import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.adapter.itemfactory.AppItemListener;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;

/**
 * 空白页的应用推荐
 */

final class RecommendByNullView$1$1 implements AppItemListener {

    final RecommendByNullView$1 outer$0;

    RecommendByNullView$1$1(RecommendByNullView$1 listener) {
        outer$0 = listener;
    }

    /**
     * Item actions are ignored here; only app clicks are handled.
     */
    @Override
    public final void onAppItemAction(int appItem, int i1, AppInfo appInfo) {
    }

    @Override
    public final void onAppClick(int i, AppInfo appInfo) {
        // The page event and the stat event are both sent only when a logger is set. The detail
        // page opens either way.
        if (outer$0.view.logger != null) {
            // Page
            PageEventBuilder pageevent = outer$0.view.logger.createEvent("recommendapp").withAppId(appInfo.appId);
            pageevent.blockId = 0;
            pageevent.index = i;
            pageevent.log();

            // Event
            ((LogEvent) StatFactory.createEventWithString("app", appInfo.appId)).lookup("event_blankpage_recommend_app")
                    .addParam("key_blankpage_recommend_click", "blankpage_app_click").send(
                    outer$0.view.getContext());
        }
        outer$0.view.getContext().startActivity(AppDetailActivity.createIntent(outer$0.view.getContext(), appInfo.appId,
                appInfo.packageName));
    }
}
