/*
 * Clickable text span that paints its text in one fixed color and passes clicks to an optional
 * listener.
 */
package com.syrimex.market.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 有颜色的可点击文本区域，不显示下划线.
 */
public final class ColorClickableSpan extends ClickableSpan {
    
    private int color = 0;
    private View.OnClickListener listener;
    
    public ColorClickableSpan(int color, View.OnClickListener listener) {
        this.color = color;
        this.listener = listener;
    }
    
    @Override
    public void updateDrawState(TextPaint tp) {
        // Only the color is set and super is not called, so no link underline is drawn.
        tp.setColor(color);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
