package com.syrimex.market.adapter.itemfactory;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.syrimex.market.R;

/**
 * Binds the nested RecyclerView by ID. The quoted name must match TopicHorizontalListItem's
 * recyclerView field.
 */
public class TopicHorizontalListItemFactory$TopicHorizontalListItem_ViewBinding<T extends TopicHorizontalListItemFactory.TopicHorizontalListItem> implements Unbinder {
  protected T target;

  public TopicHorizontalListItemFactory$TopicHorizontalListItem_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = butterknife.internal.a.a(source, R.id.recycler_horizontalTopicListItem_content, "field 'recyclerView'", RecyclerView.class);
  }
}
