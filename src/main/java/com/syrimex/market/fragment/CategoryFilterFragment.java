/*
 * Overlays a sort bar and a collapsible filter panel on CategoryDetailActivity and reports the
 * user's choices back to it. On attach it pushes the current sort keyword to the activity and
 * registers itself as activity.filterFragment. The three sort labels act as a radio group: setSort
 * selects one and sends "download", "newest" or "like" to the activity. The filter panel lists the
 * activity's checked TagGroups; tapping the filter bar flips expanded and animates the panel's top
 * margin and the sort panel's right margin together. On confirm the selected tag ids are turned
 * into a string and compared with lastFilterState, and the activity is notified only when they
 * differ. The view never reports ready and the load and show hooks are empty, so all content comes
 * from the activity.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.CategoryDetailActivity;
import com.syrimex.market.adapter.itemfactory.CategoryFilterItemFactory;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.TagGroup;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.widget.ColorStateListBuilder;
import com.syrimex.market.widget.ExpandIndicatorView;
import com.syrimex.market.widget.ExpandableHeightView;
import com.syrimex.market.widget.FontIconImageView;
import com.syrimex.market.widget.SkinButton;

import java.util.Arrays;
import java.util.List;

@PageHistoryDisabled
public class CategoryFilterFragment extends SelroVanFragment implements CategoryFilterItemFactory.CategoryFilterListener {
    /**
     * Flipped by the filter bar's click listener and read by both animators and toggleFilter; true
     * means the filter panel is open.
     */
    public boolean expanded;
    private CategoryDetailActivity activity;
    /**
     * Arrays.toString of the selected tag ids as of the last load or confirm, e.g. "[3, 8]"; null
     * forces the next confirm to notify the activity.
     */
    private String lastFilterState;
    /**
     * Starts as "download", so the activity receives the hot sort on attach before any label is
     * tapped.
     */
    private String currentSort = "download";
    private ExpandableHeightView filterPanelAnimator;
    private ExpandableHeightView sortPanelAnimator;
    private ViewGroup conditionsLayout;
    private ExpandIndicatorView expandIndicator;
    private ListView conditionList;
    private me.evdanor.adapter.ItemListAdapter adapter;
    private TextView filterCountText;
    private TextView hotSortText;
    private TextView timeSortText;
    private TextView likeSortText;
    private ViewGroup filterLayout;
    private FontIconImageView filterIcon;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only this host type gets the keyword and the back reference; otherwise activity stays
        // null, setSort changes no label selection and loadConditions hides the filter bar.
        if (activity instanceof CategoryDetailActivity) {
            this.activity = (CategoryDetailActivity) activity;
            // 将排序类型同步给详情页
            this.activity.updateKeyword(currentSort);

            // 暴露自身给详情页
            this.activity.filterFragment = this;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_category_filter;
    }

    @Override
    public boolean isViewReady() {
        return false;
    }

    @Override
    public void onViewStateRestored(View view, Bundle savedInstanceState) {
        // A clickable root consumes touches on its empty area, so they do not fall through to the
        // list underneath the overlay.
        view.setClickable(true);
        hotSortText = (TextView) findChildView(R.id.text_categoryFilter_hot);
        timeSortText = (TextView) findChildView(R.id.text_categoryFilter_time);
        likeSortText = (TextView) findChildView(R.id.text_categoryFilter_like);
        filterLayout = (ViewGroup) findChildView(R.id.layout_categoryFilter_filter);
        conditionList = (ListView) findChildView(R.id.list_categoryFilter_conditions);
        conditionsLayout = (ViewGroup) findChildView(R.id.layout_categoryFilter_conditions);
        expandIndicator = (ExpandIndicatorView) findChildView(R.id.indicator_categoryFilter);
        final ViewGroup sortPanel = (ViewGroup) findChildView(R.id.layout_categoryFilter_sort);
        filterCountText = (TextView) findChildView(R.id.text_categoryFilter_filterCheckResult);
        final SkinButton confirmButton = (SkinButton) findChildView(R.id.button_categoryFilter_confirm);
        filterIcon = (FontIconImageView) findChildView(R.id.image_categoryFilter_icon);

        // 排序文字在选中与默认状态下的颜色
        ColorStateList colorStage = new ColorStateListBuilder().addSelectedColor(SkinManager.getInstance(getActivity()).getPrimaryColor())
                .addDefaultColor(getResources().getColor(R.color.selrovan_gray)).build();
        // All three labels share one ColorStateList, so the selected label shows the skin's
        // primary color and the others show gray.
        hotSortText.setTextColor(colorStage);
        timeSortText.setTextColor(colorStage);
        likeSortText.setTextColor(colorStage);

        hotSortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatFactory.createEventBuilder("CategoryFilter").addParam("ClickSort", "Hot").log(getActivity());
                // The labels map to keywords: hot to "download", time to "newest", like to "like".
                setSort("download");
            }
        });

        timeSortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatFactory.createEventBuilder("CategoryFilter").addParam("ClickSort", "New").log(getActivity());
                setSort("newest");
            }
        });

        likeSortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatFactory.createEventBuilder("CategoryFilter").addParam("ClickSort", "Like").log(getActivity());
                setSort("like");
            }
        });

        // 应用默认排序类型
        setSort(currentSort);

        // 加载详情页传递过来的条件
        loadConditions();

        // 过滤面板动画辅助类
        filterPanelAnimator = new ExpandableHeightView(conditionsLayout) {
            @Override
            public int getViewHeight(View view) {
                final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                return layoutParams instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) layoutParams).topMargin : 0;
            }

            @Override
            public void setLayoutHeight(ViewGroup.LayoutParams layoutParams, int newHeight) {
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = newHeight;
                }
            }

            @Override
            public void setExpanded(boolean expanded) {
                expandIndicator.setChecked(CategoryFilterFragment.this.expanded);
                // INVISIBLE rather than GONE keeps the panel's layout space while it is collapsed.
                conditionsLayout.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
            }
        };

        // 排序面板动画辅助类
        sortPanelAnimator = new ExpandableHeightView(sortPanel) {
            @Override
            public int getViewHeight(View view) {
                final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                return layoutParams instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin : 0;
            }

            @Override
            public void setLayoutHeight(ViewGroup.LayoutParams layoutParams, int newHeight) {
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = newHeight;
                }
            }

            @Override
            public void setExpanded(boolean expanded) {
            }
        };

        // 监听过滤面板点击事件，点击时展开或收起过滤面板
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                StatFactory.createEventBuilder("CategoryFilter").addParam("ClickFilter", expanded ? "Open" : "Cancel").log(getActivity());
                toggleFilter();
            }
        });

        // 收起状态的高度
        final int collapsedHeight = (int) getResources().getDimension(R.dimen.category_filter_height);

        // 设置过滤面板高度
        conditionsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself on the first layout, so the measured height is
                    // captured only once; the API check picks the method name that exists on the
                    // running platform.
                    conditionsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    conditionsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // 固定面板为当前布局高度
                final ViewGroup.LayoutParams layoutParams = conditionsLayout.getLayoutParams();
                // Pinning the measured height keeps the panel from being resized when its margin
                // changes during animation.
                layoutParams.height = conditionsLayout.getHeight();
                conditionsLayout.setLayoutParams(layoutParams);

                // With a 400px panel and a 48px collapsed height, the margin moves between 48 and
                // -352; at -352 only the panel's bottom 48px lie below its parent's top edge.
                filterPanelAnimator.setHeights(expanded, collapsedHeight,
                        -conditionsLayout.getHeight() + collapsedHeight);
            }
        });

        // 设置排序面板的位移范围
        sortPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    sortPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    sortPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // The right margin moves between minus the panel's width and 0, which shifts the
                // panel sideways by exactly its own width.
                sortPanelAnimator.setHeights(expanded, -sortPanel.getWidth(), 0);
            }
        });

        // 点击确认按钮关闭过滤面板
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatFactory.createEventBuilder("CategoryFilter").addParam("ClickFilter", "Confirm").log(getActivity());

                // adapter is null when no conditions were ever loaded, and groups is then null as
                // well.
                List<TagGroup> groups = adapter != null ? adapter.dataList : null;

                TagGroup.restoreSelection(groups);

                if (groups != null && groups.size() > 0) {
                    for (TagGroup tagGroup : groups) {
                        if (tagGroup.currentTags != null) {
                            StatFactory.createEventBuilder("CategoryFilter").addParam("CheckCondition", tagGroup.name + "-" + tagGroup.currentTags.name).log(getActivity());
                        }
                    }
                }

                // For example, tag ids {3, 8} give "[3, 8]"; Arrays.toString returns a non-null
                // string, so equals below is safe even when lastFilterState is null.
                String currentState = Arrays.toString(TagGroup.collectTagIds(groups));

                // 过滤条件改变时通知详情页
                if (!currentState.equals(lastFilterState)) {
                    if (activity != null) {
                        activity.toggleFilterVisibility();
                    }
                }

                lastFilterState = currentState;
                // performClick runs the filter bar listener: it flips expanded back to false, logs
                // a "Cancel" event and collapses through toggleFilter, which saves the selection.
                filterLayout.performClick();
            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public void showData() {

    }

    @Override
    public void onDetachCallback() {
        activity = null;
        super.onDetachCallback();
    }

    @Override
    public void scrollToTop() {

    }

    /**
     * 设置排序
     */
    private void setSort(String sortType) {
        // The sort is stored before any checks, so an unknown value or a missing activity still
        // updates currentSort.
        this.currentSort = sortType;

        if ("download".equals(sortType)) {
            // Tapping the label that is already selected does nothing more, which avoids resending
            // the same keyword.
            if (activity != null && !hotSortText.isSelected()) {
                hotSortText.setSelected(true);
                timeSortText.setSelected(false);
                likeSortText.setSelected(false);
                activity.updateKeyword("download");
            }
        } else if ("newest".equals(sortType)) {
            if (activity != null && !timeSortText.isSelected()) {
                hotSortText.setSelected(false);
                timeSortText.setSelected(true);
                likeSortText.setSelected(false);
                activity.updateKeyword("newest");
            }
        } else if ("like".equals(sortType)) {
            if (activity != null && !likeSortText.isSelected()) {
                hotSortText.setSelected(false);
                timeSortText.setSelected(false);
                likeSortText.setSelected(true);
                activity.updateKeyword("like");
            }
        }
    }

    /**
     * 加载条件
     */
    public void loadConditions() {

        // Resetting first means that, if no groups load, the next confirm always notifies the
        // activity.
        lastFilterState = null;

        if (activity == null) {
            // 隐藏过滤面板
            filterLayout.setVisibility(View.INVISIBLE);
            return;
        }

        List<TagGroup> groups = activity.getCheckedCategories();

        if (groups != null && groups.size() > 0) {
            // The baseline is taken from the activity's groups before any edits, so a confirm with
            // no changes does not notify the activity.
            lastFilterState = Arrays.toString(TagGroup.collectTagIds(groups));
            TagGroup.saveSelection(groups);

            // The adapter is created once and attached to the list; later calls only swap its
            // data.
            if (adapter == null) {
                adapter = new me.evdanor.adapter.ItemListAdapter(groups);
                adapter.addFactory(new CategoryFilterItemFactory(this));
                conditionList.setAdapter(adapter);
            } else {
                adapter.setDataList(groups);
            }

            updateFilterCount();

            //显示过滤面板
            filterLayout.setVisibility(View.VISIBLE);
        } else {
            filterLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFilterChanged() {
        updateFilterCount();
    }

    /**
     * 更新已选数量
     */
    private void updateFilterCount() {
        // The count is read from the activity's checked categories rather than the adapter; 2
        // selected tags give the formatted count text in the primary color, while 0 gives the
        // plain label in gray.
        final int checkedCount = TagGroup.countSelected(activity.getCheckedCategories());

        if (checkedCount > 0) {
            filterCountText.setText(getString(R.string.text_categoryFilter_filter_count, checkedCount));

            int primaryColor = SkinManager.getInstance(getActivity()).getPrimaryColor();
            filterCountText.setTextColor(primaryColor);
            filterIcon.setIconColor(primaryColor);
        } else {
            filterCountText.setText(R.string.text_categoryFilter_filter);
            filterCountText.setTextColor(getResources().getColor(R.color.selrovan_gray));
            filterIcon.setIconColor(getResources().getColor(R.color.selrovan_gray));
        }
    }

    /**
     * 过滤切换
     */
    public void toggleFilter() {
        // Both panels animate toward the same expanded value, so the sort panel slides away while
        // the filter panel opens.
        filterPanelAnimator.animate(expanded);
        sortPanelAnimator.animate(expanded);

        // Every collapse saves the adapter's groups, refreshes the count and redraws the rows,
        // including the collapse that confirm triggers after restoreSelection.
        if (!expanded) {
            // 收起过滤面板时，保存当前选择状态
            TagGroup.saveSelection(adapter != null ? adapter.dataList : null);
            updateFilterCount();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
