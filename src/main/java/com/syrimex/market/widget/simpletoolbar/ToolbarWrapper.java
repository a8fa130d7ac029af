/*
 * Wraps an activity's content with a toolbar header and a status bar strip. The first content call
 * builds the root frame once. Each setContentLayout or setContentView call replaces the content
 * and calls attach. attach installs the root as the window content, binds the toolbar, applies the
 * skin and tells the listener. The content's top padding follows the toolbar height while the
 * toolbar is opaque and visible. The header's layout changes, setOpaque and setVisible all
 * recompute it. applySkin, setBackgroundAlpha and applyScroll all write the shared background
 * drawable.
 */
package com.syrimex.market.widget.simpletoolbar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syrimex.market.R;
import com.syrimex.market.skin.Skin;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.util.ColorUtil;
import com.syrimex.market.util.StatusBarUtils;

/**
 * Puts a SimpleToolbar above an activity's content. The window gets a frame holding the content,
 * the toolbar header (toolbar and its shadow) and the status bar strip. While the toolbar is
 * opaque the content starts below it; otherwise the toolbar lies over the content, and its
 * background can fade in with scrolling.
 */
public final class ToolbarWrapper {

    public interface ToolbarListener {
        void onToolbarAttached(SimpleToolbar toolbar);
    }

    public interface AlphaListener {
        void onAlphaChanged(float alpha);
    }

    private final Activity activity;
    public SkinType skinType;
    public ToolbarListener toolbarListener;

    /**
     * Null until the first content call runs ensureRoot.
     */
    public SimpleToolbar toolbar;
    public View statusBarBackground;
    public View shadowView;
    /**
     * The drawable currently set on the toolbar; null for a transparent skin until
     * setBackgroundAlpha or applyScroll creates one.
     */
    public Drawable background;

    private FrameLayout rootView;
    private LinearLayout headerView;
    private FrameLayout contentContainer;
    /**
     * Starts opaque, so the content begins below the toolbar by default.
     */
    private boolean opaque = true;
    private boolean shadowEnabled = true;

    public ToolbarWrapper(Activity activity, SkinType skinType) {
        this.activity = activity;
        this.skinType = skinType;
    }

    /* =================================
     * Content
     */

