/*
 * Connects a TopicHorizontalItem to its cover image and title views by id, checks each view's
 * type, and clears both references in unbind.
 */
package com.syrimex.market.adapter.itemfactory;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrimex.market.R;
import com.syrimex.market.widget.SelroVanImageView;

public class TopicHorizontalItemFactory$TopicHorizontalItem_ViewBinding<T extends TopicHorizontalItemFactory.TopicHorizontalItem> implements Unbinder {
  protected T target;

  public TopicHorizontalItemFactory$TopicHorizontalItem_ViewBinding(T target, View source) {
    this.target = target;

    // The cover must be a SelroVanImageView because the holder calls its image-loading and shape
    // methods. Another widget under this id makes construction throw.
    target.coverImageView = Utils.findRequiredViewAsType(source, R.id.image_topicHorizontalItem_cover, "field 'coverImageView'", SelroVanImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.text_topicHorizontalItem_name, "field 'titleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.coverImageView = null;
    target.titleTextView = null;
    this.target = null;
  }
}
