/*
 * A tab item whose icon is loaded by URL; it swaps between a normal and a selected image and marks
 * the name view selected.
 */
package com.syrimex.market.widget;

import android.widget.FrameLayout;
import android.widget.TextView;

public final class UrlTabView extends FrameLayout {

    private SelroVanImageView iconView;
    private TextView nameView;
    private RedDotView redDotView;
    private String normalImageUrl;
    private String selectedImageUrl;

    public final void setChecked(boolean selected) {
        // Loads an image only when the icon view and both URLs are set; otherwise only the name's
        // state changes.
        if (iconView != null && selectedImageUrl != null && normalImageUrl != null) {
            iconView.displayImage(selected ? selectedImageUrl : normalImageUrl);
        }
        if (nameView != null) {
            nameView.setSelected(selected);
        }
    }

    public final RedDotView getRedDotView() {
        return redDotView;
    }

    protected UrlTabView() {
        super(null);
    }
}
