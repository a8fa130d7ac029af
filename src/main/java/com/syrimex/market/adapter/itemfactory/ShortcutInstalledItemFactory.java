/*
 * Shows an installed app as a shortcut cell with its icon, name and a corner badge, and passes
 * clicks and long clicks to a listener given at construction. The badge shows only when the app
 * carries detail text. The click handlers read the bound AppInfo and position at tap time, so a
 * recycled holder reports the app it currently shows.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.widget.SelroVanImageView;

public final class ShortcutInstalledItemFactory extends me.evdanor.adapter.ListItemFactory {
    /**
     * May be null; both handlers then do nothing, though a long press is still consumed.
     */
    ShortcutListener listener;

    public ShortcutInstalledItemFactory(ShortcutListener shortcutListener) {
        this.listener = shortcutListener;
    }

    @Override
    public final boolean accepts(Object obj) {
        return obj instanceof com.syrimex.market.model.AppInfo;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup viewGroup) {
        return new InstalledShortcutHolder(viewGroup);
    }

    public interface ShortcutListener {
        void onItemClick(com.syrimex.market.model.AppInfo app);

        void onItemLongClick(View view, int position, com.syrimex.market.model.AppInfo app);
    }

    public final class InstalledShortcutHolder extends me.evdanor.adapter.ListItemHolder {
        private TextView appName;
        SelroVanImageView icon;
        private ImageView giftCorner;

        @Override
        public final void onSetData(int position, Object data) {
            com.syrimex.market.model.AppInfo appInfo = (com.syrimex.market.model.AppInfo) data;
            // The icon is loaded from the installed package and version, not from a URL.
            icon.displayAppIcon(appInfo.packageName, appInfo.versionCode);
            appName.setText(appInfo.appName);
            // INVISIBLE rather than GONE keeps the badge's space in the layout; a null or empty
            // detailText hides it.
            giftCorner.setVisibility(TextUtils.isEmpty(appInfo.detailText) ? View.INVISIBLE : View.VISIBLE);
        }

        public InstalledShortcutHolder(ViewGroup viewGroup) {
            super(R.layout.list_item_shortcut_installed, viewGroup);
        }

        @Override
        public final void onFindViews() {
            this.icon = (SelroVanImageView) findViewById(R.id.iv_shortcut_installed);
            this.appName = (TextView) findViewById(R.id.tv_shortcut_app_name);
            this.giftCorner = (ImageView) findViewById(R.id.shortcut_giftcorner);
        }

        @Override
        public final void onConfigViews(Context appContext) {
            // Starts hidden until a bind decides its visibility.
            this.giftCorner.setVisibility(View.INVISIBLE);
            this.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (ShortcutInstalledItemFactory.this.listener != null) {
                        ShortcutInstalledItemFactory.this.listener.onItemClick((com.syrimex.market.model.AppInfo) InstalledShortcutHolder.this.itemData);
                    }
                }
            });
            // The image type is set once per holder rather than on each bind.
            this.icon.setImageType(7701);

            this.rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View v) {
                    if (ShortcutInstalledItemFactory.this.listener != null) {
                        // The icon view, not the row, is passed along with the holder's position
                        // and the bound app.
                        ShortcutInstalledItemFactory.this.listener.onItemLongClick(InstalledShortcutHolder.this.icon, InstalledShortcutHolder.this.itemPosition, (com.syrimex.market.model.AppInfo) InstalledShortcutHolder.this.itemData);
                    }
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire for it.
                    return true;
                }
            });

        }

    }
}
