package com.syrimex.market.widget;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pads a wrapped adapter with two extra positions on each side so the pager can loop. With fewer
 * than 3 wrapped pages there is no padding and positions map one to one.
 */
public final class InfinitePagerAdapter extends android.support.v4.view.q {
    android.support.v4.view.q wrappedAdapter;

    InfinitePagerAdapter(android.support.v4.view.q adapter) {
        this.wrappedAdapter = adapter;
    }

    // maps a padded position back to a position of the wrapped adapter
    final int getRealPosition(int position) {
        int count = this.wrappedAdapter.b();
        // An empty wrapped adapter maps every position to 0.
        if (count == 0) {
            return 0;
        }
        if (this.hasFewPages()) {
            return position;
        }
        // Java's % keeps the sign, hence the correction below. With 5 pages (9 positions): 0 → 3,
        // 1 → 4, 2 → 0, 7 → 0, 8 → 1.
        int real = (position - 2) % count;
        if (real < 0) {
            real += count;
        }
        return real;
    }

    // two extra pages on each side when there are enough pages to loop
    @Override
    public final int b() {
        return !this.hasFewPages() ? this.wrappedAdapter.b() + 4 : this.wrappedAdapter.b();
    }

    @Override
    public final Object a(ViewGroup container, int position) {
        int realPosition;
        // When the wrapped adapter is an n or a p, the padded position is passed through unmapped.
        if (!(this.wrappedAdapter instanceof android.support.v4.app.n) && !(this.wrappedAdapter instanceof android.support.v4.app.p)) {
            realPosition = this.getRealPosition(position);
        } else {
            realPosition = position;
        }
        return this.wrappedAdapter.a(container, realPosition);
    }

    @Override
    public final void a(ViewGroup container, int position, Object object) {
        int realPosition;
        if (!(this.wrappedAdapter instanceof android.support.v4.app.n) && !(this.wrappedAdapter instanceof android.support.v4.app.p)) {
            realPosition = this.getRealPosition(position);
        } else {
            realPosition = position;
        }
        this.wrappedAdapter.a(container, realPosition, object);
    }

    @Override
    public final void a(ViewGroup container) {
        this.wrappedAdapter.a(container);
    }

    @Override
    public final boolean a(View view, Object object) {
        return this.wrappedAdapter.a(view, object);
    }

    @Override
    public final void a(Parcelable parcelable, ClassLoader classLoader) {
        this.wrappedAdapter.a(parcelable, classLoader);
    }

    @Override
    public final Parcelable a() {
        return this.wrappedAdapter.a();
    }

    @Override
    public final void b(ViewGroup container, int position, Object object) {
        // This call passes the position through unmapped.
        this.wrappedAdapter.b(container, position, object);
    }

    public final boolean hasFewPages() {
        return this.wrappedAdapter.b() < 3;
    }
}
