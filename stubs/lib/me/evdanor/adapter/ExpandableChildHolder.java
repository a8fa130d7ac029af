package me.evdanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the adapter library's expandable-list child holder
 * (me.evdanor.adapter.ExpandableChildHolder). Written from this project's callers.
 */
public abstract class ExpandableChildHolder {
    /** The item view. */
    public View rowView;
    /** The group position of the last bind. */
    public int groupPosition;
    /** The child data of the last bind. */
    public Object childData;

    public ExpandableChildHolder(int layoutResId, ViewGroup parent) {
        rowView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    public View findViewById(int id) {
        return rowView.findViewById(id);
    }

    public abstract void onFindViews();

    public abstract void onConfigViews(Context context);

    public abstract void onSetData(Object childData);
}
