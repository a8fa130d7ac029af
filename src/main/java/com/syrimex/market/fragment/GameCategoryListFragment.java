/*
 * Shows a category list page. On lazy load it sends two requests as one group: a jump-list request
 * whose result is read as a BannerGroup, and a category-list request. buildItems merges the
 * results into one list, with the banner group first and then one HomeLayout per category, and an
 * item adapter with two factories binds that list to the ListView. Row clicks come back through
 * onCategoryClick and onAreaClick, which log the event and then navigate. Pull-to-refresh sends
 * the same pair again and swaps the new data into the existing adapter.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.CategoryDetailActivity;
import com.syrimex.market.adapter.itemfactory.CategoryHeadItemFactory;
import com.syrimex.market.adapter.itemfactory.CategoryItemFactory;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.log.TimingTracker;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.BannerGroup;
import com.syrimex.market.model.Category;
import com.syrimex.market.model.HomeLayout;
import com.syrimex.market.model.JumpInfo;
import com.syrimex.market.model.NavItem;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CategoryJumpListRequest;
import com.syrimex.market.net.request.CategoryListRequest;
import com.syrimex.market.widget.HintView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own refresh listener and as the click listener for both item factories, so every row
 * click ends up in this fragment.
 */
@PageName(value = "NavigationGameCategory")
public class GameCategoryListFragment extends SelroVanFragment implements SwipeRefreshLayout.OnRefreshListener, CategoryHeadItemFactory.CategoryHeadListener, CategoryItemFactory.OnCategoryClickListener {
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Stays null until the first successful load, or until a refresh that succeeds first.
     * isViewReady uses this null check to decide whether there is anything to show.
     */
    private me.evdanor.adapter.ItemListAdapter adapter;
    private HintView hintView;
    /**
     * categoryId goes to CategoryJumpListRequest and categoryType goes to CategoryListRequest, in
     * both loadData and onRefresh().
     */
    protected int categoryId = 0;
    /**
     * Besides choosing the category list, this value picks the timing sample name in loadData.
     * Only the two literal values compared there record a sample and a checkpoint.
     */
    protected String categoryType = "category_v2_game";

    /**
     * Created and started in onCreate, paused in onViewStateRestored, sampled and checkpointed
     * around the first load, and stopped after the first successful load. onRefresh never touches
     * it.
     */
    public TimingTracker pageTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTimer = new TimingTracker(getActivity(), getClass().getSimpleName());
        pageTimer.start();
        setLazyLoadEnabled(true);
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        refreshLayout = (SwipeRefreshLayout) findChildView(R.id.refresh_listFragment_refresh);
        listView = (ListView) findChildView(R.id.list_listFragment_content);
        hintView = (HintView) findChildView(R.id.hint_listFragment_hint);

        refreshLayout.setOnRefreshListener(this);

        listView.setDivider(getResources().getDrawable(R.drawable.shape_divider_module));

        // The loading hint appears as soon as the views are bound. The list area shows it until
        // showData hides it or an error replaces it.
        hintView.newLoadingBuilder().show();

