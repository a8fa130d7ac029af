package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon with a checked and an unchecked font glyph, each in its own colour. FontTabView sets the
 * icons and colours, then the drawable from createDrawable; setChecked switches between them.
 */
public class CompoundFontIconImageView extends ImageView {

    public FontDrawable.Icon defaultIcon;
    public FontDrawable.Icon checkedIcon;
    public int defaultColor;
    public int checkedColor;
    public FontDrawable defaultDrawable;
    public FontDrawable checkedDrawable;

    public CompoundFontIconImageView(Context context) {
        super(context);
    }

    public CompoundFontIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A state list of the two glyphs: the checked one while the view is selected. Colours left at
     * 0 keep the FontDrawable's own (skin) colour.
     */
    public Drawable createDrawable() {
        StateListBuilder builder = new StateListBuilder();
        if (checkedIcon != null) {
            checkedDrawable = new FontDrawable(getContext(), checkedIcon);
            if (checkedColor != 0) {
                checkedDrawable.setColor(checkedColor);
            }
            builder.addSelected(checkedDrawable);
        }
        if (defaultIcon != null) {
            defaultDrawable = new FontDrawable(getContext(), defaultIcon);
            if (defaultColor != 0) {
                defaultDrawable.setColor(defaultColor);
            }
            builder.addDefault(defaultDrawable);
        }
        return builder.build();
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }
}
