/*
 * Looks up the seven views of an AppSetAppListItem row by id and stores each in the holder's
 * field, cast to the field's declared type, so a missing view or a type mismatch fails when
 * binding runs and not later at use. ButterKnife.bind in BindableViewHolder finds this class by
 * the holder's binary name plus _ViewBinding, so renaming the holder or its enclosing factory
 * means renaming this class too.
 */
package com.syrimex.market.adapter.itemfactory;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrimex.market.R;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;

public class AppSetAppListItemFactory$AppSetAppListItem_ViewBinding<T extends AppSetAppListItemFactory.AppSetAppListItem> implements Unbinder {
  protected T target;

  public AppSetAppListItemFactory$AppSetAppListItem_ViewBinding(T target, View source) {
    this.target = target;

    // The declared types must match the layout: SelroVanImageView here and DownloadButton for the
    // download view.
    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.image_appsetApp_icon, "field 'iconImageView'", SelroVanImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.textview_appsetApp_name, "field 'nameTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.textview_appsetApp_description, "field 'descriptionTextView'", TextView.class);
    target.downloadTextView = Utils.findRequiredViewAsType(source, R.id.textview_appsetApp_download, "field 'downloadTextView'", DownloadButton.class);
    target.selectCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_appsetApp_check, "field 'selectCheckBox'", CheckBox.class);
    target.tvDianping = Utils.findRequiredViewAsType(source, R.id.tv_appset_dianping, "field 'tvDianping'", TextView.class);
    target.imageDianping = Utils.findRequiredViewAsType(source, R.id.image_appset_dianping, "field 'imageDianping'", ImageView.class);
  }

  @Override
  public void unbind() {
    // unbind works once: target is nulled at the end, so a second call hits this check and throws.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing every field drops the holder's references to the row's views.
    target.iconImageView = null;
    target.nameTextView = null;
    target.descriptionTextView = null;
    target.downloadTextView = null;
    target.selectCheckBox = null;
    target.tvDianping = null;
    target.imageDianping = null;
    this.target = null;
  }
}
