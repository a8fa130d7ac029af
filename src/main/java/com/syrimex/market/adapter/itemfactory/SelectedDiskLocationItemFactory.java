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

import me.evdanor.a.k;
import me.evdanor.a.l;

/**
 * Builds download-location rows and marks the disk whose path equals selectedDisk's path.
 */
public final class SelectedDiskLocationItemFactory extends l {
    /**
     * Public and volatile, so it can be replaced from any thread. Rows pick up the new value on
     * their next bind.
     */
    public volatile MountedDisk selectedDisk;

    public SelectedDiskLocationItemFactory(MountedDisk selectedDisk) {
        this.selectedDisk = selectedDisk;
    }

    @Override
    public final k a(ViewGroup viewGroup) {
        return new DiskLocationViewHolder(viewGroup);
    }

    @Override
    public final boolean a(Object o) {
        return o instanceof MountedDisk;
    }

    final class DiskLocationViewHolder extends k {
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
        public final void a() {
            nameView = (TextView) b(R.id.titleTv);
            pathView = (TextView) b(R.id.pathTv);
            sizeView = (TextView) b(R.id.sizeTv);
            visibleView = (TextView) b(R.id.visibleTv);
            radioButton = (RadioButton) b(R.id.sdcardRb);
            nameColors = nameView.getTextColors();
            pathColors = pathView.getTextColors();
            sizeColors = sizeView.getTextColors();
        }

        @Override
        public final void a(Context context) {
            StateListBuilder builder = new StateListBuilder();
            // Checked state shows the SELECTED icon in its default colour. Every other state shows
            // a gray UNSELECTED icon, both at size 14.
            TextDrawable focusedDrawable = new FontDrawable(context, FontDrawable.Icon.SELECTED);
            focusedDrawable.setTextSize(14);
            StateListBuilder checkedBuilder = builder.addChecked(focusedDrawable);
            TextDrawable unfocusedDrawable = new FontDrawable(context, FontDrawable.Icon.UNSELECTED).withColor(context.getResources().getColor(R.color.selrovan_gray));
            unfocusedDrawable.setTextSize(14);
            radioButton.setButtonDrawable(checkedBuilder.addDefault(unfocusedDrawable).build());
        }

        @Override
        public final void a(int position, Object item) {
            MountedDisk disk = (MountedDisk) item;
            Context context = y.getContext();
            nameView.setText(disk.type.getName());
            pathView.setText(disk.path);
            sizeView.setText(context.getString(R.string.text_storeInfo_downloadRemain, Formatter.formatFileSize(context, disk.getFreeSpace(false))));

            // A writable location shows whether it is the selection and hides visibleView. Its
            // radio button is not clickable.
            if (DownloadDiskManager.isWritableDir(disk.path)) {
                // Matching is by path string, not object identity, so a freshly created
                // MountedDisk for the same path still shows as selected.
                if (selectedDisk != null && selectedDisk.path.equals(disk.path)) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
                radioButton.setClickable(false);
                nameView.setTextColor(nameColors);
                pathView.setTextColor(pathColors);
                sizeView.setTextColor(sizeColors);
                visibleView.setVisibility(View.GONE);
                y.setClickable(false);
            } else {
                radioButton.setClickable(false);
                radioButton.setChecked(false);
                nameView.setTextColor(Color.rgb(137, 137, 137));
                pathView.setTextColor(Color.rgb(137, 137, 137));
                sizeView.setTextColor(Color.rgb(137, 137, 137));
                visibleView.setVisibility(View.VISIBLE);
                y.setClickable(true);
            }
        }
    }
}
