package com.syrimex.market.adapter.itemfactory;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.syrimex.market.R;
import com.syrimex.market.widget.SkinToggleButton;

/**
 * Wires each debug-option row field to its view ID. The quoted names must match
 * DeveloperOptionsItem's fields. disabledMaskView is a plain View and takes no class argument.
 */
public class DeveloperOptionsItemFactory$DeveloperOptionsItem_ViewBinding<T extends DeveloperOptionsItemFactory.DeveloperOptionsItem> implements Unbinder {
  protected T target;

  public DeveloperOptionsItemFactory$DeveloperOptionsItem_ViewBinding(T target, View source) {
    this.target = target;

    target.titleTextView = butterknife.internal.a.a(source, R.id.text_developerOptionsItem_title, "field 'titleTextView'", TextView.class);
    target.descTextView = butterknife.internal.a.a(source, R.id.text_developerOptionsItem_desc, "field 'descTextView'", TextView.class);
    target.notesTextView = butterknife.internal.a.a(source, R.id.text_developerOptionsItem_notes, "field 'notesTextView'", TextView.class);
    target.toggleButton = butterknife.internal.a.a(source, R.id.toggle_developerOptionsItem, "field 'toggleButton'", SkinToggleButton.class);
    target.disabledMaskView = butterknife.internal.a.a(source, R.id.view_developerOptionsItem_disabledMask, "field 'disabledMaskView'");
  }
}
