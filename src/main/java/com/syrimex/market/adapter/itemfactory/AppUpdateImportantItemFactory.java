/*
 * Builds the pinned important-update row of an update list from a LocalAppInfo, which it converts
 * with toAppItem wherever it needs fields. The row shows the installed and new versions, the apk
 * and patch sizes, update counts, and an open area that expands to the full description and two
 * buttons. The expanded state lives in the converted AppInfo's xpkFlag, which the click handlers
 * toggle or reset through repeated toAppItem calls, so they rely on each call returning the same
 * AppInfo. Content, cancel-top and download clicks are passed to the ImportantUpdateListener from
 * the constructor. onConfigViews creates expandController before onSetData uses it.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.download.LocalAppInfo;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.AppItemBinder;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.ColorStateListBuilder;
import com.syrimex.market.widget.ExpandIndicatorView;
import com.syrimex.market.widget.ExpandableHeightView;
import com.syrimex.market.widget.StateListBuilder;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class AppUpdateImportantItemFactory extends ListItemFactory {
    /**
     * May be null; every click handler checks it and does nothing when it is absent.
     */
    AppUpdateImportantItemFactory.ImportantUpdateListener listener;

    public AppUpdateImportantItemFactory(AppUpdateImportantItemFactory.ImportantUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Accepts only a LocalAppInfo whose converted AppInfo has important set (the app the update
     * list pins). toAppItem is called on every check.
     */
    public final boolean accepts(Object obj) {
        return obj instanceof LocalAppInfo && ((LocalAppInfo)obj).toAppItem().important;
    }

    public final ListItemHolder createHolder(ViewGroup parent) {
        return new AppUpdateImportantItemFactory.ImportantUpdateHolder(parent);
    }

    final class ImportantUpdateHolder extends ListItemHolder {
        private View contentArea;
        private SelroVanImageView appIcon;
        private TextView appNameText;
        private TextView installedVersionText;
        private TextView newVersionText;
        private TextView apkSizeText;
        private TextView patchSizeText;
        private View dataPackageFlag;
        private TextView updatePersonNumText;
        private TextView updateRatioCountText;
        private View openArea;
        private TextView updateTimeText;
        ExpandIndicatorView expandIndicator;
        TextView descriptionText;
        View openAreaButtons;
        private TextView downloadButton;
        private TextView cancelTopButton;
        ExpandableHeightView expandController;

        ImportantUpdateHolder(ViewGroup parent) {
            super(R.layout.list_item_app_update_important, parent);
        }

        public final void onFindViews() {
            this.contentArea = this.findViewById(R.id.layout_itemAppImportantUpdate_content);
            this.appIcon = (SelroVanImageView)this.findViewById(R.id.image_itemAppImportantUpdate_appIcon);
            this.appNameText = (TextView)this.findViewById(R.id.text_itemAppImportantUpdate_appName);
            this.installedVersionText = (TextView)this.findViewById(R.id.text_itemAppImportantUpdate_installedVersion);
            this.newVersionText = (TextView)this.findViewById(R.id.text_itemAppImportantUpdate_newVersion);
            this.apkSizeText = (TextView)this.findViewById(R.id.text_itemAppImportantUpdate_apkSize);
            this.patchSizeText = (TextView)this.findViewById(R.id.text_itemAppImportantUpdate_patchSize);
            this.dataPackageFlag = this.findViewById(R.id.image_itemAppImportantUpdate_dataPackageFlag);
            this.updatePersonNumText = (TextView)this.findViewById(R.id.text_itemAppImportantUpdate_updatePersonNum);
            this.updateRatioCountText = (TextView)this.findViewById(R.id.text_itemAppImportantUpdate_updateRatioCount);
            this.openArea = this.findViewById(R.id.layout_itemAppImportantUpdate_openArea);
            this.updateTimeText = (TextView)this.findViewById(R.id.text_itemAppImportantUpdate_updateTime);
            this.expandIndicator = (ExpandIndicatorView)this.findViewById(R.id.indicator_itemAppImportantUpdate_expand);
            this.descriptionText = (TextView)this.findViewById(R.id.text_itemAppImportantUpdate_description);
            this.openAreaButtons = this.findViewById(R.id.layout_itemAppImportantUpdate_openAreaButtons);
            this.downloadButton = (TextView)this.findViewById(R.id.button_itemAppImportantUpdate_download);
            this.cancelTopButton = (TextView)this.findViewById(R.id.button_itemAppImportantUpdate_cancelTop);
        }

        public final void onSetData(int position, Object obj) {
            // All fields below come from the converted AppInfo, not from LocalAppInfo directly.
            AppInfo item = ((LocalAppInfo)obj).toAppItem();
            // The icon is shown from item.category and item.likeCount.
            this.appIcon.displayAppIcon(item.category, item.likeCount);
            AppItemBinder.setTitle(this.appNameText, item);
            // The installed version comes from extraInfo2, prefixed with "v" and then cut by
            // ellipsizeVersion.
            this.installedVersionText.setText(ellipsizeVersion("v" + item.extraInfo2));
            // When the normalized developerName and extraInfo2 match, categoryId is appended in
            // parentheses so the two lines differ. For example, "2.1" with categoryId 35 gives
            // "v2.1(35)", 8 chars, which is left whole.
            if (StringUtils.normalize(item.developerName).equals(StringUtils.normalize(item.extraInfo2))) {
                this.newVersionText.setText(ellipsizeVersion("v" + item.developerName + "(" + item.categoryId + ")"));
            } else {
                this.newVersionText.setText(ellipsizeVersion("v" + item.developerName));
            }

            // When versionCode is positive, apkSizeText shows playTime struck through and
            // patchSizeText shows versionCode. Otherwise apkSizeText is hidden and patchSizeText
            // shows playTime.
            if (item.versionCode > 0) {
                this.apkSizeText.setVisibility(View.VISIBLE);
                this.apkSizeText.setText(Formatter.formatFileSize(this.apkSizeText.getContext(), item.playTime));
                // setFlags replaces every other paint flag, so anti-aliasing is ORed back in next
                // to the strike-through. In the other branch the view is hidden, so its flags
                // never show.
                this.apkSizeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                this.patchSizeText.setText(Formatter.formatFileSize(this.patchSizeText.getContext(), item.versionCode));
            } else {
                this.apkSizeText.setVisibility(View.GONE);
                this.patchSizeText.setText(Formatter.formatFileSize(this.apkSizeText.getContext(), item.playTime));
            }

            // The data-package marker follows item.isExpanded alone.
            this.dataPackageFlag.setVisibility(item.isExpanded ? View.VISIBLE : View.GONE);
            // An empty or null description shows the noupdate_msg string instead.
            this.descriptionText.setText(TextUtils.isEmpty(item.description) ? this.descriptionText.getContext().getString(R.string.noupdate_msg) : item.description);
            // item.signature fills the format argument of the update-time string.
            this.updateTimeText.setText(this.rowView.getContext().getString(R.string.text_appUpdate_updateTime, item.signature));
            // Both count lines are set to "" when empty, so a reused row never keeps the previous
            // item's text.
            if (!TextUtils.isEmpty(item.importantUpdateNum)) {
                this.updatePersonNumText.setText(item.importantUpdateNum);
            } else {
                this.updatePersonNumText.setText("");
            }

            if (!TextUtils.isEmpty(item.importantRatio)) {
                this.updateRatioCountText.setText(item.importantRatio);
            } else {
                this.updateRatioCountText.setText("");
            }

            // Applies the stored xpkFlag to the open area on every bind.
            this.expandController.measureHeights(item.xpkFlag);
        }

        public final void onConfigViews(Context context) {
            // Both buttons take these two shapes (the download button copies of them) inside
            // their own state lists. A corner radius of 100 rounds the ends fully.
            GradientDrawable pressDrawable = (new ShapeBuilder(this.openAreaButtons.getContext())).primaryColor().corner(100.0F).build();
            GradientDrawable defaultDrawable = (new ShapeBuilder(this.openAreaButtons.getContext())).solidColor(R.color.white).corner(100.0F).stroke(0.5F).build();
            ColorStateList textColor = ColorStateListBuilder.createPressedColorStateList(this.openAreaButtons.getContext());
            this.cancelTopButton.setBackgroundDrawable((new StateListBuilder()).addPressed(pressDrawable).addDefault(defaultDrawable).build());
            this.cancelTopButton.setTextColor(textColor);
            // One drawable shared by two views would take the bounds of the last one drawn.
            this.downloadButton.setBackgroundDrawable((new StateListBuilder()).addPressed(pressDrawable.getConstantState().newDrawable())
                    .addDefault(defaultDrawable.getConstantState().newDrawable()).build());
            this.downloadButton.setTextColor(textColor);
            this.appIcon.setImageType(7701);
            // The controller covers only the open area. Expanded shows the whole description and
            // the button bar; collapsed keeps one line and hides the buttons. The indicator
            // follows either way.
            this.expandController = new ExpandableHeightView(this.openArea) {
                @Override
                public final void setExpanded(boolean expanded) {
                    if (expanded) {
                        ImportantUpdateHolder.this.descriptionText.setMaxLines(Integer.MAX_VALUE);
                        ImportantUpdateHolder.this.openAreaButtons.setVisibility(View.VISIBLE);
                    } else {
                        ImportantUpdateHolder.this.descriptionText.setMaxLines(1);
                        ImportantUpdateHolder.this.openAreaButtons.setVisibility(View.GONE);
                    }
                    ImportantUpdateHolder.this.expandIndicator.setChecked(expanded);
                }
            };
            // Flips xpkFlag on the converted item and animates to the new value; the same handler
            // is used only for the open area.
            View.OnClickListener openOnClickListener = new View.OnClickListener() {
                public final void onClick(View v) {
                    LocalAppInfo localAppInfo = (LocalAppInfo)ImportantUpdateHolder.this.itemData;
                    localAppInfo.toAppItem().xpkFlag = !localAppInfo.toAppItem().xpkFlag;
                    ImportantUpdateHolder.this.expandController.animate(localAppInfo.toAppItem().xpkFlag);
                }
            };
            this.openArea.setOnClickListener(openOnClickListener);
            // Content clicks pass the unconverted LocalAppInfo to the listener.
            this.contentArea.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    if (AppUpdateImportantItemFactory.this.listener != null) {
                        AppUpdateImportantItemFactory.this.listener.onContentClick((LocalAppInfo)ImportantUpdateHolder.this.itemData);
                    }

                }
            });
            // After the listener runs, xpkFlag is cleared so the row binds collapsed next time.
            // Without a listener nothing changes.
            this.cancelTopButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    if (AppUpdateImportantItemFactory.this.listener != null) {
                        AppUpdateImportantItemFactory.this.listener.onCancelTopClick((LocalAppInfo)ImportantUpdateHolder.this.itemData);
                        ((LocalAppInfo) ImportantUpdateHolder.this.itemData).toAppItem().xpkFlag = false;
                    }

                }
            });
            // Same as cancel-top: report the download, then clear xpkFlag.
            this.downloadButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    if (AppUpdateImportantItemFactory.this.listener != null) {
                        AppUpdateImportantItemFactory.this.listener.onDownloadClick((LocalAppInfo)ImportantUpdateHolder.this.itemData);
                        ((LocalAppInfo) ImportantUpdateHolder.this.itemData).toAppItem().xpkFlag = false;
                    }

                }
            });
        }

        /**
         * Strings of 11 or more chars keep their first 11 and get "…" appended. For example,
         * "v10.2.3-beta" (12 chars) becomes "v10.2.3-bet…", while an exactly 11-char string loses
         * nothing but still gains the "…".
         */
        private String ellipsizeVersion(String versionName) {
            return versionName.length() >= 11 ? versionName.substring(0, 11) + "…" : versionName;
        }
    }

    /**
     * Every callback receives the LocalAppInfo bound to the row, not its converted AppInfo.
     */
    public interface ImportantUpdateListener {
        void onContentClick(LocalAppInfo localAppInfo);

        void onCancelTopClick(LocalAppInfo localAppInfo);

        void onDownloadClick(LocalAppInfo localAppInfo);
    }
}
