/*
 * Builds header rows for the download list and marks itself with
 * PinnedSectionAdapter.SectionMarker. Each row shows a title and one or two action buttons chosen
 * by DownloadTitleData.type. Type 2 shows only a "clear all" button. Type 1 shows "cancel all"
 * plus a pause or resume button picked from runningCount. The button handlers check the type again
 * at tap time and call the matching DownloadTitleListener method, and they do nothing when no
 * listener was given.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.adapter.PinnedSectionAdapter;
import com.syrimex.market.widget.SkinTextView;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class DownloadTitleItemFactory extends ListItemFactory implements PinnedSectionAdapter.SectionMarker {
    DownloadTitleListener listener;

    public DownloadTitleItemFactory(DownloadTitleListener downloadTitleListener) {
        this.listener = downloadTitleListener;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup viewGroup) {
        return new DownloadTitleViewHolder(viewGroup);
    }

    @Override
    public final boolean accepts(Object o) {
        return o instanceof DownloadTitleData;
    }

    final class DownloadTitleViewHolder extends ListItemHolder {
        private TextView titleView;
        private SkinTextView clearView;
        private SkinTextView pauseOrStartView;

        DownloadTitleViewHolder(ViewGroup container) {
            super(R.layout.list_item_title, container);
        }

        @Override
        public final void onFindViews() {
            titleView = (TextView) findViewById(R.id.text_downloadTitleItem_title);
            clearView = (SkinTextView) findViewById(R.id.text_downloadTitleItem_clear);
            pauseOrStartView = (SkinTextView) findViewById(R.id.text_downloadTitleItem_pauseOrStart);
        }

        @Override
        public final void onConfigViews(Context context) {
            clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, taps on either button are ignored.
                    if (listener == null) {
                        return;
                    }
                    // Type 2 clears and type 1 cancels; any other type does nothing.
                    if (((DownloadTitleData) itemData).type == 2) {
                        listener.onClearAll();
                    } else if (((DownloadTitleData) itemData).type == 1) {
                        listener.onCancelAll();
                    }
                }
            });
            pauseOrStartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    // Only type 1 rows react. runningCount is read at tap time, so the call
                    // follows the current count even if the label was set from an older one.
                    if (((DownloadTitleData) itemData).type == 1) {
                        if (((DownloadTitleData) itemData).runningCount > 0) {
                            listener.onPauseAll();
                        } else {
                            listener.onResumeAll();
                        }
                    }
                }
            });
        }

        @Override
        public final void onSetData(int position, Object item) {
            DownloadTitleData data = (DownloadTitleData) item;
            titleView.setText(data.title);

            // Only types 1 and 2 change the buttons; rows of any other type keep their current
            // button text and visibility.
            if (data.type == 2) {
                clearView.setText(rowView.getResources().getText(R.string.text_downloadTitle_clearAll));

                pauseOrStartView.setVisibility(View.GONE);
            } else if (data.type == 1) {
                clearView.setText(rowView.getResources().getText(R.string.text_downloadTitle_cancelAll));
                // A count above 0 offers pause; 0, the default, offers resume.
                if (((DownloadTitleData) itemData).runningCount > 0) {
                    pauseOrStartView.setText(rowView.getResources().getText(R.string.text_downloadTitle_pauseAll));
                } else {
                    pauseOrStartView.setText(rowView.getResources().getText(R.string.text_downloadTitle_resumeAll));
                }

                pauseOrStartView.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface DownloadTitleListener {
        void onClearAll();

        void onPauseAll();

        void onResumeAll();

        void onCancelAll();
    }

    /**
     * type and title are fixed at construction; runningCount is public and mutable and starts at
     * 0.
     */
    public static final class DownloadTitleData {
        int type;
        public int runningCount;
        String title;

        public DownloadTitleData(int type, String title) {
            this.type = type;
            this.title = title;
        }
    }
}
