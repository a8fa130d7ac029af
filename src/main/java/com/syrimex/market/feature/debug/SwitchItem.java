/*
 * Base for on/off entries: a click casts the clicked item to SwitchItem, reads its isEnabled and
 * passes the opposite value to onChanged, ignoring the result.
 */
package com.syrimex.market.feature.debug;

import android.widget.BaseAdapter;

/**
 * 开关
 */
public abstract class SwitchItem extends DeveloperTestItem implements SwitchListener {
    @Override
    public final void onOptionClick(BaseAdapter adapter, DebugItem item) {
        SwitchItem switchItem = (SwitchItem) item;
        onChanged(!switchItem.isEnabled());
    }

    public abstract boolean isEnabled();
}
