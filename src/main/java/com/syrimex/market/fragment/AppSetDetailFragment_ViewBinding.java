/*
 * Binds three views of AppSetDetailFragment's layout to its fields and clears them again, in the
 * Butter Knife ViewBinding form. The constructor finds each view by id with
 * findRequiredViewAsType, which fails when a view is missing or of the wrong type, and unbind sets
 * the fields back to null.
 */
package com.syrimex.market.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrimex.market.R;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.NestHorizontalScrollRecyclerView;

public class AppSetDetailFragment_ViewBinding<T extends AppSetDetailFragment> implements Unbinder {
    protected T target;

    public AppSetDetailFragment_ViewBinding(T target, View source) {
        this.target = target;

        // The quoted field name is the text used in the error when this view cannot be bound.
        target.hintView = Utils.findRequiredViewAsType(source, R.id.hint_recyclerFragment_hint, "field 'hintView'", HintView.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.recycler_recyclerFragment_content, "field 'listView'",
                NestHorizontalScrollRecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_recyclerFragment_refresh, "field 'refreshLayout'",
                SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is cleared at the end of unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.hintView = null;
        target.listView = null;
        target.refreshLayout = null;
        this.target = null;
    }
}