    public void setContentLayout(int layoutResId) {
        ensureRoot();
        // Replaces any previous content; the toolbar and strip are outside this container and
        // stay.
        contentContainer.removeAllViews();
        LayoutInflater.from(activity).inflate(layoutResId, contentContainer, true);
        attach();
    }

    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ensureRoot();
        contentContainer.removeAllViews();
        contentContainer.addView(view, params);
        attach();
    }

    public void addContentView(View view) {
        ensureRoot();
        // Only adds a view next to the current content; it does not call attach, so the window and
        // skin are left as they are.
        contentContainer.addView(view);
    }

    private void ensureRoot() {
        // Built once; later content calls reuse the same root, toolbar and header.
        if (rootView != null) {
            return;
        }
        rootView = new FrameLayout(activity);
        contentContainer = new FrameLayout(activity);
        // The content is added first, so the header and strip, added later to the frame, draw over
        // it.
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        headerView = new LinearLayout(activity);
        headerView.setOrientation(LinearLayout.VERTICAL);
        toolbar = new SimpleToolbar(activity);
        headerView.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) activity.getResources().getDimension(R.dimen.stb_toolbar_height)));
        shadowView = new View(activity);
        GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x33000000, 0x00000000});
        shadowView.setBackgroundDrawable(shadow);
        headerView.addView(shadowView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (activity.getResources().getDisplayMetrics().density * 3)));
        rootView.addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // A dark strip under the status bar keeps its light icons readable on a light toolbar.
        statusBarBackground = new View(activity);
        statusBarBackground.setBackgroundColor(0x33000000);
        // The strip sits at the top of the frame, over the top of the header.
        rootView.addView(statusBarBackground, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                StatusBarUtils.getStatusBarHeight(activity.getResources())));

        // The toolbar's height is known only after layout, so the content offset is recomputed
        // each time the header lays out.
        headerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateContentOffset();
            }
        });
        updateShadow();
    }

    private void attach() {
        // Each attach installs the root again as the window's content view.
        activity.getWindow().setContentView(rootView);
        toolbar.bindActivity(this, activity, skinType);
        applySkin();
        if (toolbarListener != null) {
            toolbarListener.onToolbarAttached(toolbar);
        }
    }

    private void updateContentOffset() {
        if (contentContainer == null) {
            return;
        }
        // Uses the toolbar's height alone, so the shadow below it overlaps the content. For
        // example, with a 56-pixel toolbar, the padding is 56 when opaque and visible, and 0 when
        // overlaid or hidden.
        int top = opaque && headerView.getVisibility() == View.VISIBLE ? toolbar.getHeight() : 0;
        if (contentContainer.getPaddingTop() != top) {
            // Left, right and bottom padding are set to 0 here.
            contentContainer.setPadding(0, top, 0, 0);
        }
    }

    /* =================================
     * Appearance
     */

    /**
     * Sets the toolbar background from the skin: none for a transparent toolbar, else the skin's
     * toolbar colour.
     */
    public void applySkin() {
        // A transparent skin leaves the toolbar with no background at all.
        if (skinType == SkinType.TRANSPARENT) {
            background = null;
        } else {
            background = new ColorDrawable(SkinManager.getSkin(activity).getToolbarBackgroundColor(activity));
        }
        // Before the first content call there is no toolbar, so only the field is set.
        if (toolbar != null) {
            toolbar.setBackgroundDrawable(background);
        }
        updateShadow();
    }

    /**
     * Opaque, the content starts below the toolbar; otherwise the toolbar lies over it.
     */
    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
        updateContentOffset();
        updateShadow();
    }

    public void setOverlay(boolean overlay) {
        // Overlay is the inverse of opaque.
        setOpaque(!overlay);
    }

    public void setShadowEnabled(boolean enabled) {
        shadowEnabled = enabled;
        updateShadow();
    }

    /**
     * Only toggles the shadow, as setTransparent below does.
     */
    public void setEnabled(boolean enabled) {
        setShadowEnabled(enabled);
    }

    public void setTransparent(boolean enabled) {
        setShadowEnabled(enabled);
    }

    private void updateShadow() {
        if (shadowView != null) {
            // The shadow is shown only when it is enabled, the toolbar is opaque and the skin is
            // not transparent.
            shadowView.setVisibility(shadowEnabled && opaque && skinType != SkinType.TRANSPARENT ? View.VISIBLE : View.GONE);
        }
    }

    public void setVisible(boolean visible) {
        // Does nothing before the header has been built.
        if (headerView != null) {
            headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
            updateContentOffset();
        }
    }

    public void show() {
        setVisible(true);
    }

    public void hide() {
        setVisible(false);
    }

    /**
     * 0 is clear, 255 shows the whole background.
     */
    public void setBackgroundAlpha(int alpha) {
        // Creates a skin-coloured background when there is none, for example under a transparent
        // skin, so it has something to fade.
        if (background == null) {
            background = new ColorDrawable(SkinManager.getSkin(activity).getToolbarBackgroundColor(activity));
            if (toolbar != null) {
                toolbar.setBackgroundDrawable(background);
            }
        }
        // mutate keeps the alpha change from reaching other drawables that share this one's state.
        // Out-of-range values are clamped, so 300 becomes 255.
        background.mutate().setAlpha(Math.max(0, Math.min(255, alpha)));
    }

    /**
     * Fades the toolbar in with scrolling: progress 0 shows a clear toolbar with white icons, 1 the
     * full background colour with the foreground colour. fadeTitle hides the title until the
     * toolbar shows; tintIcons blends the icon and title colour from white to the foreground.
     */
    public void applyScroll(float progress, int backgroundColor, int foregroundColor, boolean fadeTitle, boolean tintIcons) {
        float p = Math.max(0f, Math.min(1f, progress));
        // Replaces a null or non-colour background with a ColorDrawable, whose colour can be set
        // each call.
        if (!(background instanceof ColorDrawable)) {
            background = new ColorDrawable(backgroundColor);
            if (toolbar != null) {
                toolbar.setBackgroundDrawable(background);
            }
        }
        ((ColorDrawable) background).setColor(backgroundColor);
        // For example, progress 0.5 gives alpha (int) 127.5 = 127.
        background.setAlpha((int) (255 * p));
        if (toolbar == null) {
            return;
        }
        if (tintIcons) {
            // The icon and title colour go from white at 0 to the foreground colour at 1.
            toolbar.applyColors(ColorUtil.blendColor(p, Color.WHITE, foregroundColor), -1);
        }
        if (fadeTitle) {
            toolbar.getTitleTextView().setAlpha(p);
        }
    }

    public void applyScroll(float progress, boolean fadeTitle, boolean tintIcons) {
        Skin skin = SkinManager.getSkin(activity);
        int foreground = skin.getToolbarTextColor(activity);
        // Untinted icons and title stay white, so they fade onto the skin's dark primary colour, on which white reads.
        applyScroll(progress, tintIcons ? skin.getToolbarBackgroundColor(activity) : skin.getPrimaryDarkColor(), foreground, fadeTitle, tintIcons);
    }

    public void applySkinAlpha(float progress, boolean fadeTitle, boolean tintIcons) {
        // Same as applyScroll(progress, fadeTitle, tintIcons), as are setScrollProgress,
        // setProgress, updateProgress and updateAlpha below.
        applyScroll(progress, fadeTitle, tintIcons);
    }

    public void setScrollProgress(float progress, boolean fadeTitle, boolean tintIcons) {
        applyScroll(progress, fadeTitle, tintIcons);
    }

    public void setProgress(float progress, boolean fadeTitle, boolean tintIcons) {
        applyScroll(progress, fadeTitle, tintIcons);
    }

    public void updateProgress(float progress, boolean fadeTitle, boolean tintIcons) {
        applyScroll(progress, fadeTitle, tintIcons);
    }

    public void updateAlpha(float progress, boolean fadeTitle, boolean tintIcons) {
        applyScroll(progress, fadeTitle, tintIcons);
    }
}
