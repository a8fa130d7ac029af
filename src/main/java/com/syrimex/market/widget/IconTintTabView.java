/*
 * A tab item that shows an icon, a name and a red dot, and swaps between a normal and a selected
 * icon. The selected state lives in the name view's selected flag; setData and setTint rebuild the
 * icons and apply that state again through setChecked. Selecting starts a ripple on the ripple
 * layout, and the selected background appears only when the ripple completes, or at once if the
 * ripple has no size yet. Touches are intercepted here, so child views never receive them.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.util.DrawableTintUtil;

public final class IconTintTabView extends FrameLayout {
    private RedDotView redDotView;
    private RippleLayout ripple;
    private TabSelectedView tabSelectedView;
    private SelroVanImageView iconView;
    private TextView nameView;
    /**
     * Loaded from resources by setData, then replaced by tinted versions in setTint.
     */
    private Drawable selectedIcon;
    private Drawable normalIcon;
    /**
     * Stored so that setTint can rebuild tinted icons; it is zero until setData runs.
     */
    private int normalIconResId;
    private int selectedIconResId;

    public IconTintTabView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_icon_tint_tab, this);
        this.iconView = (SelroVanImageView) this.findViewById(R.id.image_iconTintTabView_icon);
        this.nameView = (TextView) this.findViewById(R.id.text_iconTintTabView_name);
        this.redDotView = (RedDotView) this.findViewById(R.id.redDot_iconTintTabView_number);
        this.ripple = (RippleLayout) this.findViewById(R.id.layout_iconTintTabView_ripple);
        // The callback runs after construction, by which time tabSelectedView has been found
        // below.
        this.ripple.setOnRippleCompleteListener(new RippleLayout.RippleCompleteListener() {
            @Override
            public final void onRippleComplete() {
                IconTintTabView.this.tabSelectedView.setVisibility(View.VISIBLE);
            }
        });
        this.tabSelectedView = (TabSelectedView) this.findViewById(R.id.bottom_iconTintTabView_background);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public final void setData(String name, int normalIconResId, int selectedIconResId, int position) {
        this.normalIconResId = normalIconResId;
        this.selectedIconResId = selectedIconResId;
        this.nameView.setText(name);
        this.tabSelectedView.setPosition(position);
        // Loads both icons, then applies the current selection again so that the icon shown
        // matches it.
        this.selectedIcon = this.getResources().getDrawable(selectedIconResId);
        this.normalIcon = this.getResources().getDrawable(normalIconResId);
        this.setChecked(this.isTabSelected());
    }

    /**
     * Call after setData, since the tinted icons are built from the resource ids it stores; the
     * text color switches with the name view's selected state.
     */
    public final void setTint(int normalColor, int selectedColor) {
        ColorStateListBuilder builder = new ColorStateListBuilder();
        this.nameView.setTextColor(builder.addSelectedColor(selectedColor).addDefaultColor(normalColor).build());
        Resources resources = this.getResources();
        this.normalIcon = DrawableTintUtil.getTintedDrawable(resources, this.normalIconResId, normalColor);
        Resources resources2 = this.getResources();
        this.selectedIcon = DrawableTintUtil.getTintedDrawable(resources2, this.selectedIconResId, selectedColor);
        this.setChecked(this.isTabSelected());
    }

    public final RedDotView getRedDotView() {
        return this.redDotView;
    }

    private boolean isTabSelected() {
        // Selection is read from the name view, which setChecked keeps in step.
        if (this.nameView != null && this.nameView.isSelected()) {
            return true;
        }
        return false;
    }

    public final void setChecked(boolean selected) {
        if (selected) {
            this.iconView.setImageDrawable(this.selectedIcon);
            // A ripple layout that has never been measured has no size to animate, so the
            // background is shown directly.
            if (this.ripple.getMeasuredWidth() == 0) {
                this.tabSelectedView.setVisibility(View.VISIBLE);
            } else {
                this.tabSelectedView.setVisibility(View.GONE);
                // start the ripple animation; the selected background shows when it completes
                RippleLayout rippleLayout = this.ripple;
                float x = (float) (rippleLayout.getWidth() / 2);
                float y = (float) (rippleLayout.getHeight() / 2);
                if (rippleLayout.isEnabled() && !rippleLayout.animationRunning) {
                    rippleLayout.startAnimation(rippleLayout.rippleAnimation);
                    // Radius example: a view of 200 by 100 gives 240, a type other than 2 halves
                    // it to 120, and a padding of 10 leaves 110.
                    double d = (double) Math.max(rippleLayout.viewWidth, rippleLayout.viewHeight);
                    rippleLayout.radiusMax = (int) (d * 1.2d);
                    if (rippleLayout.rippleType.intValue() != 2) {
                        rippleLayout.radiusMax /= 2.0f;
                    }
                    rippleLayout.radiusMax -= (float) rippleLayout.ripplePadding;
                    // x and y are the layout's center, so every type starts the ripple from the
                    // middle; the branch only chooses between the laid-out size and the measured
                    // size.
                    if (!rippleLayout.centered && rippleLayout.rippleType.intValue() != 1) {
                        rippleLayout.rippleX = x;
                        rippleLayout.rippleY = y;
                    } else {
                        rippleLayout.rippleX = (float) (rippleLayout.getMeasuredWidth() / 2);
                        rippleLayout.rippleY = (float) (rippleLayout.getMeasuredHeight() / 2);
                    }
                    rippleLayout.animationRunning = true;
                    // Type 1 captures the drawing cache once and keeps it.
                    if (rippleLayout.rippleType.intValue() == 1 && rippleLayout.originBitmap == null) {
                        rippleLayout.originBitmap = rippleLayout.getDrawingCache(true);
                    }
                    rippleLayout.invalidate();
                }
            }
        } else {
            this.iconView.setImageDrawable(this.normalIcon);
            this.tabSelectedView.setVisibility(View.GONE);
            // Unselecting hides the background and cancels any ripple.
            this.ripple.cancelRipple();
        }
        // This flag drives both isTabSelected and the name color set by setTint.
        this.nameView.setSelected(selected);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionevent) {
        // Returning true takes all touches away from child views, including the ripple layout.
        return true;
    }
}
