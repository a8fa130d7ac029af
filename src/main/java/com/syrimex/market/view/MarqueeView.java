/*
 * Shows a list of notice strings one at a time in a ViewFlipper, each in a single-line TextView,
 * rotating them with the marquee in and out animations. The constructor reads the flip interval,
 * animation duration, text size and text colour from attributes. Callers then hand in the strings
 * with setNotices and build the views with populateNotices. Each view is tagged with its list
 * index, which is what both the item click callback and getCurrentPosition report.
 */
package com.syrimex.market.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.syrimex.market.AppAttrs;
import com.syrimex.market.R;
import com.syrimex.market.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑马灯效果的view
 */
public class MarqueeView extends ViewFlipper {
    private List<String> notices;
    private boolean useCustomDuration = false;
    private OnItemClickListener itemClickListener;

    private int flipInterval = 2000;
    private int animDuration = 500;
    private int textSize = 14;
    private int textColor = Color.WHITE;
    private Context context;

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The field has no initializer, so this always creates an empty list. That way getNotices
        // returns a list before setNotices is ever called.
        if (notices == null)
            notices = new ArrayList<>();

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.MarqueeViewStyle, 0, 0);
        flipInterval = typedArray.getInteger(1, flipInterval);
        // Only when the duration attribute is present does its value replace the durations defined
        // in the animation resources.
        useCustomDuration = typedArray.hasValue(0);
        animDuration = typedArray.getInteger(0, animDuration);
        if (typedArray.hasValue(3)) {
            // getDimension returns pixels, but TextView.setTextSize(float) treats its argument as
            // sp, so the value is converted back to sp before use.
            textSize = (int) typedArray.getDimension(3, textSize);
            textSize = (int) DensityUtil.pxToSp(this.context, textSize);
        }
        textColor = typedArray.getColor(2, textColor);
        typedArray.recycle();

        // 需要在styles中配置文件自定义则用styles的
        setFlipInterval(flipInterval);
        Animation animIn = AnimationUtils.loadAnimation(this.context, R.anim.anim_marquee_in);
        if (useCustomDuration) {
            animIn.setDuration(animDuration);
        }
        setInAnimation(animIn);
        Animation animOut = AnimationUtils.loadAnimation(this.context, R.anim.anim_marquee_out);
        if (useCustomDuration) {
            animOut.setDuration(animDuration);
        }
        setOutAnimation(animOut);
    }

    /**
     * Returns false and leaves the current views in place when the list is null or empty.
     * Otherwise it replaces every child, so calling it again rebuilds the marquee from the current
     * list, colour and size.
     */
    public final boolean populateNotices() {
        if (notices != null && notices.size() != 0) {
            removeAllViews();
            String noticeItem;
            TextView noticeView;
            for (int i = 0; i < notices.size(); i++) {
                noticeItem = notices.get(i);
                noticeView = new TextView(context);
                noticeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                // One line a notice: a long one ends in "…" rather than wrapping out of the bar.
                noticeView.setSingleLine();
                noticeView.setEllipsize(TextUtils.TruncateAt.END);
                noticeView.setText(noticeItem);
                noticeView.setTextColor(textColor);
                noticeView.setTextSize(textSize);
                // The index stored in the tag is cast back to int on click and in
                // getCurrentPosition.
                noticeView.setTag(i);
                noticeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (MarqueeView.this.itemClickListener != null) {
                            MarqueeView.this.itemClickListener.onItemClick((int) view.getTag());
                        }
                    }
                });
                addView(noticeView);
            }

            // A single notice just stays on screen, since flipping needs at least two children.
            if (notices.size() > 1) {
                startFlipping();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only views built by a later populateNotices call pick up this colour.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public List<String> getNotices() {
        return notices;
    }

    public int getCurrentPosition() {
        // This requires populateNotices to have added views, because the tag is read from
        // whichever child is currently shown.
        return (int) getCurrentView().getTag();
    }

    /**
     * 设置通知内容，设置后需要调用populateNotices来生效
     */
    public void setNotices(List<String> notices) {
        this.notices = notices;
    }

    public interface OnItemClickListener {
        /**
         * 点击项事件调用
         */
        void onItemClick(int position);
    }
}
