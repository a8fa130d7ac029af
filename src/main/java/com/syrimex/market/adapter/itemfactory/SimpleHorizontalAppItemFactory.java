package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.a.s;
import me.evdanor.a.t;

/**
 * Horizontal item with only an icon and a name. It accepts plain AppInfo rather than ShowItem.
 */
public final class SimpleHorizontalAppItemFactory extends t {
    SimpleAppListener listener;

    public SimpleHorizontalAppItemFactory(SimpleAppListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean a(Object data) {
        return data instanceof AppInfo;
    }

    @Override
    public final s a(ViewGroup parent) {
        return new SimpleHorizontalAppHolder(parent);
    }

    public final class SimpleHorizontalAppHolder extends s {
        private SelroVanImageView iconView;
        private TextView nameView;

        public SimpleHorizontalAppHolder(ViewGroup parent) {
            super(R.layout.list_item_app_horizontal_simple, parent);
        }

        @Override
        public final void v() {
            iconView = (SelroVanImageView) c(R.id.image_simpleHorizontalAppItem_icon);
            nameView = (TextView) c(R.id.text_simpleHorizontalAppItem_name);
        }

        @Override
        public final void a(Context context) {
            a_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes the click do nothing. The clicked object is passed on
                    // with a cast to AppInfo.
                    if (listener != null) {
                        listener.onAppClick((AppInfo) n);
                    }
                }
            });
        }

        @Override
        public final void a(int position, Object data) {
            AppInfo appInfo = (AppInfo) data;
            iconView.loadImage(appInfo.iconUrl, 7701);
            nameView.setText(appInfo.packageName);
        }
    }

    public interface SimpleAppListener {
        void onAppClick(AppInfo app);
    }
}
