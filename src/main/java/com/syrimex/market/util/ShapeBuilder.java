/*
 * Builds one GradientDrawable lazily and lets chained calls set its shape, fill, stroke, corners
 * and size, turning dp into pixels with the density read once at construction. Every setter goes
 * through drawable(), so the first call creates the drawable, and later calls, build included,
 * change and return that same instance. The stroke colour is kept in a field so a width-only
 * stroke reuses the last colour given, or the skin's primary colour taken at construction. Many
 * public methods are aliases that forward to one implementation.
 */
package com.syrimex.market.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;

import com.syrimex.market.skin.Skin;
import com.syrimex.market.skin.SkinManager;

/**
 * Builds a GradientDrawable step by step. Sizes, corner radii and stroke widths are in dp.
 * Colours may be given as colour values or as colour resource ids; the skin colours come from
 * the current skin. A stroke given without a colour uses the skin's primary colour.
 */
public final class ShapeBuilder {
    public final Context context;
    /**
     * Null until initDrawable or the first setter runs; since it is public, outside code may
     * replace it, and later calls then change that drawable.
     */
    public GradientDrawable drawable;
    private final float density;
    /**
     * Last resolved stroke colour; its start value is taken from the skin once, in the
     * constructor, and is not re-read if the skin changes.
     */
    private int strokeColor;

    public ShapeBuilder(Context context) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        this.strokeColor = SkinManager.getSkin(context).getPrimaryColor();
    }

    public void initDrawable() {
        if (drawable == null) {
            drawable = new GradientDrawable();
        }
    }

    private GradientDrawable drawable() {
        initDrawable();
        return drawable;
    }

    private int px(float dp) {
        // Rounds to the nearest pixel: 1.3dp at density 2.0 gives 2.6 + 0.5 = 3.1, truncated to 3.
        return (int) (dp * density + 0.5f);
    }

    /**
     * A colour resource id resolves to its colour; any other value is a colour.
     */
    private int resolveColor(int colorOrRes) {
        // A value whose top byte is 0x7f, the app's package id, or 0x01, the platform's, is first
        // tried as a resource id. For example 0x7f060012 is looked up in resources, while
        // 0xFFFF0000 has top byte 0xFF and comes back unchanged as a colour.
        if ((colorOrRes >>> 24) == 0x7f || (colorOrRes >>> 24) == 0x01) {
            try {
                // An id that is not found throws NotFoundException, which is caught so the value
                // falls through and is used as a colour.
                return context.getResources().getColor(colorOrRes);
            } catch (Resources.NotFoundException e) {
                // a colour value after all
            }
        }
        return colorOrRes;
    }

    private Skin skin() {
        return SkinManager.getSkin(context);
    }

    /* Shape */

    public ShapeBuilder shape(int shape) {
        drawable().setShape(shape);
        return this;
    }

    public ShapeBuilder oval() {
        return shape(GradientDrawable.OVAL);
    }

    public ShapeBuilder rectangle() {
        return shape(GradientDrawable.RECTANGLE);
    }

    /* Fill */

    public ShapeBuilder solidColor(int colorOrRes) {
        drawable().setColor(resolveColor(colorOrRes));
        return this;
    }

    public ShapeBuilder setSolidColor(int colorOrRes) {
        return solidColor(colorOrRes);
    }

    public ShapeBuilder solidColorRes(int colorRes) {
        return solidColor(colorRes);
    }

    public ShapeBuilder color(int colorOrRes) {
        return solidColor(colorOrRes);
    }

    public ShapeBuilder setColor(int colorOrRes) {
        return solidColor(colorOrRes);
    }

    public ShapeBuilder colorRes(int colorRes) {
        return solidColor(colorRes);
    }

    /**
     * Filled with the skin's primary colour.
     */
    public ShapeBuilder primaryColor() {
        // Reads the skin at call time, unlike the stroke colour's start value, so a skin change
        // made before this call is used.
        drawable().setColor(skin().getPrimaryColor());
        return this;
    }

    public ShapeBuilder themeColor() {
        return primaryColor();
    }

    public ShapeBuilder solidPrimaryColor() {
        return primaryColor();
    }

    public ShapeBuilder withSkinColor() {
        return primaryColor();
    }

    public ShapeBuilder defaultColor() {
        return primaryColor();
    }

    public ShapeBuilder useDefaultSolid() {
        return primaryColor();
    }

    public ShapeBuilder normalColor() {
        return primaryColor();
    }

    public ShapeBuilder normalStyle() {
        return primaryColor();
    }

    /**
     * Filled with the skin's dark primary colour, the pressed look.
     */
    public ShapeBuilder darkened() {
        drawable().setColor(skin().getPrimaryDarkColor());
        return this;
    }

    public ShapeBuilder pressedColor() {
        return darkened();
    }

    public ShapeBuilder pressedStyle() {
        return darkened();
    }

    /**
     * Filled with the skin's light primary colour.
     */
    public ShapeBuilder lightened() {
        drawable().setColor(skin().getPrimaryLightColor());
        return this;
    }

    /* Stroke */

    public ShapeBuilder stroke(float widthDp, int colorOrRes) {
        // Stored so a later stroke(width) call reuses this colour.
        strokeColor = resolveColor(colorOrRes);
        drawable().setStroke(px(widthDp), strokeColor);
        return this;
    }

    public ShapeBuilder setStroke(float widthDp, int colorOrRes) {
        return stroke(widthDp, colorOrRes);
    }

    public ShapeBuilder stroke(float widthDp) {
        // Uses the colour of the last two-argument stroke, or the skin primary colour captured in
        // the constructor.
        drawable().setStroke(px(widthDp), strokeColor);
        return this;
    }

    public ShapeBuilder strokeWidth(float widthDp) {
        return stroke(widthDp);
    }

    public ShapeBuilder setStrokeWidth(float widthDp) {
        return stroke(widthDp);
    }

    /* Corners */

    public ShapeBuilder cornerRadius(float radiusDp) {
        // One radius for all four corners; for example 4dp at density 3.0 gives 12.5, truncated to
        // 12 px.
        drawable().setCornerRadius(px(radiusDp));
        return this;
    }

    public ShapeBuilder corner(float radiusDp) {
        return cornerRadius(radiusDp);
    }

    public ShapeBuilder setCornerRadius(float radiusDp) {
        return cornerRadius(radiusDp);
    }

    public ShapeBuilder radius(float radiusDp) {
        return cornerRadius(radiusDp);
    }

    public ShapeBuilder setRadius(float radiusDp) {
        return cornerRadius(radiusDp);
    }

    /* Size */

    public ShapeBuilder size(float widthDp, float heightDp) {
        // Becomes the drawable's intrinsic width and height in pixels.
        drawable().setSize(px(widthDp), px(heightDp));
        return this;
    }

    public ShapeBuilder setSize(float widthDp, float heightDp) {
        return size(widthDp, heightDp);
    }

    public ShapeBuilder minSize(float widthDp, float heightDp) {
        return size(widthDp, heightDp);
    }

    /* Result */

    public GradientDrawable build() {
        // Returns the shared instance, not a copy; setters chained after build change the drawable
        // already handed out.
        return drawable();
    }

    public GradientDrawable buildGradient() {
        return build();
    }
}
