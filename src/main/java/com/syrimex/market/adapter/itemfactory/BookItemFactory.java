/*
 * Makes book rows for AppInfo items, showing icon, name, size, category and summary, and binding a
 * DownloadButton to the app. Download and row clicks go to the listener with the item and the
 * position bound to the holder at the time of the click. The factory-level hideDescription flag
 * controls the category label only.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;

public final class BookItemFactory extends me.evdanor.adapter.ListItemFactory {

    /**
     * When true, onSetData hides the category label; the summary in descView is always set.
     */
    boolean hideDescription;
    /**
     * May be null; both click kinds are then ignored.
     */
    BookItemListener listener;

    public BookItemFactory(BookItemListener listener, boolean hideDescription) {
        this.listener = listener;
        this.hideDescription = hideDescription;
    }

    @Override
    public final boolean accepts(Object o) {
        return o instanceof AppInfo;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new BookHolder(parent);
    }

    /**
     * 图书条目
     */
    final class BookHolder extends me.evdanor.adapter.ListItemHolder {

        SelroVanImageView iconView;
        TextView nameView;
        TextView sizeView;
        TextView categoryView;
        TextView descView;
        DownloadButton downloadButton;

        BookHolder(ViewGroup parent) {
            super(R.layout.list_item_book, parent);
        }

        @Override
        public final void onFindViews() {
            this.iconView = (SelroVanImageView) findViewById(R.id.list_book_item_icon);
            this.nameView = (TextView) findViewById(R.id.list_book_item_name);
            this.sizeView = (TextView) findViewById(R.id.list_book_item_size);
            this.categoryView = (TextView) findViewById(R.id.list_book_item_category);
            this.descView = (TextView) findViewById(R.id.list_book_item_desc);
            this.downloadButton = (DownloadButton) findViewById(R.id.list_book_item_operation);
        }

        @Override
        public final void onConfigViews(Context context) {
            this.downloadButton.setOnDownloadClickListener(new DownloadButton.OnDownloadClickListener() {
                @Override
                public final void onDownloadClick(View v, String pageName, int position) {
                    if (listener != null) {
                        listener.onDownloadClick((AppInfo) itemData, itemPosition);
                    }
                }
            });

            this.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick((AppInfo) itemData, itemPosition);
                    }
                }
            });
        }

        @Override
        public final void onSetData(int position, Object objectBook) {
            final AppInfo appInfo = (AppInfo) objectBook;

            this.iconView.loadImage(appInfo.iconUrl,7701);
            this.nameView.setText(appInfo.name);

            if (appInfo.sizeHidden) {
                this.sizeView.setVisibility(View.GONE);
            } else {
                this.sizeView.setVisibility(View.VISIBLE);
                // The raw byte count is formatted only when it is positive and the preference
                // switch (default true) is on; otherwise AppInfo.formatSize supplies the text.
                if (appInfo.fileSize > 0 && PrefsHelper.getBoolean2(sizeView.getContext(), null, "switch_open_iu_update", true)) {
                    this.sizeView.setText(android.text.format.Formatter.formatFileSize(this.sizeView.getContext(), appInfo.fileSize));
                } else {
                    this.sizeView.setText(appInfo.formatSize(this.sizeView.getContext()));
                }
            }

            if (hideDescription) {
                categoryView.setVisibility(View.GONE);
            } else {
                categoryView.setVisibility(View.VISIBLE);
                categoryView.setText(appInfo.categoryName);
            }
            this.descView.setText(appInfo.summary);

            // The adapter position is passed to the button so it can identify the row.
            this.downloadButton.bindApp(appInfo, position);
        }
    }

    /**
     * 图书条目监听器
     */
    public interface BookItemListener {

        /**
         * 下载按钮点击了
         */
        void onDownloadClick(AppInfo appInfo, int position);

        /**
         * 条目点击了
         */
        void onItemClick(AppInfo appInfo, int position);
    }
}
