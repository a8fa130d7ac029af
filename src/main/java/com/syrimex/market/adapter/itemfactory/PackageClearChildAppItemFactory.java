/*
 * Binds DownloadItem children under SelectableList groups in an expandable list and reports taps
 * back to a listener. onFindViews caches the row's views, and onConfigViews installs two click
 * handlers and builds the checked and unchecked font icons. onSetData fills the text and icons for
 * each item, so both earlier steps must have run before data is bound. Each click looks up the
 * parent group through the attached adapter using the holder's groupPosition and passes it with
 * the current childData.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.DownloadItem;
import com.syrimex.market.model.SelectableList;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

public final class PackageClearChildAppItemFactory extends me.evdanor.adapter.ExpandableChildFactory {
    /**
     * May be null; each click handler checks it and does nothing when it is absent.
     */
    PackageClearChildAppListener listener;

    public PackageClearChildAppItemFactory(PackageClearChildAppListener listener){
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object object) {
        return object instanceof DownloadItem;
    }

    @Override
    public final me.evdanor.adapter.ExpandableChildHolder createHolder(ViewGroup parent) {
        return new PackageClearChildAppHolder(parent);
    }

    /**
     * Both callbacks receive the group object, resolved at tap time, alongside the child item.
     */
    public interface PackageClearChildAppListener{
        void onCheckedChange(SelectableList parent, DownloadItem item);

        void onItemClick(SelectableList parent, DownloadItem item);
    }

    public final class PackageClearChildAppHolder extends me.evdanor.adapter.ExpandableChildHolder {
        private SelroVanImageView iconImage;
        private TextView nameText;
        private TextView versionText;
        private TextView descText;
        private TextView sizeText;
        private ImageView checkedImage;

        private Drawable checkedDrawable;
        private Drawable uncheckedDrawable;

        public PackageClearChildAppHolder(ViewGroup parent) {
            super(R.layout.list_item_package_clear_child_app, parent);
        }

        @Override
        public void onSetData(Object object) {
            DownloadItem data = (DownloadItem) object;
            // This is set before the branch below, so the size line is filled the same way for
            // canceled and normal items. The createdAt value is formatted as a byte count by
            // Android's Formatter.
            sizeText.setText(Formatter.formatFileSize(sizeText.getContext(), data.createdAt));

            // Canceled items show a placeholder icon and the invalid-version text. descText is
            // cleared unless the item also failed, so a recycled row never keeps the previous
            // item's description.
            if (data.canceled) {
                iconImage.setImageResource(R.drawable.image_loading_app);
                nameText.setText(data.name);
                versionText.setText(R.string.text_packageClear_invaild);
                if (data.failed) {
                    descText.setText(R.string.text_packageClear_unFinish);
                } else {
                    descText.setText(null);
                }
            }else {
                // Otherwise the description follows a fixed priority: an item that is not running
                // gets noInstalled. A running item gets newVersion if isLeading, else oldVersion
                // if isLagging, else installed. For example, running=true, isLeading()=false and
                // isLagging()=true shows oldVersion.
                iconImage.loadImage(data.taskKey, 7701);
                nameText.setText(data.url);
                versionText.setText(data.md5);
                if (data.running) {
                    if (data.isLeading()) {
                        descText.setText(R.string.text_packageClear_newVersion);
                    } else if (data.isLagging()) {
                        descText.setText(R.string.text_packageClear_oldVersion);
                    } else {
                        descText.setText(R.string.text_packageClear_installed);
                    }
                } else {
                    descText.setText(R.string.text_packageClear_noInstalled);
                }
            }

            // Both branches set a drawable, so a reused row always reflects this item's selected
            // flag. These drawables exist only after onConfigViews has run.
            if (data.selected) {
                checkedImage.setImageDrawable(checkedDrawable);
            } else {
                checkedImage.setImageDrawable(uncheckedDrawable);
            }
        }

        @Override
        public void onFindViews() {
            iconImage = (SelroVanImageView) findViewById(R.id.image_packageClearChildAppItem_icon);
            nameText = (TextView) findViewById(R.id.text_packageClearChildAppItem_name);
            versionText = (TextView) findViewById(R.id.text_packageClearChildAppItem_versionName);
            descText = (TextView) findViewById(R.id.text_packageClearChildAppItem_desc);
            sizeText = (TextView) findViewById(R.id.text_packageClearChildAppItem_size);
            checkedImage = (ImageView) findViewById(R.id.image_packageClearChildAppItem_checked);
        }

        @Override
        public void onConfigViews(Context context) {
            checkedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The group is fetched when the tap happens, through the outer factory's
                        // attachedAdapter, so it matches the row's current groupPosition after
                        // rebinds.
                        listener.onCheckedChange((SelectableList) PackageClearChildAppItemFactory.this.attachedAdapter.getGroup(PackageClearChildAppHolder.this.groupPosition),
                                (DownloadItem) PackageClearChildAppHolder.this.childData);
                    }
                }
            });

            // Taps on the rest of the row go to onItemClick; the check image has its own handler
            // above, which takes its taps.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick((SelectableList) PackageClearChildAppItemFactory.this.attachedAdapter.getGroup(PackageClearChildAppHolder.this.groupPosition),
                                (DownloadItem) PackageClearChildAppHolder.this.childData);
                    }
                }
            });

            // Both icons are font drawables at text size 18, built once per holder. Only the
            // unchecked one is recolored to font_icon_grey, and the field keeps the value returned
            // by setTextColor.
            TextDrawable checkedIcon = new FontDrawable(context, FontDrawable.Icon.CHECKED);
            checkedIcon.setTextSize(18.0F);
            checkedDrawable = checkedIcon;

            TextDrawable uncheckedIcon = new FontDrawable(context, FontDrawable.Icon.UNCHECKED);
            uncheckedIcon.setTextSize(18.0F);
            uncheckedDrawable = uncheckedIcon.setTextColor(context.getResources().getColor(R.color.font_icon_grey));
        }
    }
}
