/*
 * Draws a single arrow glyph as the image of an ImageView, with color, size and direction taken
 * from XML attributes or from defaults. Every setter stores its value and calls updateIcon, which
 * builds a fresh font drawable from the current color, size and direction and installs it.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syrimex.market.R;
import com.syrimex.market.util.DensityUtil;

public class ArrowView extends ImageView {

    private int arrowColor;
    private int arrowSize;
    private int directionValue;
    private FontDrawable.Icon arrowDirection;
    private Context context;


    public ArrowView(Context context) {
        this(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // Without attrs the same defaults as for absent attributes are used: the arrow color,
        // 8dp and direction 4.
        if (attrs != null) {
            // Styleable indices read here: 0 is the color, 1 the direction and 2 the size, which
            // getDimension returns in pixels.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArrowView);
            arrowColor = a.getColor(0, getResources().getColor(R.color.arrow));
            arrowSize = (int) a.getDimension(2, DensityUtil.dpToPx(context, 8));
            directionValue = a.getInteger(1, 4);
            a.recycle();
        } else {
            arrowColor = getResources().getColor(R.color.arrow);
            arrowSize = (int) DensityUtil.dpToPx(context, 8);
            directionValue = 4;
        }

        // Maps the integer direction to an icon: 1 up, 2 down, 3 left, 4 right; for example a
        // direction attribute of 3 gives DIRECTION_LEFT. Any other value leaves arrowDirection at
        // its default of null.
        switch (directionValue) {
            case 1:
                arrowDirection = FontDrawable.Icon.DIRECTION_UP;
                break;
            case 2:
                arrowDirection = FontDrawable.Icon.DIRECTION_DOWN;
                break;
            case 3:
                arrowDirection = FontDrawable.Icon.DIRECTION_LEFT;
                break;
            case 4:
                arrowDirection = FontDrawable.Icon.DIRECTION_RIGHT;
                break;
            default:
                break;
        }

        updateIcon();
    }

    /**
     * arrowSize is kept in pixels and converted to sp before it becomes the drawable's text size;
     * each call replaces the previous drawable with a new one.
     */
    private void updateIcon() {
        TextDrawable arrowDrawable = new FontDrawable(context, arrowDirection).setTextColor(arrowColor);
        arrowDrawable.setTextSize(DensityUtil.pxToSp(getContext(), (float) arrowSize));
        setImageDrawable(arrowDrawable);
    }

    public int getArrowColor() {
        return this.arrowColor;
    }

    public void setArrowColor(int arrowColor) {
        this.arrowColor = arrowColor;
        updateIcon();
    }

    public int getArrowSize() {
        return this.arrowSize;
    }

    public void setArrowSize(int arrowSize) {
        this.arrowSize = arrowSize;
        updateIcon();
    }

    public FontDrawable.Icon getArrowDirection() {
        return arrowDirection;
    }

    public void setArrowDirection(FontDrawable.Icon iconDirection) {
        this.arrowDirection = iconDirection;
        updateIcon();
    }
}
