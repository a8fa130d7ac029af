/*
 * Wires AddAppToAppSetItem's addButton to the row's button_addAppToSet_add view, failing at bind
 * time if that view is missing or is not a TextView; unbind clears the field and throws
 * IllegalStateException on a second call.
 */
package com.syrimex.market.adapter.itemfactory;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrimex.market.R;

public class AddAppToAppSetItemFactory$AddAppToAppSetItem_ViewBinding<T extends AddAppToAppSetItemFactory.AddAppToAppSetItem> implements Unbinder {
  protected T target;

  public AddAppToAppSetItemFactory$AddAppToAppSetItem_ViewBinding(T target, View source) {
    this.target = target;

    target.addButton = Utils.findRequiredViewAsType(source, R.id.button_addAppToSet_add, "field 'addButton'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.addButton = null;
    this.target = null;
  }
}
