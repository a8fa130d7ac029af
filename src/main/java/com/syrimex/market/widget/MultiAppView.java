/*
 * Inflates a fixed row of app slots and fills each slot from a list of AppBrief entries. The
 * number of slots comes from the layout, not from the list. Extra entries are ignored, and slots
 * without an entry are cleared. All filled slots share one click listener, which finds its entry
 * through the slot index stored under tag_0. The background is tinted with the skin's primary
 * color, and in the layout editor five placeholder apps fill the preview.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppBrief;
import com.syrimex.market.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class MultiAppView extends FrameLayout {
    private LinearLayout container;
    /**
     * Holds the list passed to setAppInfoList as given, not a copy. The click handler indexes into
     * it by slot position.
     */
    private List<AppBrief> appInfoList;
    /**
     * Built once in initView and attached only to slots that received an entry.
     */
    private View.OnClickListener itemClickListener;
    private AppClickListener onAppClickListener;

    public interface AppClickListener {
    }

    public MultiAppView(Context context) {
        super(context);
        initView(context);
    }

    public MultiAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MultiAppView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.include_apps_area, this);

        container = (LinearLayout) findViewById(R.id.ll_comment_app);

        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared slots have a null tag and no listener, so this check ignores any click
                // without an Integer slot index.
                Object tag = v.getTag(R.id.tag_0);
                if (tag == null || !(tag instanceof Integer)) {
                    return;
                }

                int index = (int) tag;

                // The bounds check is still needed because a caller can swap or shrink the list
                // after the tags were set.
                if (onAppClickListener != null
                        && appInfoList != null
                        && appInfoList.size() > index) {
                    appInfoList.get(index);
                }
            }
        };

        // Only in the layout editor: five named placeholders fill the slots, and setAppInfoList
        // shows a static image instead of loading a URL.
        if (isInEditMode()) {
            List<AppBrief> appInfoList = new ArrayList<AppBrief>();
            appInfoList.add(new AppBrief("APP1"));
            appInfoList.add(new AppBrief("APP2"));
            appInfoList.add(new AppBrief("APP3"));
            appInfoList.add(new AppBrief("APP4"));
            appInfoList.add(new AppBrief("APP5"));
            setAppInfoList(appInfoList);
        }

        View contentView = findViewById(R.id.layout_appsArea_root);
        // An alpha of 13 out of 255 gives the primary color about 5% opacity, a faint tint behind
        // the slots.
        int roundBackground = SkinManager.getInstance(contentView.getContext()).getPrimaryColor();
        contentView.setBackgroundColor(ColorUtils.setAlphaComponent(roundBackground, 13));
    }

    public List<AppBrief> getAppInfoList() {
        return appInfoList;
    }

    public void setAppInfoList(List<AppBrief> appInfoList) {
        this.appInfoList = appInfoList;

        // The loop runs over the slots, not the list. If the layout holds four slots and five apps
        // are passed, the fifth is dropped. With two apps, slots 2 and 3 are cleared.
        int count = container.getChildCount();
        for (int index = 0; index < count; index++) {
            // Each slot must be a LinearLayout with the icon as child 0 and the name as child 1. A
            // different layout fails the casts.
            LinearLayout layout = (LinearLayout) container.getChildAt(index);

            SelroVanImageView appIconImageView = (SelroVanImageView) layout.getChildAt(0);
            TextView appDownloadTextView = (TextView) layout.getChildAt(1);

            AppBrief appInfo = null;
            // A null list is handled like an empty one, so passing null clears every slot.
            if (appInfoList != null && appInfoList.size() > index) {
                appInfo = appInfoList.get(index);
            }

            if (appInfo != null) {
                if (isInEditMode()) {
                    appIconImageView.setImageResource(R.drawable.image_loading_app);
                } else {
                    appIconImageView.loadImage(appInfo.iconUrl, 7701);
                }
                appDownloadTextView.setText(appInfo.name);
                layout.setTag(R.id.tag_0, index);
                layout.setOnClickListener(itemClickListener);
            } else {
                appIconImageView.setImageDrawable(null);
                appDownloadTextView.setText(null);
                layout.setTag(R.id.tag_0, null);
                layout.setOnClickListener(null);
            }
        }
    }

    /**
     * Only stored here. The item click handler reads it each time, so it can be set before or
     * after the list.
     */
    public void setOnAppClickListener(AppClickListener onAppClickListener) {
        this.onAppClickListener = onAppClickListener;
    }
}
