/*
 * Creates one CategoryDetailFragment for each Category page. The fragment receives the outer
 * category id, the page's own category id, the ids of its property tags and its position. Only the
 * page at selectedPosition also receives the title.
 */
package com.syrimex.market.adapter.itemfactory;

import android.support.v4.app.Fragment;

import com.syrimex.market.fragment.CategoryDetailFragment;
import com.syrimex.market.model.Category;
import com.syrimex.market.model.MedalInfo;

import java.util.ArrayList;

public final class CategoryDetailItemFactory extends me.evdanor.adapter.FragmentItemFactory {

    private int categoryId;
    /**
     * Set only in the constructor, to 0, so only the fragment at position 0 gets the title; every
     * other fragment gets null.
     */
    private int selectedPosition;
    private String title;

    public CategoryDetailItemFactory(int categoryId, String title) {
        this.title = title;
        this.selectedPosition = 0;
        this.categoryId = categoryId;
    }

    @Override
    public final boolean accepts(Object item) {
        return item instanceof Category;
    }

    @Override
    public final Fragment createFragment(int position, Object item) {
        Category category = (Category) item;
        ArrayList<Integer> tagIds = new ArrayList<>();
        // A null tag list yields an empty id list, not null.
        if (category.propertyTags != null) {
            for (MedalInfo tag : category.propertyTags) {
                tagIds.add(tag.id);
            }
        }

        return CategoryDetailFragment.newInstance(categoryId, category.info.categoryId, tagIds,
                position, selectedPosition == position ? title : null);
    }
}
