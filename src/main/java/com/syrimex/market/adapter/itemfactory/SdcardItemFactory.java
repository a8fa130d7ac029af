/*
 * Lists storage volumes, each a TimedItem whose text is the title, whose end is the total size and
 * whose begin is the free size. A bar shows the used share of each volume. Tapping a row passes
 * its TimedItem to the optional selection listener.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.feature.share.ShareUtils;
import com.syrimex.market.model.TimedItem;
import com.syrimex.market.widget.SkinTrackTextProgressBar;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class SdcardItemFactory extends ListItemFactory {
    OnSdcardSelectListener listener;

    public SdcardItemFactory(OnSdcardSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object item) {
        return item instanceof TimedItem;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new SdcardHolder(parent);
    }

    public interface OnSdcardSelectListener {
        void onSdcardSelected(TimedItem timedItem);
    }

    public final class SdcardHolder extends ListItemHolder {

        private SkinTrackTextProgressBar progressBar;

        private TextView titleView;
        private TextView totalSizeView;
        private TextView availableSizeView;

        @Override
        public final void onSetData(int position, Object object) {
            TimedItem timedItem = (TimedItem) object;
            titleView.setText(timedItem.text);
            totalSizeView.setText(rowView.getContext().getString(R.string.text_anyShareSDCard_totalSize, ShareUtils.formatFileSize(timedItem.end)));
            availableSizeView.setText(rowView.getContext().getString(R.string.text_anyShareSDCard_remainSize, ShareUtils.formatFileSize(timedItem.begin)));

            // An end of 0 or less hides the bar, which also keeps the next line from dividing by
            // zero.
            if (timedItem.end > 0) {
                // The used percent is (total - free) * 100 / total, truncated. For example, an end
                // of 64,000 and a begin of 16,000 give 48,000 * 100 / 64,000 = 75.
                int progresss = (int) ((timedItem.end - timedItem.begin) * 100 / timedItem.end);
                progressBar.setProgress(progresss);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        public SdcardHolder(ViewGroup parent) {
            super(R.layout.list_item_anyshare_sdcard, parent);
        }

        @Override
        public final void onFindViews() {
            titleView = (TextView) findViewById(R.id.text_sdcard_selector_title);
            totalSizeView = (TextView) findViewById(R.id.text_sdcard_total_size);
            availableSizeView = (TextView) findViewById(R.id.text_sdcard_available_size);
            progressBar = (SkinTrackTextProgressBar) findViewById(R.id.sdcard_size_progress_bar);
        }

        @Override
        public final void onConfigViews(Context context) {
            // Reads itemData at click time and skips the call when no listener was given.
            rowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSdcardSelected((TimedItem) itemData);
                    }
                }
            });
        }
    }
}
