/*
 * Shows installed apps (LocalAppInfo) in an auto-update list. Each row gets its icon, name,
 * version, size and checked state from the item's toAppItem() result, with the box showing that
 * result's isFree flag. Ticking the box does not write anything back to the item here; it only
 * passes the item and the box's state to the optional listener.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.download.LocalAppInfo;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.SkinCheckBox;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class AutoUpdateManageItemFactory extends ListItemFactory {
    /**
     * Optional. The click handler checks it for null.
     */
    OnAutoUpdateCheckListener listener;

    public AutoUpdateManageItemFactory(OnAutoUpdateCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object item) {
        return item instanceof LocalAppInfo;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new AutoUpdateManageHolder(parent);
    }

    public interface OnAutoUpdateCheckListener {
        void onAutoUpdateChecked(LocalAppInfo localAppInfo, boolean checked);
    }

    final class AutoUpdateManageHolder extends ListItemHolder {
        SkinCheckBox checkBox;

        private SelroVanImageView iconView;
        private TextView nameView;
        private TextView versionView;
        private TextView sizeView;

        @Override
        public final void onSetData(int position, Object object) {
            LocalAppInfo appManageItem = (LocalAppInfo) object;
            iconView.loadAppIcon(appManageItem.toAppItem().category, appManageItem.toAppItem().likeCount);
            nameView.setText(appManageItem.toAppItem().packageName);
            // For example, an extraInfo2 of 2.1.0 is shown as v2.1.0.
            versionView.setText(String.format("v%s", appManageItem.toAppItem().extraInfo2));
            sizeView.setText(appManageItem.toAppItem().formatSize(rowView.getContext()));
            checkBox.setChecked(appManageItem.toAppItem().isFree);
        }

        AutoUpdateManageHolder(ViewGroup parent) {
            super(R.layout.list_item_auto_update_manage, parent);
        }

        @Override
        public final void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.image_itemAppAutoUpdate_icon);
            nameView = (TextView) findViewById(R.id.text_itemAppAutoUpdate_name);
            versionView = (TextView) findViewById(R.id.text_itemAppAutoUpate_version);
            sizeView = (TextView) findViewById(R.id.text_itemAppAutoUpdate_size);
            checkBox = (SkinCheckBox) findViewById(R.id.checkbox_itemAppAutoUpdate);
        }

        @Override
        public final void onConfigViews(Context context) {
            // Passes checkBox.isChecked() as read when this handler runs, together with the bound
            // item.
            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAutoUpdateChecked((LocalAppInfo) itemData, checkBox.isChecked());
                    }
                }
            });
        }
    }
}
