/*
 * Builds small recycler rows that show an AppInfo's icon and package name. A row click hands the
 * bound AppInfo to an optional SimpleAppListener.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.adapter.RecyclerItemHolder;
import me.evdanor.adapter.RecyclerItemFactory;

public final class SimpleHorizontalAppItemFactory extends RecyclerItemFactory {
    SimpleAppListener listener;

    public SimpleHorizontalAppItemFactory(SimpleAppListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object data) {
        // Accepts plain AppInfo objects rather than ShowItem wrappers, unlike the list factories
        // that filter on showType.
        return data instanceof AppInfo;
    }

    @Override
    public final RecyclerItemHolder createHolder(ViewGroup parent) {
        return new SimpleHorizontalAppHolder(parent);
    }

    public final class SimpleHorizontalAppHolder extends RecyclerItemHolder {
        private SelroVanImageView iconView;
        private TextView nameView;

        public SimpleHorizontalAppHolder(ViewGroup parent) {
            super(R.layout.list_item_app_horizontal_simple, parent);
        }

        @Override
        public final void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.image_simpleHorizontalAppItem_icon);
            nameView = (TextView) findViewById(R.id.text_simpleHorizontalAppItem_name);
        }

        @Override
        public final void onConfigViews(Context context) {
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener the click does nothing; itemData is read at click time,
                    // so the app bound at that moment is reported.
                    if (listener != null) {
                        listener.onAppClick((AppInfo) itemData);
                    }
                }
            });
        }

        @Override
        public final void onSetData(int position, Object data) {
            AppInfo appInfo = (AppInfo) data;
            // The second argument is passed unchanged to SelroVanImageView.loadImage.
            iconView.loadImage(appInfo.iconUrl, 7701);
            // The label shows packageName, not the title that AppItemBinder sets in other rows.
            nameView.setText(appInfo.packageName);
        }
    }

    public interface SimpleAppListener {
        void onAppClick(AppInfo app);
    }
}
