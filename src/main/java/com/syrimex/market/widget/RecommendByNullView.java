package com.syrimex.market.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.syrimex.market.R;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.RequestOwner;
import com.syrimex.market.net.request.RecommendByNullRequest;

/**
 * 空白页的应用推荐
 */

public class RecommendByNullView extends RelativeLayout {

    /**
     * These fields are package-private so RecommendByNullView$1 and its listener can read and
     * reset them.
     */
    RecyclerView recyclerView;
    PageRecord logger;
    private RequestOwner callback;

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

    public final void bindData(PageRecord logger, RequestOwner callback) {
        this.logger = logger;
        this.callback = callback;
        // When an adapter is already set, no request is sent; a load happens only the first time.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            loadRecommend();
        }
    }

    private void loadRecommend() {
        // Only one request runs at a time. The response listener clears the field on success and
        // on error.
        if (request != null) {
            return;
        }
        // The view stays INVISIBLE, keeping its space, until a non-empty result arrives. An empty
        // result or an error leaves it invisible.
        setVisibility(INVISIBLE);
        request = new RecommendByNullRequest(getContext(), new RecommendByNullView$1(this));
        request.commitFor(callback);
    }
}
