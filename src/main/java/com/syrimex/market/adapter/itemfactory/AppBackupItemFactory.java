/*
 * Binds backup entries (AppInfo) to rows that show an icon, a name, a combined size, a version and
 * a check mark that a tap toggles. When the factory is built with expandable false, each row also
 * gets a collapsible bottom bar holding an open/install button and a view-path button, and tapping
 * the row flips the entry's hasBanner flag and animates the bar. When expandable is true, the bar
 * and its indicator are hidden and no row, action or path click handler is set. Click handlers
 * read itemData at click time and write their toggles back into the AppInfo, so the next onSetData
 * redraws from the model. The two check drawables live on the factory and are shared by all its
 * holders.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.ColorStateListBuilder;
import com.syrimex.market.widget.ExpandIndicatorView;
import com.syrimex.market.widget.ExpandableHeightView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.StateListBuilder;
import com.syrimex.market.widget.TextDrawable;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class AppBackupItemFactory extends ListItemFactory {
    /**
     * Built once, by the first holder to run onConfigViews, and then shared by every later holder
     * of this factory. Both drawables are created together, so a null checkedDrawable means
     * neither exists yet.
     */
    Drawable checkedDrawable;
    Drawable uncheckedDrawable;
    /**
     * When false, rows get the expand bar, its two buttons and the row click. When true, those
     * views are hidden and those handlers are never set.
     */
    boolean expandable;
    /**
     * Optional. Every call site in the holder checks it for null before calling it.
     */
    AppBackupListener listener;

    public AppBackupItemFactory(boolean expandable, AppBackupListener listener) {
        this.expandable = expandable;
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object object) {
        // Only AppInfo entries get this row type, and the holder casts itemData to AppInfo without
        // checking.
        return object instanceof AppInfo;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new AppBackupHolder(parent);
    }

    /**
     * Callbacks for the row's controls. onDataPackToggled carries no argument, so it only signals
     * that some entry's adFlag has changed.
     */
    public interface AppBackupListener {
        void onDataPackToggled();

        void onAppOpen(AppInfo appInfo);

        void onAppRestore(AppInfo appInfo);

        void onViewFilePath(AppInfo appInfo);
    }

    /**
     * One holder per recycled row. Its view fields are filled by onFindViews, while expandHelper
     * is built by onConfigViews and only in non-expandable mode.
     */
    public final class AppBackupHolder extends ListItemHolder {
        SelroVanImageView iconView;
        TextView nameView;
        TextView sizeView;
        TextView versionView;
        ImageView dataPackView;
        ImageView checkedView;
        View bottomExpandView;
        TextView actionView;
        TextView viewFilePathView;
        ExpandIndicatorView expandIndicator;
        ExpandableHeightView expandHelper;

        @Override
        public final void onSetData(int position, Object object) {
            AppInfo appInfo = (AppInfo) object;

            // A non-null closedLeftTime is loaded as an image URL. Otherwise the icon is loaded
            // from category and categoryId.
            if (appInfo.closedLeftTime != null) {
                iconView.setImageUrl(appInfo.closedLeftTime);
            } else {
                iconView.loadAppIcon(appInfo.category, appInfo.categoryId);
            }

            nameView.setText(appInfo.packageName);

            dataPackView.setVisibility(appInfo.isExpanded ? View.VISIBLE : View.GONE);

            // The shown size is the sum of the two byte counts. For example, 3,000,000 + 500,000
            // bytes is formatted by the platform Formatter as about 3.5 MB.
            sizeView.setText(Formatter.formatFileSize(sizeView.getContext(), appInfo.sizeBytes + appInfo.fileSize));
            versionView.setText("v" + appInfo.developerName);
            // Which drawable shows depends only on adFlag, which the check click flips.
            checkedView.setImageDrawable(appInfo.adFlag ? checkedDrawable : uncheckedDrawable);

            if (!expandable) {
                // updateFlag 1 (installed, not older than the backup) shows open and routes the
                // click to onAppOpen. Any other value shows install and routes to onAppRestore.
                actionView.setText(appInfo.updateFlag == 1 ? R.string.text_anyShareButton_open : R.string.text_anyShareButton_install);
                // Restores the bar to the entry's saved hasBanner state, so a recycled row matches
                // its own entry rather than the one it showed before.
                expandHelper.measureHeights(appInfo.hasBanner);
            }
        }

        public AppBackupHolder(ViewGroup parent) {
            super(R.layout.list_item_app_backup, parent);
        }

        @Override
        public final void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.image_appBackupItem_icon);
            nameView = (TextView) findViewById(R.id.text_appBackupItem_name);
            sizeView = (TextView) findViewById(R.id.text_appBackupItem_size);
            versionView = (TextView) findViewById(R.id.text_appBackupItem_versionName);
            dataPackView = (ImageView) findViewById(R.id.image_appBackupItem_dataPack);
            checkedView = (ImageView) findViewById(R.id.image_appBackupItem_checked);
            bottomExpandView = findViewById(R.id.layout_appBackupItem_bottomExpand);
            actionView = (TextView) findViewById(R.id.text_appBackupItem_action);
            viewFilePathView = (TextView) findViewById(R.id.text_appBackupItem_viewFilePath);
            expandIndicator = (ExpandIndicatorView) findViewById(R.id.indicator_appBackupItem_expand);
        }

        @Override
        public final void onConfigViews(final Context context) {
            // The null check turns this into a one-time build shared across holders. Both
            // drawables are 18-size font icons, and the unchecked one is tinted font_icon_grey.
            if (checkedDrawable == null) {
                TextDrawable checked = new FontDrawable(checkedView.getContext(),
                        FontDrawable.Icon.CHECKED);
                checked.setTextSize(18.0F);
                checkedDrawable = checked;

                TextDrawable unchecked = new FontDrawable(checkedView.getContext(),
                        FontDrawable.Icon.UNCHECKED)
                        .setTextColor(checkedView.getContext().getResources().getColor(R.color.font_icon_grey));
                unchecked.setTextSize(18.0F);
                uncheckedDrawable = unchecked;
            }

            if (expandable) {
                // In expandable mode the bar and indicator are hidden and expandHelper stays null,
                // and onSetData skips it in this mode.
                bottomExpandView.setVisibility(View.GONE);
                expandIndicator.setVisibility(View.GONE);
            } else {
                // The plain rounded shape is used for the pressed state and the white stroked
                // shape for the default state. Each button gets its own copies of the two shapes.
                GradientDrawable normalDrawable = new ShapeBuilder(context)
                        .rectangle().radius(100.0F).build();
                GradientDrawable pressedDrawable = new ShapeBuilder(context)
                        .solidColor(R.color.white).radius(100.0F).strokeWidth(0.5f).build();
                // A single pressed/default text color list is set on both buttons. ColorStateList
                // is immutable, so sharing one instance between two views is fine.
                ColorStateList colorStateList = ColorStateListBuilder.createPressedColorStateList(context);
                actionView.setBackgroundDrawable(new StateListBuilder().addPressed(normalDrawable).addDefault(pressedDrawable).build());
                viewFilePathView.setBackgroundDrawable(new StateListBuilder().addPressed(normalDrawable.getConstantState().newDrawable())
                        .addDefault(pressedDrawable.getConstantState().newDrawable()).build());
                actionView.setTextColor(colorStateList);
                viewFilePathView.setTextColor(colorStateList);

                // Reads updateFlag at click time, so the route always matches the label that
                // onSetData set for the bound entry.
                actionView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppInfo appInfo = (AppInfo) itemData;
                        if (appInfo.updateFlag == 1) {
                            if (listener != null) {
                                listener.onAppOpen(appInfo);
                            }
                        } else {
                            if (listener != null) {
                                listener.onAppRestore(appInfo);
                            }
                        }
                    }
                });

                viewFilePathView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onViewFilePath((AppInfo) itemData);
                        }
                    }
                });

                // The subclass defines what expanding means: showing or hiding the bar and setting
                // the indicator's checked state. measureHeights and animate are inherited from
                // ExpandableHeightView.
                expandHelper = new ExpandableHeightView(bottomExpandView) {
                    @Override
                    public void setExpanded(boolean expand) {
                        bottomExpandView.setVisibility(expand ? View.VISIBLE : View.GONE);
                        expandIndicator.setChecked(expand);
                    }
                };

                // The model flag is flipped before animating, so a later rebind through
                // measureHeights shows the same state the animation ended in.
                rowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppInfo appInfo = (AppInfo) itemData;
                        appInfo.hasBanner = !appInfo.hasBanner;
                        expandHelper.animate(appInfo.hasBanner);
                    }
                });
            }

            // This handler is set in both modes. It flips the entry's adFlag and then notifies the
            // listener.
            checkedView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AppInfo) itemData).adFlag = !((AppInfo) itemData).adFlag;
                    if (listener != null) {
                        listener.onDataPackToggled();
                    }
                }
            });

            iconView.setImageType(7701);
        }
    }
}
