/*
 * A RecyclerView subclass that adds no behavior of its own; the one- and two-argument constructors
 * chain to the three-argument one with null attributes and a default style of 0.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class HorizontalScrollRecyclerView extends RecyclerView {
    public HorizontalScrollRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
