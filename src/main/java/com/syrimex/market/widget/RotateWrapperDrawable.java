/*
 * Wraps one drawable and draws it rotated about a pivot, with the angle set by the level between
 * fromDegrees and toDegrees. Nearly every Drawable call is forwarded to the inner drawable held in
 * RotateState. Copies register the wrapper as that drawable's callback, so its invalidation and
 * scheduling requests pass up to whatever hosts the wrapper. RotateState also serves as the
 * ConstantState: newDrawable builds a wrapper whose new state copies the pivot and angle settings
 * and holds a fresh inner drawable made from that drawable's own ConstantState. getConstantState
 * offers sharing only when the inner drawable has a ConstantState.
 */
package com.syrimex.market.widget;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class RotateWrapperDrawable extends Drawable implements Drawable.Callback {
    /**
     * Public so that builders can set the inner drawable and the angle range directly; draw and
     * most other methods dereference state.drawable, so it must be set before use.
     */
    public final RotateState state;
    private boolean mutated;

    /**
     * The byte argument is ignored; this constructor only gives RotateState a way to reach the
     * private one.
     */
    RotateWrapperDrawable(RotateState rotateState, Resources res, byte b) {
        this(rotateState, res);
    }

    public RotateWrapperDrawable() {
        this(null, null);
    }

    private RotateWrapperDrawable(RotateState rotateState, Resources res) {
        state = new RotateState(rotateState, this, res);
    }

    @Override
    public final void draw(Canvas canvas) {
        RotateState rotateState = state;
        Drawable drawable = rotateState.drawable;
        Rect bounds = drawable.getBounds();
        int width = bounds.right - bounds.left;
        int height = bounds.bottom - bounds.top;
        // A relative pivot is a fraction of the inner drawable's size and an absolute one is in
        // pixels: with the default 0.5, a 48 px wide drawable pivots 24 px from its left edge.
        float pivotX = rotateState.pivotXRelative ? rotateState.pivotX * width : rotateState.pivotX;
        float pivotY = rotateState.pivotYRelative ? rotateState.pivotY * height : rotateState.pivotY;
        // Saving and restoring around the rotation keeps the transform from carrying over to
        // whatever the host draws next.
        int save = canvas.save();
        canvas.rotate(rotateState.currentDegrees, bounds.left + pivotX, bounds.top + pivotY);
        drawable.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public final int getChangingConfigurations() {
        // Combines the wrapper's own changing configurations, those stored in the state, and the
        // inner drawable's.
        return (super.getChangingConfigurations() | state.changingConfigurations) | state.drawable.getChangingConfigurations();
    }

    @Override
    public final void setAlpha(int alpha) {
        state.drawable.setAlpha(alpha);
    }

    @TargetApi(value=Build.VERSION_CODES.KITKAT)
    @Override
    public final int getAlpha() {
        return state.drawable.getAlpha();
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        state.drawable.setColorFilter(colorFilter);
    }

    @TargetApi(value=Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final void setTintList(ColorStateList colorStateList) {
        state.drawable.setTintList(colorStateList);
    }

    @TargetApi(value=Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final void setTintMode(PorterDuff.Mode mode) {
        state.drawable.setTintMode(mode);
    }

    @Override
    public final int getOpacity() {
        return state.drawable.getOpacity();
    }

    @Override
    public final boolean canApplyTheme() {
        return (state != null && state.canApplyTheme()) || super.canApplyTheme();
    }

    @Override
    public final void invalidateDrawable(Drawable drawable) {
        // An invalidation of the inner drawable is treated as the wrapper's own, and the two
        // scheduling methods below forward the same way.
        invalidateSelf();
    }

    @Override
    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        scheduleSelf(runnable, when);
    }

    @Override
    public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        unscheduleSelf(runnable);
    }

    @Override
    public final boolean getPadding(Rect rect) {
        return state.drawable.getPadding(rect);
    }

    @Override
    public final boolean setVisible(boolean visible, boolean restart) {
        this.state.drawable.setVisible(visible, restart);
        return super.setVisible(visible, restart);
    }

    @Override
    public final boolean isStateful() {
        return state.drawable.isStateful();
    }

    @Override
    protected final boolean onStateChange(int[] stateSet) {
        boolean changed = this.state.drawable.setState(stateSet);
        // After the inner drawable takes the new state, its bounds are set again from the
        // wrapper's bounds.
        onBoundsChange(getBounds());
        return changed;
    }

    @Override
    protected final boolean onLevelChange(int level) {
        this.state.drawable.setLevel(level);
        onBoundsChange(getBounds());
        // Level 0..10000 maps linearly onto fromDegrees..toDegrees
        this.state.currentDegrees = this.state.fromDegrees + ((this.state.toDegrees - this.state.fromDegrees) * (level / 10000.0f));
        // Example: with the default 0 to 360 range, level 2500 gives 0 + 360 * 0.25 = 90 degrees,
        // and invalidateSelf then redraws at that angle.
        invalidateSelf();
        // Always reports a change, because the angle follows every level.
        return true;
    }

    @Override
    protected final void onBoundsChange(Rect rect) {
        // The inner drawable gets exactly the wrapper's bounds, so the pivot in draw is measured
        // within the same rectangle.
        state.drawable.setBounds(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public final int getIntrinsicWidth() {
        return state.drawable.getIntrinsicWidth();
    }

    @Override
    public final int getIntrinsicHeight() {
        return state.drawable.getIntrinsicHeight();
    }

    @Override
    public final ConstantState getConstantState() {
        RotateState rotateState = state;
        // Whether the inner drawable has a ConstantState is asked only once and the answer is
        // cached in the state.
        if (!rotateState.constantStateChecked) {
            rotateState.hasConstantState = rotateState.drawable.getConstantState() != null;
            rotateState.constantStateChecked = true;
        }
        if (rotateState.hasConstantState) {
            // Stored configurations are refreshed before the state is handed out, so copies report
            // the same set.
            this.state.changingConfigurations = getChangingConfigurations();
            return this.state;
        }
        return null;
    }

    @Override
    public final void applyTheme(Resources.Theme theme) {
        super.applyTheme(theme);
    }

    @Override
    public final void inflate(Resources resources, XmlPullParser xmlPullParser, AttributeSet attributeSet, Resources.Theme theme) throws XmlPullParserException, IOException {
    }

    @Override
    public final Drawable mutate() {
        // Drawable.mutate returns this, so the inner drawable is mutated only on the first call
        // and is no longer shared with other copies.
        if (!this.mutated && super.mutate() == this) {
            this.state.drawable.mutate();
            this.mutated = true;
        }
        return this;
    }

    /**
     * Holds everything a wrapper draws with; each newDrawable call copies it into a new state for
     * the new wrapper.
     */
    public static final class RotateState extends ConstantState {
        public float fromDegrees;
        public Drawable drawable;
        public float toDegrees;
        boolean pivotXRelative;
        float pivotX;
        boolean pivotYRelative;
        float pivotY;

        float currentDegrees;

        int[] themeAttributes;
        int changingConfigurations;
        boolean constantStateChecked;
        boolean hasConstantState;

        {
            // Defaults: pivot at the center of the inner drawable, and a full turn from 0 to 360
            // degrees across the level range.
            pivotXRelative = true;
            pivotX = 0.5f;
            pivotYRelative = true;
            pivotY = 0.5f;
            fromDegrees = 0.0f;
            toDegrees = 360.0f;
            constantStateChecked = false;
            currentDegrees = 0.0f;
        }

        RotateState(RotateState rotateState, RotateWrapperDrawable rotateWrapperDrawable, Resources resources) {
            // Copying requires the source's inner drawable to have a ConstantState, which
            // getConstantState checks before offering this state.
            if (rotateState != null) {
                themeAttributes = rotateState.themeAttributes;
                changingConfigurations = rotateState.changingConfigurations;
                if (resources != null) {
                    drawable = rotateState.drawable.getConstantState().newDrawable(resources);
                } else {
                    drawable = rotateState.drawable.getConstantState().newDrawable();
                }
                // The copy's callback is the new wrapper, so its invalidations reach that wrapper
                // and not the source.
                drawable.setCallback(rotateWrapperDrawable);
                drawable.setBounds(rotateState.drawable.getBounds());
                drawable.setLevel(rotateState.drawable.getLevel());
                pivotXRelative = rotateState.pivotXRelative;
                pivotX = rotateState.pivotX;
                pivotYRelative = rotateState.pivotYRelative;
                pivotY = rotateState.pivotY;
                fromDegrees = rotateState.fromDegrees;
                toDegrees = rotateState.toDegrees;
                currentDegrees = rotateState.currentDegrees;
                // A copy made from a ConstantState already proves the check true, so it never runs
                // again.
                hasConstantState = true;
                constantStateChecked = true;
            }
        }

        @Override
        public final boolean canApplyTheme() {
            // Theming is reported only from Lollipop on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }
            return this.themeAttributes != null || (this.drawable != null && this.drawable.canApplyTheme()) || super.canApplyTheme();
        }

        @Override
        public final int getChangingConfigurations() {
            return changingConfigurations;
        }

        @Override
        public final Drawable newDrawable() {
            return new RotateWrapperDrawable(this, null, (byte) 0);
        }

        @Override
        public final Drawable newDrawable(Resources resources) {
            return new RotateWrapperDrawable(this, resources, (byte) 0);
        }
    }
}
