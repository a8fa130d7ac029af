/*
 * Lays children out left to right and starts a new line whenever the next child would pass the
 * right padding edge, much like words wrapping in text. onMeasure does all the placement work: it
 * measures each visible child and writes its left and top into that child's BreakLayoutParams.
 * onLayout then only copies those stored positions, so it depends on a measure pass having run
 * first. An optional line cap limits the reported height, and an OnMeasureListener receives both
 * the capped height and the full height on every measure.
 */
package com.syrimex.market.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.AppAttrs;

public class LinearBreakedLayout extends ViewGroup {
    /**
     * Zero or less means no line cap; a positive value hides every line after that count by
     * shrinking the measured height.
     */
    private int maxLines = 0;
    private int itemSpacing;
    private int lineSpacing;
    private OnMeasureListener measureListener;

    public LinearBreakedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute indexes map as follows: 0 is the gap between items on a line, 1 is the line
        // cap, and 2 is the gap between lines. All of them default to 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.LinearBreakedLayout);
        try {
            itemSpacing = typedArray.getDimensionPixelSize(0, 0);
            lineSpacing = typedArray.getDimensionPixelSize(2, 0);
            maxLines = typedArray.getInt(1, 0);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
        // When the parent leaves the width UNSPECIFIED, no child ever wraps, so everything stays
        // on a single line.
        boolean wrapContentWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        int childHeight = 0;
        int realWidth = 0;
        int lines = 1;
        int limitHeight = 0;
        View child;
        BreakLayoutParams layoutParams;
        for (int childIndex = 0, childCount = getChildCount(); childIndex < childCount; childIndex++) {
            child = getChildAt(childIndex);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            // 测量
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            layoutParams = (BreakLayoutParams) child.getLayoutParams();

            // Wrapping moves the top down by the tallest child of the finished line plus
            // lineSpacing. The finished line's right edge is childLeft minus the trailing
            // itemSpacing that was added after its last child.
            if (!wrapContentWidth && (childLeft + child.getMeasuredWidth() > maxWidth)) {
                childTop = childTop + childHeight + lineSpacing;
                childHeight = 0;
                realWidth = Math.max(realWidth, childLeft - itemSpacing);
                childLeft = getPaddingLeft();
                if (maxLines > 0 && lines == maxLines) {
                    limitHeight = childTop;
                }
                lines++;
            }

            // These values are in this layout's own coordinates, padding included. onLayout reads
            // them back unchanged.
            layoutParams.left = childLeft;
            layoutParams.top = childTop;
            childLeft = childLeft + child.getMeasuredWidth() + itemSpacing;
            childHeight = Math.max(childHeight, child.getMeasuredHeight());
        }

        realWidth = Math.max(realWidth, childLeft - itemSpacing) + getPaddingRight();
        // With no visible children, this is just the top padding plus the bottom padding.
        int realHeight = childTop + childHeight + getPaddingBottom();

        if (measureListener != null) {
            // The first argument is the capped height when a cap took effect, otherwise the full
            // height. The second is always the full height. A listener can compare them to offer
            // expand and collapse.
            measureListener.onMeasured(limitHeight == 0 ? realHeight : limitHeight, realHeight);
        }
        // resolveSize still lets an EXACTLY or AT_MOST spec from the parent override the computed
        // size.
        setMeasuredDimension(
                resolveSize(realWidth, widthMeasureSpec),
                resolveSize(limitHeight == 0 ? realHeight : limitHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child;
        BreakLayoutParams layoutParams;
        for (int childIndex = 0, childCount = getChildCount(); childIndex < childCount; childIndex++) {
            child = getChildAt(childIndex);
            layoutParams = (BreakLayoutParams) child.getLayoutParams();
            // Children whose params are null are skipped rather than placed.
            if (layoutParams == null) {
                continue;
            }
            child.layout(layoutParams.left,
                    layoutParams.top,
                    layoutParams.left + child.getMeasuredWidth(),
                    layoutParams.top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Params of any other type fail this check, and ViewGroup then converts them through
        // generateLayoutParams(LayoutParams). This keeps the casts in onMeasure and onLayout
        // valid.
        return p instanceof BreakLayoutParams;
    }

    public void setOnMeasureListener(OnMeasureListener listener) {
        this.measureListener = listener;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new BreakLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new BreakLayoutParams(p.width, p.height);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new BreakLayoutParams(getContext(), attrs);
    }

    public interface OnMeasureListener {
        void onMeasured(int unfoldHeight, int allHeight);
    }

    /**
     * Carries each child's computed position from onMeasure to onLayout. The left and top fields
     * are filled only during measuring.
     */
    public static final class BreakLayoutParams extends ViewGroup.LayoutParams {
        int left;
        int top;

        public BreakLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public BreakLayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
