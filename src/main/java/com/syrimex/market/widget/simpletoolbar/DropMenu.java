/*
 * Carries the context, child items and toolbar for one drop-down popup; the constructor leaves
 * toolbar null.
 */
package com.syrimex.market.widget.simpletoolbar;

import android.content.Context;

import java.util.List;

public final class DropMenu {

    Context context;
    SimpleToolbar toolbar;
    List<TextIconMenu> items;

    public DropMenu(Context context, List<TextIconMenu> items) {
        this.context = context;
        this.items = items;
    }
}
