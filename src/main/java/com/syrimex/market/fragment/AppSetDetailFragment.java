/*
 * Shows one app set as a list: a header for the set, an owner-only manage row, an empty-state row,
 * the set's apps, and a footer that pages further apps for the owner or shows recommendations for
 * anyone else. loadData sends the set-detail and first-page requests as one group, builds the
 * adapter from both results and stores it with appSet, which makes isViewReady true. onRefresh and
 * onLoadMore then update that same adapter in place. Shared fields (appSet, isOwner, appCount,
 * adapter, headerAdapter) are rewritten by loads, refreshes, dialogs and activity results alike.
 * When the activity implements Host, loading feedback, errors and scroll progress go to it instead
 * of the fragment's own hint view. Background changes run as a chain of activity results: pick or
 * shoot, then crop, then upload, then bind the uploaded image to the set.
 */
package com.syrimex.market.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.syrimex.market.AppDirs;
import com.syrimex.market.BaseActivity2;
import com.syrimex.market.BindSelroVanFragment;
import com.syrimex.market.LayoutId;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.activity.AppSetDescriptionActivity;
import com.syrimex.market.activity.ImageCutActivity;
import com.syrimex.market.activity.ImagePickerActivity;
import com.syrimex.market.activity.MainActivity;
import com.syrimex.market.adapter.itemfactory.AppSetAppListItemFactory;
import com.syrimex.market.adapter.itemfactory.AppSetDetailHeaderItemFactory;
import com.syrimex.market.adapter.itemfactory.AppSetEmptyItemFactory;
import com.syrimex.market.adapter.itemfactory.AppSetManageToolbarItemFactory;
import com.syrimex.market.adapter.itemfactory.RecommendByAppSetFooterFactory;
import com.syrimex.market.adapter.itemfactory.SimpleLoadMoreFactory;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.eventbus.AutoRegister;
import com.syrimex.market.eventbus.MarkerM;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.image.CompressConfig;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.model.Background;
import com.syrimex.market.model.SearchRequest;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppSetAppDeleteRequest;
import com.syrimex.market.net.request.AppSetAppListRequest;
import com.syrimex.market.net.request.AppSetAppUpdateRequest;
import com.syrimex.market.net.request.AppSetDetailRequest;
import com.syrimex.market.net.request.AppSetUpdateBackImgRequest;
import com.syrimex.market.net.request.UploadAppSetBackgImageRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.DrawableTintUtil;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.MediaScanner;
import com.syrimex.market.util.RecyclerScrollProgressListener;
import com.syrimex.market.util.StatusBarUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.ArrowTipPopup;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.NestHorizontalScrollRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import me.evdanor.adapter.OnRecyclerLoadMoreListener;
import me.evdanor.adapter.ItemRecyclerAdapter;
import me.evdanor.adapter.RecyclerHeaderFooterItem;

import org.greenrobot.eventbus.Subscribe;

/**
 * 应用精选详情
 */