        pageTimer.pause();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_list;
    }

    @Override
    public final void loadData() {
        // The result handler is enabled only for the span of the request. Both callbacks disable
        // it again before doing anything else.
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();
        // Sample names depend on categoryType. With any other value the request still goes out
        // with no sample or checkpoint, though markBegin and stop still run on success.
        if (categoryType.equals("category_v2_game")) {
            pageTimer.addSample("GameCategoryListFragment", System.currentTimeMillis());
        } else if (categoryType.equals("category_v2_software")) {
            pageTimer.addSample("SoftWareCategoryListFragment", System.currentTimeMillis());
        }
        // Both requests go out as one group, and the listener gets an array of their results. That
        // array is read by index in the order the requests are added below.
        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getActivity(), new ResponseListener<Object[]>() {
            @Override
            public void onSuccess(Object[] responses) {
                if (categoryType.equals("category_v2_game")) {
                    pageTimer.checkpoint("GameCategoryListFragment");
                } else if (categoryType.equals("category_v2_software")) {
                    pageTimer.checkpoint("SoftWareCategoryListFragment");
                }
                pageTimer.markBegin();
                setResultHandlerEnabled(false);
                BannerGroup banners = (BannerGroup) responses[0];
                List<Category> categories = (List<Category>) responses[1];
                List<Object> items = buildItems(banners, categories);
                // The adapter is built with both factories before beginExternalProcess is called,
                // and its non-null value is what isViewReady checks.
                adapter = new me.evdanor.adapter.ItemListAdapter(items);
                adapter.addFactory(new CategoryItemFactory(GameCategoryListFragment.this));
                adapter.addFactory(new CategoryHeadItemFactory(GameCategoryListFragment.this));
                beginExternalProcess();
                pageTimer.stop();
            }

            @Override
            public void onError(RequestError error) {
                setResultHandlerEnabled(false);
                // On failure the adapter stays null. The hint view shows the error, and its click
                // handler calls endExternalProcess.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        });

        // Order matters: this request's result is read as responses[0] and the category list's as
        // responses[1]. Swapping these two calls would break the casts in both success callbacks.
        requestGroup.addRequest2(new CategoryJumpListRequest(getActivity(), categoryId));
        requestGroup.addRequest2(new CategoryListRequest(getActivity(), categoryType, null));
        requestGroup.commitFor(this);
    }

    @Override
    public final boolean isViewReady() {
        // True once loadData or onRefresh has created the adapter, even if buildItems gave it an
        // empty list or null.
        return adapter != null;
    }

    @Override
    public final void showData() {
        // Binds the adapter built in the success callback and hides the hint that has been showing
        // since onViewStateRestored.
        listView.setAdapter(adapter);
        hintView.hide(false);
    }

    @Override
    public final void onCategoryClick(Category categoryInfo, int currentPosition, int blockId, int itemId) {
        // Logging happens only when the category has info, because the event target and the
        // statistic both use its categoryId. Navigation below runs either way.
        if (categoryInfo.info != null) {
            PageEventBuilder builder = getDefaultLogger()
                    .createEvent("category")
                    .setTargetId(categoryInfo.info.categoryId);
            builder.blockId = blockId;
            builder.index = itemId;
            builder.commit();

            StatFactory.createEventWithInt("category", categoryInfo.info.categoryId)
                    .submit(getActivity());
        }

        FragmentActivity activity = getActivity();
        String pageName = getDefaultLogger().pageName;
        // A category with its own jump target (or whose first child has one) opens it directly
        if (categoryInfo.jumpInfo != null) {
            JumpInfo jumpInfo = categoryInfo.jumpInfo;
            // The category's own name overwrites the title on the JumpInfo object itself before
            // the jump.
            if (categoryInfo.info != null) {
                jumpInfo.title = categoryInfo.info.name;
            }
            jumpInfo.jump(activity, pageName);
            return;
        }
        // Fallback: the first child's jumpInfo is used only if the child list is non-empty and its
        // first entry is non-null with a jumpInfo. Later children are never checked. For example,
        // a category with no jumpInfo whose first child has one opens that child's target, titled
        // with the parent's name.
        if (categoryInfo.list != null && !categoryInfo.list.isEmpty() && categoryInfo.list.get(0) != null && categoryInfo.list.get(0).jumpInfo != null) {
            JumpInfo jumpInfo = categoryInfo.list.get(0).jumpInfo;
            if (categoryInfo.info != null) {
                jumpInfo.title = categoryInfo.info.name;
            }
            jumpInfo.jump(activity, pageName);
            return;
        }
        // Last resort opens the category detail screen and passes the clicked position through.
        // With no jumpInfo anywhere and no info, the click does nothing.
        if (categoryInfo.info != null) {
            CategoryDetailActivity.start(activity, categoryInfo.info.categoryId, categoryInfo.info.name, currentPosition);
        }
    }

    @Override
    public final void onAreaClick(NavItem areaInfo, int blockId, int itemId) {
        // Unlike onCategoryClick, logging here always runs and uses the area's id directly, so
        // areaInfo must be non-null.
        PageEventBuilder builder = getDefaultLogger()
                .createEvent("category")
                .setTargetId(areaInfo.id);
        builder.index = itemId;
        builder.blockId = blockId;
        builder.commit();

        ((LogEvent) StatFactory.createEventWithInt("view", areaInfo.id))
                .lookup("event_category_jump")
                .addParam("key_category_jump_click", areaInfo.name)
                .send(getActivity());

        // Navigation runs only after both log events have been sent.
        areaInfo.jump(getActivity(), getDefaultLogger().pageName, null);
    }

    /**
     * Runs the same two requests as loadData, in the same order. It replaces the items in the
     * existing adapter, building one only when none exists yet, and it clears the refreshing state
     * on both success and error.
     */
    @Override
    public final void onRefresh() {
        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getActivity(), new ResponseListener<Object[]>() {
            @Override
            public void onSuccess(Object[] responses) {
                refreshLayout.setRefreshing(false);
                BannerGroup banners = (BannerGroup) responses[0];
                List<Category> categories = (List<Category>) responses[1];
                List<Object> items = buildItems(banners, categories);
                // The adapter can still be null if a refresh succeeds before the first load did.
                // In that case it is built exactly as in loadData.
                if (adapter == null) {
                    adapter = new me.evdanor.adapter.ItemListAdapter(items);
                    adapter.addFactory(new CategoryItemFactory(GameCategoryListFragment.this));
                    adapter.addFactory(new CategoryHeadItemFactory(GameCategoryListFragment.this));
                    beginExternalProcess();
                } else {
                    // Otherwise only the data list is swapped, so the ListView keeps the same
                    // adapter.
                    adapter.setDataList(items);
                }
            }

            @Override
            public void onError(RequestError error) {
                refreshLayout.setRefreshing(false);
                // A failed refresh only shows a message, and the list already on screen stays as
                // it was.
                error.showMessage(getActivity());
            }
        });

        requestGroup.addRequest2(new CategoryJumpListRequest(getActivity(), categoryId));
        requestGroup.addRequest2(new CategoryListRequest(getActivity(), categoryType, null));
        requestGroup.commitFor(this);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    /**
     * Returns null only when categories is null or empty and banners is null. Otherwise it returns
     * a list with the banner group first, if it has content, followed by one HomeLayout per
     * category. A banner group with no primary and no items is dropped, so with no categories that
     * case gives an empty list, not null.
     */
    protected static List<Object> buildItems(BannerGroup banners, List<Category> categories) {
        if (categories != null && categories.size() > 0 || banners != null) {
            if (banners != null) {
                if (banners.primary == null && (banners.items == null || banners.items.size() == 0)) {
                    banners = null;
                }
            }

            // The capacity is only a size hint: one slot per category plus one for the banner
            // group.
            List<Object> items = new ArrayList<>((categories != null ? categories.size() : 0) + (banners != null ? 1 : 0));
            if (banners != null) {
                items.add(banners);
            }
            if (categories != null && categories.size() > 0) {
                for (Category category : categories) {
                    // Each category becomes one HomeLayout with itself as home, even when it has
                    // no children.
                    HomeLayout layoutForGame = new HomeLayout();
                    layoutForGame.home = category;
                    if (category.list != null && category.list.size() > 0) {
                        for (Category categoryChild : category.list) {
                            // Children whose info name equals this literal are skipped and take no
                            // slot. This requires every child to have non-null info.
                            if ("全部".equals(categoryChild.info.name)) {
                                continue;
                            }

                            // Remaining children fill the six slots in this fixed order, and the
                            // loop stops once banners is filled, so at most six children are used.
                            // For example, with eight children and the literal-named one first,
                            // children two to seven fill games through banners and the eighth is
                            // ignored.
                            if (layoutForGame.games == null) {
                                layoutForGame.games = categoryChild;
                            } else if (layoutForGame.apps == null) {
                                layoutForGame.apps = categoryChild;
                            } else if (layoutForGame.topics == null) {
                                layoutForGame.topics = categoryChild;
                            } else if (layoutForGame.rankings == null) {
                                layoutForGame.rankings = categoryChild;
                            } else if (layoutForGame.editorPicks == null) {
                                layoutForGame.editorPicks = categoryChild;
                            } else if (layoutForGame.banners == null) {
                                layoutForGame.banners = categoryChild;
                                break;
                            }
                        }
                    }

                    items.add(layoutForGame);
                }
            }

            return items;
        } else {
            return null;
        }
    }
}
