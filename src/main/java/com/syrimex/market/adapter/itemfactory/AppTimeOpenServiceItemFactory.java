/*
 * Builds list rows for ShowItem entries of showType "App" that show an app with its first tag,
 * size, open-service name and open-service time. The time appears as hour and minute when it falls
 * on today or later in the current year, and as a full date otherwise. To decide this, onSetData
 * compares it with a Calendar that each holder captures once, on its first bind. The time line and
 * service name take the current skin's primary colour, the tag gets an outlined rounded background
 * built once per holder, and row clicks go to an optional OpenServiceAppListener.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.ShowItem;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.AppItemBinder;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class AppTimeOpenServiceItemFactory extends ListItemFactory implements ShowItem.Filter {
    /**
     * May be null; clicks are then ignored.
     */
    public OpenServiceAppListener listener;

    public AppTimeOpenServiceItemFactory(OpenServiceAppListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accept(ShowItem showItem) {
        return accepts((Object) showItem);
    }

    @Override
    public final boolean accepts(Object data) {
        // The instanceof guard rejects data that is not a ShowItem instead of failing the cast.
        return data instanceof ShowItem && "App".equals(((ShowItem) data).showType);
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new AppTimeOpenServiceHolder(parent);
    }

    final class AppTimeOpenServiceHolder extends ListItemHolder {
        private TextView titleView;
        private TextView timeView;
        private TextView serviceNameView;
        private TextView tagView;
        private TextView sizeView;
        private SelroVanImageView iconView;
        private DownloadButton downloadButton;
        private View timeLineView;
        /**
         * Built lazily in onConfigViews and reused for every later bind of this holder.
         */
        private GradientDrawable tagBackground;
        /**
         * Set on the first bind and never refreshed, so "today" stays the day the holder first
         * bound data.
         */
        private Calendar calendar;//当前时间
        /**
         * Created once and reset to the item's open-service time on every bind.
         */
        private Calendar calendar2;//开服时间

        public AppTimeOpenServiceHolder(ViewGroup parent) {
            super(R.layout.list_item_app_time_open_service, parent);
        }

        @Override
        public final void onFindViews() {
            timeLineView = findViewById(R.id.time_line);
            iconView = (SelroVanImageView) findViewById(R.id.image_listItemApp_open_service_icon);
            downloadButton = (DownloadButton) findViewById(R.id.downloadButton_listItemApp_open_service_downloadButton);
            titleView = (TextView) findViewById(R.id.textView_listItemApp_open_service_title);
            tagView = (TextView) findViewById(R.id.textView_listItemApp_open_service_tag);
            sizeView = (TextView) findViewById(R.id.textView_listItemApp_open_service_size);
            timeView = (TextView) findViewById(R.id.textView_listItemApp_open_service_service_time);
            serviceNameView = (TextView) findViewById(R.id.textView_listItemApp_open_service_service_name);
        }

        @Override
        public final void onSetData(int position, Object data) {
            ShowItem appItem = (ShowItem) data;
            AppItemBinder.setTitle(titleView, appItem.app);
            AppItemBinder.setXpkIcon(titleView, appItem.app);
            AppItemBinder.setIcon(iconView, appItem.app);
            downloadButton.bindApp(appItem.app, position);

            // Only the first tag is shown; a null or empty tag list hides the tag view.
            if (appItem.app.tags2 != null && appItem.app.tags2.size() > 0) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(appItem.app.tags2.get(0).name);
            } else {
                tagView.setVisibility(View.GONE);
            }
            AppItemBinder.setSizeText(sizeView, appItem.app);

            // A null or empty openServiceName becomes an empty string, so text left from a
            // recycled row is cleared.
            String serviceName = TextUtils.isEmpty(appItem.app.openServiceName) ? "" : appItem.app.openServiceName;
            serviceNameView.setText(serviceName);

            // Treated as epoch milliseconds, both by Date and by the formatter.
            long openServiceTime = appItem.app.openServiceTime;

            SimpleDateFormat formatter;

            if (calendar == null) {
                calendar = Calendar.getInstance();
                calendar.setTime(new Date(System.currentTimeMillis()));
            }
            if (calendar2 == null) {
                calendar2 = Calendar.getInstance();
            }
            calendar2.setTime(new Date(openServiceTime));

            // Example: if now is day 100 of a year, an open time on day 100 or day 120 of that
            // year shows HH:mm, while day 99 shows yyyy-MM-dd. Any other year also shows
            // yyyy-MM-dd, so the last three branches all pick the same pattern.
            if (calendar2.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calendar2.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR) >= 0) { //同一年，今天及之后
                formatter = new SimpleDateFormat("HH:mm", Locale.US);
            } else if (calendar2.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calendar2.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR) < 0) { //同一年，今天之前
                formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            } else if (calendar2.get(Calendar.YEAR) > calendar.get(Calendar.YEAR)) { //今年之后
                formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            } else {//今年之前
                formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            }

            // DateFormat.format takes the long as a Number and renders it in the default time
            // zone.
            timeView.setText(formatter.format(openServiceTime));
        }

        @Override
        public final void onConfigViews(Context context) {
            // An alpha of 153 out of 255 gives the line about 60% opacity in the skin's primary
            // colour.
            timeLineView.setBackgroundColor(ColorUtils.setAlphaComponent(SkinManager.getSkin(timeLineView.getContext()).getPrimaryColor(), 153));
            serviceNameView.setTextColor(SkinManager.getSkin(timeLineView.getContext()).getPrimaryColor());

            // Built only once per holder, because it depends only on the context and colour
            // resources: a transparent fill, corner radius 10 and a 0.5 stroke in the hint colour.
            if (tagBackground == null) {
                tagBackground = new ShapeBuilder(context)
                        .solidColorRes(R.color.transparent)
                        .cornerRadius(10.0F)
                        .stroke(0.5f, context.getResources().getColor(R.color.text_hint))
                        .build();
            }
            tagView.setBackgroundDrawable(tagBackground);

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


    public interface OpenServiceAppListener {
        void onAppClick(AppInfo appInfo);
    }
}
