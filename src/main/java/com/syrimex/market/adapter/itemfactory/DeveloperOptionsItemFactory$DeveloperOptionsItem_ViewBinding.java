/*
 * Connects a DeveloperOptionsItem to its title, description, notes, toggle and disabled-mask
 * views. It assigns them to the holder's package-private fields and nulls them again in unbind.
 */
package com.syrimex.market.adapter.itemfactory;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrimex.market.R;
import com.syrimex.market.widget.SkinToggleButton;

public class DeveloperOptionsItemFactory$DeveloperOptionsItem_ViewBinding<T extends DeveloperOptionsItemFactory.DeveloperOptionsItem> implements Unbinder {
  protected T target;

  public DeveloperOptionsItemFactory$DeveloperOptionsItem_ViewBinding(T target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.text_developerOptionsItem_title, "field 'titleTextView'", TextView.class);
    target.descTextView = Utils.findRequiredViewAsType(source, R.id.text_developerOptionsItem_desc, "field 'descTextView'", TextView.class);
    target.notesTextView = Utils.findRequiredViewAsType(source, R.id.text_developerOptionsItem_notes, "field 'notesTextView'", TextView.class);
    // The toggle is type-checked as a SkinToggleButton. A layout that puts another widget under
    // this id makes construction throw.
    target.toggleButton = Utils.findRequiredViewAsType(source, R.id.toggle_developerOptionsItem, "field 'toggleButton'", SkinToggleButton.class);
    // The mask is taken as a plain View, so any view type is accepted for it.
    target.disabledMaskView = Utils.findRequiredView(source, R.id.view_developerOptionsItem_disabledMask, "field 'disabledMaskView'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // This guards against a second unbind, which would otherwise pass silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.titleTextView = null;
    target.descTextView = null;
    target.notesTextView = null;
    target.toggleButton = null;
    target.disabledMaskView = null;
    this.target = null;
  }
}
