/*
 * Animates a ViewPager by fake-dragging it on an Animation's clock: the pager is dragged by 30% of
 * the animated view's width one way and then back over 400 ms. The internal listener begins the
 * fake drag at the start and ends it at the end. applyTransformation feeds each frame's change in
 * as a drag step. Callers' listeners are called after that pager work.
 */
package com.syrimex.market.widget;

import android.support.v4.view.ViewPager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FakeDragAnimation extends Animation {

    /**
     * The caller's listener; the platform's listener slot holds the internal one that drives the
     * pager.
     */
    private Animation.AnimationListener listener;
    private ViewPager pager;
    private float distanceFactor = 0.3F;
    private int maxOffset;
    private float lastTime = 0f;

    public FakeDragAnimation(final ViewPager pager) {
        super();
        this.pager = pager;
        super.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
                // begin a fake drag on the pager
                pager.beginFakeDrag();
                if (FakeDragAnimation.this.listener != null) {
                    FakeDragAnimation.this.listener.onAnimationStart(animation);
                }
            }

            // Only ends a drag that is still running. Afterwards the pager settles on a page.
            @Override
            public final void onAnimationEnd(Animation animation) {
                // end the fake drag and settle on a page
                if (pager.isFakeDragging()) {
                    pager.endFakeDrag();
                }
                if (FakeDragAnimation.this.listener != null) {
                    FakeDragAnimation.this.listener.onAnimationEnd(animation);
                }
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
                if (FakeDragAnimation.this.listener != null) {
                    FakeDragAnimation.this.listener.onAnimationRepeat(animation);
                }
            }
        });
        this.setDuration(400);
        this.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public final void setAnimationListener(Animation.AnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Example: a width of 1080 gives 324 pixels; lastTime is reset so that a reused animation
        // starts from zero.
        this.maxOffset = (int) ((float) width * this.distanceFactor);
        this.lastTime = 0.0F;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Does nothing before beginFakeDrag, after the drag has ended, or for a zero width.
        if (this.pager != null && this.pager.isFakeDragging() && this.maxOffset != 0) {
            // Moves by the change since the last frame, so the drag steps add up to the whole
            // path.
            float delta = interpolatedTime - this.lastTime;
            this.lastTime = interpolatedTime;
            // drag one way during the first half and back during the second
            float offset;
            if (interpolatedTime < 0.5f) {
                // For a maxOffset of 324, the steps of the first half add up to about -324 pixels,
                // scrolling toward the next page, and the second half adds about +324 to return;
                // the frame that crosses 0.5 counts wholly in the second half, so both totals are
                // approximate.
                offset = -(delta * (float) this.maxOffset * 2.0f);
            } else {
                offset = delta * (float) this.maxOffset * 2.0f;
            }
            this.pager.fakeDragBy(offset);
        }
    }
}
