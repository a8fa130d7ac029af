/*
 * A checkbox whose standard check mark is replaced by a skin check icon drawn as its left compound
 * drawable, with the minimum size and padding removed.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.syrimex.market.skin.SkinDrawables;
import com.syrimex.market.util.DensityUtil;

public class SkinCheckBox extends CheckBox {

    public SkinCheckBox(Context context) {
        super(context);
        init(context);
    }

    public SkinCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SkinCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // A transparent button drawable hides the standard check mark, so only the compound icon
        // shows the state.
        super.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Keeps any top, right and bottom drawables already set, for example from XML, and
        // replaces only the left one with the skin icon.
        Drawable[] drawables = super.getCompoundDrawables();
        super.setCompoundDrawablesWithIntrinsicBounds(SkinDrawables.createCheckIcon(context),
                drawables[1], drawables[2], drawables[3]);
        // An 8 dp gap, converted to pixels, separates the icon from the text.
        super.setCompoundDrawablePadding(DensityUtil.dpToPx(context, 8));

        // Minimum size and padding of zero make the box wrap the icon and text tightly.
        super.setMinimumWidth(0);
        super.setMinimumHeight(0);
        super.setPadding(0, 0, 0, 0);
    }
}
