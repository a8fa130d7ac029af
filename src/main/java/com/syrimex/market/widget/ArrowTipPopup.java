/*
 * Shows a tooltip bubble next to an anchor view, with an up arrow and a down arrow, bobbing up and
 * down and optionally closing itself after a delay. show waits until the anchor is attached and
 * then laid out, with a 500 ms delay after each wait, and then calls showAt. showAt places the
 * popup below an anchor in the upper half of the screen or above one in the lower half. After the
 * popup lays out, a layout listener keeps the arrow that faces the anchor, shifts it under the
 * anchor's center and hides the other. The dismissed flag is shared with every pending task, so a
 * dismiss cancels a show that is still waiting.
 */
package com.syrimex.market.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public final class ArrowTipPopup extends PopupWindow {
    /**
     * Vertical column of up arrow, message bubble and down arrow; it is the content view and the
     * target of the bobbing animation.
     */
    private View container;
    /**
     * Zero means no auto-dismiss; showAt schedules the timer only when this is nonzero.
     */
    private int autoDismissDelayMs;
    /**
     * Screen geometry of the current anchor, captured by showAt and read later by arrowFitter.
     */
    private AnchorInfo anchor;
    private ImageView upArrow;
    private ImageView downArrow;
    private TextView messageView;
    /**
     * Checked by every delayed show task and by the auto-dismiss task; dismiss sets it and show
     * clears it.
     */
    private boolean dismissed;
    private boolean pending = false;
    /**
     * Gate for the inherited show methods: it is true only while showAt calls
     * super.showAtLocation.
     */
    private boolean showing;
    /**
     * Created on each showAt when auto-dismiss is on; dismiss cancels it and clears it.
     */
    private Timer dismissTimer;
    /**
     * Kept in a field so that showAt can remove and re-add the same listener for each show.
     */
    private ViewTreeObserver.OnGlobalLayoutListener arrowFitter;

    public ArrowTipPopup(Context context, String message) {
        super(context);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fully transparent background, so only the arrows and the message bubble are visible.
        ColorDrawable d = new ColorDrawable(Color.parseColor("#00000000"));
        this.setBackgroundDrawable(d);
        LinearLayout mediaView = new LinearLayout(context);
        int padding = DensityUtil.dpToPx(context, 8);
        mediaView.setPadding(padding, padding, padding, padding);
        mediaView.setOrientation(LinearLayout.VERTICAL);
        this.upArrow = new ImageView(context);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.gravity = Gravity.CENTER_HORIZONTAL;
        this.upArrow.setLayoutParams(layout);
        this.upArrow.setImageResource(R.drawable.popup_arrow_up);
        mediaView.addView(this.upArrow);
        this.messageView = new TextView(context);
        LinearLayout.LayoutParams messageLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.messageView.setLayoutParams(messageLayout);
        this.messageView.setGravity(Gravity.CENTER);
        this.messageView.setTextColor(Color.WHITE);
        int messageSidePadding = DensityUtil.dpToPx(context, 12);
        int messageTopPadding = DensityUtil.dpToPx(context, 10);
        this.messageView.setBackgroundResource(R.drawable.popup_content);
        // The sides and bottom get 12 dp and the top gets 10 dp.
        this.messageView.setPadding(messageSidePadding, messageTopPadding, messageSidePadding, messageSidePadding);
        mediaView.addView(this.messageView);
        this.downArrow = new ImageView(context);
        LinearLayout.LayoutParams downParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        downParams.gravity = Gravity.CENTER_HORIZONTAL;
        // A negative margin of 3 dp pulls the down arrow up so that it overlaps the bubble's
        // bottom edge.
        downParams.topMargin = DensityUtil.dpToPx(context, -3);
        this.downArrow.setLayoutParams(downParams);
        this.downArrow.setImageResource(R.drawable.popup_arrow_down);
        mediaView.addView(this.downArrow);
        this.container = mediaView;
        this.setContentView(this.container);
        // Moves the content from 0 to 10 pixels down and, with REVERSE mode and INFINITE repeat,
        // back again, 700 ms per leg, for as long as the popup shows.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, 10.0F);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setDuration(700);
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        translateAnimation.setInterpolator(interpolator);
        this.container.startAnimation(translateAnimation);
        this.messageView.setText(message);
        // Runs once, after the first layout of the popup content that follows each showAt.
        this.arrowFitter = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public final void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removal comes first, so the relayout requested by setLayoutParams below does
                    // not run this listener a second time.
                    ArrowTipPopup.this.upArrow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    ArrowTipPopup.this.upArrow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // point the fitting arrow at the anchor's center and hide the other one
                AnchorInfo upArrowInfo = new AnchorInfo(ArrowTipPopup.this.upArrow);
                // Compares screen tops: an up arrow at or below the anchor's top means the popup
                // sits below the anchor.
                int upArrowTop = upArrowInfo.location[1];
                int anchorTop = ArrowTipPopup.this.anchor.location[1];
                if (upArrowTop >= anchorTop) {
                    ViewGroup.MarginLayoutParams outMLP = (ViewGroup.MarginLayoutParams) ArrowTipPopup.this.upArrow.getLayoutParams();
                    int anchorCenterX = ArrowTipPopup.this.anchor.centerX;
                    // The arrow is centered horizontally in the column, so adding the difference
                    // to its left margin moves its center by that many pixels; for example, an
                    // anchor center of 540 and an arrow center of 500 add 40.
                    outMLP.leftMargin = outMLP.leftMargin + (anchorCenterX - upArrowInfo.centerX);
                    ArrowTipPopup.this.upArrow.setLayoutParams(outMLP);
                    ArrowTipPopup.this.downArrow.setVisibility(View.GONE);
                } else {
                    AnchorInfo downArrowInfo = new AnchorInfo(ArrowTipPopup.this.downArrow);
                    int downArrowTop = downArrowInfo.location[1];
                    anchorTop = ArrowTipPopup.this.anchor.location[1];
                    // A down arrow at or above the anchor's top means the popup sits above it; if
                    // neither test holds, both arrows stay visible.
                    if (downArrowTop <= anchorTop) {
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ArrowTipPopup.this.downArrow.getLayoutParams();
                        int anchorCenterX = ArrowTipPopup.this.anchor.centerX;
                        mlp.leftMargin = mlp.leftMargin + (anchorCenterX - downArrowInfo.centerX);
                        ArrowTipPopup.this.downArrow.setLayoutParams(mlp);
                        ArrowTipPopup.this.upArrow.setVisibility(View.GONE);
                    }
                }
            }
        };
        // Registered on the up arrow's tree, which is the tree the listener removes itself from.
        this.upArrow.getViewTreeObserver().addOnGlobalLayoutListener(this.arrowFitter);
    }

    /**
     * Sets a 5000 ms auto-dismiss delay whatever the flag's value; each later showAt starts the
     * timer.
     */
    public ArrowTipPopup(Context context, String message, byte flag) {
        this(context, message);
        this.autoDismissDelayMs = 5000;
    }

    @Override
    public final void dismiss() {
        // Stopping the timer first keeps a pending auto-dismiss from firing after this call.
        if (this.dismissTimer != null) {
            this.dismissTimer.cancel();
            this.dismissTimer = null;
        }
        // Set before dismissing, so delayed show tasks that are still queued see it and do
        // nothing.
        this.dismissed = true;
        try {
            // Any exception from the platform dismiss is printed and passed to
            // MobclickAgent.reportError instead of reaching the caller.
            super.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
            MobclickAgent.reportError(null, ex);
        }
    }

    @Override
    @Deprecated
    public final void showAsDropDown(View anchor) {
        // The inherited show methods throw unless they are called from showAt, which sets showing
        // around its own call; callers must go through show(View).
        if (!this.showing) {
            throw new IllegalStateException("please use show(View) method");
        }
        super.showAsDropDown(anchor);
    }

    @Override
    @Deprecated
    public final void showAsDropDown(View anchor, int xoff, int yoff) {
        if (!this.showing) {
            throw new IllegalStateException("please use show(View) method");
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    @Deprecated
    public final void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (!this.showing) {
            throw new IllegalStateException("please use show(View) method");
        }
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    @Deprecated
    public final void showAtLocation(View parent, int gravity, int x, int y) {
        if (!this.showing) {
            throw new IllegalStateException("please use show(View) method");
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    public final void show(View view) {
        // Clearing dismissed lets a popup that was dismissed earlier be shown again; a null anchor
        // throws before anything is scheduled.
        if (view == null) {
            throw new IllegalArgumentException("anchor is null");
        } else {
            this.dismissed = false;
            this.showWhenAttached(view);
        }
    }

    /**
     * Callers also use this name for show(View).
     */
    public final void show2(View view) {
        show(view);
    }

    private void showWhenAttached(final View view) {
        // A view without a window token is not attached yet, so the popup waits for the anchor's
        // first pre-draw.
        if (view.getWindowToken() == null) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public final boolean onPreDraw() {
                    // The listener removes itself, so only this one frame is affected; returning
                    // false cancels that draw pass.
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (!ArrowTipPopup.this.dismissed) {
                        Runnable showTask = new Runnable() {
                            @Override
                            public final void run() {
                                if (!ArrowTipPopup.this.dismissed) {
                                    ArrowTipPopup.this.showWhenLaidOut(view);
                                }
                            }
                        };
                        // dismissed is checked before posting and again when the task runs, since
                        // dismiss may be called during the 500 ms wait.
                        view.postDelayed(showTask, 500);
                    }
                    return false;
                }
            };
            observer.addOnPreDrawListener(preDrawListener);
        } else {
            this.showWhenLaidOut(view);
        }
    }

    private void showWhenLaidOut(final View view) {
        // Zero width means the anchor has not been laid out, so the popup waits for the next
        // global layout and then another 500 ms before it places itself from the anchor's position
        // and size.
        if (view.getWidth() == 0) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    if (!ArrowTipPopup.this.dismissed) {
                        Runnable showTask = new Runnable() {
                            @Override
                            public final void run() {
                                if (!ArrowTipPopup.this.dismissed) {
                                    ArrowTipPopup.this.showAt(view);
                                }
                            }
                        };
                        view.postDelayed(showTask, 500);
                    }
                }
            };
            observer.addOnGlobalLayoutListener(layoutListener);
        } else {
            this.showAt(view);
        }
    }

    public void showAt(View view) {
        // Captures the visible bounds and screen position now; arrowFitter reads them after the
        // popup's layout.
        this.anchor = new AnchorInfo(view);
        // Both arrows are restored and refitted for this anchor after the next layout.
        resetArrow(this.upArrow);
        resetArrow(this.downArrow);
        ViewTreeObserver arrowObserver = this.upArrow.getViewTreeObserver();
        // Removing before adding keeps the listener from being registered twice when showAt runs
        // again before the last layout has fired.
        arrowObserver.removeGlobalOnLayoutListener(this.arrowFitter);
        arrowObserver.addOnGlobalLayoutListener(this.arrowFitter);
        // Example: a display 1920 pixels high gives 960, so an anchor whose center is at y 500
        // gets the popup below it.
        int screenMiddleY = view.getResources().getDisplayMetrics().heightPixels / 2;
        if (this.autoDismissDelayMs != 0) {
            // A new timer is scheduled on every show, counting from this call.
            this.scheduleAutoDismiss();
        }
        if (this.anchor.centerY <= screenMiddleY) {
            // anchor in the upper half: show below it
            this.container.measure(0, 0);
            int measuredWidth = this.container.getMeasuredWidth();
            // Centers the popup on the anchor: an anchor left of 100, a width of 200 and a popup
            // width of 300 give x = 100 + 100 - 150 = 50.
            int x = this.anchor.location[0] + view.getWidth() / 2 - measuredWidth / 2;
            // The popup's top starts at the anchor's bottom, using the visible height.
            int y = this.anchor.location[1] + this.anchor.bounds.height();
            // showing is true only for the duration of this call, so the overridden showAtLocation
            // lets it through.
            this.showing = true;
            super.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
            this.showing = false;
            return;
        }
        // anchor in the lower half: show above it
        this.container.measure(0, 0);
        int measuredWidth = this.container.getMeasuredWidth();
        // Example for the y below: an anchor top of 1500, a popup height of 200 and an up arrow
        // height of 30 give y = 1500 - 200 + 30 = 1330.
        int measuredHeight = this.container.getMeasuredHeight();
        int x = this.anchor.location[0] + view.getWidth() / 2 - measuredWidth / 2;
        // The popup's bottom edge lands on the anchor's top once the up arrow is hidden.
        int y = this.anchor.location[1] - measuredHeight + this.upArrow.getMeasuredHeight();
        this.showing = true;
        super.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
        this.showing = false;
    }

    private static void resetArrow(ImageView arrow) {
        // Clears the horizontal shift left from the previous anchor and makes the arrow visible,
        // so arrowFitter starts from a centered arrow.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
        mlp.leftMargin = 0;
        arrow.setLayoutParams(mlp);
        arrow.setVisibility(View.VISIBLE);
    }

    private void scheduleAutoDismiss() {
        // The task runs on the Timer's background thread, so the dismiss is posted to the main
        // looper, where view work must happen; dismissed is checked again there in case the popup
        // was closed in the meantime.
        this.dismissTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public final void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        if (!ArrowTipPopup.this.dismissed) {
                            ArrowTipPopup.this.dismiss();
                        }
                    }
                });
            }
        };
        this.dismissTimer.schedule(task, (long) this.autoDismissDelayMs);
    }

    /**
     * Screen geometry of a view: its visible rectangle in global coordinates, its top-left corner
     * on screen and the center derived from them.
     */
    static final class AnchorInfo {
        Rect bounds = new Rect();
        int[] location = new int[2];
        int centerX;
        int centerY;

        public AnchorInfo(View anchor) {
            anchor.getGlobalVisibleRect(this.bounds);
            anchor.getLocationOnScreen(this.location);
            // The center uses the view's screen left plus half its visible width: a left of 100
            // and a visible width of 200 give centerX 200.
            this.centerX = this.location[0] + this.bounds.width() / 2;
            this.centerY = this.location[1] + this.bounds.height() / 2;
        }
    }
}
