/*
 * Connects a DeveloperAppsCardItem to the title, developer name, nested list and divider views of
 * its layout. It stores them in the holder's package-private fields and clears them again in
 * unbind.
 */
package com.syrimex.market.adapter.itemfactory;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrimex.market.R;

public class DeveloperAppsCardItemFactory$DeveloperAppsCardItem_ViewBinding<T extends DeveloperAppsCardItemFactory.DeveloperAppsCardItem> implements Unbinder {
  protected T target;

  public DeveloperAppsCardItemFactory$DeveloperAppsCardItem_ViewBinding(T target, View source) {
    this.target = target;

    target.developerTitleTextView = Utils.findRequiredViewAsType(source, R.id.text_developerAppsCardItem_title, "field 'developerTitleTextView'", TextView.class);
    target.developerNameTextView = Utils.findRequiredViewAsType(source, R.id.text_developerAppsCardItem_developerName, "field 'developerNameTextView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_developerAppsCardItem_list, "field 'recyclerView'", RecyclerView.class);
    // The divider is fetched as a plain View with no type check. The other three views are cast to
    // their declared types and throw on a mismatch.
    target.divider = Utils.findRequiredView(source, R.id.view_developerAppsCardItem_divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind works once. After the target is cleared, calling it again throws instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.developerTitleTextView = null;
    target.developerNameTextView = null;
    target.recyclerView = null;
    target.divider = null;
    this.target = null;
  }
}
