/*
 * Image view that shows a FontDrawable icon chosen by id. Size and color are kept in fields so
 * they carry over when the icon changes. Layout attributes seed all three through init, and the
 * setters can change them later.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.syrimex.market.AppAttrs.StyleableAttrs;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.DensityUtil;

public class FontIconImageView extends SelroVanImageView {

    private FontDrawable iconDrawable;
    private int iconSize;
    private int iconColor;

    public FontIconImageView(Context context) {
        super(context);
        init(context, null);
    }

    public FontIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FontIconImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Reads styleable indexes 0 (icon id), 1 (color) and 2 (size). Color and size are stored first
     * so that setIcon can apply them to the new drawable. A missing icon attribute yields id 0,
     * which valueOfId maps to null, leaving no drawable. Without attributes, size and color stay 0
     * until they are set.
     */
    private void init(Context context, AttributeSet attr) {
        if (attr != null) {
            TypedArray a = context.obtainStyledAttributes(attr, StyleableAttrs.FontIconImageView);
            setIconColor(a.getColor(
                    1,
                    SkinManager.getInstance(context).getPrimaryColor()));
            setIconSize((int) a.getDimension(
                    2,
                    DensityUtil.dpToPx(getContext(), 16)));
            setIcon(FontDrawable.Icon.valueOfId(
                    a.getInt(0, 0)));
            a.recycle();
        }
    }

    /**
     * A new drawable starts with the skin's primary color, so the stored size and color are
     * reapplied over it.
     */
    public void setIcon(FontDrawable.Icon icon) {
        if (icon != null) {
            iconDrawable = new FontDrawable(getContext(), icon);
            setIconSize(iconSize);
            setIconColor(iconColor);
        } else {
            iconDrawable = null;
        }
        setImageDrawable(iconDrawable);
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
        if (iconDrawable != null) iconDrawable.setTextColor(iconColor);
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
        if (iconDrawable != null) {
            // Size is kept in pixels but converted to sp before it is handed to the drawable.
            // invalidateSelf then requests a redraw at the new size.
            iconDrawable.setTextSize(DensityUtil.pxToSp(getContext(), (float) iconSize));
            iconDrawable.invalidateSelf();
        }
    }
}
