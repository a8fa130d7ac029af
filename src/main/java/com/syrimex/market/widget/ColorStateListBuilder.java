/*
 * Builds ColorStateList objects, either through a static pressed/default helper or by chaining add
 * calls and then calling build. Each add call appends a state set and a color in call order, and
 * build copies them into parallel arrays in that same order.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.ColorStateList;

import com.syrimex.market.R;
import com.syrimex.market.skin.SkinManager;

import java.util.LinkedList;
import java.util.List;

/**
 * ColorStateList构建器.
 */
public final class ColorStateListBuilder {
    
    private List<StateColor> states;
    
    static final class StateColor {
        
        int[] stateSet;
        int color;
        
        StateColor(int[] stateSet, int color) {
            this.stateSet = stateSet;
            this.color = color;
        }
    }
    
    /**
     * The list is created on the first add call, so a builder with no add calls makes build return
     * null.
     */
    private void ensureStates() {
        if (states == null) {
            states = new LinkedList<StateColor>();
        }
    }
    
    /**
     * ColorStateList uses the first matching state set, so pressed comes before the empty set,
     * which matches anything: pressed gives the white resource, any other state the skin's primary
     * color.
     */
    public static ColorStateList createPressedColorStateList(Context context) {
        int[] colors = new int[]{
            context.getResources().getColor(R.color.white),
            SkinManager.getSkin(context).getPrimaryColor() };

        int[] state = new int[]{android.R.attr.state_pressed};
        int[] defaultState = new int[0];
        int[][] states = new int[][]{ state, defaultState };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }
    
    /**
     * An empty state set matches every state, so entries added after this one are never reached;
     * add the default last.
     */
    public ColorStateListBuilder addDefaultColor(int color) {
        ensureStates();
        states.add(new StateColor(new int[0], color));
        return this;
    }
    
    public ColorStateListBuilder addCheckedColor(int color) {
        ensureStates();
        states.add(new StateColor(new int[] { android.R.attr.state_checked }, color));
        return this;
    }
    
    public ColorStateListBuilder addSelectedColor(int color) {
        ensureStates();
        states.add(new StateColor(new int[] { android.R.attr.state_selected }, color));
        return this;
    }
    
    public ColorStateListBuilder addDisabledColor(int color) {
        ensureStates();
        // A negative attribute matches when that state is absent, here when disabled.
        states.add(new StateColor(new int[] { -android.R.attr.state_enabled }, color));
        return this;
    }
    
    /** @return ColorStateList or null. */
    public ColorStateList build() {
        if (states == null || states.size() == 0) {
            return null;
        }
        
        int[][] stateSets = new int[states.size()][];
        int[] colors = new int[states.size()];
        
        int index = 0;
        for (StateColor stateColor : states) {
            stateSets[index] = stateColor.stateSet;
            colors[index] = stateColor.color;
            index++;
        }
        
        return new ColorStateList(stateSets, colors);
    }
}
