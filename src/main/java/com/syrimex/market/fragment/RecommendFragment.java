/*
 * Builds the home featured list: a banner header, a skip-link header, a header of installed
 * download records, then recommended apps with pull-to-refresh and paging. loadData sends three
 * requests as one group. Their responses are read by index in the order they were added: banners,
 * skip links, apps. It builds the adapter and the header groups from them, and onRefresh later
 * replaces the data of those same groups. onLoadMore appends pages from pageCursor. loadNotifyApps
 * may finish before or after the adapter exists, so it fills notifyGroup directly or parks the
 * records in recommendApps for loadData.
 */
package com.syrimex.market.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.activity.DownloadManageActivity;
import com.syrimex.market.adapter.itemfactory.AppCommonItemFactory;
import com.syrimex.market.adapter.itemfactory.BannerItemFactory3;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.NoInstallRemindItemFactory;
import com.syrimex.market.adapter.itemfactory.RecommendSkipLinkItemFactory;
import com.syrimex.market.download.DownloadedRecord;
import com.syrimex.market.feature.InstalledTaskLoader;
import com.syrimex.market.jump.JumpInterceptor;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.log.TimingTracker;
import com.syrimex.market.mainui.DownloadStateRegistry;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.BannerList;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.BannerListRequest;
import com.syrimex.market.net.request.RecommendAppRequest;
import com.syrimex.market.net.request.RecommendSkipLinkListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ScrollProgressListener;
import com.syrimex.market.widget.HintView;

import java.util.Collection;
import java.util.List;

import me.evdanor.adapter.OnListLoadMoreListener;
import me.evdanor.adapter.ListHeaderFooterItem;

/**
 * 首页首选推荐列表
 */
