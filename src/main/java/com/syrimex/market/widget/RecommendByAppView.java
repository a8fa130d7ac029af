/*
 * Block of up to three apps recommended for a given app, with loading, empty and list states of
 * which one is shown at a time. loadRecommend binds a list already cached on
 * AppInfo.downloadRecommendList if there is one; otherwise it shows loading and requests one. Apps
 * with medal tags first try the gene-based request and fall back to the plain relative request
 * when that fails or returns nothing; apps without tags go straight to the relative request. Any
 * non-empty result is cached on the AppInfo, bound into the three fixed slots and logged. Only one
 * request is held at a time, and starting one cancels the old one.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.MedalInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.RequestOwner;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppDetailGeneDefaultRequest;
import com.syrimex.market.net.request.RecommendByAppRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.AppItemBinder;

import java.util.List;

import org.json.JSONArray;

public class RecommendByAppView extends LinearLayout {

    private TextView titleText;
    private View loadingView;
    private View emptyView;
    private ViewGroup appsContainer;

    /**
     * In-flight request, or null; each listener clears it on success or error, and a gene fallback
     * then stores the relative request here.
     */
    private SelroVanRequest request;

    public RecommendByAppView(Context context) {
        super(context);
        initViews(context);
    }

    public RecommendByAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_app_relative_recommend, this, true);

        titleText = (TextView) findViewById(R.id.text_appRelativeRecommend_title);
        loadingView = findViewById(R.id.linear_appRelativeRecommend_loading);
        emptyView = findViewById(R.id.linear_appRelativeRecommend_empty);
        appsContainer = (ViewGroup) findViewById(R.id.linear_appRelativeRecommend_apps);
    }

    // 加载相似推荐
    public final void loadRecommend(final AppInfo appInfo, final int position, final String page, final RequestOwner callback) {
        // A cached list skips the network, and any pending request is cancelled and cleared before
        // the cached list is bound.
        if (appInfo.downloadRecommendList != null) {
            if (request != null) {
                request.cancel();
                request = null;
            }
            bindDownloadRecommend(appInfo, appInfo.downloadRecommendList, position, page);
        } else {
            dispatchRecommend(appInfo, position, page, callback);
        }
    }

    /**
     * Expects appsContainer to hold at least three children, one per slot. Slot i shows list item
     * i, and slots past the list size become INVISIBLE, so they keep their space. A two-item list,
     * for instance, fills slots 0 and 1 and hides slot 2, and items past the third are never
     * shown.
     */
    private void bindDownloadRecommend(AppInfo appInfo, List<AppInfo> list, int position, String page) {
        titleText.setText(getContext().getString(R.string.title_recommendByDownload, appInfo.name));
        for (int i = 0; i < 3; i++) {
            if (i >= list.size()) {
                appsContainer.getChildAt(i).setVisibility(INVISIBLE);
                continue;
            }
            final AppInfo app3 = list.get(i);
            View appItemView3 = appsContainer.getChildAt(i);

            SelroVanImageView icon = (SelroVanImageView) appItemView3.findViewById(R.id.item_recommend_icon);
            TextView name = (TextView) appItemView3.findViewById(R.id.item_recommend_name);
            TextView detail = (TextView) appItemView3.findViewById(R.id.item_recommend_detail);
            DownloadButton button3 = (DownloadButton) appItemView3.findViewById(R.id.item_recommend_operation);

            AppItemBinder.setTitle(name, app3);
            AppItemBinder.setIcon(icon, app3);
            AppItemBinder.setSizeText(detail, app3);
            button3.bindAppInfo(app3, 0, position, page);
            // Each bind sets a new listener holding this slot's current app, replacing the earlier
            // one.
            appItemView3.setOnClickListener(new AppClickListener(app3));
            // Needed because an earlier, shorter list may have left this slot INVISIBLE.
            appItemView3.setVisibility(VISIBLE);
        }
        showApps();
    }

    private void dispatchRecommend(final AppInfo appInfo, final int position, final String page, final RequestOwner callback) {
        // The loading state is shown before the old request is cancelled and the new one is
        // chosen.
        showLoading();
        if (request != null) {
            request.cancel();
            request = null;
        }

        if (appInfo.tags2 != null && appInfo.tags2.size() > 0) {
            // 按照基因特征请求详情默认应用列表
            requestGeneRecommend(appInfo, position, page, callback);
        } else {
            // 此App没有基因特征，请求默认列表
            requestRelativeRecommend(appInfo, position, page, callback);
        }
    }

    private void requestGeneRecommend(final AppInfo appInfo, final int position, final String page, final RequestOwner callback) {
        // Sends every medal id as a JSON array together with the package name.
        JSONArray medalJsonArray = new NullSafeJsonArray();
        for (MedalInfo medalInfo : appInfo.tags2) {
            medalJsonArray.put(medalInfo.id);
        }

        SelroVanListRequest request = new AppDetailGeneDefaultRequest(getContext(), appInfo.packageName, medalJsonArray, new ResponseListener() {
            @Override
            public void onSuccess(Object result) {
                AppListResponse response = (AppListResponse) result;
                RecommendByAppView.this.request = null;
                // A null response, missing list or empty list counts as no result. It falls back
                // to the relative request, which keeps the loading state and becomes the new
                // pending request.
                if (response == null || response.list == null || response.list.size() <= 0) {
                    requestRelativeRecommend(appInfo, position, page, callback);
                } else {
                    // Caching on the AppInfo lets a later loadRecommend with the same object bind
                    // without a request.
                    appInfo.downloadRecommendList = response.list;
                    bindDownloadRecommend(appInfo, appInfo.downloadRecommendList, position, page);

                    // Only the first three ids, the ones the slots can show, go into the stat
                    // event, so six results log ids 0 to 2, though the loop walks the whole list.
                    JSONArray jsonArray = new NullSafeJsonArray();
                    for (int i = 0; i < appInfo.downloadRecommendList.size(); i++) {
                        if (i < 3) {
                            jsonArray.put(appInfo.downloadRecommendList.get(i).appId);
                        }
                    }
                    ((LogEvent) StatFactory.createDurationEvent("downloadRecommend").setIdArray(jsonArray)
                            .setParam(appInfo.packageName)).submit(getContext());
                }
            }

            @Override
            public void onError(RequestError error) {
                // An error falls back the same way an empty result does.
                RecommendByAppView.this.request = null;
                requestRelativeRecommend(appInfo, position, page, callback);
            }
        });
        // Asks for six apps, although at most three are shown.
        request.pageSize = 6;
        // Stored before commitFor so the next load can cancel it.
        this.request = request;
        this.request.commitFor(callback);
    }

    private void requestRelativeRecommend(final AppInfo appInfo, final int position, final String page, final RequestOwner callback) {
        SelroVanListRequest request = new RecommendByAppRequest(getContext(), appInfo.packageName, new ResponseListener() {
            @Override
            public void onSuccess(Object result) {
                AppListResponse response = (AppListResponse) result;
                RecommendByAppView.this.request = null;
                // This request has no fallback: an empty or failed result shows the empty state.
                if (response == null || response.isEmpty()) {
                    emptyView.setVisibility(VISIBLE);
                    loadingView.setVisibility(GONE);
                    appsContainer.setVisibility(GONE);
                } else {
                    // Cached and logged the same way as the gene result.
                    appInfo.downloadRecommendList = response.list;
                    bindDownloadRecommend(appInfo, appInfo.downloadRecommendList, position, page);

                    JSONArray jsonArray = new NullSafeJsonArray();
                    for (int i = 0; i < appInfo.downloadRecommendList.size(); i++) {
                        if (i < 3) {
                            jsonArray.put(appInfo.downloadRecommendList.get(i).appId);
                        }
                    }
                    ((LogEvent) StatFactory.createDurationEvent("downloadRecommend").setIdArray(jsonArray)
                            .setParam(appInfo.packageName)).submit(getContext());
                }
            }

            @Override
            public void onError(RequestError error) {
                RecommendByAppView.this.request = null;
                emptyView.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                appsContainer.setVisibility(GONE);
            }
        });
        request.pageSize = 6;
        this.request = request;
        this.request.commitFor(callback);
    }

    private void showApps() {
        emptyView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        appsContainer.setVisibility(VISIBLE);
    }

    private void showLoading() {
        emptyView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        appsContainer.setVisibility(GONE);
    }

    /**
     * Inner class, so it reads the enclosing view's context at click time; it opens the detail
     * page for the app it was built with.
     */
    final class AppClickListener implements OnClickListener {

        AppInfo app;

        AppClickListener(AppInfo appInfo) {
            this.app = appInfo;
        }

        @Override
        public void onClick(View v) {
            getContext().startActivity(AppDetailActivity.createIntent(getContext(), app.appId, app.packageName));
        }
    }
}
