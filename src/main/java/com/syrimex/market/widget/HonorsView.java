/*
 * Binds a list of user levels to its child views in order, and every child must be a HonorView.
 * Children with no matching list entry are hidden, and so are all of them when the list is null.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.syrimex.market.model.UserLevel;

import java.util.List;

public class HonorsView extends LinearLayout {
    public HonorsView(Context context) {
        super(context);
    }

    public HonorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHonors(List<UserLevel> userLevels) {
        int childCount = getChildCount();
        for (int position = 0; position < childCount; position++) {
            HonorView honorView = (HonorView) getChildAt(position);
            // For example, three children and two levels: children 0 and 1 show levels and child 2
            // is hidden. Levels beyond the child count are ignored.
            if (userLevels == null || position >= userLevels.size()) {
                honorView.setHonor(null);
                honorView.setVisibility(GONE);
            } else {
                honorView.setHonor(userLevels.get(position));
                honorView.setVisibility(VISIBLE);
            }
        }
    }
}
