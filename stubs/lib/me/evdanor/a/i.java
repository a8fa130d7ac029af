package me.evdanor.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the adapter library's expandable-list group holder
 * (me.evdanor.adapter.ExpandableGroupHolder): its views are looked up in the group view it is
 * given. Written from this project's callers.
 */
public abstract class i {
    /** The group view. */
    public View b;
    /** True while the group is expanded. */
    public boolean c;
    /** The group data of the last bind. */
    public Object d;

    public i(ViewGroup parent) {
        b = parent;
    }

    public View a(int id) {
        return b.findViewById(id);
    }

    public abstract void a();

    public abstract void a(Context context);

    public abstract void a(Object groupData);
}
