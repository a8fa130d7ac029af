package com.syrimex.market.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppSetDetailActivity;
import com.syrimex.market.adapter.itemfactory.HorizontalAppSetItemFactory;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.RequestOwner;

/**
 * Horizontal list of app sets. Its fields are public because RecommendByAppSet$1 and its click
 * listener read and clear them.
 */
public class RecommendByAppSet extends RelativeLayout {

    public RecyclerView recyclerView;
    public SelroVanRequest request;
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

    final RecommendByAppSet$1 responseListener;

    AppSetClickListener(RecommendByAppSet$1 listener) {
        responseListener = listener;
    }

    @Override
    public final void onHorizontalAppSetClick(int position, AppSet appSet) {
        if (responseListener.view.logger != null) {
            PageEventBuilder pageEvent = responseListener.view.logger.createEvent("appset");
            // A target id is logged only for a positive sourceId; zero or negative logs null.
            pageEvent.targetId = responseListener.sourceId > 0 ? String.valueOf(responseListener.sourceId) : null;
            pageEvent.blockId = 0;
            pageEvent.index = position;
            pageEvent.log();
        }
        // The stat event is submitted even when no page logger is set, and the detail page opens
        // regardless.
        StatFactory.createEventWithInt("appSetRecommend", responseListener.sourceId).submit(responseListener.view.getContext());
        responseListener.view.recyclerView.getContext().startActivity(
                AppSetDetailActivity.createIntent(responseListener.view.recyclerView.getContext(), appSet.appSetId)
        );
    }
}
}
