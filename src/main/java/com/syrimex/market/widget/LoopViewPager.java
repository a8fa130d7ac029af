/*
 * A ViewPager that wraps any adapter in an InfinitePagerAdapter and hides the wrapping from
 * callers. Positions given to setCurrentItem are real positions, shifted by 2 into wrapper
 * positions unless the wrapper reports few pages. getCurrentItem and the forwarded listener
 * callbacks convert back with getRealPosition. An internal listener, registered at construction,
 * jumps without animation from the two positions at each end of the wrapper to the same real page
 * once scrolling settles. Outside code receives events through the public onPageChangeListener
 * field.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 循环滚动的ViewPager
 */
public class LoopViewPager extends ViewPager {
    public InfinitePagerAdapter loopAdapter;
    public OnPageChangeListener onPageChangeListener;
    private OnPageChangeListener internalPageListener = new OnPageChangeListener() {
        private float lastOffset = -1f;
        // Kept as a float but compared with the int real position. It starts at -1 so the first
        // selection is always reported.
        private float lastPosition = -1f;

        @Override
        public void onPageScrollStateChanged(int state) {
            if (loopAdapter != null) {
                int currentItem = LoopViewPager.super.getCurrentItem();
                int realPosition = loopAdapter.getRealPosition(currentItem);

                // For example, with a wrapper count of 8, settling on 0, 1, 6 or 7 triggers the
                // jump. The jump re-enters through setCurrentItem, which adds the offset of 2
                // again.
                if (state == SCROLL_STATE_IDLE && ( // 滚动结束后再设置回原来的位置
                        currentItem == 1 ||
                                currentItem == 0 ||
                                currentItem == loopAdapter.getCount() - 2 ||
                                currentItem == loopAdapter.getCount() - 1)) {
                    setCurrentItem(realPosition, false);
                }
            }

            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
            if (loopAdapter != null) {
                int realPosition = loopAdapter.getRealPosition(position);
                // Requires two consecutive callbacks with zero offset, so a single zero reading
                // mid-drag does not trigger the jump.
                if (positionOffset == 0 && lastOffset == 0 && (position == 1
                        || position == 0
                        || position == loopAdapter.getCount() - 2
                        || position == loopAdapter.getCount() - 1)) {
                    setCurrentItem(realPosition, false);
                }
            }
            lastOffset = positionOffset;
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrolled(loopAdapter != null
                        ? loopAdapter.getRealPosition(position) : position, positionOffset, offsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (loopAdapter != null) {
                int realPosition = loopAdapter.getRealPosition(position);
                // Jumping from a wrapper end to its matching page selects a new wrapper position
                // with the same real position. This check keeps the outside listener from hearing
                // it twice.
                if (lastPosition != realPosition) {
                    lastPosition = realPosition;
                    if (onPageChangeListener != null) {
                        onPageChangeListener.onPageSelected(realPosition);
                    }
                }
            }
        }
    };

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (adapter != null) {
            loopAdapter = new InfinitePagerAdapter(adapter);
            super.setAdapter(loopAdapter);
        } else {
            loopAdapter = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        // Returns the adapter passed to setAdapter, or null when none is set.
        return loopAdapter != null ? loopAdapter.wrappedAdapter : loopAdapter;
    }

    @Override
    public void setCurrentItem(int position) {
        // Compares real positions, since getCurrentItem converts, so asking for the page already
        // shown does nothing.
        if (getCurrentItem() != position) {
            setCurrentItem(position, true);// 这个方法里面重写过滤，防止重复调用
        }
    }

    @Override
    public final void setCurrentItem(int position, boolean smoothScroll) {
        if (loopAdapter != null) {
            position = loopAdapter.hasFewPages() ? position : position + 2;
            super.setCurrentItem(position, smoothScroll);
        } else {
            super.setCurrentItem(position, smoothScroll);
        }
    }

    public int getCurrentItem() {
        if (loopAdapter != null) {
            return loopAdapter.getRealPosition(super.getCurrentItem());
        } else {
            // With no adapter set this reports 0 rather than the superclass position.
            return 0;
        }
    }

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.addOnPageChangeListener(internalPageListener);
    }
}
