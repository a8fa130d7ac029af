/*
 * Shows one app's detail page. onCreate gets an app id or package name from a view link or from
 * the extras that the two createIntent methods set, rejects unusable requests, sets up the header
 * and list, and then calls loadAppDetail. loadAppDetail fetches the app record and its first
 * comments together. On success it colours the page from the app's detail config, fills an
 * ItemRecyclerAdapter with header rows, some of them hidden, and sends a second request group
 * whose results reveal those rows. The activity also listens to the download button and the list
 * items, and keeps the header's download badge in step with DownloadCountChangeEvent.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrimex.market.BaseActivity;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.AppDetailBottomItemFactory;
import com.syrimex.market.adapter.itemfactory.AppDetailTopItemFactory;
import com.syrimex.market.adapter.itemfactory.AppSetRecommendItemFactory;
import com.syrimex.market.adapter.itemfactory.CommentItemFactory2;
import com.syrimex.market.adapter.itemfactory.DeveloperAppsCardItemFactory;
import com.syrimex.market.adapter.itemfactory.NotificationItemFactory;
import com.syrimex.market.adapter.itemfactory.RelatedAppsItemFactory;
import com.syrimex.market.adapter.itemfactory.RuntimeTagsItemFactory;
import com.syrimex.market.adapter.itemfactory.SimpleLoadMoreFactory;
import com.syrimex.market.adapter.itemfactory.SnapshotsItemFactory;
import com.syrimex.market.download.increment.IncrementUpdateManager;
import com.syrimex.market.eventbus.AutoRegister;
import com.syrimex.market.eventbus.DownloadCountChangeEvent;
import com.syrimex.market.feature.badge.BadgeCounter;
import com.syrimex.market.feature.theme.FeatureSwitch;
import com.syrimex.market.fragment.AppNewsListFragment;
import com.syrimex.market.fragment.DeveloperDetailFragment;
import com.syrimex.market.jump.JumpHandler;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.PageResolver;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.log.TimingTracker;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.DeveloperInfo;
import com.syrimex.market.model.SearchRequest;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppDetailByIdRequest;
import com.syrimex.market.net.request.AppDetailByPackageNameRequest;
import com.syrimex.market.net.request.AppDetailCommentListRequest;
import com.syrimex.market.net.request.AppSetListRecommendRequest;
import com.syrimex.market.net.request.DeveloperRequest;
import com.syrimex.market.net.request.RecommendByAppRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.net.response.CommentListResponse;
import com.syrimex.market.skin.SkinBarHelper;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinDrawables;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.skin.StatusBarColor;
import com.syrimex.market.skin.StatusBarStyle;
import com.syrimex.market.skin.StatusBarTint;
import com.syrimex.market.util.ColorUtil2;
import com.syrimex.market.util.NumberParser;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.CircleWaveDownloadButton;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.NestHorizontalScrollRecyclerView;

import java.util.List;

import me.evdanor.adapter.ItemRecyclerAdapter;
import me.evdanor.adapter.RecyclerHeaderFooterItem;

import org.greenrobot.eventbus.Subscribe;

/**
 * 应用详情
 */
@AutoRegister
@PageName(value = "AppDetail")
@SkinConfig(type = SkinType.TRANSPARENT)
@StatusBarStyle(getColor = StatusBarColor.DARK)
public class AppDetailActivity extends BaseActivity implements View.OnClickListener, DeveloperAppsCardItemFactory.CardItemListener, CommentItemFactory2.CommentActionListener, RuntimeTagsItemFactory.DetailClickListener, DownloadButton.OnDownloadClickListener {
    /**
     * Times the page load: started in onCreate, paused on every focus change, sampled around both
     * request groups and stopped once the first adapter is attached.
     */
    TimingTracker loadTimer;

