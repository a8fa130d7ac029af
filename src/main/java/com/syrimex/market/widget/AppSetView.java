/*
 * Shows an app set as a faintly tinted panel with a name, a tip line and three icon slots, each
 * slot either loading a remote icon or showing an empty placeholder. All three constructors
 * inflate the same layout through initViews, which caches the child views and tints the root
 * background from the skin's primary color. setAppSet then fills or clears every child from the
 * given set. getAppSet returns whatever was last passed in, including null.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.skin.SkinManager;

/**
 * 应用集显示区域自定义控件
 */
public class AppSetView extends FrameLayout {
    /**
     * Last value passed to setAppSet; when it is null every slot shows its placeholder and both
     * texts are empty.
     */
    private AppSet appSet;
    private TextView resultNameView;
    private TextView tipView;
    private View emptyIconView1;
    private View emptyIconView2;
    private View emptyIconView3;
    /**
     * Each icon image sits inside the iconFrame of the same number, and each frame is paired with
     * the emptyIconView of that number; after setAppSet exactly one of each frame and placeholder
     * pair is visible.
     */
    private SelroVanImageView appIconImage1;
    private SelroVanImageView appIconImage2;
    private SelroVanImageView appIconImage3;
    private FrameLayout iconFrame1;
    private FrameLayout iconFrame2;
    private FrameLayout iconFrame3;

    public AppSetView(Context context) {
        super(context);
        initViews(context);
    }

    public AppSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AppSetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.include_app_set_area, this);
        resultNameView = (TextView) findViewById(R.id.add_appSet_result_name);
        tipView = (TextView) findViewById(R.id.tv_appSet_tip);
        emptyIconView1 = findViewById(R.id.view_appset_emptyIcon1);
        emptyIconView2 = findViewById(R.id.view_appset_emptyIcon2);
        emptyIconView3 = findViewById(R.id.view_appset_emptyIcon3);
        appIconImage1 = (SelroVanImageView) findViewById(R.id.networkimage_appset_icon1);
        appIconImage2 = (SelroVanImageView) findViewById(R.id.networkimage_appset_icon2);
        appIconImage3 = (SelroVanImageView) findViewById(R.id.networkimage_appset_icon3);
        iconFrame1 = (FrameLayout) findViewById(R.id.framelayout_appset_icon1);
        iconFrame2 = (FrameLayout) findViewById(R.id.framelayout_appset_icon2);
        iconFrame3 = (FrameLayout) findViewById(R.id.framelayout_appset_icon3);

        // In the layout editor only sample images and a sample name are set, so the preview has
        // content without loading anything.
        if (isInEditMode()) {
            appIconImage1.setImageResource(R.drawable.image_loading_app);
            appIconImage2.setImageResource(R.drawable.image_loading_app);
            appIconImage3.setImageResource(R.drawable.image_loading_app);

            resultNameView.setText("同学，你喜欢斗图吗？");
        }

        View rootView = findViewById(R.id.layout_appSetArea_root);
        int primaryColor = SkinManager.getInstance(rootView.getContext()).getPrimaryColor();
        // Alpha 13 out of 255 is about 5% opacity, so the panel gets only a faint wash of the skin
        // color.
        int primaryAlphaColor = ColorUtils.setAlphaComponent(primaryColor, 13);
        rootView.setBackgroundColor(primaryAlphaColor);
    }

    public AppSet getAppSet() {
        return appSet;
    }

    public void setAppSet(AppSet appSet) {
        this.appSet = appSet;
        if (appSet != null) {
            tipView.setText(R.string.comment_include_appSet);
            resultNameView.setText(appSet.name);
            // A slot with an icon URL shows its frame and loads the image; a null or empty string
            // counts as no icon, since TextUtils.isEmpty returns true for both.
            if (!TextUtils.isEmpty(appSet.icon1)) {
                iconFrame1.setVisibility(View.VISIBLE);
                appIconImage1.loadImage(appSet.icon1, 8803);
                emptyIconView1.setVisibility(View.GONE);
            } else {
                // INVISIBLE rather than GONE keeps the frame's space in the layout, so the other
                // slots do not shift when an icon is missing.
                iconFrame1.setVisibility(View.INVISIBLE);
                emptyIconView1.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(appSet.icon2)) {
                iconFrame2.setVisibility(View.VISIBLE);
                appIconImage2.loadImage(appSet.icon2, 8803);
                emptyIconView2.setVisibility(View.GONE);
            } else {
                iconFrame2.setVisibility(View.INVISIBLE);
                emptyIconView2.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(appSet.icon3)) {
                iconFrame3.setVisibility(View.VISIBLE);
                appIconImage3.loadImage(appSet.icon3, 8803);
                emptyIconView3.setVisibility(View.GONE);
            } else {
                iconFrame3.setVisibility(View.INVISIBLE);
                emptyIconView3.setVisibility(View.VISIBLE);
            }
        } else {
            // With no set, the texts are cleared and each image drawable is dropped, so a reused
            // view keeps no icon from an earlier set.
            tipView.setText(null);
            resultNameView.setText(null);

            iconFrame1.setVisibility(View.INVISIBLE);
            emptyIconView1.setVisibility(View.VISIBLE);
            appIconImage1.setImageDrawable(null);

            iconFrame2.setVisibility(View.INVISIBLE);
            emptyIconView2.setVisibility(View.VISIBLE);
            appIconImage2.setImageDrawable(null);

            iconFrame3.setVisibility(View.INVISIBLE);
            emptyIconView3.setVisibility(View.VISIBLE);
            appIconImage3.setImageDrawable(null);
        }
    }
}
