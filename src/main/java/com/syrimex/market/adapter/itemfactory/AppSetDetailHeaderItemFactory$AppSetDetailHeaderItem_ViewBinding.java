/*
 * Fills the seven view fields of an AppSetDetailHeaderItem from the header row by id, casting each
 * to the field's declared type, so a missing view or a wrong type fails during binding. unbind
 * releases all seven fields and then the target, after which another call throws
 * IllegalStateException.
 */
package com.syrimex.market.adapter.itemfactory;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrimex.market.R;
import com.syrimex.market.widget.SelroVanImageView;

public class AppSetDetailHeaderItemFactory$AppSetDetailHeaderItem_ViewBinding<T extends AppSetDetailHeaderItemFactory.AppSetDetailHeaderItem> implements Unbinder {
  protected T target;

  public AppSetDetailHeaderItemFactory$AppSetDetailHeaderItem_ViewBinding(T target, View source) {
    this.target = target;

    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.tv_appset_collect_detail_title, "field 'nameTextView'", TextView.class);
    // Both the author icon and the background must be SelroVanImageView in the layout, or this
    // cast fails at bind time.
    target.authorIconImageView = Utils.findRequiredViewAsType(source, R.id.iv_appset_collect_detail_authorIcon, "field 'authorIconImageView'", SelroVanImageView.class);
    target.authorNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_appset_collect_detail_authorName, "field 'authorNameTextView'", TextView.class);
    target.countTextView = Utils.findRequiredViewAsType(source, R.id.textview_appset_collect_detail_count, "field 'countTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.textview_appsetDetail_description, "field 'descriptionTextView'", TextView.class);
    target.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.iv_appset_collect_detail_head_img, "field 'backgroundImageView'", SelroVanImageView.class);
    // Must be a RelativeLayout in the layout; onConfigViews resizes it together with the
    // background image.
    target.headImageLayout = Utils.findRequiredViewAsType(source, R.id.rl_app_set_collect_detail_head, "field 'headImageLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.nameTextView = null;
    target.authorIconImageView = null;
    target.authorNameTextView = null;
    target.countTextView = null;
    target.descriptionTextView = null;
    target.backgroundImageView = null;
    target.headImageLayout = null;
    this.target = null;
  }
}
