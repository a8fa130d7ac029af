package com.syrimex.market.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.Label;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.SelroVanImageView;

import java.util.List;

/**
 * Binds the common parts of an app row: icon, title, size, description, tags, corner flag and
 * download button. AppInfo's fields follow the parsers' mapping: packageName holds the display
 * name, apkMd5 the short description, isExpanded the xpk flag, isUpdatable the incompatible flag,
 * isSelected the pre-publish flag and score the official type.
 */
public final class AppItemBinder {

    private AppItemBinder() {
    }

    /**
     * Sets the display name and clears the compound drawables, so setXpkIcon and
     * setIncompatibleIcon must run after it.
     */
    public static void setTitle(TextView titleView, AppInfo app) {
        titleView.setText(app.packageName);
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public static void setIcon(SelroVanImageView iconView, AppInfo app) {
        iconView.loadImage(app.iconUrl, 7701);
    }

    /**
     * Shows the xpk mark after the name of an xpk package.
     */
    public static void setXpkIcon(TextView titleView, AppInfo app) {
        setEndIcon(titleView, app.isExpanded ? R.drawable.ic_app_attr_xpk : 0);
    }

    /**
     * Shows the incompatible mark after the name of an app that does not fit this device.
     */
    public static void setIncompatibleIcon(TextView titleView, AppInfo app) {
        if (app.isUpdatable) {
            setEndIcon(titleView, R.drawable.ic_app_attr_incompatible);
        }
    }

    private static void setEndIcon(TextView titleView, int resId) {
        Drawable[] drawables = titleView.getCompoundDrawables();
        Drawable icon = resId != 0 ? titleView.getResources().getDrawable(resId) : null;
        titleView.setCompoundDrawablePadding(DensityUtil.dpToPx(titleView.getContext(), 4));
        titleView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], icon, drawables[3]);
    }

    /**
     * Corner flag of an official app (officialType above 0); hidden otherwise.
     */
    public static void setFlagIcon(ImageView cornerView, AppInfo app) {
        if (app.score > 0) {
            cornerView.setImageResource(R.drawable.ic_app_flag_official);
            cornerView.setVisibility(View.VISIBLE);
        } else {
            cornerView.setVisibility(View.GONE);
        }
    }

    /**
     * A pre-publish app has no package yet, so its size is hidden.
     */
    public static void setSizeText(TextView sizeView, AppInfo app) {
        if (app.isSelected) {
            sizeView.setVisibility(View.GONE);
        } else {
            sizeView.setVisibility(View.VISIBLE);
            sizeView.setText(app.formatSize(sizeView.getContext()));
        }
    }

    /**
     * Size followed by the category name, for example "12 MB  Puzzle".
     */
    public static void setSizeAndTag(TextView infoView, AppInfo app) {
        Context context = infoView.getContext();
        StringBuilder text = new StringBuilder();
        if (!app.isSelected) {
            text.append(app.formatSize(context));
        }
        if (!TextUtils.isEmpty(app.categoryName)) {
            if (text.length() > 0) {
                text.append("  ");
            }
            text.append(app.categoryName);
        }
        infoView.setText(text);
    }

    /**
     * The list description (itemDescription) when the server gave one, else the short
     * description. An empty text hides the view.
     */
    public static void setDescription(TextView descriptionView, AppInfo app) {
        String text = !TextUtils.isEmpty(app.itemDescription) ? app.itemDescription : app.apkMd5;
        descriptionView.setText(text);
        descriptionView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills tagLayout with one coloured label per tag and shows it; hides it when the app has no
     * tags.
     */
    public static void updateTagVisibility(ViewGroup tagLayout, AppInfo app) {
        List<Label> tags = app.tags;
        tagLayout.removeAllViews();
        if (tags == null || tags.isEmpty()) {
            tagLayout.setVisibility(View.GONE);
            return;
        }
        Context context = tagLayout.getContext();
        int padding = DensityUtil.dpToPx(context, 3);
        for (Label tag : tags) {
            if (tag == null || TextUtils.isEmpty(tag.name)) {
                continue;
            }
            TextView tagView = new TextView(context);
            tagView.setText(tag.name);
            tagView.setTextSize(10);
            tagView.setPadding(padding, 0, padding, 0);
            int color = tag.color != 0 ? (0xFF000000 | tag.color)
                    : context.getResources().getColor(R.color.selrovan_blue);
            GradientDrawable background = new GradientDrawable();
            background.setStroke(1, color);
            background.setCornerRadius(padding);
            tagView.setTextColor(color);
            tagView.setBackgroundDrawable(background);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = padding * 2;
            tagLayout.addView(tagView, params);
        }
        tagLayout.setVisibility(tagLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Tags take the place of the description: with tags the labels show and the description is
     * hidden, without them the description shows.
     */
    public static void setTagsAndVisibility(ViewGroup tagLayout, TextView descriptionView, AppInfo app) {
        updateTagVisibility(tagLayout, app);
        if (tagLayout.getVisibility() == View.VISIBLE) {
            descriptionView.setVisibility(View.GONE);
        } else {
            setDescription(descriptionView, app);
        }
    }

    public static void bindDownloadButton(DownloadButton downloadButton, AppInfo app, int position) {
        downloadButton.bindApp(app, position);
    }
}
