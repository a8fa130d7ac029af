package com.syrimex.market.adapter.itemfactory;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.syrimex.market.R;
import com.syrimex.market.widget.SelroVanImageView;

public class DeveloperAppListHeaderItemFactory$DeveloperAppListHeaderItem_ViewBinding<T extends DeveloperAppListHeaderItemFactory.DeveloperAppListHeaderItem> implements Unbinder {
  protected T target;

  public DeveloperAppListHeaderItemFactory$DeveloperAppListHeaderItem_ViewBinding(T target, View source) {
    this.target = target;

    target.backgroundImageView = butterknife.internal.a.a(source, R.id.image_developerAppListHeaderItem_background, "field 'backgroundImageView'", SelroVanImageView.class);
    target.nameTextView = butterknife.internal.a.a(source, R.id.text_developerAppListHeaderItem_name, "field 'nameTextView'", TextView.class);
    target.avatarImageView = butterknife.internal.a.a(source, R.id.image_developerAppListHeaderItem_avatar, "field 'avatarImageView'", SelroVanImageView.class);
    target.countTextView = butterknife.internal.a.a(source, R.id.text_developerAppListHeaderItem_count, "field 'countTextView'", TextView.class);
    target.descriptionTextView = butterknife.internal.a.a(source, R.id.text_developerAppListHeaderItem_description, "field 'descriptionTextView'", TextView.class);
  }
}
