/*
 * Double-tap callback that, when a target is present, sends a ScrollToTopClick stat event with
 * titleBarClick set to normal and then asks the target to scroll to top; with a null target a
 * double tap does nothing.
 */
package com.syrimex.market.mainui;

import android.view.View;

import com.syrimex.market.log.StatFactory;
import com.syrimex.market.widget.DoubleTapTouchListener;

/**
 * 点击标题栏时滚动到顶部的回调
 */
public final class ScrollToTopCallback implements DoubleTapTouchListener.DoubleTapCallback {
    private final ScrollToTopHelper.ScrollToTopTarget target;

    public ScrollToTopCallback(ScrollToTopHelper.ScrollToTopTarget target) {
        this.target = target;
    }

    @Override
    public final void onDoubleTap2(View view) {
        if (target != null) {
            StatFactory.createEventBuilder("ScrollToTopClick").put("titleBarClick", "normal").send(view.getContext());
            target.scrollToTop();
        }
    }
}
