/*
 * Fills the fragment's refresh layout, recycler and hint view fields by looking up their ids in
 * the given root view, and clears them again in unbind. Each lookup fails if its view is missing
 * or has another type, and the quoted field name appears in that error.
 */
package com.syrimex.market.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrimex.market.R;
import com.syrimex.market.widget.HintView;

public class DeveloperDetailFragment_ViewBinding<T extends DeveloperDetailFragment> implements Unbinder {
  protected T target;

  public DeveloperDetailFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_recyclerFragment_refresh, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_recyclerFragment_content, "field 'recyclerView'", RecyclerView.class);
    target.hintView = Utils.findRequiredViewAsType(source, R.id.hint_recyclerFragment_hint, "field 'hintView'", HintView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so a second call throws here instead of clearing
    // a fragment that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.refreshLayout = null;
    target.recyclerView = null;
    target.hintView = null;
    this.target = null;
  }
}
