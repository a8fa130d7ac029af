/*
 * Extends TextView with optional dividing lines along any of its four edges and font icons as
 * compound drawables on any side, all configured only through XML attributes. init reads the
 * attributes once: readAttributes sets line colors and geometry, loadIcons turns icon attributes
 * into IconSpec values, initPaint allocates drawing objects only if some line is enabled, and
 * applyCompoundDrawables installs the icons. onDraw draws the text first and then each enabled
 * line over it.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.DensityUtil;

/**
 * TextView，增加四个方向上的分线，增加四个方向上的Icon
 */
public class SelroVanTextView extends TextView {
    // -1 表示不画线
    private int leftLineColor = -1;
    /**
     * Like leftLineColor, these are assigned only in readAttributes, which runs before initPaint
     * decides whether drawing objects are needed.
     */
    private int topLineColor = -1;
    private int rightLineColor = -1;
    private int bottomLineColor = -1;

    /**
     * Created only when at least one line color differs from -1; onDraw touches them only inside
     * those same color checks, so they are never used while null. Code that enables a line later
     * must also create them.
     */
    private Paint linePaint;
    private RectF lineRect;

    private float lineWidth;  // 线的宽度
    private float lineLength; // 竖线时为高度，横线时为宽度
    /**
     * When true, lines are centered within the padded content area rather than the whole view.
     */
    private boolean centerWithPadding;

    private IconSpec leftIconSpec;
    private IconSpec topIconSpec;
    private IconSpec rightIconSpec;
    private IconSpec bottomIconSpec;

    public SelroVanTextView(Context context) {
        super(context);
        init(context, null);
    }

