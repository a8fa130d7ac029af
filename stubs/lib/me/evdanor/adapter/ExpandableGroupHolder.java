package me.evdanor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the adapter library's expandable-list group holder
 * (me.evdanor.adapter.ExpandableGroupHolder): its views are looked up in the group view it is
 * given. Written from this project's callers.
 */
public abstract class ExpandableGroupHolder {
    /** The group view. */
    public View groupView;
    /** True while the group is expanded. */
    public boolean expanded;
    /** The group data of the last bind. */
    public Object groupData;

    public ExpandableGroupHolder(ViewGroup parent) {
        groupView = parent;
    }

    public View findViewById(int id) {
        return groupView.findViewById(id);
    }

    public abstract void onFindViews();

    public abstract void onConfigViews(Context context);

    public abstract void onSetData(Object groupData);
}
