/*
 * Reuses the game category list with category id 1 and type "category_v2_software" (set after
 * super.onCreate so they replace the parent's values), timed by its own tracker.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;

import com.syrimex.market.log.PageName;
import com.syrimex.market.log.TimingTracker;

@PageName(value = "NavigationSoftwareCategory")
public class SoftwareCategoryListFragment extends GameCategoryListFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = 1;
        categoryType = "category_v2_software";
        pageTimer = new TimingTracker(getContext(), "SoftwareCategoryListFragment");
    }
}
