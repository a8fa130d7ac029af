/*
 * Animates a view's layout height between two measured heights, a collapsed one and an expanded
 * one, and leaves it to a subclass to decide how setExpanded changes the content. measureHeights,
 * or setHeights when the heights are already known, must run before animate, because animate only
 * reads the stored heights. To measure, the view is switched into each state and forced to measure
 * again at the display width with unbounded height, and each result is stored. The requested state
 * and its height are then put back. Expanding switches the content before the view grows, while
 * collapsing switches it only when the shrink ends, through the shared listener.
 */
package com.syrimex.market.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public abstract class ExpandableHeightView {
    private View view;
    /**
     * Read once in the constructor, so every measurement uses the display width of that moment
     * rather than the parent's width.
     */
    private int screenWidth;
    private int collapsedHeight;
    private int expandedHeight;
    private AnimationEndListener listener;

    public ExpandableHeightView(final View view) {
        this.view = view;
        screenWidth = view.getResources().getDisplayMetrics().widthPixels;
        listener = new AnimationEndListener();
    }

    public final void measureHeights(final boolean expanded) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // WRAP_CONTENT is set first so that a fixed height left by an earlier call or animation
        // cannot cap the measurement.
        setLayoutHeight(lp, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);

        setExpanded(false);
        if (view.getVisibility() != View.GONE) {
            forceMeasure(view);
            // EXACTLY at the display width with an UNSPECIFIED height returns the height the
            // content needs at full width; for example, text that wraps to three lines measures as
            // three lines tall.
            view.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            collapsedHeight = view.getMeasuredHeight();
        } else {
            // A GONE view gets height 0 for this state.
            collapsedHeight = 0;
        }

        setExpanded(true);
        if (view.getVisibility() != View.GONE) {
            forceMeasure(view);
            view.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            expandedHeight = view.getMeasuredHeight();
        } else {
            expandedHeight = 0;
        }

        // The requested state is put back after both measurements, and the height is then pinned
        // so the view lays out at the stored value instead of wrapping.
        setExpanded(expanded);
        setLayoutHeight(lp, expanded ? expandedHeight : collapsedHeight);
        view.setLayoutParams(lp);
    }

    /**
     * A row bound again during a list's layout pass can keep its views' last measurements (the
     * layout requests of setExpanded don't reach them then), which gave the expanded state the
     * collapsed height: each view under the area measures anew.
     */
    private static void forceMeasure(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                forceMeasure(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public final void setHeights(final boolean expanded,
            final int expandedHeight, final int collapsedHeight) {
        this.collapsedHeight = collapsedHeight;
        this.expandedHeight = expandedHeight;

        setExpanded(expanded);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int height = expanded ? expandedHeight : collapsedHeight;
        setLayoutHeight(lp, height);
        view.setLayoutParams(lp);
    }

    public final void animate(final boolean expanded) {
        // A GONE view starts from 0, so it grows from nothing.
        int start = 0;
        if (view.getVisibility() != View.GONE) {
            start = getViewHeight(view);
        }

        HeightAnimation animation;
        if (expanded) {
            animation = new HeightAnimation(view, start, expandedHeight);
            // Expanding switches the content in before the animation so it is revealed as the
            // height grows; collapsing keeps the content until onAnimationEnd.
            setExpanded(true);
        } else {
            animation = new HeightAnimation(view, start, collapsedHeight);
            animation.setAnimationListener(listener);
        }
        // Duration in milliseconds.
        animation.setDuration(200);
        view.startAnimation(animation);
    }

    /**
     * Hook for subclasses; by default it reads the current laid-out height.
     */
    protected int getViewHeight(final View view) {
        return view.getHeight();
    }

    /**
     * Hook for subclasses; every height change in this class goes through it, including each
     * animation frame.
     */
    protected void setLayoutHeight(final ViewGroup.LayoutParams lp,
            final int value) {
        lp.height = value;
    }

    /**
     * measureHeights calls this with false and then true right before measuring, so it must set up
     * the content synchronously.
     */
    abstract public void setExpanded(final boolean expanded);

    final class HeightAnimation extends Animation {
        private View view;
        private int startHeight;
        private int heightDelta;

        public HeightAnimation(final View view, final int startHeight,
                final int endHeight) {
            this.view = view;
            this.startHeight = startHeight;
            this.heightDelta = endHeight - startHeight;
        }

        @Override
        protected final void applyTransformation(final float interpolatedTime,
                final Transformation transformation) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // The height at each frame is the start plus a fraction of the change: going from 100
            // to 300, interpolatedTime 0.5 gives 100 + (int)(200 * 0.5) = 200.
            setLayoutHeight(lp, startHeight
                    + (int) (heightDelta * interpolatedTime));
            view.setLayoutParams(lp);
        }
    }

    /**
     * Attached only to collapsing animations; when one ends, it switches the content to the
     * collapsed state after the height has reached collapsedHeight.
     */
    final class AnimationEndListener implements Animation.AnimationListener {

        @Override
        public final void onAnimationEnd(final Animation animation) {
            setExpanded(false);
        }

        @Override
        public final void onAnimationRepeat(final Animation animation) {
        }

        @Override
        public final void onAnimationStart(final Animation animation) {
        }
    }
}
