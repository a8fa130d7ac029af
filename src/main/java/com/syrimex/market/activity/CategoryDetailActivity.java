/*
 * Shows a category as a grid of its child categories above a pager that holds one content page per
 * child, with a filter panel alongside. onCreate takes the category id from a deep link or from
 * extras and then requests that category. When the category has children, a request group fetches
 * two more results and CategoryGroupResponse builds the grid and the pager. Otherwise
 * CategoryListResponse searches the full category list for a category that has children. The field
 * checkedPosition is shared by the grid highlight, the pager page, findCurrentFragment and
 * getCheckedCategories, and the page change listener set in CategoryGroupResponse keeps it
 * current.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.GridView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.ChildCategoryItemFactory;
import com.syrimex.market.fragment.CategoryDetailFragment;
import com.syrimex.market.fragment.CategoryFilterFragment;
import com.syrimex.market.log.ActionLogBuilder;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.Category;
import com.syrimex.market.model.TagGroup;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CategoryBannerRequest;
import com.syrimex.market.net.request.CategoryListRequest;
import com.syrimex.market.net.request.CategoryRequest;
import com.syrimex.market.net.request.FilterConditionRequest;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.util.JsonUtil;
import com.syrimex.market.util.NumberParser;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.ArrowTipPopup;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.simpletoolbar.DownloadMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

@SkinConfig(type = SkinType.TRANSPARENT)
@PageHistoryDisabled
public class CategoryDetailActivity extends BaseActivity2 implements ScrollToTopHelper.Refreshable, ChildCategoryItemFactory.OnChildCategoryClickListener {
    /**
     * Read by onBackPressed, and by the page change listener set in CategoryGroupResponse, only
     * after a null check.
     */
    public CategoryFilterFragment filterFragment;
    public String searchKeyword;
    /**
     * The first result of the request group, stored by CategoryGroupResponse. getChildCategories
     * returns null while this is null or empty.
     */
    String categoryJson;
    me.evdanor.adapter.ItemListAdapter categoryAdapter;
    ChildCategoryItemFactory checkedItemFactory;
    /**
     * Index into the shown category's child list. It defaults to 0, so the first child is selected
     * when no preselection matches.
     */
    int checkedPosition;
    GridView childGrid;
    HintView hintView;
    View maskView;
    ViewPager contentPager;
    SelroVanImageView backgroundImage;
    /**
     * -1 means unset. onCreate finishes the activity when no id is found.
     */
    int categoryId = -1;
    /**
     * -1 means no child is preselected. CategoryGroupResponse skips its search only for -2.
     */
    int childCategoryId = -1;
    /**
     * Created lazily in getChildCategories and keyed by page position.
     */
    private SparseArray<List<TagGroup>> parsedCache;
    private ArrowTipPopup bubbleTip;
    private String categoryName;
    /**
     * Set by findTargetCategory to the latest category with children that it has entered.
     */
    private Category fallbackCategory;

    /**
     * Always adds FLAG_ACTIVITY_NEW_TASK, so any Context may be passed. The child id extra is put
     * only when it is not -1, and onCreate falls back to the same -1 when the extra is absent.
     */
    public static void start(Context context, int categoryId, String categoryName, int childCategoryId) {
        Intent intent = new Intent(context, CategoryDetailActivity.class);
        intent.putExtra("PARAM_REQUIRED_INT_CATEGORY_ID", categoryId);
        intent.putExtra("PARAM_OPTIONAL_STRING_CATEGORY_NAME", categoryName);
        if (childCategoryId != -1) {
            intent.putExtra("PARAM_OPTIONAL_INT_DEFAULT_CHECKED_CHILD_CATEGORY_ID", childCategoryId);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A deep link carries only ids, so categoryName stays null and the title falls back to the
        // app name until CategoryGroupResponse sets the category's own name.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri intentUri = intent.getData();
            if (intentUri != null && getString(R.string.jump_type_tagCategoryDetail).equalsIgnoreCase(intentUri.getHost())) {
                String stringParams = intentUri.getQueryParameter(getString(R.string.jump_param_tagCategoryDetail_id));
                if (stringParams != null) {
                    // An unparsable value becomes -1, so a bad category id ends in the finish
                    // below.
                    categoryId = NumberParser.parseInt(stringParams, -1);
                }

                stringParams = intentUri.getQueryParameter(getString(R.string.jump_param_tagCategoryDetail_subId));
                if (stringParams != null) {
                    childCategoryId = NumberParser.parseInt(stringParams, -1);
                }
            }
        } else {
            categoryId = intent.getIntExtra("PARAM_REQUIRED_INT_CATEGORY_ID", -1);
            categoryName = intent.getStringExtra("PARAM_OPTIONAL_STRING_CATEGORY_NAME");
            childCategoryId = intent.getIntExtra("PARAM_OPTIONAL_INT_DEFAULT_CHECKED_CHILD_CATEGORY_ID", -1);
        }

        // Returns before setContentView, so none of the view fields are set when the activity
        // closes here.
        if (categoryId == -1) {
            finish();
            return;
        }

        setContentView(R.layout.activity_category_detail);

        // Set title
        setTitle(categoryName != null ? categoryName : getResources().getString(R.string.app_name));

        childGrid = (GridView) findViewById(R.id.grid_categoryDetailActivity_childCategory);
        hintView = (HintView) findViewById(R.id.hint_categoryDetailActivity_hint);
        maskView = findViewById(R.id.view_categoryDetailActivity_mask);
        backgroundImage = (SelroVanImageView) findViewById(R.id.image_categoryDetailActivity_background);
        contentPager = (ViewPager) findViewById(R.id.pager_categoryDetailActivity_content);

        // A ColorDrawable is used so that CategoryGroupResponse can later change the mask's alpha
        // when a background image loads.
        maskView.setBackgroundDrawable(new ColorDrawable(SkinManager.getSkin(getBaseContext()).getPrimaryColor()));

        hintView.newLoadingBuilder().show();
        new CategoryRequest(getBaseContext(), categoryId, new ResponseListener() {
            @Override
            public void onSuccess(Object result) {
                Category category = (Category) result;
                if (category != null) {
                    // Only a category with children can fill the grid and pager directly. The
                    // group sends two requests and hands both results to one
                    // CategoryGroupResponse.
                    if (category.list != null && category.list.size() > 0) {
                        // 同时请求筛选条件和分类横幅
                        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getBaseContext(), new CategoryGroupResponse(CategoryDetailActivity.this, category));
                        requestGroup.addRequest2(new FilterConditionRequest(getBaseContext(), category.info.id));
                        requestGroup.addRequest2(new CategoryBannerRequest(getBaseContext(), category.info.id));
                        requestGroup.commitFor(CategoryDetailActivity.this);
                    } else {
                        // The requested category is a leaf. Storing its id as the child id lets
                        // CategoryGroupResponse preselect it once findTargetCategory returns the
                        // category that holds it.
                        childCategoryId = categoryId;
                        hintView.newLoadingBuilder().show();
                        new CategoryListRequest(getBaseContext(), "category_v2", new CategoryListResponse(CategoryDetailActivity.this)).commitFor(CategoryDetailActivity.this);
                    }
                } else {
                    // A null result takes the same full-list path but leaves childCategoryId
                    // unchanged.
                    hintView.newLoadingBuilder().show();
                    new CategoryListRequest(getBaseContext(), "category_v2", new CategoryListResponse(CategoryDetailActivity.this)).commitFor(CategoryDetailActivity.this);
                }
            }

            @Override
            public void onError(RequestError error) {
                // The retry does not repeat the single-category request; it goes straight to the
                // full category list.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintView.newLoadingBuilder().show();
                        new CategoryListRequest(getBaseContext(), "category_v2", new CategoryListResponse(CategoryDetailActivity.this)).commitFor(CategoryDetailActivity.this);
                    }
                });
            }
        }).commitFor(this);
    }

    /**
     * Depth-first search for the category with categoryId that has children to show. A match with
     * children is returned as is. A match without children returns fallbackCategory, the latest
     * category with children entered before it. Example: for [A(id 1, children [B(id 2)])] and
     * categoryId 2, A does not match but has children, so fallbackCategory becomes A and the
     * search enters [B]. B matches but has no children, so A is returned. The method returns null
     * when nothing fits, and fallbackCategory keeps its value between calls.
     */
    Category findTargetCategory(List<Category> categories) {
        for (Category category : categories) {
            if (categoryId == category.info.id) {
                if (category.list != null && category.list.size() > 0) {
                    return category;
                } else if (fallbackCategory != null) {
                    return fallbackCategory;
                }
            }

            if (category.list != null && category.list.size() > 0) {
                fallbackCategory = category;

                Category findCategory = findTargetCategory(category.list);
                if (findCategory != null) {
                    return findCategory;
                }
            }
        }
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (childGrid != null) {
            Rect rect = ScreenUtils.getScreenRect(getBaseContext());
            // A screen wider than it is tall gets 8 columns, otherwise 5. Notifying the adapter
            // redraws the cells for the new column count.
            if (rect.right > rect.bottom) {
                childGrid.setNumColumns(8);
            } else {
                childGrid.setNumColumns(5);
            }

            if (categoryAdapter != null) {
                categoryAdapter.notifyDataSetChanged();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void scrollToTop() {
        // Also closes any tip that refresh has shown.
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
        dismissBubble();
    }

    @Override
    public void onDestroy() {
        // Dismisses the popup before the activity's window goes away.
        dismissBubble();

        super.onDestroy();
    }

    @Override
    public final void refresh() {
        // The tip is shown once. The preference defaults to true and is set to false after the
        // first show, so every later call returns here.
        boolean isFirstTrigger = PrefsHelper.getBoolean(getBaseContext(), null, "KEY_SHOW_SCROLL_TOP_TOP_TIPS_2", true);
        if (!isFirstTrigger) {
            return;
        }

        // Closes a tip that is still open so that only one popup is anchored to the toolbar.
        if (this.bubbleTip != null) {
            this.bubbleTip.dismiss();
        }
        this.bubbleTip = new ArrowTipPopup(this, getString(R.string.bubble_doubleClick_back_top), (byte) 0);
        this.bubbleTip.show(getToolbarView());

        PrefsHelper.putBoolean(getBaseContext(), null, "KEY_SHOW_SCROLL_TOP_TOP_TIPS_2", false);
    }

    /**
     * Logs the click both as a page event and as action event 1061, then switches the pager. The
     * page change listener set in CategoryGroupResponse then updates checkedPosition and the grid
     * highlight.
     */
    @Override
    public final void onChildCategoryClick(Category category, int position) {
        // 发送点击子类事件
        PageRecord pageRecord = getPageRecord();
        if (pageRecord != null) {
            pageRecord.createEvent("category").setId(category.info.id).record();
        }
        ActionLogBuilder actionLog = StatFactory.newEvent();
        int subCategoryId = category.info.id;
        actionLog.setEventId(1061);
        actionLog.setAction("clickSubCategory");
        actionLog.addParam("subCategoryId", subCategoryId);
        actionLog.submit(getBaseContext());

        contentPager.setCurrentItem(position);
    }

    @Override
    public final void onToolbarAttached(SimpleToolbar simpleToolbar) {
        super.onToolbarAttached(simpleToolbar);

        simpleToolbar.addMenuItem(new DownloadMenu(this));
    }

    private void dismissBubble() {
        if (bubbleTip != null) {
            bubbleTip.dismiss();
            bubbleTip = null;
        }
    }

    /**
     * The keyword is stored first so the fragment can read it while reloading. The reload happens
     * only if the current page's fragment is attached and visible.
     */
    public final void updateKeyword(String keyword) {
        searchKeyword = keyword;

        // 过滤器管理
        CategoryDetailFragment targetFragment = findCurrentFragment();
        if (null != targetFragment && null != targetFragment.activity && targetFragment.userVisibleController.isUserVisible()) {
            targetFragment.loadData();
        }
    }

    public final void toggleFilterVisibility() {
        CategoryDetailFragment targetFragment = findCurrentFragment();
        if (null != targetFragment && null != targetFragment.activity && targetFragment.userVisibleController.isUserVisible()) {
            // The banner is shown only while the fragment has no filter conditions.
            if (targetFragment.bannerItemFactory != null) {
                targetFragment.bannerItemFactory.setVisible(!targetFragment.hasFilterConditions());
            }
            targetFragment.loadData();
        }
    }

    public final List<TagGroup> getCheckedCategories() {
        return getChildCategories(checkedPosition);
    }

    /**
     * Parses categoryJson into a TagGroup list through TagGroup.parseJson and caches the list
     * under position, so each position is parsed at most once. Returns null when categoryJson is
     * empty or parsing throws. A failed parse is not cached, so a later call tries again.
     */
    public final List<TagGroup> getChildCategories(int position) {
        if (TextUtils.isEmpty(categoryJson)) {
            return null;
        }

        if (null == parsedCache) {
            parsedCache = new SparseArray<List<TagGroup>>();
        }

        List<TagGroup> childCategories = parsedCache.get(position);
        if (null == childCategories) {
            try {
                childCategories = JsonUtil.parseArray(categoryJson, new JsonUtil.JsonParser() {
                    @Override
                    public Object parse(JSONObject json) throws JSONException {
                        return TagGroup.parseJson(json);
                    }
                });
                parsedCache.put(position, childCategories);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return childCategories;
    }

    /**
     * Scans the support fragment manager for the CategoryDetailFragment whose position equals
     * checkedPosition. Returns null when none matches or when the manager returns no list.
     */
    private CategoryDetailFragment findCurrentFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (null != fragments) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof CategoryDetailFragment) {
                    if (((CategoryDetailFragment) fragment).position == checkedPosition) {
                        return ((CategoryDetailFragment) fragment);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded filter panel and logs the cancel. Only when the panel
        // is not expanded is back handled as usual.
        boolean handled = false;
        if (null != filterFragment) {
            CategoryFilterFragment filter = filterFragment;
            // 筛选面板展开时，返回键先收起面板
            if (filter.expanded) {
                // Cleared before toggleFilter() so the panel is no longer marked expanded while it
                // collapses.
                filter.expanded = false;
                StatFactory.newClickEvent("CategoryFilter").addParam("ClickFilter", "BackCancel").send(filter.getActivity());
                filter.toggleFilter();
                handled = true;
            }
        }

        if (!handled) {
            super.onBackPressed();
        }
    }
}
