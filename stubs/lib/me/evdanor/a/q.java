package me.evdanor.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the adapter library's page view factory (me.evdanor.adapter.PagerItemFactory): makes
 * the view of one page of the view pager adapter (PagerItemAdapter) for the data items it matches.
 * Written from this project's callers.
 */
public abstract class q {
    public abstract boolean a(Object data);

    public abstract View a(Context context, ViewGroup parent, int position, Object data);
}
