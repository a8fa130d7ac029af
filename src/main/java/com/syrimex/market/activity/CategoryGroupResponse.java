/*
 * Takes the two results of the request group and builds the category screen from them. It stores
 * the first result as categoryJson, swaps in a new filter fragment and selects the preselected
 * child. It then fills the child grid, sizes the mask and background image to the grid's measured
 * height, and sets up the pager with one page per child. The pager's listener keeps
 * activity.checkedPosition, the grid highlight and the filter conditions in step. On error, the
 * retry rebuilds the same request group for the same category with a new listener.
 */
package com.syrimex.market.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;

import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.CategoryDetailItemFactory;
import com.syrimex.market.adapter.itemfactory.ChildCategoryItemFactory;
import com.syrimex.market.fragment.CategoryFilterFragment;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.model.Category;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CategoryBannerRequest;
import com.syrimex.market.net.request.FilterConditionRequest;

import me.evdanor.adapter.FragmentItemFactory;
import me.evdanor.adapter.LockableFragmentItemPagerAdapter;

import java.util.ArrayList;

final class CategoryGroupResponse extends ResponseListener<Object[]> {
    final CategoryDetailActivity activity;
    final Category category;

    CategoryGroupResponse(CategoryDetailActivity activity, Category category) {
        this.activity = activity;
        this.category = category;
    }

    @Override
    public void onSuccess(Object[] contents) {
        // Both results are cast to String. The second one is given to every page through
        // CategoryDetailItemFactory.
        String categoryJson = (String) contents[0];
        final String filterJson = (String) contents[1];
        activity.categoryJson = categoryJson;

        // 添加过滤器
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_categoryDetailActivity_filter, new CategoryFilterFragment())
                .commit();

        // 设置标题
        if (category.info.name != null) {
            activity.setTitle(category.info.name);
        }

        // Finds the index of the child whose id equals childCategoryId. When none matches,
        // checkedPosition keeps its current value, which is 0 on the first load.
        if (activity.childCategoryId != -2) {
            int index = 0;
            for (Category tmpCategory : category.list) {
                if (activity.childCategoryId == tmpCategory.info.id) {
                    activity.checkedPosition = index;
                    break;
                }
                ++index;
            }
        }

        activity.categoryAdapter = new me.evdanor.adapter.ItemListAdapter(category.list);
        activity.checkedItemFactory = new ChildCategoryItemFactory(activity);
        // The factory reads selectedPosition to mark the checked cell, so it is set before the
        // grid is bound.
        activity.checkedItemFactory.selectedPosition = activity.checkedPosition;
        activity.categoryAdapter.addFactory(activity.checkedItemFactory);
        activity.childGrid.setAdapter(activity.categoryAdapter);

        int statusBarHeight = activity.skinHelper.getStatusBarHeight();
        // Adds the status bar height to the existing top padding so the first row of the
        // transparent-skin screen is not drawn under the status bar.
        activity.childGrid.setPadding(activity.childGrid.getPaddingLeft(), activity.childGrid.getPaddingTop() + statusBarHeight, activity.childGrid.getPaddingRight(), activity.childGrid.getPaddingBottom());

        // Mask自适应高度
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Measures the grid at the exact screen width, with the screen height as the upper limit,
        // so the measured height matches the rows the current column count produces.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(activity.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST);
        activity.childGrid.measure(widthMeasureSpec, heightMeasureSpec);

        int measuredHeight = activity.childGrid.getMeasuredHeight();

        ViewGroup.LayoutParams maskLayoutParams = activity.maskView.getLayoutParams();
        // The mask and the background take the grid's height so they cover exactly the area behind
        // it.
        maskLayoutParams.height = measuredHeight;
        activity.maskView.setLayoutParams(maskLayoutParams);

        ViewGroup.LayoutParams backgroundLayoutParams = activity.backgroundImage.getLayoutParams();
        backgroundLayoutParams.width = screenWidth;
        backgroundLayoutParams.height = measuredHeight;
        activity.backgroundImage.setLayoutParams(backgroundLayoutParams);

        if (TextUtils.isEmpty(category.info.imageUrl)) {
            activity.backgroundImage.setImageDrawable(null);
        } else {
            activity.backgroundImage.loadImage(category.info.imageUrl, 7708);
            // When there is an image, the mask's alpha becomes 247 out of 255, letting the image
            // show faintly through the skin colour.
            activity.maskView.getBackground().setAlpha(247);
        }

        final LockableFragmentItemPagerAdapter adapter = new LockableFragmentItemPagerAdapter(activity.getSupportFragmentManager(), category.list);
        FragmentItemFactory categoryDetailItemFactory = new CategoryDetailItemFactory(category.info.id, filterJson);
        // When adapter.locked is set, the factory is not registered and only a warning is logged.
        if (adapter.locked) {
            Log.w("AssemblyFragmentPagerAdapter", "itemFactory is nll or locked");
        } else {
            categoryDetailItemFactory.attachedAdapter = adapter;
            // The factory list is created on the first registration.
            if (adapter.itemFactories == null) {
                adapter.itemFactories = new ArrayList<>(2);
            }
            adapter.itemFactories.add(categoryDetailItemFactory);
        }

        // Sets skipNext on PageHistory only when the pager will open on a page other than the
        // first.
        if (activity.checkedPosition != 0) {
            PageHistory.getInstance().skipNext = true;
        }
        activity.contentPager.setAdapter(adapter);
        activity.contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Updates the selection before notifying the grid so the highlight moves to the
                // new page, then has the filter panel load conditions for it.
                activity.checkedPosition = position;
                activity.checkedItemFactory.selectedPosition = activity.checkedPosition;

                activity.categoryAdapter.notifyDataSetChanged();

                if (null != activity.filterFragment) {
                    activity.filterFragment.loadConditions();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Opens the preselected child once both the adapter and the listener are in place.
        activity.contentPager.setCurrentItem(activity.checkedPosition);

        // Removes the loading hint once the screen is built.
        activity.hintView.hide(false);
    }

    @Override
    public void onError(RequestError error) {
        error.bindHintView(activity.hintView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 同时请求筛选条件和分类横幅
                SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(activity.getBaseContext(), new CategoryGroupResponse(activity, category));
                requestGroup.addRequest2(new FilterConditionRequest(activity.getBaseContext(), category.info.id));
                requestGroup.addRequest2(new CategoryBannerRequest(activity.getBaseContext(), category.info.id));
                requestGroup.commitFor(activity);
            }
        });
    }
}
