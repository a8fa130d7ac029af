package me.evdanor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the adapter library's page view factory (me.evdanor.adapter.PagerItemFactory): makes
 * the view of one page of the view pager adapter (PagerItemAdapter) for the data items it matches.
 * Written from this project's callers.
 */
public abstract class PagerItemFactory {
    public abstract boolean accepts(Object data);

    public abstract View createView(Context context, ViewGroup parent, int position, Object data);
}