@PageName(value = "NavigationFeatured")
public class RecommendFragment extends SelroVanFragment implements SwipeRefreshLayout.OnRefreshListener,
        NoInstallRemindItemFactory.NoInstallRemindCallback, JumpInterceptor, OnListLoadMoreListener {

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private HintView hintView;
    /**
     * Times the first load. It starts in onCreate, is paused once the view is set up, gets a
     * requestGroup sample and checkpoint around the network round trip, and stops at the end of
     * the group's success handler.
     */
    private TimingTracker loadTimer;

    /**
     * Read only once, when loadData's success handler creates notifyGroup. While notifyGroup is
     * null, each later load overwrites it.
     */
    private List<DownloadedRecord> recommendApps; // notifyGroup创建前加载到的安装记录
    private me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * Start index for the next recommended page. It is set from getNextStart after the first load,
     * each refresh and each load-more.
     */
    private int pageCursor = 0;

    private ListHeaderFooterItem bannerGroup;   //bannerItem的数据绑定信息
    private ListHeaderFooterItem notifyGroup;   // 安装完成提醒的绑定信息
    private ListHeaderFooterItem skipLinkGroup; //精选页跳转链接列表信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册下载状态监听
        registerDownloadListener(new DownloadStateRegistry.DownloadListener2() {
            @Override
            public void onBroadcast(Intent intent) {
                loadNotifyApps();
            }

            @Override
            public void onStateChanged() {
            }
        });


        // The tracker is labelled with the class's simple name.
        loadTimer = new TimingTracker(getActivity(), getClass().getSimpleName());
        loadTimer.start();
    }

    @Override
    public void onViewStateRestored(View view, Bundle savedInstanceState) {
        refreshLayout = (SwipeRefreshLayout) findChildView(R.id.layout_recommendListFragment_refresh);
        listView = (ListView) findChildView(R.id.list_recommendListFragment_content);
        hintView = (HintView) findChildView(R.id.hint_recommendListFragment_hint);

        findChildView(R.id.iv_recommendListFragment_promote_gif);

        View view_recommendListFragment_headBackground = findChildView(R.id.view_recommendListFragment_headBackground);
        View view_recommendListFragment_windowContentOverlay = findChildView(R.id.view_recommendListFragment_windowContentOverlay);

        View view_mainFragment_head = getActivity().findViewById(R.id.layout_mainFragment_head);
        int navigationBarHeight=0;

        // When the main screen's head view exists, the header background takes its height and that
        // height also offsets the refresh spinner below. Otherwise the background is hidden and
        // the offset stays 0.
        if (view_mainFragment_head != null) {
            //设置headView背景颜色可改变(融入效果)
            ViewGroup.LayoutParams layoutParams = view_recommendListFragment_headBackground.getLayoutParams();
            layoutParams.height = view_mainFragment_head.getLayoutParams().height;
            view_recommendListFragment_headBackground.setLayoutParams(layoutParams);
            view_recommendListFragment_headBackground .setVisibility(View.VISIBLE);

            navigationBarHeight=view_mainFragment_head.getLayoutParams().height;
        }else {
            view_recommendListFragment_headBackground .setVisibility(View.GONE);
        }

        // 特殊处理 toolbar融入效果：随列表滚动改变头部背景透明度
        final ColorDrawable viewDrawable=new ColorDrawable(getSkin().getToolbarBackgroundColor(getActivity()));
        // Both the header colour and the overlay start fully transparent, so at the top of the
        // list the header shows nothing.
        viewDrawable.setAlpha(0);
        view_recommendListFragment_headBackground.setBackgroundDrawable(viewDrawable);
        final Drawable overlayDrawable = view_recommendListFragment_windowContentOverlay.getBackground();
        overlayDrawable.setAlpha(0);

        ScrollProgressListener scrollListener = new ScrollProgressListener(){
            @Override
            public void onProgressChanged(float progress) {
                // Progress maps linearly to alpha. For example, 0.5 gives (int)127.5 = 127 and 1.0
                // gives 255, the full toolbar colour on both drawables.
                int  alpha=(int)(progress*255);
                viewDrawable.setAlpha(alpha);
                overlayDrawable.setAlpha(alpha);
            }
        };
        // The listener's distance is the header background's layout height, which above was
        // matched to the main head view when present.
        scrollListener.distance = view_recommendListFragment_headBackground.getLayoutParams().height;
        listView.setOnScrollListener(scrollListener);


        // The spinner ends 64 dp plus the head height down. At density 3 with a 150 px head, that
        // is 192 + 150 = 342 px.
        float endTarget = DensityUtil.dpToPx(getActivity(), 64);
        endTarget += navigationBarHeight;
        refreshLayout.setProgressViewEndTarget(false, (int) endTarget);
        refreshLayout.setOnRefreshListener(this);
        loadTimer.pause();
        hintView.newLoadingBuilder().show();
    }

    @Override
    public boolean isViewReady() {
        return adapter != null;
    }

    @Override
    public void showData() {
        listView.setAdapter(adapter);
        hintView.hide(false);
    }


    @Override
    public void loadData() {
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();
        // Marks the start of the network group. The success handler checkpoints the same key to
        // measure the round trip.
        loadTimer.addSample("requestGroup", System.currentTimeMillis());
        //获取推介页最上部的轮播图数据

        SelroVanRequestGroup thisRequestGroup = new SelroVanRequestGroup(getActivity(), new ResponseListener<Object[]>() {
            @Override
            public void onSuccess(Object[] response) {
                loadTimer.checkpoint("requestGroup");
                loadTimer.markBegin();
                setResultHandlerEnabled(false);

                // The indices follow the order of the addRequest2 calls below: 0 banners, 1 skip
                // links, 2 recommended apps. Reordering those calls breaks these casts.
                AppListResponse bannerListResponse = (AppListResponse) response[0]; //获取banner集合数据

                //获取跳转链接列表的数据
                List skipLinkInfos = (List) response[1];

                AppListResponse appListResponse = (AppListResponse) response[2]; //获取推荐基本数据

                // Only a non-empty app list builds the adapter. With no apps the empty hint shows,
                // even if banners or skip links came back.
                if (appListResponse != null && appListResponse.list != null && appListResponse.list.size() > 0) {
                    // On this first load pageCursor is still 0, so the logged range starts at 0
                    // and spans the page size.
                    LogEvent promoteLogEvent = (LogEvent) StatFactory.createErrorEvent("appListFeatured")
                            .range(pageCursor, appListResponse.list.size())
                            .setGoodsIds(appListResponse.list);
                    promoteLogEvent.submit(getActivity());


                    adapter = new me.evdanor.adapter.ItemListAdapter(appListResponse.list);

                    BannerList bannerList = null;
                    if (bannerListResponse != null && bannerListResponse.list != null && bannerListResponse.list.size() > 0) {
                        ((LogEvent) StatFactory.createErrorEvent("appListBanner")
                                .range(0, bannerListResponse.list.size())
                                .setOtherIds(bannerListResponse.list)).submit(getActivity());

                        bannerList = new BannerList(bannerListResponse.list);
                    }

                    //轮播图Item的操作,通过adapter添加实体类绑定到bannerItemFactory的itemGroup中
                    BannerItemFactory3 bannerItemFactory = new BannerItemFactory3(getActivity(), "featured_banner_click", userVisibleController);
                    bannerItemFactory.fullWidth = true;
                    bannerItemFactory.wideBanner = true;
                    // The header is added even when bannerList is null and is only hidden. A later
                    // refresh can then fill and show it without rebuilding the adapter.
                    bannerGroup = adapter.addHeaderItem(bannerItemFactory, bannerList);
                    bannerGroup.setVisible(bannerList != null);

                    //精选页跳转链接列表的加载,通过adapter添加实体类绑定到RecommendSkipLinkItemFactory的itemGroup中
                    RecommendSkipLinkItemFactory munuListItemFactory = new RecommendSkipLinkItemFactory(new RecommendSkipLinkItemFactory.ActivityRef(getActivity()));

                    skipLinkGroup = adapter.addHeaderItem(munuListItemFactory, skipLinkInfos);
                    // A null or empty skip-link list keeps its header hidden, but the group still
                    // exists for onRefresh.
                    skipLinkGroup.setVisible(skipLinkInfos != null && skipLinkInfos.size() > 0);


                    //显示当前推荐页安装的应用板块
                    NoInstallRemindItemFactory noInstallRemindItemFactory = new NoInstallRemindItemFactory(RecommendFragment.this);
                    // Takes any records loaded before this point. From now on loadNotifyApps
                    // writes into notifyGroup instead of recommendApps.
                    notifyGroup = adapter.addHeaderItem(noInstallRemindItemFactory, recommendApps);
                    notifyGroup.setVisible(recommendApps != null && recommendApps.size() > 0);

                    AppCommonItemFactory appCommonItemFactory = new AppCommonItemFactory(RecommendFragment.this,
                            new AppCommonItemFactory.AppClickHandler(getActivity()));
                    // The app item factory receives the same notify group that onCloseClick and
                    // loadNotifyApps act on.
                    appCommonItemFactory.notifyGroup = notifyGroup;
                    adapter.addFactory(appCommonItemFactory);

                    adapter.setLoadMoreFactory(new LoadMoreItemFactory(RecommendFragment.this));


                    pageCursor = appListResponse.getNextStart();
                    // If the first page is already the last, load-more is marked finished straight
                    // away.
                    adapter.setLoadMoreEnd(appListResponse.isLastPage());
                    beginExternalProcess();
                } else {
                    hintView.newEmptyBuilder(getString(R.string.hint_recommend_empty)).show();
                }
                // Reached after both the list branch and the empty branch. onError does not stop
                // the timer.
                loadTimer.stop();
            }

            @Override
            public void onError(RequestError error) {
                setResultHandlerEnabled(false);
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        });

        //Banner数据请求
        thisRequestGroup.addRequest2(new BannerListRequest(getActivity(), 903, null));

        //跳转链接列表数据请求
        thisRequestGroup.addRequest2(new RecommendSkipLinkListRequest(getActivity()));

        //推荐应用请求
        RecommendAppRequest recommendAppRequest = new RecommendAppRequest(getActivity(), null);
        // hideFiltered is set on the first load, on refresh and on load-more alike, so every page
        // is requested the same way.
        recommendAppRequest.hideFiltered = true;
        thisRequestGroup.addRequest2(recommendAppRequest);
        thisRequestGroup.commitFor(this);

        //更新安装应用板块
        loadNotifyApps();
    }

    @Override
    //下拉刷新
    public void onRefresh() {
        // Before a first successful load there are no header groups to update. Refresh then stops
        // its spinner and falls back to a full loadData, which shows its own loading hint.
        if (adapter == null) {
            refreshLayout.setRefreshing(false);
            loadData();
            return;
        }
        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getActivity(), new ResponseListener<Object[]>() {
            @Override
            public void onSuccess(Object[] responses) {
                // The spinner is stopped first in both callbacks, whatever the result.
                refreshLayout.setRefreshing(false);

                AppListResponse bannerListResponse = (AppListResponse) responses[0];
                List skipLinkInfos = (List) responses[1];
                AppListResponse appListResponse = (AppListResponse) responses[2];
                if (appListResponse != null && appListResponse.list != null && appListResponse.list.size() > 0) {
                    // The range starts at 0 because a refresh replaces the whole list from its
                    // first page.
                    LogEvent promoteLogEvent = (LogEvent) StatFactory.createErrorEvent("appListFeatured")
                            .range(0, appListResponse.list.size())
                            .setGoodsIds(appListResponse.list);
                    promoteLogEvent.submit(getActivity());

                    BannerList bannerList = null;
                    if (bannerListResponse != null && bannerListResponse.list != null && bannerListResponse.list.size() > 0) {
                        ((LogEvent) StatFactory.createErrorEvent("appListBanner")
                                .range(0, bannerListResponse.list.size())
                                .setOtherIds(bannerListResponse.list)).submit(getActivity());
                        bannerList = new BannerList(bannerListResponse.list);
                    }

                    // The existing headers are updated in place. notifyGroup is left to
                    // loadNotifyApps.
                    bannerGroup.setVisible(bannerList != null);
                    bannerGroup.setData(bannerList);

                    skipLinkGroup.setVisible(skipLinkInfos != null && skipLinkInfos.size() > 0);
                    skipLinkGroup.setData(skipLinkInfos);

                    // Replaces all items and resets pageCursor from this first page, dropping
                    // pages appended earlier.
                    adapter.setDataList(appListResponse.list);
                    pageCursor = appListResponse.getNextStart();
                    adapter.setLoadMoreEnd(appListResponse.isLastPage());
                } else {
                    hintView.newEmptyBuilder(getString(R.string.hint_recommend_empty)).show();
                }
            }

            @Override
            public void onError(RequestError error) {
                refreshLayout.setRefreshing(false);
                // On failure the current list stays as it was and only a message is shown.
                error.showMessage(getActivity());
            }
        });
        //banner请求
        requestGroup.addRequest2(new BannerListRequest(getActivity(), 903, null));

        //跳转链接列表请求
        requestGroup.addRequest2(new RecommendSkipLinkListRequest(getActivity()));

        //推荐应用请求
        RecommendAppRequest listRequest = new RecommendAppRequest(getActivity(), null);
        listRequest.hideFiltered = true;
        requestGroup.addRequest2(listRequest);

        requestGroup.commitFor(this);
    }

    @Override
    // 加载更多
    public void onLoadMore(final me.evdanor.adapter.ItemListAdapter adapter) {
        RecommendAppRequest listRequest = new RecommendAppRequest(getActivity(), new ResponseListener() {
            @Override
            public void onSuccess(Object obj) {
                AppListResponse response = (AppListResponse) obj;
                // An empty page (all its apps installed and hidden) leaves the list untouched but
                // still moves the cursor on. Only a null response or a last-page flag ends paging.
                if (response != null && response.list != null && response.list.size() > 0) {
                    LogEvent promoteLogEvent = (LogEvent) StatFactory.createErrorEvent("appListFeatured")
                            .range(pageCursor, response.list.size())
                            .setGoodsIds(response.list);
                    promoteLogEvent.submit(getActivity());

                    // Only a non-empty page is appended and logged. Its range starts at the cursor
                    // that was used to request it.
                    adapter.addAll((Collection) response.list);
                }
                if (response != null) {
                    pageCursor = response.getNextStart();
                }
                adapter.setLoadMoreEnd(response == null || response.isLastPage());
            }

            @Override
            public void onError(RequestError error) {
                // pageCursor is unchanged on failure, so the next attempt asks for the same start
                // index.
                adapter.loadMoreFailed();
                error.showMessage(getActivity());
            }
        });
        listRequest.hideFiltered = true;
        // Carries the cursor from the last successful page. It is 0 if nothing has loaded yet.
        listRequest.indexStart = pageCursor;
        listRequest.commitFor(this);
    }

    /**
     * 页面可见性变化时的回调，可见时重新加载安装记录
     */
    @Override
    public void onVisibilityUpdated(boolean visibility, boolean onResume) {
        super.onVisibilityUpdated(visibility, onResume);
        // Reloads only on becoming visible, in addition to download broadcasts and loadData.
        if (visibility) {
            loadNotifyApps();
        }
    }

    /**
     * Loads installed download records asynchronously and drops the result if the fragment is no
     * longer attached to an activity. Once notifyGroup exists, the records replace its data and it
     * shows only when the list is non-empty. Before notifyGroup exists, or after onCloseClick
     * nulls it, they go into recommendApps. In that case they stay hidden until loadData builds a
     * new header.
     */
    private void loadNotifyApps() {
        InstalledTaskLoader installedTaskLoader = new InstalledTaskLoader(getActivity());
        installedTaskLoader.loadInstalledTasks(new InstalledTaskLoader.InstalledTaskCallback() {
            @Override
            public void onTasksLoaded(List<DownloadedRecord> downloadRecord) {
                Context context = getActivity();
                if (context == null) {
                    /**
                     * 该页已经不存在容器了，直接返回
                     */
                    return;
                }
                if (notifyGroup != null) {
                    boolean launcher;

                    // Data is set before visibility. A null or empty list hides the header instead
                    // of showing it empty.
                    notifyGroup.setData(downloadRecord);
                    launcher = (downloadRecord != null && downloadRecord.size() > 0);
                    notifyGroup.setVisible(launcher);

                } else {
                    recommendApps = downloadRecord;
                }
            }
        });
    }

    @Override
    public void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_recommend_list;
    }

    /*************** 显示安装应用的模块 ***********************/
    // 关闭按钮
    @Override
    public void onCloseClick() {
        // Hides the header and drops the reference, so later loadNotifyApps results go to
        // recommendApps and stay hidden.
        if (notifyGroup != null) {
            notifyGroup.setVisible(false);
            notifyGroup = null;
        }

        StatFactory.createEvent("close_click").submit(getActivity());
        StatFactory.createEventBuilderWithParam("notify_install", "notify_install", "close_click").send(getActivity());

        Context context = getActivity();
        long currentTime = System.currentTimeMillis();
        // The same close time is stored under both keys.
        PrefsHelper.putLong(context, null, "installTime", currentTime);
        PrefsHelper.putLong(context, null, "installTimeTemp", currentTime);
    }

    @Override
    public void onInstallClick(DownloadedRecord downloadRecord) {
        Context context = getActivity();
        // Opens the detail page using the app id and category from the record's app info.
        Intent intent = AppDetailActivity.createIntent(getActivity(), downloadRecord.toAppInfo().appId,
                downloadRecord.toAppInfo().category);
        context.startActivity(intent);
    }

    @Override
    // 查看更多
    public void onViewMoreClick() {
        StatFactory.createEvent("more_click").submit(getActivity());
        StatFactory.createEventBuilderWithParam("notify_install", "notify_install", "more_click").send(getActivity());

        Intent intent = new Intent(getActivity(), DownloadManageActivity.class);
        // Tags the download manager screen with the page this click came from.
        intent.putExtra("from_page", "manage_page");
        startActivity(intent);
    }

    @Override
    public boolean intercept(Context context, String uri) {
        // Matching ignores case. A null uri returns false from equalsIgnoreCase, so no separate
        // empty check is needed.
        return context.getString(R.string.jump_type_recommend).equalsIgnoreCase(uri);
    }
}
