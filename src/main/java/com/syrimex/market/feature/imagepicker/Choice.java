/*
 * Serializable selectable item identified by its value string; equality compares only value and
 * ignores title, selected and index.
 */
package com.syrimex.market.feature.imagepicker;

import java.io.Serializable;

public final class Choice implements Serializable {
    private static final long serialVersionUID = 1L;

    public String value;
    public String title;
    public boolean selected;
    // 在对应的session中总列表中的位置
    int index;

    /**
     * Leaves title null, selected false and index 0 until the caller or PickerSession sets them.
     */
    public Choice(String value) {
        this.value = value;
    }

    public Choice() {
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Choice) {
            Choice that = (Choice) o;
            return this.value.equals(that.value);
        }
        return false;
    }
}
