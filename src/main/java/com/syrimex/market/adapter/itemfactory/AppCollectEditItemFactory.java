/*
 * Binds AppInfo entries to rows of an editable favorites list, showing the icon from iconUrl, the
 * name, an optional version and time, and a check box reflecting adFlag. Tapping anywhere on the
 * row flips adFlag, updates the box at once and passes the same AppInfo object to the listener,
 * which can read the new flag from it.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.SkinCheckBox;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class AppCollectEditItemFactory extends ListItemFactory {
    /**
     * The only callback target. The row click calls it without a null check, so a listener has to
     * be supplied.
     */
    OnAppCollectListener listener;

    public AppCollectEditItemFactory(OnAppCollectListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object item) {
        return item instanceof AppInfo;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new AppCollectEditHolder(parent);
    }

    public interface OnAppCollectListener {
        void onAppCollectToggled(AppInfo appInfo);
    }

    final class AppCollectEditHolder extends ListItemHolder {
        SelroVanImageView iconView;
        TextView nameView;
        TextView versionView;
        TextView timeView;
        SkinCheckBox checkBox;

        private View dividerView;

        @Override
        public final void onSetData(int position, Object object) {
            AppInfo appInfo = (AppInfo) object;
            iconView.setImageUrl(appInfo.iconUrl);
            nameView.setText(appInfo.packageName);
            // When there is no old version name, the text is cleared and the divider is made
            // INVISIBLE rather than GONE, so the row keeps its layout space.
            if (!TextUtils.isEmpty(appInfo.versionNameOld)) {
                versionView.setText(rowView.getContext().getString(R.string.text_appFavorite_version, appInfo.versionNameOld));
                dividerView.setVisibility(View.VISIBLE);
            } else {
                versionView.setText(null);
                dividerView.setVisibility(View.INVISIBLE);
            }

            timeView.setText(appInfo.dateText);
            // A time of 0 hides the date text but keeps its space in the layout, so the other
            // columns do not shift.
            timeView.setVisibility(appInfo.time != 0 ? View.VISIBLE : View.INVISIBLE);
            checkBox.setChecked(appInfo.adFlag);
        }

        AppCollectEditHolder(ViewGroup parent) {
            super(R.layout.list_item_app_collect_edit, parent);
        }

        @Override
        public final void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.collect_edit_app_icon);
            nameView = (TextView) findViewById(R.id.collect_edit_app_name);
            versionView = (TextView) findViewById(R.id.collect_edit_app_version);
            timeView = (TextView) findViewById(R.id.collect_edit_app_time);
            checkBox = (SkinCheckBox) findViewById(R.id.collect_edit_favorites_checkbox);
            dividerView = findViewById(R.id.view_appset_collect_edit_divider);
        }

        @Override
        public final void onConfigViews(Context context) {
            // The model and the box are updated together, before the listener runs. The handler
            // reads itemData at click time, so it follows whichever entry the holder is bound to.
            rowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInfo appInfo = (AppInfo) itemData;
                    appInfo.adFlag = !appInfo.adFlag;
                    checkBox.setChecked(appInfo.adFlag);
                    listener.onAppCollectToggled(appInfo);
                }
            });

            iconView.setImageType(7701);
        }
    }
}
