/*
 * Binds rows for picking an app. The icon, title and short description come from AppItemBinder.
 * Each row also has a confirm text whose label depends on the mode fixed at construction. Tapping
 * the row reports only the app's id, while tapping the confirm text reports the whole AppInfo.
 * Both go to the listener, and both are skipped when no listener is set.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.AppItemBinder;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class ChooseAppItemFactory extends ListItemFactory {
    /**
     * Read only in onConfigViews, so it fixes the confirm label once per holder. Later binds do
     * not change the label.
     */
    boolean isAddMode;
    OnChooseAppListener listener;

    /**
     * The holder's views are looked up once in onFindViews. onSetData only rewrites the icon and
     * the two texts, leaving the confirm label as configured.
     */
    final class ChooseAppViewHolder extends ListItemHolder {
        private SelroVanImageView iconView;
        private TextView confirmText;
        private TextView nameText;
        private TextView shortDescText;

        ChooseAppViewHolder(ViewGroup viewGroup) {
            super(R.layout.list_item_choose_app, viewGroup);
        }

        @Override
        public final void onFindViews() {
            this.iconView = (SelroVanImageView) findViewById(R.id.image_chooseAppItem_appIcon);
            this.confirmText = (TextView) findViewById(R.id.text_chooseAppItem_confirm);
            this.nameText = (TextView) findViewById(R.id.text_chooseAppItem_appName);
            this.shortDescText = (TextView) findViewById(R.id.text_chooseAppItem_appShortDesc);
        }

        @Override
        public final void onConfigViews(Context context) {
            this.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (ChooseAppItemFactory.this.listener != null) {
                        // The row tap passes appId alone, while the confirm tap below passes the
                        // full AppInfo.
                        ChooseAppItemFactory.this.listener.onItemClick(((AppInfo) ChooseAppViewHolder.this.itemData).appId);
                    }
                }
            });
            this.confirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (ChooseAppItemFactory.this.listener != null) {
                        ChooseAppItemFactory.this.listener.onConfirm((AppInfo) ChooseAppViewHolder.this.itemData);
                    }
                }
            });
            // For example, a factory built with isAddMode true labels every confirm text with
            // app_choose_add.
            this.confirmText.setText(ChooseAppItemFactory.this.isAddMode ? R.string.app_choose_add : R.string.group_app_chooser_sure);
        }

        @Override
        public final void onSetData(int position, Object data) {
            AppInfo appInfo = (AppInfo) data;
            // AppItemBinder fills in the icon, the title and the description, so this holder has
            // no formatting of its own.
            AppItemBinder.setIcon(this.iconView, appInfo);
            AppItemBinder.setTitle(this.nameText, appInfo);
            AppItemBinder.setDescription(this.shortDescText, appInfo);
        }
    }

    public interface OnChooseAppListener {
        void onConfirm(AppInfo appInfo);

        void onItemClick(int appId);
    }

    /**
     * isAddMode picks the confirm label: true gives the add label, false gives the chooser's confirmation
     * label.
     */
    public ChooseAppItemFactory(OnChooseAppListener onChooseAppListener, boolean isAddMode) {
        this.listener = onChooseAppListener;
        this.isAddMode = isAddMode;
    }

    @Override
    public final boolean accepts(Object obj) {
        return obj instanceof AppInfo;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup viewGroup) {
        return new ChooseAppViewHolder(viewGroup);
    }
}
