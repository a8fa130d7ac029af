/*
 * Builds list rows for reserved apps that arrive as ShowItem entries of showType "App": icon,
 * title, description, download button and a reservation time text. The time text depends on two
 * app flags. If isSelected is false, it shows a shelved message. If isSelected is true and whole
 * is set, it shows createTime formatted with a pattern from string resources; otherwise it shows
 * an uncertain-time message. The formatter is stored on the factory, so all holders share one
 * instance, and row clicks go to an optional TimeReserveAppListener.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.ShowItem;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.AppItemBinder;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

/**
 * 预约应用条目
 */
public final class AppTimeReserveItemFactory extends ListItemFactory implements ShowItem.Filter {
    /**
     * Shared by all holders; built on the first bind that needs an exact time, using the pattern
     * from R.string.text_reserve_item_time and Locale.US.
     */
    DateFormat reserveTimeFormat;
    /**
     * May be null; clicks are then ignored.
     */
    public TimeReserveAppListener listener;

    public AppTimeReserveItemFactory(TimeReserveAppListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof ShowItem && "App".equals(((ShowItem) data).showType);
    }

    @Override
    public final boolean accept(ShowItem showItem) {
        return accepts((Object) showItem);
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new AppTimeReserveHolder(parent);
    }

    final class AppTimeReserveHolder extends ListItemHolder {
        private TextView titleView;
        private TextView reserveTimeView;
        private TextView descriptionView;
        private SelroVanImageView iconView;
        private DownloadButton downloadButton;
        private View timeLineView;

        AppTimeReserveHolder(ViewGroup parent) {
            super(R.layout.list_item_app_time_reserve, parent);
        }

        @Override
        public final void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.image_listItemApp_time_axis_icon);
            downloadButton = (DownloadButton) findViewById(R.id.downloadButton_listItemApp_time_axis_downloadButton);
            titleView = (TextView) findViewById(R.id.textView_listItemApp_item_axis_title);
            reserveTimeView = (TextView) findViewById(R.id.textView_listItemApp_time_reserve);
            descriptionView = (TextView) findViewById(R.id.textView_listItemApp_time_axis_description);
            timeLineView = findViewById(R.id.time_line);
        }

        @Override
        public final void onSetData(int position, Object data) {

            ShowItem appItem = (ShowItem) data;
            AppItemBinder.setTitle(titleView, appItem.app);
            AppItemBinder.setXpkIcon(titleView, appItem.app);
            AppItemBinder.setIcon(iconView, appItem.app);

            AppItemBinder.setDescription(descriptionView, appItem.app);
            downloadButton.bindApp(appItem.app, position);

            // Example: isSelected true and whole true with createTime "1700000000000" prints that
            // instant through the resource pattern, while isSelected false ignores both whole and
            // createTime.
            if (appItem.app.isSelected) {
                if (appItem.app.whole) {
                    if (reserveTimeFormat == null) {
                        reserveTimeFormat = new SimpleDateFormat(rowView.getContext().getString(R.string.text_reserve_item_time), Locale.US);
                    }
                    // createTime must parse as a long number of epoch milliseconds, or parseLong
                    // throws.
                    reserveTimeView.setText(reserveTimeFormat.format(Long.parseLong(appItem.app.createTime)));
                } else {
                    reserveTimeView.setText(R.string.text_reserve_item_time_uncertain);
                }

            } else {
                reserveTimeView.setText(rowView.getContext().getString(R.string.text_reserve_item_time_shelved));
            }
        }

        @Override
        public final void onConfigViews(Context context) {
            // An alpha of 153 out of 255 gives the line about 60% opacity; the reservation text
            // uses the same primary colour at full strength.
            timeLineView.setBackgroundColor(ColorUtils.setAlphaComponent(SkinManager.getSkin(timeLineView.getContext()).getPrimaryColor(), 153));
            reserveTimeView.setTextColor(SkinManager.getSkin(timeLineView.getContext()).getPrimaryColor());

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // itemData is read at click time, so the listener gets the app bound to the
                    // row at that moment.
                    if (listener != null) {
                        listener.onAppClick(((ShowItem) itemData).app);
                    }
                }
            });
        }
    }

    public interface TimeReserveAppListener {
        void onAppClick(AppInfo appInfo);
    }
}
