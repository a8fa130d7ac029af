/*
 * Builds one row per MountedDisk in a list where the download location is chosen, with a radio
 * mark for the disk that matches selectedDisk. onFindViews saves the layout's text colours so
 * writable rows can get them back after a recycled row was greyed out. onSetData checks on each
 * bind whether the disk path can be written to. Writable disks show normal colours, are checked
 * when their path equals the selected one, and leave the row unclickable. Other disks are greyed,
 * unchecked, show the extra notice view and make the row clickable.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.download.DownloadDiskManager;
import com.syrimex.market.download.DownloadDiskManager.MountedDisk;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.StateListBuilder;
import com.syrimex.market.widget.TextDrawable;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class SelectedDiskLocationItemFactory extends ListItemFactory {
    /**
     * volatile, so a value written on another thread is seen on the next bind. Matching is by
     * path, not by identity, and null leaves every row unchecked.
     */
    public volatile MountedDisk selectedDisk;

    public SelectedDiskLocationItemFactory(MountedDisk selectedDisk) {
        this.selectedDisk = selectedDisk;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup viewGroup) {
        return new DiskLocationViewHolder(viewGroup);
    }

    @Override
    public final boolean accepts(Object o) {
        return o instanceof MountedDisk;
    }

    final class DiskLocationViewHolder extends ListItemHolder {
        TextView nameView;

        TextView pathView;

        TextView sizeView;

        TextView visibleView;

        RadioButton radioButton;

        ColorStateList nameColors;

        ColorStateList pathColors;

        ColorStateList sizeColors;

        DiskLocationViewHolder(ViewGroup container) {
            super(R.layout.list_item_setting_location, container);
        }

        @Override
        public final void onFindViews() {
            nameView = (TextView) findViewById(R.id.titleTv);
            pathView = (TextView) findViewById(R.id.pathTv);
            sizeView = (TextView) findViewById(R.id.sizeTv);
            visibleView = (TextView) findViewById(R.id.visibleTv);
            radioButton = (RadioButton) findViewById(R.id.sdcardRb);
            // Saved before any color change, so these hold the layout's own colors.
            nameColors = nameView.getTextColors();
            pathColors = pathView.getTextColors();
            sizeColors = sizeView.getTextColors();
        }

        @Override
        public final void onConfigViews(Context context) {
            StateListBuilder builder = new StateListBuilder();
            TextDrawable focusedDrawable = new FontDrawable(context, FontDrawable.Icon.SELECTED);
            focusedDrawable.setTextSize(14);
            // The checked state shows the SELECTED icon and any other state shows the grey
            // UNSELECTED icon; this drawable stands in for the RadioButton's own button.
            StateListBuilder checkedBuilder = builder.addChecked(focusedDrawable);
            TextDrawable unfocusedDrawable = new FontDrawable(context, FontDrawable.Icon.UNSELECTED).withColor(context.getResources().getColor(R.color.selrovan_gray));
            unfocusedDrawable.setTextSize(14);
            radioButton.setButtonDrawable(checkedBuilder.addDefault(unfocusedDrawable).build());
        }

        @Override
        public final void onSetData(int position, Object item) {
            MountedDisk disk = (MountedDisk) item;
            Context context = rowView.getContext();
            nameView.setText(disk.type.getName());
            pathView.setText(disk.path);
            sizeView.setText(context.getString(R.string.text_storeInfo_downloadRemain, Formatter.formatFileSize(context, disk.getFreeSpace(false))));

            if (DownloadDiskManager.isWritableDir(disk.path)) {
                // The selected disk's path must be non-null for equals to run.
                if (selectedDisk != null && selectedDisk.path.equals(disk.path)) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
                // The radio never takes taps directly; its checked state comes only from
                // selectedDisk on each bind.
                radioButton.setClickable(false);
                nameView.setTextColor(nameColors);
                pathView.setTextColor(pathColors);
                sizeView.setTextColor(sizeColors);
                visibleView.setVisibility(View.GONE);
                rowView.setClickable(false);
            } else {
                radioButton.setClickable(false);
                radioButton.setChecked(false);
                // Greys the three texts with a fixed mid grey (137, 137, 137); the saved colour
                // lists restore them when the row is bound to a writable disk.
                nameView.setTextColor(Color.rgb(137, 137, 137));
                pathView.setTextColor(Color.rgb(137, 137, 137));
                sizeView.setTextColor(Color.rgb(137, 137, 137));
                visibleView.setVisibility(View.VISIBLE);
                rowView.setClickable(true);
            }
        }
    }
}