    /**
     * These holders are returned when the rows are added, so the recommendation response can later
     * set data on those rows and show or hide them without rebuilding the adapter.
     */
    RecyclerHeaderFooterItem footerHolder;
    RecyclerHeaderFooterItem developerAppsHolder;
    RecyclerHeaderFooterItem sameCategoryHolder;
    RecyclerHeaderFooterItem setHolder;
    /**
     * Holds the AppDetailBottomItemFactory row, which stays hidden until the recommendation group
     * finishes, whether it succeeds or fails.
     */
    RecyclerHeaderFooterItem commentHolder;
    /**
     * Holds the CommentItemFactory2 row, bound to the first page of comments.
     */
    private RecyclerHeaderFooterItem descriptionHolder;

    /**
     * Zero means no id was given; the detail request then falls back to packageName.
     */
    private int appId;
    private String packageName;
    /**
     * Set only from intent extras. When present, the download button is tagged with module
     * "search" and given this request as JSON.
     */
    private SearchRequest searchInfo;
    /**
     * Comes only from the old-style detail link and is copied into appInfo.deepLink after loading.
     */
    private String attr;

    Context activityContext;
    /**
     * Null until the first request group succeeds; the click handlers read it, so they rely on the
     * page having loaded.
     */
    AppInfo appInfo;
    /**
     * Holds the comment list response returned by the first request group, not the app record.
     */
    private CommentListResponse detailInfo;

    private FrameLayout rootLayout;
    private CircleWaveDownloadButton downloadButton;
    private HintView hintView;
    private NestHorizontalScrollRecyclerView recyclerView;
    private TextView entryNumberText;
    private ItemRecyclerAdapter adapter;
    /**
     * Both colours start from resources and are overridden when the detail config supplies a text
     * colour.
     */
    private int titleColor;
    private int descriptionColor;

