/*
 * Builds one row per MountedDisk with an icon, the disk type's name and a progress bar showing
 * used space. The three icons are factory fields created by the first holder to run onConfigViews,
 * tinted with that holder's name text colour, and then reused by every row. onSetData picks the
 * icon by disk type, then fills the bar with the used percentage and a label of used and free
 * sizes.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.download.DownloadDiskManager;
import com.syrimex.market.download.DownloadDiskManager.DiskType;
import com.syrimex.market.download.DownloadDiskManager.MountedDisk;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.SkinTrackTextStrokeProgressBar;
import com.syrimex.market.widget.TextDrawable;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class DiskInfoItemFactory extends ListItemFactory {
    /**
     * The same Drawable instances are set on every row that shows the matching disk type.
     */
    Drawable appDrawable;
    Drawable sdcardDrawable;
    Drawable internalDrawable;

    @Override
    public final ListItemHolder createHolder(ViewGroup viewGroup) {
        return new DiskInfoViewHolder(viewGroup);
    }

    @Override
    public final boolean accepts(Object o) {
        return o instanceof DownloadDiskManager.MountedDisk;
    }

    final class DiskInfoViewHolder extends ListItemHolder {
        private TextView nameView;
        private SkinTrackTextStrokeProgressBar progressBar;

        DiskInfoViewHolder(ViewGroup container) {
            super(R.layout.list_item_disk_info, container);
        }

        @Override
        public final void onFindViews() {
            nameView = (TextView) findViewById(R.id.text_diskInfoItem_name);
            // Found by position rather than id: the bar must stay the root's second child in the
            // layout.
            progressBar = (SkinTrackTextStrokeProgressBar) ((ViewGroup) rowView).getChildAt(1);
        }

        @Override
        public final void onConfigViews(Context context) {
            // Only the first holder creates the icons. Later holders skip this, even if their text
            // colour differs.
            if (appDrawable == null) {
                TextDrawable appDrawable = new FontDrawable(nameView.getContext(), FontDrawable.Icon.TAB_SOFTWARE).withColor(nameView.getCurrentTextColor());
                appDrawable.setTextSize(14);
                DiskInfoItemFactory.this.appDrawable = appDrawable;

                TextDrawable internalDrawable = new FontDrawable(nameView.getContext(), FontDrawable.Icon.PHONE_STORAGE).withColor(nameView.getCurrentTextColor());
                internalDrawable.setTextSize(14);
                DiskInfoItemFactory.this.internalDrawable = internalDrawable;

                TextDrawable sdcardDrawable = new FontDrawable(nameView.getContext(), FontDrawable.Icon.SDCARD_STORAGE).withColor(nameView.getCurrentTextColor());
                sdcardDrawable.setTextSize(14);
                DiskInfoItemFactory.this.sdcardDrawable = sdcardDrawable;
            }
        }

        @Override
        public final void onSetData(int position, Object item) {
            MountedDisk disk = (MountedDisk) item;
            Context context = rowView.getContext();
            nameView.setText(disk.type.getName());

            // APP_FILES_IN_SYSTEM gets the app icon and INTERNAL_SDCARD the phone storage icon;
            // every other type falls back to the SD card icon.
            Drawable diskDrawable = disk.type == DiskType.APP_FILES_IN_SYSTEM
                    ? appDrawable
                    : disk.type == DiskType.INTERNAL_SDCARD ? internalDrawable : sdcardDrawable;
            nameView.setCompoundDrawablesWithIntrinsicBounds(diskDrawable, null, null, null);
            int primaryColor = SkinManager.getSkin(context).getPrimaryColor();
            {
                long freeSpaceByte = disk.getFreeSpace(false);
                long totalByte = disk.totalBytes;
                // Used space is total minus free, and it appears both in the bar and in the text.
                long usedByte = totalByte - freeSpaceByte;
                // Used space as a whole percentage, computed in long and truncated. For example,
                // total 1000 and free 250 gives used 750 and progress 75. A disk whose directory
                // cannot be created reports a total of 0 and shows 0.
                int progress = totalByte > 0 ? (int) (100L * usedByte / totalByte) : 0;

                progressBar.setMax(100);
                progressBar.setProgress(progress);
                // Both sizes are formatted with the platform's file size formatter before going
                // into the text_storeInfo_diskInfo string.
                progressBar.setText(context.getString(R.string.text_storeInfo_diskInfo,
                        Formatter.formatFileSize(context, usedByte),
                        Formatter.formatFileSize(context, freeSpaceByte)));
                // The bar text uses the current skin's primary colour, which is read again on each
                // bind.
                progressBar.setTextOriginColor(primaryColor);
            }
        }
    }
}