    public SelroVanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SelroVanTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelroVanTextView);
            readAttributes(a);
            loadIcons(a);
            a.recycle();
        }

        initPaint();

        applyCompoundDrawables();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Left edge: a vertical bar at x 0, lineWidth wide, centered in the view height, then
        // shifted down by half the top padding and, if it fits between the paddings, back up by
        // half the bottom padding. Example: height 100, length 40, top padding 20, bottom padding
        // 10 gives top 30, then 40, then 35, so the bar spans 35 to 75, centered on the content
        // area 20 to 90.
        if (leftLineColor != -1) {
            lineRect.setEmpty();
            // A lineLength of 0 or less means the bar runs the full height.
            float lineLength = this.lineLength > 0 ? this.lineLength : getHeight();
            lineRect.left = 0;
            lineRect.top = (getHeight() - lineLength) / 2;
            if (centerWithPadding) {
                // getPaddingTop() / 2 is integer division, so an odd padding such as 21 shifts by
                // 10.
                lineRect.top += getPaddingTop() / 2;
                // When the bar is longer than the content area, the bottom correction is skipped
                // and only the top shift applies.
                if (getPaddingTop() + lineLength <= getHeight() - getPaddingBottom()) {
                    lineRect.top -= getPaddingBottom() / 2;
                }
            }
            lineRect.right = lineRect.left + lineWidth;
            lineRect.bottom = lineRect.top + lineLength;
            linePaint.setColor(leftLineColor);
            canvas.drawRect(lineRect, linePaint);
        }

        // Top edge: the same centering as the left bar, done horizontally with left and right
        // padding; the bar is lineWidth tall at y 0.
        if (topLineColor != -1) {
            lineRect.setEmpty();
            float lineLength = this.lineLength > 0 ? this.lineLength : getWidth();
            lineRect.top = 0;
            lineRect.left = (getWidth() - lineLength) / 2;
            if (centerWithPadding) {
                lineRect.left += getPaddingLeft() / 2;
                if (getPaddingLeft() + lineLength <= getWidth() - getPaddingRight()) {
                    lineRect.left -= getPaddingRight() / 2;
                }
            }
            lineRect.bottom = lineRect.top + lineWidth;
            lineRect.right = lineRect.left + lineLength;
            linePaint.setColor(topLineColor);
            canvas.drawRect(lineRect, linePaint);
        }

        if (rightLineColor != -1) {
            lineRect.setEmpty();
            float lineLength = this.lineLength > 0 ? this.lineLength : getHeight();
            // The right bar sits flush with the right edge; its vertical placement matches the
            // left bar.
            lineRect.left = getWidth() - lineWidth;
            lineRect.top = (getHeight() - lineLength) / 2;
            if (centerWithPadding) {
                lineRect.top += getPaddingTop() / 2;
                if (getPaddingTop() + lineLength <= getHeight() - getPaddingBottom()) {
                    lineRect.top -= getPaddingBottom() / 2;
                }
            }
            lineRect.right = lineRect.left + lineWidth;
            lineRect.bottom = lineRect.top + lineLength;
            linePaint.setColor(rightLineColor);
            canvas.drawRect(lineRect, linePaint);
        }

        if (bottomLineColor != -1) {
            lineRect.setEmpty();
            float lineLength = this.lineLength > 0 ? this.lineLength : getWidth();
            // The bottom bar sits flush with the bottom edge; its horizontal placement matches the
            // top bar.
            lineRect.top = getHeight() - lineWidth;
            lineRect.left = (getWidth() - lineLength) / 2f;
            if (centerWithPadding) {
                lineRect.left += getPaddingLeft() / 2;
                if (getPaddingLeft() + lineLength <= getWidth() - getPaddingRight()) {
                    lineRect.left -= getPaddingRight() / 2;
                }
            }
            lineRect.bottom = lineRect.top + lineWidth;
            lineRect.right = lineRect.left + lineLength;
            linePaint.setColor(bottomLineColor);
            canvas.drawRect(lineRect, linePaint);
        }
    }

    /**
     * The default line width is half a density-independent pixel plus 0.5px, for example 1.5px at
     * density 2 and 1px at density 1.
     */
    private void readAttributes(TypedArray a) {
        // defaultLineWidth
        lineWidth = 0.5f * getContext().getResources().getDisplayMetrics().density + 0.5f;

        // Each attribute falls back to the field's current value, so an absent color stays -1 and
        // that side gets no line.
        leftLineColor = a.getColor(7, leftLineColor);
        topLineColor = a.getColor(18, topLineColor);
        rightLineColor = a.getColor(11, rightLineColor);
        bottomLineColor = a.getColor(3, bottomLineColor);

        lineWidth = a.getDimension(14, lineWidth);
        // lineLength defaults to 0, which onDraw treats as the full side length.
        lineLength = a.getDimension(13, lineLength);
        centerWithPadding = a.getBoolean(12, centerWithPadding);
    }

    private void loadIcons(TypedArray a) {
        // Each side reads an icon id with -1 as the default, and a spec is made only when
        // valueOfId yields a non-null Icon; size defaults to the text size in pixels and color to
        // the current text color.
        FontDrawable.Icon leftIcon = FontDrawable.Icon.valueOfId(a.getInt(4, -1));
        if (leftIcon != null) {
            // A size attribute of 0 or less makes the IconSpec constructor throw
            // IllegalArgumentException while the view is being inflated.
            float leftIconSize = a.getDimension(6, getTextSize());
            int leftIconColor = a.getColor(5, getCurrentTextColor());
            leftIconSpec = new IconSpec(leftIcon, leftIconSize, leftIconColor);
        }
        FontDrawable.Icon topIcon = FontDrawable.Icon.valueOfId(a.getInt(15, -1));
        if (topIcon != null) {
            float topIconSize = a.getDimension(17, getTextSize());
            int topIconColor = a.getColor(16, getCurrentTextColor());
            topIconSpec = new IconSpec(topIcon, topIconSize, topIconColor);
        }
        FontDrawable.Icon rightIcon = FontDrawable.Icon.valueOfId(a.getInt(8, -1));
        if (rightIcon != null) {
            float rightIconSize = a.getDimension(10, getTextSize());
            int rightIconColor = a.getColor(9, getCurrentTextColor());
            rightIconSpec = new IconSpec(rightIcon, rightIconSize, rightIconColor);
        }
        FontDrawable.Icon bottomIcon = FontDrawable.Icon.valueOfId(a.getInt(0, -1));
        if (bottomIcon != null) {
            float bottomIconSize = a.getDimension(2, getTextSize());
            int bottomIconColor = a.getColor(1, getCurrentTextColor());
            bottomIconSpec = new IconSpec(bottomIcon, bottomIconSize, bottomIconColor);
        }
    }

    private void initPaint() {
        if (leftLineColor != -1 ||
                topLineColor != -1 ||
                rightLineColor != -1 ||
                bottomLineColor != -1) {
            linePaint = new Paint();

            lineRect = new RectF();
        }
    }

    private void applyCompoundDrawables() {
        // Starts from the compound drawables TextView already holds, such as those set by its own
        // XML attributes, and replaces only the sides that have an IconSpec; indexes 0 to 3 are
        // left, top, right, bottom.
        Drawable[] drawables = getCompoundDrawables();
        if (leftIconSpec != null) {
            drawables[0] = leftIconSpec.createDrawable(getContext());
        }
        if (topIconSpec != null) {
            drawables[1] = topIconSpec.createDrawable(getContext());
        }
        if (rightIconSpec != null) {
            drawables[2] = rightIconSpec.createDrawable(getContext());
        }
        if (bottomIconSpec != null) {
            drawables[3] = bottomIconSpec.createDrawable(getContext());
        }
        // The intrinsic-bounds setter sizes each drawable to its own intrinsic size, so the icons
        // need no explicit bounds.
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Holds one side's icon, size in pixels and color; a size of 0 or less is rejected.
     */
    static final class IconSpec {
        private int color = -1;
        private FontDrawable.Icon icon;
        private float size;

        private IconSpec(FontDrawable.Icon icon, float size, int color) {
            if (size <= 0) {
                throw new IllegalArgumentException("size must be greater than 0");
            }
            this.icon = icon;
            this.size = size;
            this.color = color;
        }

        final Drawable createDrawable(Context context) {
            // -1 表示使用皮肤主色
            int iconColor = color != -1 ? color
                    : SkinManager.getInstance(context).getPrimaryColor();
            // A new FontDrawable is built on every call, with its size converted from pixels to
            // sp.
            FontDrawable drawable = new FontDrawable(context, icon);
            drawable.setTextColor(iconColor);
            drawable.setTextSize(DensityUtil.pxToSp(context, size));
            return drawable;
        }
    }
}
