/*
 * Handles the full category list, which is fetched when the single-category request returns null,
 * returns no children or fails. findTargetCategory picks the category to show, and a request group
 * for that category then hands off to CategoryGroupResponse. An empty list or no match shows the
 * empty hint. On error, the retry sends the list request again with a new listener.
 */
package com.syrimex.market.activity;

import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.model.Category;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CategoryBannerRequest;
import com.syrimex.market.net.request.CategoryListRequest;
import com.syrimex.market.net.request.FilterConditionRequest;

import java.util.List;

final class CategoryListResponse extends ResponseListener {
    final CategoryDetailActivity activity;

    CategoryListResponse(CategoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        Category targetCategory = null;
        List<Category> categories = (List<Category>) result;
        if (categories != null && categories.size() > 0) {
            // May return the category holding the requested one when the requested category has no
            // children.
            targetCategory = activity.findTargetCategory(categories);
        }

        if (targetCategory != null) {
            // 同时请求筛选条件和分类横幅
            SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(activity.getBaseContext(), new CategoryGroupResponse(activity, targetCategory));
            requestGroup.addRequest2(new FilterConditionRequest(activity.getBaseContext(), targetCategory.info.id));
            requestGroup.addRequest2(new CategoryBannerRequest(activity.getBaseContext(), targetCategory.info.id));
            requestGroup.commitFor(activity);
        } else {
            activity.hintView.newEmptyBuilder(activity.getString(R.string.hint_category_detail_empty)).show();
        }
    }

    @Override
    public void onError(RequestError error) {
        error.bindHintView(activity.hintView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hintView.newLoadingBuilder().show();
                new CategoryListRequest(activity.getBaseContext(), "category_v2", new CategoryListResponse(activity)).commitFor(activity);
            }
        });
    }
}