    /**
     * Starting an activity from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK,
     * so the flag is added only in that case. onCreate reads these extras back when the intent is
     * not a VIEW link.
     */
    public static Intent createIntent(Context context, int appId, String pkgName) {
        Intent intent = new Intent();
        intent.setClassName(context, AppDetailActivity.class.getName());
        intent.putExtra("KEY_REQUEST_APP_ID", appId);
        intent.putExtra("KEY_REQUEST_PACKAGE_NAME", pkgName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Same as createIntent, plus the search request, which onCreate reads back with
     * getSerializableExtra.
     */
    public static Intent createIntentWithSearchInfo(Context context, int appId, String pkgName, SearchRequest searchInfo) {
        Intent intent = new Intent();
        intent.setClassName(context, AppDetailActivity.class.getName());
        intent.putExtra("KEY_REQUEST_APP_ID", appId);
        intent.putExtra("KEY_REQUEST_PACKAGE_NAME", pkgName);
        intent.putExtra("KEY_REQUEST_SEARCH_INFO", searchInfo);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays false unless a usable id or package name is found; a false value finishes the
        // activity before any view is built.
        boolean requestParamsIsOk = false;
        activityContext = this;

        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            String action = intent.getAction();
            // A VIEW intent with data is parsed as a link, and its extras are ignored. Any other
            // intent, including a VIEW intent without data, reads the extras.
            if (Intent.ACTION_VIEW.equals(action) && uri != null) {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                // New-style detail link: a missing or non-numeric id parses to 0, and the package
                // name is read as well. The intent is also passed to JumpHandler.
                if (getString(R.string.jump_scheme).equalsIgnoreCase(scheme) && getString(R.string.jump_type_appDetail).equalsIgnoreCase(host)) {
                    String appIdString = uri.getQueryParameter(getString(R.string.jump_param_appDetail_id));
                    appId = NumberParser.parseInt(appIdString, 0);
                    packageName = uri.getQueryParameter(getString(R.string.jump_param_appDetail_pkgName));
                    JumpHandler.getInstance(activityContext).handle(intent);
                } else if (getString(R.string.jump_scheme).equalsIgnoreCase(scheme) && getString(R.string.jump_host_oldAppDetail).equalsIgnoreCase(host)) {
                    String id = uri.getQueryParameter(getString(R.string.jump_param_oldAppDetail_id));
                    // The old-style link carries one id parameter that can be either kind: a value
                    // containing a dot, such as "com.example.app", becomes packageName, while
                    // "123" becomes appId 123.
                    if (id != null && id.contains(".")) {
                        packageName = id;
                    } else if (id != null) {
                        appId = NumberParser.parseInt(id, 0);
                    }
                    attr = uri.getQueryParameter(getString(R.string.jump_param_oldAppDetail_attr));
                } else if (getString(R.string.jump_scheme).equalsIgnoreCase(scheme) && getString(R.string.jump_host_pkgAppDetail).equalsIgnoreCase(host)) {
                    packageName = uri.getQueryParameter(getString(R.string.jump_param_pkgAppDetail_pkgName));
                } else if (getString(R.string.jump_scheme_market).equalsIgnoreCase(scheme) && (getString(R.string.jump_host_marketAppDetail).equalsIgnoreCase(host) || getString(R.string.jump_host_marketAppDetails).equalsIgnoreCase(host))) {
                    packageName = uri.getQueryParameter(getString(R.string.jump_param_marketAppDetail_id));
                } else if (getString(R.string.jump_scheme_webGooglePlay).equalsIgnoreCase(scheme) && getString(R.string.jump_host_webGooglePlay).equalsIgnoreCase(host)) {
                    packageName = uri.getQueryParameter(getString(R.string.jump_param_webGooglePlay_id));
                }
            } else {
                appId = intent.getIntExtra("KEY_REQUEST_APP_ID", 0);
                packageName = intent.getStringExtra("KEY_REQUEST_PACKAGE_NAME");
                searchInfo = (SearchRequest) intent.getSerializableExtra("KEY_REQUEST_SEARCH_INFO");
            }
        }

        // An app id of 9999, or this app's own package name, shows the failure toast. It is tested
        // before the non-empty check, so such a request finishes even though it has an id.
        if (appId == 9999 || getPackageName().equals(packageName)) {
            ToastUtils.show(activityContext, R.string.get_app_detail_failed);
        } else if (appId != 0 || !TextUtils.isEmpty(packageName)) {
            requestParamsIsOk = true;
        }

        // The early return comes before setContentView, so no views or timer exist after it.
        if (!requestParamsIsOk) {
            finish();
            return;
        }

        loadTimer = new TimingTracker(getBaseContext(), getClass().getSimpleName());
        loadTimer.start();

        setContentView(R.layout.activity_app_detail);

        rootLayout = (FrameLayout) findViewById(R.id.layout_appDetail_root);
        hintView = (HintView) findViewById(R.id.hint_appDetail);
        downloadButton = (CircleWaveDownloadButton) findViewById(R.id.button_appDetail_download);
        recyclerView = (NestHorizontalScrollRecyclerView) findViewById(R.id.recycler_appDetail);

        // The layout manager lays out rows half a screen height beyond the visible area in
        // advance. For example, a 1920-pixel-tall screen gives 960 extra pixels.
        recyclerView.setLayoutManager(new LinearLayoutManager(activityContext) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return (int) (ScreenUtils.getScreenHeight(AppDetailActivity.this.activityContext) * 0.5f);
            }
        });

        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.appDetail_header_layout);
        ImageView backView = (ImageView) headerLayout.findViewById(R.id.imageView_appDetail_header_back);
        ImageView downloadView = (ImageView) headerLayout.findViewById(R.id.imageView_appDetail_header_download);
        entryNumberText = (TextView) headerLayout.findViewById(R.id.textView_appDetail_header_entryNumber);

        // These icons must stay FontDrawables, because the load callback casts them back to
        // recolour them.
        backView.setImageDrawable(SkinDrawables.createMenuIcon(activityContext, FontDrawable.Icon.BACK));
        downloadView.setImageDrawable(SkinDrawables.createMenuIcon(activityContext, FontDrawable.Icon.DOWNLOAD));

        // With a translucent bar, the header is pushed down by skinHelper's toolbar total height
        // so it doesn't sit under the bar.
        if (SkinBarHelper.supportsTranslucentBar()) {
            int toolbarTotalHeight = skinHelper.getToolbarTotalHeight();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headerLayout.getLayoutParams();
            layoutParams.setMargins(0, toolbarTotalHeight, 0, 0);
            headerLayout.setLayoutParams(layoutParams);
        }

        // Both header areas go to onClick, which dispatches on the view id.
        headerLayout.findViewById(R.id.layout_appDetail_header_back).setOnClickListener(this);
        headerLayout.findViewById(R.id.layout_appDetail_header_download).setOnClickListener(this);

        loadAppDetail();
        setSwipeBackEnabled(true);

        // The listener reads packageName and appId when the page is activated, so it logs whatever
        // values those fields hold at that moment.
        PageResolver.resolveFromActivity(this, pageLogger, 0).listener = new PageRecord.PageRecordListener() {
            @Override
            public void onActivated(PageRecord pageRecord) {
                PageEventBuilder pageEvent = pageRecord.createEvent("app");
                pageEvent.packageName = packageName;
                pageEvent.setTargetId(appId).commit();
            }
        };
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Pauses on both gaining and losing focus.
        loadTimer.pause();
    }

    @Override
    public final void onDownloadClick(View view, String tag, int position) {
        // For these four button tags, the list scrolls to its last row, the one at total count
        // minus one.
        if (StringUtils.equalsNullSafe(tag, "download") || StringUtils.equalsNullSafe(tag, "update") || StringUtils.equalsNullSafe(tag, "incrementalUpdate") || StringUtils.equalsNullSafe(tag, "wifi_subscribe")) {
            recyclerView.smoothScrollToPosition(adapter.getTotalCount() - 1);
        }
    }

    @Override
    public void onDetailClick(View v) {
        AppDetailInfoDialogActivity.start(activityContext, appInfo);
        logClick("openAppDetailMore ");
    }

    @Override
    public final void onCommentAction(int action) {
        // Action 2 opens the comment list with "1"; every other action opens it with "0".
        if (action == 0x2) {
            AppCommentListActivity.start(this, appInfo, "1");
        } else {
            AppCommentListActivity.start(this, appInfo, "0");
        }
        logClick("allComment ");
    }

    /**
     * Opens the news list fragment in a container activity, passing this app's packageName and
     * category.
     */
    public void onArticleMoreClick(View v){
        startActivity(FragmentContainerActivity.createIntent(this,appInfo.packageName,AppNewsListFragment.newInstance(appInfo.category)));
    }

    @Override
    public final void onMoreClick() {
        // Reports "developer_more" with this page's app id before opening the developer fragment.
        StatFactory.createEventWithInt("developer_more", appInfo.appId).report(this);
        startActivity(TransparentFragmentContainerActivity.createIntent(this, DeveloperDetailFragment.newInstance(appInfo.category)));
    }

    @Override
    public final void onAppClick(int position, AppInfo appInfo) {
        // The appInfo parameter shadows the field, so the clicked app's values are logged and
        // opened, not this page's. Position and block 2 go into the click log. Since this is an
        // Activity, createIntent adds no new-task flag.
        PageEventBuilder.addAppClickWithBlock(appInfo.appId, appInfo.category, position, 2, appInfo.category);
        StatFactory.createEventWithString("app", "" + appInfo.appId).report(this);
        startActivity(createIntent(this, appInfo.appId, appInfo.category));
    }

    /**
     * Also serves as the retry action from the error hint, so it rebuilds everything from scratch
     * each time it runs.
     */
    private void loadAppDetail() {
        // Refreshes the download badge right away. The handler never reads its argument, so
        // passing null is fine.
        onEvent(null);
        hintView.newLoadingBuilder().show();
        loadTimer.addSample("AppDetailDataRequest", System.currentTimeMillis());
        SelroVanRequestGroup selroVanRequestGroup = new SelroVanRequestGroup(activityContext, new ResponseListener() {
            @Override
            public final void onSuccess(Object response) {
                // The responses arrive in the order the requests are added below: [0] is the app
                // record and [1] is the comment list. Reordering the addRequest2 calls would break
                // these casts.
                Object[] responseArray = (Object[]) response;
                loadTimer.checkpoint("AppDetailDataRequest");
                loadTimer.markBegin();
                appInfo = (AppInfo) responseArray[0];
                detailInfo = (CommentListResponse) responseArray[1];


                if (appInfo != null) {
                    // Increment-update patch info is filled in unless the preference has been
                    // turned off; it defaults to on.
                    boolean incrementUpdateOpened = PrefsHelper.getBoolean(activityContext, null, "switch_open_iu_update", true);
                    if (incrementUpdateOpened) {
                        IncrementUpdateManager.fillPatchInfo(appInfo, activityContext);
                    }

                    // Color.parseColor throws IllegalArgumentException on a string it can't parse.
                    // That is caught, so the page keeps its default background and status bar
                    // colour.
                    if (appInfo.detailConfig != null && !TextUtils.isEmpty(appInfo.detailConfig.backgroundColor)) {
                        try {
                            int backgroundColor = Color.parseColor(appInfo.detailConfig.backgroundColor);
                            rootLayout.setBackgroundColor(backgroundColor);
                            setStatusBarColor(StatusBarTint.getColorTone(backgroundColor));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (FeatureSwitch.isEnabled()) {
                            setStatusBarColor(StatusBarColor.LIGHT);
                        }
                    }

                    // If textColor fails to parse, the exception is thrown before either field
                    // changes, so both keep their resource defaults. Otherwise the description
                    // colour is the title colour with alpha 0x99.
                    titleColor = getResources().getColor(R.color.text_title);
                    descriptionColor = getResources().getColor(R.color.text_description);
                    if (appInfo.detailConfig != null && !TextUtils.isEmpty(appInfo.detailConfig.textColor)) {
                        try {
                            titleColor = Color.parseColor(appInfo.detailConfig.textColor);
                            descriptionColor = ColorUtil2.withAlphaOf(0x99, titleColor);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    // The header's icons and count take the page's text colour, so they show on its background.
                    ((FontDrawable) ((ImageView) findViewById(R.id.imageView_appDetail_header_back)).getDrawable()).setTextColor(titleColor);
                    ((FontDrawable) ((ImageView) findViewById(R.id.imageView_appDetail_header_download)).getDrawable()).setTextColor(titleColor);
                    entryNumberText.setTextColor(titleColor);

                    // When the page was opened by package name, appId is still 0, so it is filled
                    // from the response for later logging and requests.
                    if (appId <= 0) {
                        appId = appInfo.appId;
                    }
                    // Null unless the page came from an old-style link.
                    appInfo.deepLink = attr;

                    // A new adapter is made on each successful load, so a retry never adds rows to
                    // an old list.
                    adapter = new ItemRecyclerAdapter((List) null);
                    // The order of these calls fixes the row order: top, optional notification,
                    // runtime tags, optional snapshots, comments, developer apps, related apps,
                    // app sets, bottom row, then the load-more footer.
                    adapter.addHeaderItem(new AppDetailTopItemFactory(titleColor, descriptionColor, appInfo.detailConfig == null ? 0 : appInfo.detailConfig.headerStyle, skinHelper.getToolbarTotalHeight()), appInfo);

                    if (appInfo.extraInfo != null) {
                        adapter.addHeaderItem(new NotificationItemFactory(titleColor, descriptionColor), appInfo);
                    }

                    adapter.addHeaderItem(new RuntimeTagsItemFactory(appInfo.apkMd5, titleColor, AppDetailActivity.this), appInfo.tags);

                    // The snapshot row is added only for a non-null, non-empty array.
                    if (appInfo.snapshotUrls != null && appInfo.snapshotUrls.length > 0) {
                        adapter.addHeaderItem(new SnapshotsItemFactory(), appInfo);
                    }
                    downloadButton.setApp(appInfo);
                    if (searchInfo != null) {
                        downloadButton.setModule("search");
                        downloadButton.setExtraInfo(searchInfo.toJson());
                    }
                    downloadButton.setOnDownloadClickListener(AppDetailActivity.this);
                    descriptionHolder = adapter.addHeaderItem(new CommentItemFactory2(AppDetailActivity.this, titleColor, descriptionColor, AppDetailActivity.this), detailInfo);
                    // These three rows start with null data and are hidden, so they take no space
                    // until the recommendation response fills them.
                    developerAppsHolder = adapter.addHeaderItem(new DeveloperAppsCardItemFactory(titleColor, descriptionColor, appInfo.category, AppDetailActivity.this), null);
                    developerAppsHolder.setVisible(false);
                    sameCategoryHolder = adapter.addHeaderItem(new RelatedAppsItemFactory(titleColor, descriptionColor, appInfo.category), null);
                    sameCategoryHolder.setVisible(false);
                    setHolder = adapter.addHeaderItem(new AppSetRecommendItemFactory(titleColor, descriptionColor), null);
                    setHolder.setVisible(false);
                    commentHolder = adapter.addHeaderItem(new AppDetailBottomItemFactory(titleColor), appInfo);
                    commentHolder.setVisible(false);
                    // The footer acts as a loading row while the recommendation group runs and is
                    // hidden when the group settles.
                    footerHolder = adapter.addFooterItem(new SimpleLoadMoreFactory(null));
                    footerHolder.setVisible(true);

                    recyclerView.setAdapter(adapter);

                    loadTimer.addSample("recommendRequestGroup", System.currentTimeMillis());
                    SelroVanRequestGroup recommendRequestGroup = new SelroVanRequestGroup(activityContext, new ResponseListener() {
                        @Override
                        public final void onSuccess(Object response) {
                            // Indexes follow the addRequest2 order below: developer, related, then
                            // app set.
                            Object[] responseArray = (Object[]) response;
                            loadTimer.checkpoint("recommendRequestGroup");
                            BaseResponse<DeveloperInfo> developerInfoResponse = (BaseResponse<DeveloperInfo>) responseArray[0];
                            AppListResponse relatedListResponse = (AppListResponse) responseArray[1];
                            AppListResponse appSetRecommendListResponse = (AppListResponse) responseArray[2];

                            // Developer apps and related apps are exclusive. The developer card
                            // wins if it has apps; the related list is shown only when it doesn't
                            // and appInfo.isSelected is false.
                            if (developerInfoResponse != null && developerInfoResponse.data != null && developerInfoResponse.data.appInfos != null && developerInfoResponse.data.appInfos.hasData()) {
                                developerAppsHolder.setData(developerInfoResponse.data);
                                developerAppsHolder.setVisible(true);
                            } else if (!appInfo.isSelected && relatedListResponse != null && relatedListResponse.hasData()) {
                                sameCategoryHolder.setData(relatedListResponse);
                                sameCategoryHolder.setVisible(true);
                            }

                            // The app-set row is decided on its own, whichever of the two rows
                            // above was shown.
                            if (appSetRecommendListResponse != null && appSetRecommendListResponse.hasData()) {
                                setHolder.setData(appSetRecommendListResponse.list);
                                setHolder.setVisible(true);
                            }

                            // Both success and error end here: the bottom row is shown and the
                            // loading footer hidden, so the page is never left in its loading
                            // state.
                            commentHolder.setVisible(true);
                            footerHolder.setVisible(false);
                        }

                        @Override
                        public final void onError(RequestError error) {
                            commentHolder.setVisible(true);
                            footerHolder.setVisible(false);
                        }
                    });

                    // These requests are built from appInfo.category, so they can only be sent
                    // once the first response is in. They ask for 10, 10 and 6 items.
                    DeveloperRequest devAppsRequest = new DeveloperRequest(activityContext, appInfo.category, null);
                    devAppsRequest.pageSize = 10;
                    recommendRequestGroup.addRequest2(devAppsRequest);

                    RecommendByAppRequest recommendRequest = new RecommendByAppRequest(activityContext, appInfo.category, null);
                    recommendRequest.pageSize = 10;
                    recommendRequestGroup.addRequest2(recommendRequest);

                    AppSetListRecommendRequest appSetRecommendRequest = new AppSetListRecommendRequest(activityContext, "set.app.contains", appInfo.category);
                    appSetRecommendRequest.pageSize = 6;
                    recommendRequestGroup.addRequest2(appSetRecommendRequest);

                    recommendRequestGroup.commitFor(AppDetailActivity.this);

                    // The hint is hidden and the timer stopped as soon as the main rows are
                    // attached; the recommendations fill in afterwards.
                    hintView.hide(false);
                    loadTimer.stop();
                } else {
                    // A successful call with no app record counts as failure: the toast is shown
                    // and the page closes.
                    ToastUtils.show(activityContext, R.string.get_app_detail_failed);
                    finish();
                }
            }

            @Override
            public final void onError(RequestError error) {
                // The hint view shows the error with a retry action that calls loadAppDetail
                // again, repeating both request groups.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        loadAppDetail();
                    }
                });
            }
        });

        // An id is preferred over a package name when both are set. onCreate has already made sure
        // at least one of them is present. Only the first 3 comments are requested.
        if (appId != 0) {
            selroVanRequestGroup.addRequest2(new AppDetailByIdRequest(activityContext, appId, null));
            SelroVanListRequest commentIdlistRequest = AppDetailCommentListRequest.createByAppId(activityContext, appId);
            commentIdlistRequest.pageSize = 3;
            selroVanRequestGroup.addRequest2(commentIdlistRequest);
        } else if (!TextUtils.isEmpty(packageName)) {
            selroVanRequestGroup.addRequest2(new AppDetailByPackageNameRequest(activityContext, packageName, null));
            // Both branches add the detail request first and the comment request second, matching
            // the indexes read in onSuccess.
            SelroVanListRequest commentPackageListRequest = AppDetailCommentListRequest.resolveHost(activityContext, packageName);
            commentPackageListRequest.pageSize = 3;
            selroVanRequestGroup.addRequest2(commentPackageListRequest);
        }
        selroVanRequestGroup.commitFor(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_appDetail_header_back:
                // Goes back first and logs "back" afterwards.
                onBackPressed();
                logClick("back");
                break;
            case R.id.layout_appDetail_header_download:
                // Opens the download manager, passing "AppDetail" as its source.
                DownloadManageActivity.start10(this, "AppDetail");
                break;
        }
    }

    @Subscribe
    public void onEvent(DownloadCountChangeEvent event) {
        // The badge is hidden and cleared for zero or fewer. Above 99 it shows the
        // download_max_num string. Otherwise it shows the number, so 7 appears as "7".
        int count = BadgeCounter.getDownloadingCount();
        // entryNumberText stays null when onCreate finishes before setContentView, so this check
        // keeps the handler from touching it then.
        if (entryNumberText != null) {
            if (count <= 0) {
                entryNumberText.setText(null);
                entryNumberText.setVisibility(View.GONE);
            } else if (count > 99) {
                entryNumberText.setText(getString(R.string.download_max_num));
                entryNumberText.setVisibility(View.VISIBLE);
            } else {
                entryNumberText.setText(String.valueOf(count));
                entryNumberText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reports a plain event named by the caller, with no extra values.
     */
    private void logClick(String clickName) {
        StatFactory.createEvent(clickName).report(activityContext);
    }
}
