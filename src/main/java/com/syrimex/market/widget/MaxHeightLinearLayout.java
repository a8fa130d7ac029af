/*
 * A LinearLayout that, while limitHeight is true, caps its own measured height at 70% of the
 * screen height by measuring a second time.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxHeightLinearLayout extends LinearLayout {

    public boolean limitHeight = true;

    public MaxHeightLinearLayout(Context context) {
        super(context);
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (limitHeight) {
            // For example, a 2000 px tall display gives a cap of 1400 px. The cap is passed as
            // AT_MOST, so shorter content keeps its natural height.
            int maxHeight = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.7f);
            if (getMeasuredHeight() > maxHeight) {
                // 此处检查是否超出最大高度，如果超出则限制最大高度再重新测量一次
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
            }
        }
    }
}
