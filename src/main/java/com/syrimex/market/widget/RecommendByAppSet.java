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
}
