package com.syrimex.market.widget;

import com.syrimex.market.activity.AppSetDetailActivity;
import com.syrimex.market.adapter.itemfactory.HorizontalAppSetItemFactory;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppSet;

/**
 * 推荐更多应用集
 */
final class RecommendByAppSet$1$1 implements HorizontalAppSetItemFactory.OnHorizontalAppSetClickListener {

    final RecommendByAppSet$1 outer$0;

    RecommendByAppSet$1$1(RecommendByAppSet$1 listener) {
        outer$0 = listener;
    }

    @Override
    public final void onHorizontalAppSetClick(int i, AppSet appSet) {
        if (outer$0.view.logger != null) {
            PageEventBuilder pageEventBuil = outer$0.view.logger.createEvent("appset");
            // A target id is logged only for a positive sourceId; zero or negative logs null.
            pageEventBuil.targetId = outer$0.sourceId > 0 ? String.valueOf(outer$0.sourceId) : null;
            pageEventBuil.blockId = 0;
            pageEventBuil.index = i;
            pageEventBuil.log();
        }
        // The stat event is submitted even when no page logger is set, and the detail page opens
        // regardless.
        StatFactory.createEventWithInt("appSetRecommend", outer$0.sourceId).submit(outer$0.view.getContext());
        outer$0.view.recyclerView.getContext().startActivity(
                AppSetDetailActivity.createIntent(outer$0.view.recyclerView.getContext(), appSet.appSetId)
        );
    }
}
