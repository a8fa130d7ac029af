/*
 * Binds AppSetManageToolbarItem's addTextView and editTextView to the toolbar row's views by id,
 * failing during binding if either is missing or is not a TextView; unbind clears both fields and
 * the target, and a second unbind throws IllegalStateException.
 */
package com.syrimex.market.adapter.itemfactory;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrimex.market.R;

public class AppSetManageToolbarItemFactory$AppSetManageToolbarItem_ViewBinding<T extends AppSetManageToolbarItemFactory.AppSetManageToolbarItem> implements Unbinder {
  protected T target;

  public AppSetManageToolbarItemFactory$AppSetManageToolbarItem_ViewBinding(T target, View source) {
    this.target = target;

    target.addTextView = Utils.findRequiredViewAsType(source, R.id.textview_appsetAppManage_add, "field 'addTextView'", TextView.class);
    target.editTextView = Utils.findRequiredViewAsType(source, R.id.textview_appsetAppManage_edit, "field 'editTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.addTextView = null;
    target.editTextView = null;
    this.target = null;
  }
}
