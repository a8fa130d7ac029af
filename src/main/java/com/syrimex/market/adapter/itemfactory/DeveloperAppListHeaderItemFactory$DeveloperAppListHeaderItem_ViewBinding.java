/*
 * Connects a DeveloperAppListHeaderItem to the five views of its layout and later releases them.
 * The constructor looks up each view by id in source, checks its type and stores it in a field of
 * the holder. Those fields are package-private, which is what lets this class assign them. unbind
 * clears the same fields and drops the holder, so it works only once.
 */
package com.syrimex.market.adapter.itemfactory;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrimex.market.R;
import com.syrimex.market.widget.SelroVanImageView;

public class DeveloperAppListHeaderItemFactory$DeveloperAppListHeaderItem_ViewBinding<T extends DeveloperAppListHeaderItemFactory.DeveloperAppListHeaderItem> implements Unbinder {
  protected T target;

  public DeveloperAppListHeaderItemFactory$DeveloperAppListHeaderItem_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or if the view has another type, so the layout
    // and these ids must be changed together.
    target.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.image_developerAppListHeaderItem_background, "field 'backgroundImageView'", SelroVanImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.text_developerAppListHeaderItem_name, "field 'nameTextView'", TextView.class);
    target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.image_developerAppListHeaderItem_avatar, "field 'avatarImageView'", SelroVanImageView.class);
    target.countTextView = Utils.findRequiredViewAsType(source, R.id.text_developerAppListHeaderItem_count, "field 'countTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.text_developerAppListHeaderItem_description, "field 'descriptionTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.backgroundImageView = null;
    target.nameTextView = null;
    target.avatarImageView = null;
    target.countTextView = null;
    target.descriptionTextView = null;
    this.target = null;
  }
}
