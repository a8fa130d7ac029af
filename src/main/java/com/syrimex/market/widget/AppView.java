/*
 * Shows a single app as an icon, a name and a title over a background panel. The constructors
 * inflate the layout, cache the child views and call setCardMode(false), which tints the panel
 * with a faint skin primary color; setCardMode(true) switches to a compact look instead. bindApp
 * fills or clears the children from an AppBrief and keeps it for getAppInfo, and the getters
 * expose the child views so callers can restyle them.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppBrief;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.ViewLayoutUtils;

public class AppView extends FrameLayout {
    private AppBrief appInfo;    // 显示的应用信息
    private SelroVanImageView appIconView;
    private TextView appNameView;
    private TextView titleView;    // 标题
    private View backgroundView;

    public AppView(Context context) {
        super(context);
        initView(context);
    }

    public AppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.include_app_area, this);
        backgroundView = findViewById(R.id.layout_includeAppArea_background);
        appIconView = (SelroVanImageView) findViewById(R.id.image_includeApp_appIcon);
        appNameView = (TextView) findViewById(R.id.text_includeApp_appName);
        titleView = (TextView) findViewById(R.id.text_includeApp_title);

        // The default look is the tinted, non-card panel; callers switch to card mode afterwards.
        setCardMode(false);

        // In the layout editor a sample app is bound so the preview has a name and a title;
        // bindApp then uses a placeholder drawable instead of loading an icon.
        if (isInEditMode()) {
            AppBrief app = new AppBrief();
            app.name = "保卫萝卜";
            bindApp(app, getResources().getString(R.string.comment_include_app));
        }
    }

    public AppBrief getAppInfo() {
        return appInfo;
    }

    public SelroVanImageView getAppIconImageView() {
        return appIconView;
    }

    public TextView getAppNameTextView() {
        return appNameView;
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    /**
     * Card mode drops the background, sets the icon to the small size in both dimensions, hides
     * the title and zeroes only the left padding, keeping top, right and bottom padding as they
     * were.
     */
    public void setCardMode(boolean show) {
        if (show) {
            backgroundView.setBackgroundDrawable(null);
            final int iconSize = (int) getResources().getDimension(R.dimen.include_app_size_small);
            ViewLayoutUtils.setSize(appIconView, iconSize, iconSize);
            titleView.setVisibility(View.GONE);
            backgroundView.setPadding(0, backgroundView.getPaddingTop(),
                    backgroundView.getPaddingRight(), backgroundView.getPaddingBottom());
        } else {
            int primaryColor = SkinManager.getInstance(backgroundView.getContext()).getPrimaryColor();
            // Alpha 13 of 255 puts roughly 5% of the primary color over what lies behind.
            int primaryAlphaColor = ColorUtils.setAlphaComponent(primaryColor, 13);
            backgroundView.setBackgroundColor(primaryAlphaColor);
        }
    }

    /**
     * Stores the app first, so getAppInfo reflects the latest call even when it is null; a null
     * app clears the title, the icon and the name.
     */
    public final void bindApp(AppBrief appInfo, String title) {
        this.appInfo = appInfo;
        if (appInfo != null) {
            titleView.setText(title);
            if (isInEditMode()) {
                appIconView.setImageResource(R.drawable.image_loading_app);
            } else {
                appIconView.loadImage(appInfo.iconUrl, 7701);
            }
            appNameView.setText(appInfo.name);
        } else {
            titleView.setText(null);
            appIconView.setImageDrawable(null);
            appNameView.setText(null);
        }
    }
}
