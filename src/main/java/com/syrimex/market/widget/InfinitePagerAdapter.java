/*
 * Wraps another PagerAdapter so that a ViewPager can loop. With three or more pages it reports
 * four extra positions, two before and two after the real ones, and getRealPosition maps each
 * padded position back to a real page. With fewer pages, positions pass through unchanged. Saving,
 * restoring and view lookup go straight to the wrapped adapter.
 */
package com.syrimex.market.widget;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public final class InfinitePagerAdapter extends android.support.v4.view.PagerAdapter {
    android.support.v4.view.PagerAdapter wrappedAdapter;

    InfinitePagerAdapter(android.support.v4.view.PagerAdapter adapter) {
        this.wrappedAdapter = adapter;
    }

    // maps a padded position back to a position of the wrapped adapter
    final int getRealPosition(int position) {
        int count = this.wrappedAdapter.getCount();
        if (count == 0) {
            return 0;
        }
        if (this.hasFewPages()) {
            return position;
        }
        int real = (position - 2) % count;
        // Java's % keeps the sign of the dividend, so the two leading pages come out negative and
        // need this correction.
        if (real < 0) {
            real += count;
        }
        return real;
    }

    // two extra pages on each side when there are enough pages to loop
    @Override
    public final int getCount() {
        return !this.hasFewPages() ? this.wrappedAdapter.getCount() + 4 : this.wrappedAdapter.getCount();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int realPosition;
        // When the wrapped adapter is a FragmentPagerAdapter or a FragmentStatePagerAdapter, the
        // padded position is passed through unmapped.
        if (!(this.wrappedAdapter instanceof android.support.v4.app.FragmentPagerAdapter) && !(this.wrappedAdapter instanceof android.support.v4.app.FragmentStatePagerAdapter)) {
            realPosition = this.getRealPosition(position);
        } else {
            realPosition = position;
        }
        return this.wrappedAdapter.instantiateItem(container, realPosition);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        int realPosition;
        // Uses the same mapping as instantiateItem, so an item is destroyed at the position it was
        // created for.
        if (!(this.wrappedAdapter instanceof android.support.v4.app.FragmentPagerAdapter) && !(this.wrappedAdapter instanceof android.support.v4.app.FragmentStatePagerAdapter)) {
            realPosition = this.getRealPosition(position);
        } else {
            realPosition = position;
        }
        this.wrappedAdapter.destroyItem(container, realPosition, object);
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        this.wrappedAdapter.finishUpdate(container);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return this.wrappedAdapter.isViewFromObject(view, object);
    }

    @Override
    public final void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        this.wrappedAdapter.restoreState(parcelable, classLoader);
    }

    @Override
    public final Parcelable saveState() {
        return this.wrappedAdapter.saveState();
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The padded position is passed through unmapped.
        this.wrappedAdapter.setPrimaryItem(container, position, object);
    }

    /**
     * With fewer than 3 pages, no padding is added.
     */
    public final boolean hasFewPages() {
        return this.wrappedAdapter.getCount() < 3;
    }
}
