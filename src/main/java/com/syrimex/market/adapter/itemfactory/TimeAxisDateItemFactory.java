/*
 * Builds date separator rows for a time-axis list: every String item is shown as ready-made date
 * text next to a top line segment and an oval dot. Colours come from the current skin in
 * onConfigViews: the line at about 60% opacity, the date text in the full primary colour, and the
 * dot filled with the primary colour inside a ring of the window background colour.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.ShapeBuilder;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class TimeAxisDateItemFactory extends ListItemFactory {

    @Override
    public final boolean accepts(Object data) {
        // Accepts every String; no format is checked, and the text is shown exactly as given.
        return data instanceof String;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new TimeAxisDateHolder(parent);
    }

    final class TimeAxisDateHolder extends ListItemHolder {
        private TextView dateView;
        private View timeLineTopView;
        private View timeDotView;

        TimeAxisDateHolder(ViewGroup parent) {
            super(R.layout.list_item_app_time_axis_trip, parent);
        }

        @Override
        public final void onFindViews() {
            timeLineTopView = findViewById(R.id.time_line_top);
            dateView = (TextView) findViewById(R.id.time_axis_date);
            timeDotView = findViewById(R.id.time_dot_icon);
        }

        @Override
        public final void onSetData(int position, Object data) {
            String date = (String) data;
            dateView.setText(date);
        }

        @Override
        public final void onConfigViews(Context context) {
            // Reads the skin once and reuses its colour for all three views; 153 out of 255 gives
            // the line about 60% opacity.
            int primaryColor = SkinManager.getSkin(context).getPrimaryColor();
            timeLineTopView.setBackgroundColor(ColorUtils.setAlphaComponent(primaryColor, 153));
            dateView.setTextColor(primaryColor);
            // A new 15 by 15 oval is built for each holder, with a 1.5 stroke in the window
            // background colour around a primary-colour fill.
            timeDotView.setBackgroundDrawable(new ShapeBuilder(context)
                    .stroke(1.5f, context.getResources().getColor(R.color.windowBackground))
                    .shape(GradientDrawable.OVAL).size(15, 15).solidPrimaryColor()
                    .build());
        }
    }
}
