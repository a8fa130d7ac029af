/*
 * Inflates a two-line calendar badge, a weekday text and a month-day text, both set to white over
 * a background image tinted with the skin's primary color.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.DrawableTintUtil;

public class CalenderView extends LinearLayout {
    private Context context;
    private TextView weekdayView;
    private TextView monthDayView;

    public CalenderView(Context context) {
        this(context, null);
    }

    public CalenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.widget_skin_calender, this);
        weekdayView = (TextView) findViewById(R.id.textView_calender_weekday);
        monthDayView = (TextView) findViewById(R.id.textView_calender_monthDay);

        weekdayView.setTextColor(getResources().getColor(R.color.white));
        monthDayView.setTextColor(getResources().getColor(R.color.white));
        // The tint is taken from the primary color once, at construction, so the background keeps
        // that color for the life of the view.
        setBackgroundDrawable(DrawableTintUtil.getTintedDrawable(getResources(), R.drawable.ic_calender_bg, SkinManager.getInstance(this.context).getPrimaryColor()));
    }
}
