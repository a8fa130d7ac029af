/*
 * Connects a TopicHorizontalListItem to its nested RecyclerView by id, with a type check, and
 * clears that reference in unbind.
 */
package com.syrimex.market.adapter.itemfactory;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrimex.market.R;

public class TopicHorizontalListItemFactory$TopicHorizontalListItem_ViewBinding<T extends TopicHorizontalListItemFactory.TopicHorizontalListItem> implements Unbinder {
  protected T target;

  public TopicHorizontalListItemFactory$TopicHorizontalListItem_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_horizontalTopicListItem_content, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A repeat unbind throws here because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.recyclerView = null;
    this.target = null;
  }
}
