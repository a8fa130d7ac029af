/*
 * Draws text as a drawable, with its paint set up from the theme's text appearance and its color
 * picked per drawable state from a ColorStateList. Text size, typeface and the text feed relayout,
 * which builds a StaticLayout as wide as the text's desired width and sets the intrinsic size from
 * it. setBounds later replaces that size with the bounds it is given. When a path is set, relayout
 * drops the layout and draw writes the text along the path instead. Color changes only repaint,
 * while size or typeface changes rebuild the layout.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextDrawable extends Drawable {
    private static final int[] TEXT_ATTRS = new int[] { 16842901, 16842902,
            16842903, 16842904 };

    /**
     * Read from the theme to find a style resource, whose attributes listed in TEXT_ATTRS are then
     * read.
     */
    private static final int[] TEXT_APPEARANCE_ATTRS = new int[] { 16842804, };

    private ColorStateList colorStateList;

    private Path path;

    private StaticLayout layout;

    private Rect bounds;

    private TextPaint paint;

    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

    private Resources resources;

    /**
     * Must not be null, because relayout measures it and draw converts it to a string.
     */
    CharSequence text = "";

    public TextDrawable(Context context) {
        resources = context.getResources();
        bounds = new Rect();
        int color = -16777216; // BLACK
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.density = resources.getDisplayMetrics().density;
        paint.setDither(true);
        TypedArray textAppearance = context.getTheme().obtainStyledAttributes(
                TEXT_APPEARANCE_ATTRS);
        // -1 means the theme gives no such style, so the defaults below are kept.
        int resourceId = textAppearance.getResourceId(0, -1);
        textAppearance.recycle();
        TypedArray appearance = null;
        if (resourceId != -1) {
            appearance = context.obtainStyledAttributes(resourceId, TEXT_ATTRS);
        }
        ColorStateList colorStateList = null;
        // In raw pixels; a value read from the style comes from getDimensionPixelSize, also in
        // pixels, so applyTextSize takes either as is.
        int textSize = 15;
        int typefaceIndex = -1;
        int styleIndex = -1;

        if (appearance != null) {
            for (int i = 0; i < appearance.getIndexCount(); i++) {
                int attr = appearance.getIndex(i);
                // The index is the position in TEXT_ATTRS, so cases 0 to 3 follow that array's
                // order.
                switch (attr) {
                case 0:
                    textSize = appearance.getDimensionPixelSize(attr, textSize);
                    break;

                case 1:
                    typefaceIndex = appearance.getInt(attr, typefaceIndex);
                    break;

                case 2:
                    styleIndex = appearance.getInt(attr, styleIndex);
                    break;

                case 3:
                    colorStateList = appearance.getColorStateList(attr);
                    break;
                }
            }
            appearance.recycle();
        }

        if (colorStateList == null) {
            colorStateList = ColorStateList.valueOf(color);
        }
        setTextColors(colorStateList);
        applyTextSize(textSize);
        Typeface tf = null;
        // Any other index, including the -1 default, leaves tf null, which means the paint's
        // default typeface.
        switch (typefaceIndex) {
        case 1:
            tf = Typeface.SANS_SERIF;
            break;

        case 2:
            tf = Typeface.SERIF;
            break;

        case 3:
            tf = Typeface.MONOSPACE;
            break;
        }
        if (styleIndex > 0) {
            if (tf == null) {
                tf = Typeface.defaultFromStyle(styleIndex);
            } else {
                tf = Typeface.create(tf, styleIndex);
            }

            setTypeface(tf);
            // Emulate the style bits the typeface cannot provide itself
            int need = styleIndex & ~(tf != null ? tf.getStyle() : 0);
            // Example: styleIndex 3 with a typeface whose own style is 1 gives need 2, so there is
            // no fake bold but the text is slanted by a -0.25 skew.
            paint.setFakeBoldText((need & Typeface.BOLD) != 0);
            paint.setTextSkewX((need & 2) != 0 ? -0.25f : 0);
        } else {
            paint.setFakeBoldText(false);
            paint.setTextSkewX(0);
            setTypeface(tf);
        }
    }

    /**
     * Takes dp and converts it with the display metrics: 14 at density 2 becomes 28 px.
     */
    public final void setTextSize(float size) {
        size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                resources.getDisplayMetrics());
        applyTextSize(size);
    }

    private void applyTextSize(float size) {
        // Skips relayout when the size is unchanged; setTypeface does the same for the typeface.
        if (size != paint.getTextSize()) {
            paint.setTextSize(size);
            relayout();
        }
    }

    public final void setTypeface(Typeface tf) {
        if (paint.getTypeface() != tf) {
            paint.setTypeface(tf);
            relayout();
        }
    }

    public final TextDrawable setTextColor(int color) {
        setTextColors(ColorStateList.valueOf(color));
        return this;
    }

    /**
     * Callers use these names for setTextColor and setTextSize (size in dp).
     */
    public final TextDrawable a(int color) {
        return setTextColor(color);
    }

    public final TextDrawable withColor(int color) {
        return setTextColor(color);
    }

    public final TextDrawable setColor(int color) {
        return setTextColor(color);
    }

    public final TextDrawable a(float size) {
        setTextSize(size);
        return this;
    }

    public final TextDrawable setTextSizeDp(float size) {
        setTextSize(size);
        return this;
    }

    public final TextDrawable setSize(float size) {
        setTextSize(size);
        return this;
    }

    /**
     * Applies the color for the current state at once, so a new list shows without waiting for a
     * state change.
     */
    private TextDrawable setTextColors(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
        applyStateColor(getState());
        invalidateSelf();
        return this;
    }

    final void relayout() {
        if (path != null) {
            layout = null;
            bounds.setEmpty();
        } else {
            // Rounded up so the text fits: a desired width of 101.3 px gives a 102 px layout, and
            // the bounds become that width by the layout's height.
            double textWidth = Math.ceil(Layout.getDesiredWidth(text, paint));
            layout = new StaticLayout(text, paint, (int) textWidth, alignment,
                    1.0f, 0f, false);
            bounds.set(0, 0, layout.getWidth(), layout.getHeight());
        }
        invalidateSelf();
    }

    private boolean applyStateColor(int[] state) {
        // -1 is used when the list has no color for the state; the paint and a redraw change only
        // when the color differs, and the returned flag tells onStateChange whether anything
        // changed.
        int color = colorStateList.getColorForState(state, -1);
        if (paint.getColor() != color) {
            paint.setColor(color);
            invalidateSelf();
            return true;
        }

        return false;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Overwrites the size computed by relayout, so the intrinsic size reports the bounds set
        // most recently.
        this.bounds.set(bounds);
    }

    @Override
    public boolean isStateful() {
        return colorStateList.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return applyStateColor(state);
    }

    @Override
    public int getIntrinsicHeight() {
        // -1 is the Drawable value for having no intrinsic size, returned while bounds are empty,
        // as after relayout with a path.
        int height = bounds.isEmpty() ? -1 : bounds.bottom - bounds.top;
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        int width = bounds.isEmpty() ? -1 : bounds.right - bounds.left;
        return width;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int i = canvas.save();

        // The layout draws from its own origin, so the canvas is first moved to the bounds'
        // top-left corner.
        canvas.translate(bounds.left, bounds.top);
        if (path == null) {
            layout.draw(canvas);
        } else {
            canvas.drawTextOnPath(text.toString(), path, 0.0f, 0.0f, paint);
        }
        canvas.restoreToCount(i);
    }

    @Override
    public void setAlpha(int alpha) {
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public int getOpacity() {
        // Always translucent, since glyphs leave the rest of the bounds transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        if (paint.getColorFilter() != filter) {
            paint.setColorFilter(filter);
        }
    }
}
