package com.syrimex.market.widget;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation that drags a ViewPager by about 30% of the animated view's width and back, using the
 * pager's fake-drag state.
 */
public final class FakeDragAnimation extends Animation {

    private Animation.AnimationListener listener;
    private ViewPager pager;
    private float distanceFactor = 0.3F;
    private int maxOffset;
    private float lastTime = 0f;

    public FakeDragAnimation(final ViewPager pager) {
        super();
        this.pager = pager;
        // The internal listener is set through super so the overridden setAnimationListener cannot
        // replace it. The caller's listener is stored and called after the drag work.
        super.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
                // begin a fake drag on the pager
                if (!pager.f_3) {
                    // Starts a fake drag, skipped while f_3 is set. It puts the pager in scroll
                    // state 1 and seeds a cleared or new velocity tracker with a down event
                    // (action 0). m keeps that time for the move events that follow.
                    pager.l = true;
                    pager.setScrollState(1);
                    pager.g = 0;
                    pager.h = 0;
                    if (pager.j == null) {
                        pager.j = VelocityTracker.obtain();
                    } else {
                        pager.j.clear();
                    }
                    long time = SystemClock.uptimeMillis();
                    MotionEvent ev = MotionEvent.obtain(time, time, 0, 0.0F, 0.0F, 0);
                    pager.j.addMovement(ev);
                    ev.recycle();
                    pager.m = time;
                }
                if (FakeDragAnimation.this.listener != null) {
                    FakeDragAnimation.this.listener.onAnimationStart(animation);
                }
            }

            // Only ends a drag that l still marks as running. Afterwards the pager settles on a
            // page and l is cleared.
            @Override
            public final void onAnimationEnd(Animation animation) {
                // end the fake drag and settle on a page
                if (pager.l) {
                    ViewPager v = pager;
                    if (!v.l) {
                        throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
                    } else {
                        if (v.b != null) {
                            VelocityTracker velocityTracker = v.j;
                            // Velocity is in pixels per 1000 ms, capped at k_2. The pager picks
                            // the target page from it, the page offset and the drag distance, then
                            // scrolls there.
                            velocityTracker.computeCurrentVelocity(1000, v.k_2);
                            int initialVelocity = (int) android.support.v4.view.s.a(velocityTracker, v.i);
                            v.e = true;
                            int width = v.getClientWidth();
                            int scrollX = v.getScrollX();
                            ViewPager.b ii = v.c();
                            int currentPage = ii.b;
                            float pageOffset = ((float) scrollX / (float) width - ii.e) / ii.d;
                            int currentDelta = (int) (v.g - v.h);
                            int nextPage = v.a(currentPage, pageOffset, initialVelocity, currentDelta);
                            v.a(nextPage, true, true, initialVelocity);
                        }
                        v.d();
                        v.l = false;
                    }
                }
                // The caller's listener hears the end only after the drag has settled.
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
        // 400 ms, slow at both ends.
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
        // Example: a width of 1080 gives 324 px.
        this.maxOffset = (int) ((float) width * this.distanceFactor);
        // Reset so a reused animation computes its first delta from 0.
        this.lastTime = 0.0F;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Nothing happens without an active fake drag or with a zero offset, such as a zero-width
        // view.
        if (this.pager != null && this.pager.l && this.maxOffset != 0) {
            float delta = interpolatedTime - this.lastTime;
            this.lastTime = interpolatedTime;
            // drag one way during the first half and back during the second
            float offset;
            // Each frame moves by its share of the interpolated time. That is about maxOffset out
            // in the first half and back in the second, so the pager ends near where it started.
            if (interpolatedTime < 0.5f) {
                offset = -(delta * (float) this.maxOffset * 2.0f);
            } else {
                offset = delta * (float) this.maxOffset * 2.0f;
            }
            if (!this.pager.l) {
                throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
            }
            if (this.pager.b != null) {
                this.pager.g += offset;
                float scrollX = (float) this.pager.getScrollX() - offset;
                float width = (float) this.pager.getClientWidth();
                float leftBound = this.pager.c * width;
                float rightBound = this.pager.d * width;
                ViewPager.b firstInfo = this.pager.a_3.get(0);
                ViewPager.b lastInfo = this.pager.a_3.get(this.pager.a_3.size() - 1);
                if (firstInfo.b != 0) {
                    leftBound = firstInfo.e * width;
                }
                if (lastInfo.b != this.pager.b.b() - 1) {
                    rightBound = lastInfo.e * width;
                }
                // Clamped so the drag never scrolls past the bounds computed from the pager's
                // first and last cached pages.
                if (scrollX < leftBound) {
                    scrollX = leftBound;
                } else if (scrollX > rightBound) {
                    scrollX = rightBound;
                }
                float lastMotionX = this.pager.g;
                int intScrollX = (int) scrollX;
                // The pager scrolls by whole pixels and g keeps the fraction, so sub-pixel motion
                // accumulates.
                this.pager.g = lastMotionX + (scrollX - intScrollX);
                this.pager.scrollTo(intScrollX, this.pager.getScrollY());
                this.pager.a(intScrollX);
                long time = SystemClock.uptimeMillis();
                // A move event (action 2) that uses the down time recorded at the start.
                MotionEvent ev = MotionEvent.obtain(this.pager.m, time, 2, this.pager.g, 0.0F, 0);
                this.pager.j.addMovement(ev);
                ev.recycle();
            }
        }
    }
}