@LayoutId(layoutId = R.layout.fragment_nest_horizontal_recycler)
@AutoRegister
public class AppSetDetailFragment extends BindSelroVanFragment
        implements SwipeRefreshLayout.OnRefreshListener, AppSetAppListItemFactory.OnActionListener,
        AppSetDetailHeaderItemFactory.OnHeaderActionListener, OnRecyclerLoadMoreListener {

    /**
     * Set id read from the arguments. onCreate rejects zero, and every request and stat event here
     * uses it.
     */
    int appSetId;

    /**
     * Stays null until a load succeeds with a non-null set. isViewReady also depends on it, and
     * refresh, delete and description edits all work on this one instance.
     */
    ItemRecyclerAdapter adapter;
    /**
     * Handle to the set header row, so a refresh, a description edit or a new background can push
     * a fresh AppSet into the header without rebuilding the adapter.
     */
    RecyclerHeaderFooterItem headerAdapter;
    /**
     * Handle to the empty-state row. It is added as a header item after the set header (and the
     * manage row), and updateFooterState toggles its visibility.
     */
    private RecyclerHeaderFooterItem footerAdapter;

    /**
     * Renders the app rows. updateFooterState sets its mode and long-click switch from isOwner, so
     * it must exist before that method runs past its early return.
     */
    private AppSetAppListItemFactory appListItemFactory;
    /**
     * Set only by newInstanceWithSearchInfo and null otherwise. When present, it tags download
     * buttons and is passed on to the app detail page.
     */
    private SearchRequest searchInfo;

    @BindView(R.id.hint_recyclerFragment_hint)
    HintView hintView;
    @BindView(R.id.refresh_recyclerFragment_refresh)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.recycler_recyclerFragment_content)
    NestHorizontalScrollRecyclerView listView;
    /**
     * Recomputed after each load, each refresh and each MarkerM event. It decides the manage row,
     * the footer kind, row mode, long-click deletion, cover editing and the cover tip.
     */
    private boolean isOwner = false;
    /**
     * Start index for the next page request. It comes from the list response's next start after a
     * load or refresh, and advances after each page loaded by onLoadMore.
     */
    private int appCount;
    /**
     * Cover-tip popup. Kept so a second show request dismisses it instead of stacking another, and
     * so onDestroyView can close it.
     */
    private ArrowTipPopup bubbleTip;
    AppSet appSet;
    /**
     * The hosting activity when it implements Host, otherwise null. When null, the fragment shows
     * loading, empty and error states in its own hintView.
     */
    private AppSetDetailFragment.Host host;

    /**
     * The argument key written here must match the one onCreate reads, or onCreate throws.
     */
    public static AppSetDetailFragment newInstance(int appSetId) {
        AppSetDetailFragment fragment = new AppSetDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("PARAM_REQUIRED_INT_APP_SET_ID", appSetId);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Same as newInstance, but also stores the search request as a serializable argument so rows
     * and downloads opened from here carry it.
     */
    public static AppSetDetailFragment newInstanceWithSearchInfo(int appSetId, SearchRequest searchInfo) {
        AppSetDetailFragment fragment = new AppSetDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("PARAM_REQUIRED_INT_APP_SET_ID", appSetId);
        arguments.putSerializable("PARAM_REQUIRED_SEARCH_INFO", searchInfo);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns zero when the key is absent, so a fragment created without arguments
            // ends up with zero here and fails the check below.
            appSetId = bundle.getInt("PARAM_REQUIRED_INT_APP_SET_ID");
            searchInfo = (SearchRequest) bundle.getSerializable("PARAM_REQUIRED_SEARCH_INFO");
        }
        if (appSetId == 0) {
            throw new IllegalArgumentException("not found param appSetId");
        }
        // Host is resolved once here. Later methods only test the field and never look at the
        // activity again.
        FragmentActivity activity = getActivity();
        if (activity instanceof Host) {
            host = (Host) activity;
        }
        // Inside MainActivity the fragment turns lazy loading on and logs under a different tag
        // than when it is shown on its own.
        boolean mainScene = getActivity() instanceof MainActivity;
        setLazyLoadEnabled(mainScene);
        setLogTag(mainScene ? "NavigationAppSetDetail" : "appSetDetail");
        // Each time the page record is activated, an "appset" event carrying this set's id is
        // committed.
        setPageRecordListener(new PageRecord.PageRecordListener() {
            @Override
            public void onActivated(PageRecord pageRecord) {
                pageRecord.createEvent("appset").setId(appSetId).commit();
            }
        });
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        // Only for a top-level fragment: the refresh spinner's end position is pushed below 64 dp
        // plus the status bar. For example, 64 dp at 192 px plus a 72 px status bar gives an end
        // target of 264 px.
        if (getParentFragment() == null) {
            final float offset = DensityUtil.dpToPx(getActivity(), 48 + 16);
            final int statusBarHeight = StatusBarUtils.getStatusBarHeight(getResources());
            refreshLayout.setProgressViewEndTarget(false, (int) (offset + statusBarHeight));
        }

        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A scroll-progress listener is attached only when a host exists, since the host is the
        // only receiver of the progress values.
        if (host != null) {
            RecyclerScrollProgressListener scrollProgressListener = new RecyclerScrollProgressListener() {
                @Override
                public void onProgressChanged(float progress) {
                    host.onScrollProgress(progress);
                }
            };
            FragmentActivity activity = getActivity();
            // For a BaseActivity2, the toolbar's layout height is handed to the listener as its
            // headerOffset.
            if (activity instanceof BaseActivity2) {
                int toolbarHeight = ((BaseActivity2) activity).getToolbar().getLayoutParams().height;
                scrollProgressListener.headerOffset = toolbarHeight;
            }
            listView.addOnScrollListener(scrollProgressListener);
        }

        // Without a host, the loading hint stays up until showData hides it or loadData replaces
        // it with an empty or error state.
        if (host == null) {
            hintView.newLoadingBuilder().show();
        }
    }

    @Override
    public final boolean isViewReady() {
        // Both fields are set together only in loadData's success path, so a load that returns no
        // set keeps this false.
        return adapter != null && appSet != null;
    }

    @Override
    public final void showData() {
        // Footer visibility and row mode are settled before the adapter is attached, so the first
        // frame already shows the right rows.
        updateFooterState();
        listView.setAdapter(adapter);

        if (host == null) {
            hintView.hide(false);
        }
        if (host != null) {
            host.onAppSetLoaded(appSet);
        }
        // Only owners can change the background (onImageClick returns early for others), so only
        // they get the tip pointing at the cover image.
        if (isOwner) {
            showCustomCoverTip();
        }
    }

    @Override
    public final void loadData() {
        // Enabled while the request group is in flight, and disabled first thing in both
        // callbacks.
        setResultHandlerEnabled(true);
        if (host == null) {
            hintView.newLoadingBuilder().show();
        }
        // The group delivers both results together. response[0] and response[1] follow the order
        // of the addRequest2 calls below.
        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getActivity(), new ResponseListener<Object[]>() {
            @Override
            public void onSuccess(Object[] response) {
                setResultHandlerEnabled(false);
                AppSet appSet = (AppSet) response[0];
                AppListResponse listResponse = (AppListResponse) response[1];
                // A missing set leaves adapter unset. The host, if any, is told with null;
                // otherwise the fragment's hint shows the empty message.
                if (appSet == null) {
                    if (host != null) {
                        host.onAppSetLoaded(null);
                    } else {
                        hintView.newEmptyBuilder(getString(R.string.hint_appSetDetail_empty)).show();
                    }
                } else {
                    AppSetDetailFragment.this.appSet = appSet;

                    // A new adapter is built on each full load. With no list response it starts
                    // with no data, so the empty-state row can decide what shows.
                    ItemRecyclerAdapter multiItemAdapter = new ItemRecyclerAdapter(listResponse != null ? listResponse.list : null);

                    headerAdapter = multiItemAdapter.addHeaderItem(new AppSetDetailHeaderItemFactory(AppSetDetailFragment.this), appSet);
                    // The owner's row to add apps (result 1) and edit them (result 2).
                    isOwner = AppSet.isOwnedBy(getActivity(), appSet);
                    if (isOwner) {
                        multiItemAdapter.addHeaderItem(new AppSetManageToolbarItemFactory(AppSetDetailFragment.this), appSet);
                    }
                    // The empty-state row is added with null data. Its visibility is decided
                    // later, in updateFooterState.
                    footerAdapter = multiItemAdapter.addHeaderItem(new AppSetEmptyItemFactory(), null);
                    appListItemFactory = new AppSetAppListItemFactory(AppSetDetailFragment.this);
                    multiItemAdapter.addItemFactory(appListItemFactory);

                    // With no list response, paging starts again from index zero.
                    appCount = listResponse != null ? listResponse.getNextStart() : 0;
                    // Owners get a plain load-more footer controlled by setLoadMoreEnd. Everyone
                    // else gets the recommendation footer controlled by setLastPage. Either way
                    // the list counts as ended when there is no response or hasMore is false.
                    if (isOwner) {
                        multiItemAdapter.setLoadMoreFactory(new SimpleLoadMoreFactory(AppSetDetailFragment.this));
                        boolean endless = listResponse == null || !listResponse.hasMore();
                        multiItemAdapter.setLoadMoreEnd(endless);
                    } else {
                        multiItemAdapter.setLoadMoreFactory(new RecommendByAppSetFooterFactory(appSetId, getDefaultLogger(), AppSetDetailFragment.this, AppSetDetailFragment.this));
                        boolean endless = listResponse == null || !listResponse.hasMore();
                        multiItemAdapter.setLastPage(endless);
                    }
                    multiItemAdapter.notifyDataSetChanged();
                    // The adapter is assigned only after all rows and the footer are configured,
                    // so isViewReady never sees a half-built adapter.
                    adapter = multiItemAdapter;

                    // Both appSet and adapter are set before this call, so isViewReady returns
                    // true from here on.
                    beginExternalProcess();
                }
            }

            @Override
            public void onError(RequestError requestError) {
                setResultHandlerEnabled(false);
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry goes back through endExternalProcess instead of calling loadData
                        // directly.
                        endExternalProcess();
                    }
                };
                // Errors go to the host together with the retry listener when one exists;
                // otherwise they are bound to the fragment's own hint view.
                if (host != null) {
                    host.onLoadError(requestError, onClickListener);
                } else {
                    requestError.bindHintView(hintView, onClickListener);
                }
            }
        });
        // Order matters: the detail request fills response[0] and the first page (null listener,
        // default start) fills response[1].
        requestGroup.addRequest2(new AppSetDetailRequest(getActivity(), appSetId));
        requestGroup.addRequest2(new AppSetAppListRequest(getActivity(), appSetId, null));
        requestGroup.commitFor(this);
    }

    /**
     * Used by pull-to-refresh and by activity results 1 and 2. It sends the same two requests as
     * loadData but updates the existing adapter, and on failure only shows a message, keeping the
     * current list.
     */
    @Override
    public final void onRefresh() {
        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getActivity(), new ResponseListener<Object[]>() {
            @Override
            public void onSuccess(Object[] response) {
                // The spinner is stopped first, whether the set came back or not.
                refreshLayout.setRefreshing(false);
                AppSet appSet = (AppSet) response[0];
                AppListResponse listResponse = (AppListResponse) response[1];
                if (appSet == null) {
                    if (host != null) {
                        host.onAppSetLoaded(null);
                    } else {
                        hintView.newEmptyBuilder(getString(R.string.hint_appSetDetail_empty)).show();
                    }
                } else {
                    AppSetDetailFragment.this.appSet = appSet;
                    // Only updateFooterState below reflects a change in ownership. The manage row
                    // and footer factory chosen in loadData stay as they were built.
                    isOwner = AppSet.isOwnedBy(getActivity(), appSet);

                    // The adapter built by loadData is reused. If a refresh completes before that
                    // adapter exists, the list is left to loadData.
                    if (headerAdapter == null || adapter == null) {
                        return;
                    }
                    headerAdapter.setData(appSet);
                    // The list is replaced, not appended, and paging restarts from the first
                    // page's next start.
                    adapter.setDataList(listResponse != null ? listResponse.list : null);
                    appCount = listResponse != null ? listResponse.getNextStart() : 0;
                    if (isOwner) {
                        boolean endless = listResponse == null || !listResponse.hasMore();
                        adapter.setLoadMoreEnd(endless);
                    } else {
                        boolean endless = listResponse == null || !listResponse.hasMore();
                        adapter.setLastPage(endless);
                    }
                    // Runs after the list is replaced, so the empty-state row reflects the new
                    // data count.
                    updateFooterState();
                    if (host != null) {
                        host.onAppSetLoaded(appSet);
                    }
                }
            }

            @Override
            public void onError(RequestError requestError) {
                refreshLayout.setRefreshing(false);
                requestError.showMessage(getActivity());
            }
        });
        requestGroup.addRequest2(new AppSetDetailRequest(getActivity(), appSetId));
        requestGroup.addRequest2(new AppSetAppListRequest(getActivity(), appSetId, null));
        requestGroup.commitFor(this);
    }

    @Override
    public final void onLoadMore(final ItemRecyclerAdapter adapter) {
        SelroVanListRequest request = new AppSetAppListRequest(getActivity(), appSetId, new ResponseListener<AppListResponse>() {
            @Override
            public void onSuccess(AppListResponse response) {
                // A null response appends nothing and keeps appCount, but still marks the last
                // page, which stops further requests.
                if (response != null) {
                    adapter.addAll((Collection) response.list);
                    // The response derives the next start from the current one, so appCount moves
                    // forward by one page on each success.
                    appCount = response.getNextStart(appCount);
                }
                adapter.setLastPage(response == null || !response.hasMore());
            }

            @Override
            public void onError(RequestError requestError) {
                // The footer is put into its failed state and the error is shown as a message.
                // appCount is unchanged, so a retry asks for the same page.
                adapter.loadMoreFailed();
                requestError.showMessage(getActivity());
            }
        });
        // Paging continues from appCount. Each successful page, and every full load or refresh,
        // overwrites it with where the response's page ended.
        request.startIndex = appCount;
        request.commitFor(this);
    }

    /**
     * Keeps the empty-state row and the row factory in line with isOwner and the data count. It is
     * called from showData, onRefresh and MarkerM events.
     */
    private void updateFooterState() {
        // Before the first successful load, appListItemFactory is still null, so the method only
        // hides the row (if it exists) and returns.
        if (adapter == null || appSet == null) {
            if (footerAdapter != null) {
                footerAdapter.setVisible(false);
            }
            return;
        }
        // For example: a non-owner with zero apps sees the empty row, while an owner with zero
        // apps, or anyone with five, does not.
        boolean emptyAppSet = adapter.getDataCount() <= 0;
        // The empty footer shows only to non-owners when adapter.getDataCount() is zero or less. Owners see
        // the load-more footer instead.
        footerAdapter.setVisible(emptyAppSet && !isOwner);
        // Owners get mode 2 and long-press, which is the only path to onItemLongClick's delete
        // dialog. Non-owners get mode 1 and no long-press.
        appListItemFactory.mode = isOwner ? 2 : 1;
        appListItemFactory.longClickEnabled = isOwner;
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollRecyclerToTop(listView);
    }

    @Override
    public final void onDestroyView() {
        // The popup is closed before the view goes away and the field is cleared, so a later
        // showCustomCoverTip creates a fresh one.
        if (bubbleTip != null) {
            bubbleTip.dismiss();
            bubbleTip = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is acted on. Canceled or other results fall through after super.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                    case 2:
                        // A refresh started from code does not show the spinner by itself, so it
                        // is turned on here. The host, if any, is also asked to reload.
                        refreshLayout.setRefreshing(true);
                        onRefresh();
                        if (host != null) {
                            host.onReloadRequested();
                        }
                        break;
                    // Result of onDescriptionClick. The returned set replaces the field and the
                    // header; a missing extra changes nothing.
                    case 3: {
                        AppSet appSet = (AppSet) data.getSerializableExtra("appset");
                        if (appSet != null) {
                            this.appSet = appSet;
                            headerAdapter.setData(this.appSet);
                            if (host != null) {
                                host.onAppSetEdited(this.appSet);
                            }
                        }
                        break;
                    }
                    // Album pick from onImageClick. The chosen path goes to the crop screen with
                    // large compression, and the crop returns as 204.
                    case 101: {
                        StatFactory.createEventWithString("bg_cut", appSet.appSetId + "").send(getActivity());
                        String imagePath = data.getStringExtra("RETURN_SINGLE_CHOICE_STRING_IMAGE_PATH");
                        Intent intent = ImageCutActivity.newIntent(getActivity(), imagePath, CompressConfig.createLarge(), null);
                        startActivityForResult(intent, 204);
                        break;
                    }
                    // Camera capture. onImageClick deleted this file before starting the camera,
                    // so it exists only if the camera wrote a new photo; otherwise nothing
                    // happens.
                    case 202: {
                        File file = AppDirs.getTakePhotoFile(getActivity());
                        if (!file.exists()) {
                            return;
                        }
                        StatFactory.createEventWithString("bg_cut", appSet.appSetId + "").send(getActivity());
                        Intent intent = ImageCutActivity.newIntent(getActivity(), file.getPath(), CompressConfig.createLarge(), null);
                        startActivityForResult(intent, 204);
                        break;
                    }
                    // Crop result. An empty path, a missing file or an empty read each stop here
                    // silently, before any dialog is shown.
                    case 204: {
                        String imagePath = data.getStringExtra("RETURN_REQUIRED_STRING_MAIN_IMAGE_PATH");
                        if (TextUtils.isEmpty(imagePath)) {
                            return;
                        }
                        File imageFile = new File(imagePath);
                        if (!imageFile.exists()) {
                            return;
                        }

                        byte[] imageBytes = FileUtil.readFileBytes(imageFile);
                        if (imageBytes == null || imageBytes.length <= 0) {
                            return;
                        }
                        // One progress dialog covers both requests below and is dismissed on every
                        // outcome of either.
                        final ProgressDialog dialog = showMessageDialog(getString(R.string.tips_uploading_back_image));

                        // Step one uploads the cropped bytes and returns an image URL. An empty
                        // URL is treated as a network error, and the set is not updated.
                        new UploadAppSetBackgImageRequest(getActivity(), imageBytes, new ResponseListener<String>() {
                            @Override
                            public void onSuccess(String imgUrl) {
                                if (TextUtils.isEmpty(imgUrl)) {
                                    dialog.dismiss();
                                    ToastUtils.show(getActivity(), R.string.account_network_error);
                                } else {
                                    // Step two binds the uploaded URL to this set using the
                                    // feature token. Only a successful response with Background
                                    // data changes the header.
                                    new AppSetUpdateBackImgRequest(getActivity(), getFeatureToken(), appSetId, imgUrl, new ResponseListener<BaseResponse>() {
                                        @Override
                                        public void onSuccess(BaseResponse response) {
                                            dialog.dismiss();
                                            if (response != null && response.isSuccess() && response.data != null) {
                                                StatFactory.createEventWithInt("bg_upload_ok", appSet.appSetId).send(getActivity());
                                                appSet.backgroundUrl = ((Background) response.data).backgroundUrl;
                                                headerAdapter.setData(appSet);
                                                ToastUtils.show(getActivity(), R.string.tips_upload_back_image_success);
                                            } else if (response != null) {
                                                ToastUtils.show(getActivity(), response.message);
                                            }
                                        }

                                        @Override
                                        public void onError(RequestError requestError) {
                                            dialog.dismiss();
                                            requestError.showMessage(getActivity());
                                        }
                                    }).commitFor(AppSetDetailFragment.this);

                                }
                            }

                            @Override
                            public void onError(RequestError requestError) {
                                dialog.dismiss();
                                requestError.showMessage(getActivity());
                            }
                        }).commitFor(this);
                    }
                }
                break;
        }
    }

    @Subscribe
    public void onEvent(MarkerM event) {
        isOwner = AppSet.isOwnedBy(getActivity(), appSet);
        updateFooterState();
    }

    public final void showCustomCoverTip() {
        // The pref flag defaults to true and is cleared once the bubble is shown, so the tip
        // appears at most once until the flag is reset.
        boolean showTip = PrefsHelper.getBoolean2(getActivity(), null, "app_set_back_img_flag", true);
        if (!showTip) {
            return;
        }

        // If the header image is not in the list yet, the method tries again after one second
        // through a weakly held task. This repeats until the view is found or the fragment is
        // gone.
        if (listView.findViewById(R.id.iv_appset_collect_detail_head_img) == null) {
            new Handler(Looper.getMainLooper()).postDelayed(new CustomCoverTipTask(this), 1000);
        } else {
            // A second call while the bubble exists only dismisses it and leaves the flag
            // untouched.
            if (bubbleTip != null) {
                bubbleTip.dismiss();
                return;
            }

            bubbleTip = new ArrowTipPopup(getActivity(), getString(R.string.bubble_appSetDetail_custom_cover), (byte) 0);
            // The flag is written only after the bubble has been shown, so a retry that never
            // finds the view keeps the tip pending.
            bubbleTip.show2(listView.findViewById(R.id.iv_appset_collect_detail_head_img));
            PrefsHelper.putBoolean(getActivity(), null, "app_set_back_img_flag", false);
        }
    }

    @Override
    public void onDownloadClick(View downloadButton) {
        // Search tags are added only when the page was opened from search; otherwise the button is
        // left as it is.
        if (searchInfo != null) {
            DownloadButton button = (DownloadButton) downloadButton;
            button.setModule("search");
            button.setExtraInfo(searchInfo.toJson());
        }
    }

    @Override
    public void onItemClick(AppInfo appInfo) {
        if (searchInfo != null) {
            getActivity().startActivity(AppDetailActivity.createIntentWithSearchInfo(
                    getActivity(), appInfo.appId, appInfo.category, searchInfo));
        } else {
            getActivity().startActivity(AppDetailActivity.createIntent(
                    getActivity(), appInfo.appId, appInfo.category));
        }
        StatFactory.createEventWithString("app", appInfo.appId + "").send(getActivity());
    }

    @Override
    public void onEditClick(final AppInfo app) {
        MessageDialog.Builder dialog = new MessageDialog.Builder(getActivity());
        dialog.setTitle2(R.string.title_appSetDetail_dialog_modify_description);
        // One helper object serves as both the content-inflated listener and the confirm listener,
        // so the editor it binds in initView is the one it reads on confirm.
        DescriptionEditDialog descriptionEdit = new DescriptionEditDialog(app);
        dialog.setContentLayout(R.layout.dialog_app_china_content_hint_edit, descriptionEdit);
        dialog.setConfirmButton(R.string.ok, descriptionEdit);
        dialog.setCancelButton(R.string.cancel);
        dialog.show();
    }

    @Override
    public void onItemLongClick(final AppInfo app) {
        MessageDialog.Builder dialog = new MessageDialog.Builder(getActivity());
        dialog.title = getString(R.string.app_collect_favorite_title);
        dialog.message = getString(R.string.appset_collect_delete_des);
        dialog.setConfirmButton(getString(R.string.appset_collect_delete_des_sure),
                new MessageDialog.OnButtonClickListener() {

                    @Override
                    public boolean onButtonClick(MessageDialog dialog, View confirmButton) {
                        // The delete request is sent only when the app has a category and the set
                        // id is positive; otherwise the dialog's confirm does nothing further.
                        if (app.category != null && appSetId > 0) {
                            String ticket = AccountManager.getTicket(getActivity());
                            final ProgressDialog progressDialog = showMessageDialog(getActivity().getString(R.string.message_appSetEdit_progress_deleting));
                            new AppSetAppDeleteRequest(getActivity(), ticket, appSetId, app.category,
                                    new ResponseListener<BaseResponse>() {
                                        @Override
                                        public void onSuccess(BaseResponse response) {
                                            progressDialog.dismiss();
                                            if (response != null && response.isSuccess()) {
                                                ToastUtils.show(getActivity(), R.string.toast_appSetEdit_delete_success);
                                                // The deleted app is marked through adFlag, then the
                                                // loop removes the first AppInfo in the adapter's
                                                // data with adFlag set and stops after that one
                                                // removal.
                                                app.adFlag = true;

                                                boolean removeItem = false;
                                                Iterator iterator = adapter.dataList.iterator();
                                                while (iterator.hasNext() && !removeItem) {
                                                    Object data = iterator.next();
                                                    if (data instanceof AppInfo) {
                                                        AppInfo appInfo = (AppInfo) data;
                                                        if (appInfo.adFlag) {
                                                            iterator.remove();
                                                            removeItem = true;
                                                        }
                                                    }
                                                    adapter.notifyDataSetChanged();
                                                }
                                            } else {
                                                if (response != null && !TextUtils.isEmpty(response.message)) {
                                                    ToastUtils.show(getActivity(), response.message);
                                                } else {
                                                    ToastUtils.show(getActivity(), R.string.toast_appSetEdit_delete_failure);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(RequestError requestError) {
                                            progressDialog.dismiss();
                                            requestError.showMessage(getActivity());
                                        }
                                    }).commitFor(AppSetDetailFragment.this);
                        }
                        return false;
                    }
                });
        dialog.cancelText = getString(R.string.button_dialog_canecl);
        dialog.show();
    }

    @Override
    public void onImageClick(final AppSet appSet) {
        // The click is logged for every user, before the ownership check. Only owners get the
        // source chooser.
        StatFactory.createEventWithString("bg_click", appSet.appSetId + "").send(getActivity());
        if (!isOwner) {
            return;
        }
        MessageDialog.Builder builder1 = new MessageDialog.Builder(getActivity());
        builder1.setTitle2(R.string.title_account_center_choose_background);
        String[] items = new String[]{getString(R.string.arr_account_center_from_album),
                getString(R.string.arr_account_center_now_shoot)};
        builder1.setItems(items, new MessageDialog.OnItemSelectListener() {
            @Override
            public boolean onItemSelected(int pos) {
                // Position 0 opens the album picker (result 101); position 1 opens the camera
                // (result 202). Both return true from the listener.
                if (pos == 0) {
                    StatFactory.createEventWithString("bg_select", appSet.appSetId + "").send(getActivity());
                    Intent intent = ImagePickerActivity.newIntent(getActivity());
                    startActivityForResult(intent, 101);
                } else if (pos == 1) {
                    StatFactory.createEventWithString("bg_camera", appSet.appSetId + "").send(getActivity());
                    File file = AppDirs.getTakePhotoFile(getActivity());
                    // The old photo is deleted first, so the existence check for result 202 only
                    // passes for a new capture.
                    file.delete();
                    Intent cameraIntent;
                    // Any exception while building or starting the capture intent shows a "no
                    // camera" toast instead.
                    try {
                        cameraIntent = MediaScanner.createCaptureIntent(file);
                        startActivityForResult(cameraIntent, 202);
                    } catch (Exception e) {
                        ToastUtils.show(getActivity(), R.string.tips_startcapture_nothave);
                    }
                }
                return true;
            }
        });
        builder1.setCancelButton(R.string.cancel);
        builder1.show();
    }

    @Override
    public void onDescriptionClick(AppSet appSet) {
        StatFactory.createEvent("appSetDetail").send(getActivity());
        // The description screen's result returns as request 3 and replaces the header's set.
        startActivityForResult(AppSetDescriptionActivity.createIntent(getActivity(), appSet), 3);
    }

    /**
     * Holds the fragment weakly, so the delayed post does not keep it alive. The task runs the tip
     * only while the fragment is still attached to an activity.
     */
    static final class CustomCoverTipTask implements Runnable {
        private WeakReference<AppSetDetailFragment> fragmentRef;

        CustomCoverTipTask(AppSetDetailFragment appSetDetailFragment) {
            fragmentRef = new WeakReference<>(appSetDetailFragment);
        }

        @Override
        public void run() {
            AppSetDetailFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null) {
                fragment.showCustomCoverTip();
            }
        }
    }

    /**
     * Edits one app's description within the set: it fills the editor, shows a character-over
     * counter while typing, and on confirm validates the text, then sends the update.
     */
    final class DescriptionEditDialog
            implements TextWatcher, MessageDialog.OnButtonClickListener, MessageDialog.OnContentInflatedListener {
        private AppInfo app;

        private TextView countText;
        private EditText editText;

        DescriptionEditDialog(AppInfo app) {
            this.app = app;
        }

        @Override
        public void initView(View content) {
            editText = (EditText) content.findViewById(R.id.edittext_appset_description_edit);
            countText = (TextView) content.findViewById(R.id.textview_appset_description_info);

            // A literal "null" counts as no description and gives an empty editor. Otherwise the
            // cursor goes to the end and the field takes focus.
            if (TextUtils.isEmpty(
                    app.itemDescription) || "null".equalsIgnoreCase(app.itemDescription)) {
                editText.setText("");
            } else {
                editText.setText(app.itemDescription);
                editText.setSelection(app.itemDescription.length());
                editText.requestFocus();
            }

            editText.setGravity(Gravity.TOP);
            editText.setHorizontallyScrolling(false);
            int primaryColor = SkinManager.getSkin(content.getContext()).getPrimaryColor();
            Drawable tintedEditBgDrawable = DrawableTintUtil.getTintedDrawable(content.getResources(), R.drawable.bg_edit_dialog, primaryColor);
            editText.setBackgroundDrawable(tintedEditBgDrawable);
            editText.addTextChangedListener(this);
        }

        @Override
        public boolean onButtonClick(MessageDialog dialog, View button) {
            // Checks run in order: length of 200 or more, then unchanged text, then empty, each
            // showing a toast and returning true. For example, if the old description is empty and
            // the field is left empty, the unchanged check fires before the empty check.
            String description = editText.getText().toString();

            if (description.length() >= 200) {
                ToastUtils.show(getActivity(), R.string.toast_appSetDetail_max);
                return true;
            }

            if (description.equals(app.itemDescription)) {
                ToastUtils.show(getActivity(), R.string.toast_appSetDetail_repeat);
                return true;
            }

            if (TextUtils.isEmpty(description)) {
                ToastUtils.show(getActivity(), R.string.toast_appSetDetail_null);
                return true;
            }

            // The local model is updated before the request is sent, so the row shows the new text
            // once the list is redrawn. The map is keyed by the app's category.
            app.itemDescription = description;
            String ticket = AccountManager.getTicket(getActivity());
            HashMap<String, String> descriptionMap = new HashMap<>();
            descriptionMap.put(app.category, description);

            final ProgressDialog progressDialog = showMessageDialog(getString(R.string.message_appSetDetail_progress_modify));
            new AppSetAppUpdateRequest(getActivity(), ticket, appSetId, descriptionMap, new ResponseListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    progressDialog.dismiss();
                    if (response != null && response.isSuccess()) {
                        ToastUtils.show(getActivity(), R.string.toast_appSetDetail_update_success);
                        // Only a successful response redraws the list. Failures show the server
                        // message, or a generic failure toast when there is none.
                        adapter.notifyDataSetChanged();
                    } else if (response != null && !TextUtils.isEmpty(response.message)) {
                        ToastUtils.show(getActivity(), response.message);
                    } else {
                        ToastUtils.show(getActivity(), R.string.toast_appSetDetail_update_failure);
                    }
                }

                @Override
                public void onError(RequestError requestError) {
                    progressDialog.dismiss();
                    requestError.showMessage(getActivity());
                }
            }).commitFor(AppSetDetailFragment.this);
            // This stat event is sent right after the request is committed, without waiting for
            // its response.
            StatFactory.createEvent("completeSuccess").send(getActivity());

            return false;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void afterTextChanged(Editable s) {
            // The counter shows how far over the limit the text is. For example, 230 characters
            // displays 30, and at 200 or fewer the counter is hidden.
            if (s != null && s.length() > 200) {
                countText.setText(getString(R.string.text_appSetDetail_limit_info, (s.length() - 200)));
                countText.setVisibility(View.VISIBLE);
            } else {
                countText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implemented by an activity that wants the loading state, errors, edits and scroll progress.
     * When present, the fragment skips its own hint view for these.
     */
    public interface Host {
        void onAppSetEdited(AppSet appSet);

        void onAppSetLoaded(AppSet appSet);

        void onLoadError(RequestError requestError, View.OnClickListener onClickListener);

        void onReloadRequested();

        void onScrollProgress(float progress);
    }
}
