/*
 * Lists installed apps for uninstalling. Each LocalAppInfo becomes a row with icon, name, version,
 * size and a data-pack marker, and taps on the row or its uninstall button go to
 * UninstallListener. The holder wires its clicks once in onConfigViews and reads the bound item
 * when clicked, so a recycled row reports the item it currently shows.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.download.LocalAppInfo;
import com.syrimex.market.widget.SelroVanImageView;

public final class UninstallItemFactory extends me.evdanor.adapter.ListItemFactory{

    public interface UninstallListener {
        void onUninstallClick(LocalAppInfo appInfo);

        void onItemClick(LocalAppInfo appInfo);
    }

    /**
     * May be null, and clicks are then ignored.
     */
    UninstallListener listener;

    public UninstallItemFactory(UninstallListener listener) {
        super();
        this.listener = listener;
    }


    @Override
	public boolean accepts(Object data) {
        // Only LocalAppInfo rows match, and both onSetData and the click handlers cast to that
        // type.
        return data instanceof LocalAppInfo;
    }

    @Override
	public me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new UninstallHolder(parent);
    }

    final class UninstallHolder extends me.evdanor.adapter.ListItemHolder{

        private SelroVanImageView iconView;
        private TextView nameView;
        private TextView versionView;
        private TextView sizeView;
        private TextView uninstallButton;
        private ImageView dataPackIcon;

        UninstallHolder(ViewGroup parent) {
            super(R.layout.list_item_app_uninstall,parent);
        }

        @Override
        public void onFindViews() {
            iconView=(SelroVanImageView) findViewById(R.id.image_itemAppUninstall_icon);
            nameView=(TextView) findViewById(R.id.text_itemAppUnistall_name);
            sizeView=(TextView) findViewById(R.id.text_itemAppUnistall_size);
            versionView=(TextView)findViewById(R.id.text_itemAppUnistall_version);
            uninstallButton=(TextView) findViewById(R.id.button_itemAppUnistall_unistall);
            dataPackIcon=(ImageView)findViewById(R.id.image_itemAppUninstall_dataPack);
        }

        /**
         * Both listeners read itemData when clicked instead of capturing an item here, and skip the
         * call while listener is null.
         */
        @Override
        public void onConfigViews(Context context) {
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null) {
                        listener.onItemClick((LocalAppInfo) itemData);
                    }
                }
            });
            uninstallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onUninstallClick((LocalAppInfo) itemData);
                    }
                }
            });
        }

        @Override
        public void onSetData(int position, Object data) {
            LocalAppInfo localAppInfo =(LocalAppInfo) data;
            // The icon is loaded from the category and likeCount values returned by toAppItem().
            iconView.loadAppIcon(localAppInfo.toAppItem().category, localAppInfo.toAppItem().likeCount);
            nameView.setText(localAppInfo.toAppItem().packageName);
            // The version gets a leading v, so an extraInfo2 of 2.1 shows as v2.1.
            versionView.setText(String.format("v%s", localAppInfo.toAppItem().extraInfo2));
            // formatSize needs a Context for its text, and it is taken from the row view.
            sizeView.setText(localAppInfo.toAppItem().formatSize(rowView.getContext()));
            // Both branches set the visibility, so a recycled row never keeps the marker of its
            // previous item.
            if(localAppInfo.toAppItem().isExpanded){
                dataPackIcon.setVisibility(View.VISIBLE);
            }else {
                dataPackIcon.setVisibility(View.GONE);
            }
        }
    }

}
