/*
 * Collects drawables paired with Android state sets, some with a color filter, and turns them into
 * one StateColorFilterDrawable. Each add method appends an entry and returns the builder for
 * chaining. build then hands the entries over in the order they were added, using
 * addStateWithFilter when an entry has a filter and addState otherwise.
 */
package com.syrimex.market.widget;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import java.util.LinkedList;
import java.util.List;

public final class StateListBuilder {
    /**
     * Created lazily on the first add and null until then.
     */
    private List<StateEntry> entries;

    private void ensureEntries() {
        if (entries == null) {
            entries = new LinkedList<StateEntry>();
        }
    }

    public final StateListBuilder addDefault(Drawable drawable) {
        ensureEntries();
        // An empty state set matches any state.
        entries.add(new StateEntry(new int[0], drawable));
        return this;
    }

    public final StateListBuilder addPressed(Drawable drawable) {
        ensureEntries();
        entries.add(new StateEntry(new int[]{android.R.attr.state_pressed}, drawable));
        return this;
    }

    public final StateListBuilder addDefault(Drawable drawable, ColorFilter colorFilter) {
        ensureEntries();
        entries.add(new StateEntry(new int[0], drawable, colorFilter));
        return this;
    }

    public final StateListBuilder addChecked(Drawable drawable, ColorFilter colorFilter) {
        ensureEntries();
        entries.add(new StateEntry(new int[]{android.R.attr.state_checked}, drawable, colorFilter));
        return this;
    }

    public final StateListBuilder addChecked(Drawable drawable) {
        ensureEntries();
        entries.add(new StateEntry(new int[]{android.R.attr.state_checked}, drawable));
        return this;
    }

    public final StateListBuilder addSelected(Drawable drawable) {
        ensureEntries();
        entries.add(new StateEntry(new int[]{android.R.attr.state_selected}, drawable));
        return this;
    }

    public final StateListBuilder addDisabled(Drawable drawable) {
        ensureEntries();
        // A negative attribute in a state set means the state must be absent, so this entry
        // applies to a disabled view.
        entries.add(new StateEntry(new int[]{-android.R.attr.state_enabled}, drawable));
        return this;
    }

    public final StateColorFilterDrawable build() {
        // Returns null rather than an empty drawable when nothing was added.
        if (entries == null || entries.size() == 0) {
            return null;
        }
        StateColorFilterDrawable colorFilterStateDrawable = new StateColorFilterDrawable();
        // LinkedList keeps insertion order, so the order of the add calls decides the order in
        // which entries are handed over.
        for (StateEntry entry : entries) {
            if (entry.colorFilter != null) {
                colorFilterStateDrawable.addStateWithFilter(entry.stateSet, entry.drawable, entry.colorFilter);
                continue;
            }
            colorFilterStateDrawable.addState(entry.stateSet, entry.drawable);
        }
        return colorFilterStateDrawable;
    }

    /**
     * One pending state entry; colorFilter stays null for entries added without one.
     */
    static final class StateEntry {
        ColorFilter colorFilter;
        Drawable drawable;
        int[] stateSet;

        public StateEntry(int[] iArr, Drawable drawable) {
            stateSet = iArr;
            this.drawable = drawable;
        }

        public StateEntry(int[] iArr, Drawable drawable, ColorFilter colorFilter) {
            stateSet = iArr;
            this.drawable = drawable;
            this.colorFilter = colorFilter;
        }
    }

}
