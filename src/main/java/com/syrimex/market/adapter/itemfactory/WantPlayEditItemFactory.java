/*
 * Renders the want-play list from AppInfo items in a browse mode or an edit mode, chosen by the
 * public editMode flag. In edit mode each row shows a checkbox for AppInfo.selected and hides the
 * download button, and a tap flips selected and calls onCheckChanged. Otherwise a tap goes to
 * onItemClick with the row position. editMode is read both when binding and at click time, so
 * bound rows keep their checkbox visibility until bound again, while their taps follow the new
 * value at once.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.SkinCheckBox;
import com.syrimex.market.widget.SkinTextView;

import java.util.Locale;

public final class WantPlayEditItemFactory extends me.evdanor.adapter.ListItemFactory{

    public interface WantPlayEditListener {
        void onCheckChanged();
        void onItemClick(int position, AppInfo appInfo);
    }

    /**
     * May be null. Taps then still flip selection in edit mode and otherwise do nothing.
     */
    WantPlayEditListener listener;
    /**
     * Shared by every holder this factory creates.
     */
    public boolean editMode;

    public WantPlayEditItemFactory(WantPlayEditListener listener) {
        super();
        this.listener = listener;
    }


    @Override
	public boolean accepts(Object data) {
        return data instanceof AppInfo;
    }

    @Override
	public me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new WantPlayEditHolder(parent);
    }

    final class WantPlayEditHolder extends me.evdanor.adapter.ListItemHolder{


        private SelroVanImageView iconView;
        private TextView nameView;
        private SkinTextView peopleView;
        private TextView descriptionView;
        private DownloadButton downloadButton;
        SkinCheckBox checkBox;
        private TextView sizeView;

        WantPlayEditHolder(ViewGroup parent) {
            super(R.layout.list_item_app_wantplay_edit, parent);
        }

        @Override
        public void onFindViews() {
            iconView = (SelroVanImageView)findViewById(R.id.wantPlay_edit_app_icon);
            nameView = (TextView)findViewById(R.id.wantPlay_edit_app_name);
            peopleView = (SkinTextView) findViewById(R.id.wantPlay_edit_app_people);
            descriptionView = (TextView)findViewById(R.id.wantPlay_edit_app_des);
            downloadButton =(DownloadButton)findViewById(R.id.downloadButton_wantPlay_edit_item);
            checkBox=(SkinCheckBox)findViewById(R.id.wantPlay_edit_favorites_checkbox);
            sizeView =(TextView) findViewById(R.id.text_edit_app_size);
        }

        @Override
        public void onConfigViews(Context context) {
            // In edit mode a tap flips selected, updates the checkbox and notifies the listener.
            // Otherwise it reports itemPosition and itemData through onItemClick, but only while
            // listener is non-null.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInfo data =(AppInfo) itemData;
                    if(editMode){
                        // XOR with true flips selected on the item itself, and the checkbox is set
                        // directly so it matches without a rebind.
                        data.selected ^= true;
                        checkBox.setChecked(data.selected);
                        if(listener!=null){
                            listener.onCheckChanged();
                        }
                    }else{
                        if(listener!=null){
                            listener.onItemClick(itemPosition,(AppInfo) itemData);
                        }
                    }
                }
            });
        }

        @Override
        public void onSetData(int position, Object data) {
            AppInfo appInfo =(AppInfo) data;
            com.syrimex.market.util.AppItemBinder.setTitle(nameView, appInfo);
            com.syrimex.market.util.AppItemBinder.setIcon(iconView, appInfo);
            com.syrimex.market.util.AppItemBinder.setDescription(descriptionView, appInfo);
            downloadButton.bindApp(appInfo,position);
            com.syrimex.market.util.AppItemBinder.setSizeText(sizeView, appInfo);

            // Reserved apps show the want-play count in place of the size, and keep the download
            // button only when reservationUrl is non-empty.
            if(appInfo.reserved){
                peopleView.setVisibility(View.VISIBLE);
                // Locale.US keeps the count in ASCII digits. For example, a wantplayCount of 120
                // gives 120 followed by the text_wantPlay_suffix string.
                peopleView.setText(String.format(Locale.US, "%d%s" ,appInfo.wantplayCount, rowView.getContext().getString(R.string.text_wantPlay_suffix)));
                sizeView.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(appInfo.reservationUrl)){
                    downloadButton.setVisibility(View.VISIBLE);
                }else {
                    downloadButton.setVisibility(View.GONE);
                }
            }else {
                peopleView.setVisibility(View.GONE);
                sizeView.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.VISIBLE);
            }

            // This block runs after the reserved check, so edit mode hides the download button
            // whatever that check set.
            if(editMode){
                checkBox.setVisibility(View.VISIBLE);
                // The checkbox is set from selected on each bind, so a recycled row shows its new
                // item's state.
                checkBox.setChecked(appInfo.selected);
                downloadButton.setVisibility(View.GONE);
            }else {
                checkBox.setVisibility(View.GONE);
            }

        }
    }

}
