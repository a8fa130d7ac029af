/*
 * StateListDrawable that applies a ColorFilter chosen by the index of the entry shown.
 * addStateWithFilter stores a filter under the index the new entry takes, and selectDrawable swaps
 * filters when the index changes.
 */
package com.syrimex.market.widget;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;

/**
 * StateListDrawable附带ColorFilter.
 */
public final class StateColorFilterDrawable extends StateListDrawable {
    private int currentState = -1;
    private SparseArray<ColorFilter> colorFilters;
    private int stateCount = 0;
    
    public StateColorFilterDrawable() {
        colorFilters = new SparseArray<ColorFilter>();
    }
    
    @Override
    public void addState (int[] stateSet, Drawable drawable) {
        super.addState(stateSet, drawable);
        // Counts every addState call, including ones without a filter, and gives the next entry's
        // index.
        stateCount++;
    }
    
    public void addStateWithFilter (int[] stateSet, Drawable drawable, ColorFilter colorFilter) {
        int current = stateCount;
        addState(stateSet, drawable);
        colorFilters.put(current, colorFilter);
    }
    
    @Override
    public boolean selectDrawable (int stateID) {
        // An index with no stored filter yields null, which clears the filter.
        if (currentState != stateID) {
            // 根据状态设置ColorFilter
            setColorFilter(getColorFilter(stateID));
        }
        
        boolean selected = super.selectDrawable(stateID);
        if (getCurrent() != null) {
            // On failure the last shown index's filter is restored; with nothing shown, the index
            // resets to -1 and the filter is cleared.
            currentState = selected ? stateID : currentState;
            if (!selected) {
                setColorFilter(getColorFilter(currentState));
            }
        } else if (getCurrent() == null) {
            currentState = -1;
            setColorFilter(null);
        }
        return selected;
    }
    
    private ColorFilter getColorFilter(int stateId) {
        return (colorFilters != null) ? colorFilters.get(stateId) : null;
    }
}
