/*
 * Builds time-axis list rows for ShowItem entries of showType "App". Each row shows the app's
 * icon, title, size, description and a download button, plus the item's creation time as hour and
 * minute, beside a vertical line tinted with the current skin's primary colour. A row click passes
 * the bound app to an optional TimeAxisAppListener and does nothing else here.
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

import java.text.SimpleDateFormat;
import java.util.Locale;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

/**
 * 时间轴样式的应用条目
 */
public final class AppTimeAxisItemFactory extends ListItemFactory implements ShowItem.Filter {
    /**
     * May be null, in which case clicks are ignored; it is read at click time, so it can be set
     * after holders exist.
     */
    public TimeAxisAppListener listener;

    public AppTimeAxisItemFactory(TimeAxisAppListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object data) {
        // The instanceof guard makes any data that is not a ShowItem return false instead of
        // failing the cast.
        return data instanceof ShowItem && "App".equals(((ShowItem) data).showType);
    }

    @Override
    public final boolean accept(ShowItem showItem) {
        return accepts((Object) showItem);
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new AppTimeAxisHolder(parent);
    }

    final class AppTimeAxisHolder extends ListItemHolder {
        private SelroVanImageView iconView;
        private TextView titleView;
        private TextView descriptionView;
        private TextView infoView;
        private TextView timeView;
        private DownloadButton downloadButton;
        private View timeLineView;

        AppTimeAxisHolder(ViewGroup parent) {
            super(R.layout.list_item_app_time_axis, parent);
        }

        @Override
        public final void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.image_listItemApp_time_axis_icon);
            downloadButton = (DownloadButton) findViewById(R.id.downloadButton_listItemApp_time_axis_downloadButton);
            titleView = (TextView) findViewById(R.id.textView_listItemApp_item_axis_title);
            infoView = (TextView) findViewById(R.id.textView_listItemApp_time_axis_info);
            timeView = (TextView) findViewById(R.id.textView_listItemApp_time_axis_time);
            descriptionView = (TextView) findViewById(R.id.textView_listItemApp_time_axis_description);
            timeLineView = findViewById(R.id.time_line);
        }

        @Override
        public final void onSetData(int position, Object data) {
            ShowItem appItem = (ShowItem) data;
            AppItemBinder.setTitle(titleView, appItem.app);
            AppItemBinder.setXpkIcon(titleView, appItem.app);
            AppItemBinder.setIcon(iconView, appItem.app);
            AppItemBinder.setSizeText(infoView, appItem.app);
            AppItemBinder.setDescription(descriptionView, appItem.app);
            downloadButton.bindApp(appItem.app, position);

            // A new formatter is made on every bind. createTime must be a decimal string of epoch
            // milliseconds, or parseLong throws NumberFormatException. Only the time of day in the
            // default time zone is shown, never the date.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
            String time = formatter.format(Long.parseLong(appItem.app.createTime));

            timeView.setText(time);
        }

        @Override
        public final void onConfigViews(Context context) {
            // An alpha of 153 out of 255 makes the line about 60% opaque in the skin's primary
            // colour; the time text uses the same colour at full opacity.
            timeLineView.setBackgroundColor(ColorUtils.setAlphaComponent(SkinManager.getSkin(timeLineView.getContext()).getPrimaryColor(), 153));
            timeView.setTextColor(SkinManager.getSkin(timeLineView.getContext()).getPrimaryColor());

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, the click is dropped silently.
                    if (listener != null) {
                        listener.onAppClick(((ShowItem) itemData).app);
                    }
                }
            });
        }
    }

    /**
     * Receives the AppInfo of the row that was clicked.
     */
    public interface TimeAxisAppListener {
        void onAppClick(AppInfo appInfo);
    }
}
