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

import me.evdanor.a.k;
import me.evdanor.a.l;

/**
 * Binds LocalAppInfo entries as auto-update rows with a checkbox. Clicks report the item and the
 * checkbox state to the listener, which may be null.
 */
public final class AutoUpdateManageItemFactory extends l {
    OnAutoUpdateCheckListener listener;

    public AutoUpdateManageItemFactory(OnAutoUpdateCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean a(Object item) {
        return item instanceof LocalAppInfo;
    }

    @Override
    public final k a(ViewGroup parent) {
        return new AutoUpdateManageHolder(parent);
    }

    public interface OnAutoUpdateCheckListener {
        void onAutoUpdateChecked(LocalAppInfo localAppInfo, boolean checked);
    }

    final class AutoUpdateManageHolder extends k {
        SkinCheckBox checkBox;

        private SelroVanImageView iconView;
        private TextView nameView;
        private TextView versionView;
        private TextView sizeView;

        @Override
        public final void a(int position, Object object) {
            LocalAppInfo appManageItem = (LocalAppInfo) object;
            // Every field is read from a separate toAppItem() call on the same LocalAppInfo.
            iconView.loadAppIcon(appManageItem.toAppItem().category, appManageItem.toAppItem().likeCount);
            nameView.setText(appManageItem.toAppItem().packageName);
            versionView.setText(String.format("v%s", appManageItem.toAppItem().extraInfo2));
            sizeView.setText(appManageItem.toAppItem().formatSize(y.getContext()));
            checkBox.setChecked(appManageItem.toAppItem().isFree);
        }

        AutoUpdateManageHolder(ViewGroup parent) {
            super(R.layout.list_item_auto_update_manage, parent);
        }

        @Override
        public final void a() {
            iconView = (SelroVanImageView) b(R.id.image_itemAppAutoUpdate_icon);
            nameView = (TextView) b(R.id.text_itemAppAutoUpdate_name);
            versionView = (TextView) b(R.id.text_itemAppAutoUpate_version);
            sizeView = (TextView) b(R.id.text_itemAppAutoUpdate_size);
            checkBox = (SkinCheckBox) b(R.id.checkbox_itemAppAutoUpdate);
        }

        @Override
        public final void a(Context context) {
            // A click listener is used, so the setChecked call made while binding never reaches
            // the listener. Only user clicks do.
            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAutoUpdateChecked((LocalAppInfo) A, checkBox.isChecked());
                    }
                }
            });
        }
    }
}
