/*
 * Builds list rows for AppInfo items with a button that moves an app to the SD card or back to
 * internal memory. The direction is fixed per factory when it is constructed and decides the
 * button label on every row. A button click only hands the row's current AppInfo to the
 * OnMoveClickListener; no moving is done here.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.widget.SelroVanImageView;

/**
 * 应用挪窝项的item 工厂
 */
public final class AppMoveHouseItemFactory extends me.evdanor.adapter.ListItemFactory {

    /**
     * May be null, in which case button clicks are ignored.
     */
    OnMoveClickListener listener;
    /**
     * Read on each bind to choose the button label, so all rows of one factory show the same
     * direction.
     */
    boolean moveToSdcard;

    /**
     * @param listener 点击挪窝按钮后的回调
     * @param toSdcard 是true 的时候  挪到sdcard  false 则是移回内存
     */
    public AppMoveHouseItemFactory(OnMoveClickListener listener, boolean toSdcard){
        this.listener = listener;
        this.moveToSdcard = toSdcard;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new AppMoveHouseHolder(parent);
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof AppInfo;
    }

    public interface OnMoveClickListener{
        void onMoveClick(AppInfo appInfo);
    }

    public final class AppMoveHouseHolder extends me.evdanor.adapter.ListItemHolder {
        SelroVanImageView iconView;
        TextView nameText;
        TextView sizeText;
        TextView versionText;
        TextView moveButton;

        public AppMoveHouseHolder(ViewGroup parent) {
            super(R.layout.list_item_app_move_house, parent);
        }

        @Override
        public final void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.image_appMoveHouseItem_icon);
            nameText = (TextView) findViewById(R.id.text_appMoveHouseItem_name);
            sizeText = (TextView) findViewById(R.id.text_appMoveHouseItem_size);
            versionText = (TextView) findViewById(R.id.text_appMoveHouseItem_version);
            moveButton = (TextView) findViewById(R.id.text_appMoveHouseItem_moveButton);
        }

        @Override
        public final void onConfigViews(Context context) {
            // Set once per holder in onConfigViews, before any data is bound.
            iconView.setImageType(7701);

            moveButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if(listener!=null){
                        // itemData is read at click time, so a recycled holder passes the app it
                        // currently shows.
                        listener.onMoveClick((AppInfo) AppMoveHouseHolder.this.itemData);
                    }
                }
            });
        }

        @Override
        public final void onSetData(int position, Object object) {
            AppInfo data = (AppInfo) object;
            // The icon is looked up from the category and categoryId fields.
            iconView.displayAppIcon(data.category, data.categoryId);

            // The name view shows packageName, and the version view below gets "v" prefixed to
            // developerName.
            nameText.setText(data.packageName);
            sizeText.setText(data.formatSize(sizeText.getContext()));
            versionText.setText("v"+data.developerName);
            // The label depends only on the factory-wide direction, not on the app.
            moveButton.setText(moveToSdcard ? R.string.move_to_sdcard : R.string.move_to_memory);
        }
    }
}
