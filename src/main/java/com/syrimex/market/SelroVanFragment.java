package com.syrimex.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.eventbus.EventBusHelper;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.PageResolver;
import com.syrimex.market.log.PageTracker;
import com.syrimex.market.mainui.DownloadStateRegistry;
import com.syrimex.market.mainui.FragmentVisibility;
import com.syrimex.market.mainui.LazyLoadController;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.net.RequestOwner;
import com.syrimex.market.net.http.RequestQueueHolder;
import com.syrimex.market.skin.Skin;
import com.syrimex.market.skin.SkinBarHelper;
import com.syrimex.market.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's fragments. The content view comes from getLayoutResId; after it is inflated
 * the hooks onCreateView(View, Bundle), onRestoreState and onViewStateRestored(View, Bundle) run,
 * then the LazyLoadController either shows data that is ready (isViewReady, showData) or loads it
 * (loadData). With lazy loading on, loading waits until the fragment is visible to the user.
 * Visibility (resumed, user-visible hint, not hidden, parent visible) is tracked here and handed
 * to onVisibilityUpdated, the page statistics and the listeners of userVisibleController.
 */
public abstract class SelroVanFragment extends Fragment implements LazyLoadController.FragmentHost,
        FragmentVisibility.VisibilityHost, ScrollToTopHelper.ScrollToTopTarget, PageResolver.PageProvider,
        RequestOwner {

    public final FragmentVisibility userVisibleController = new FragmentVisibility(this, this);
    private final LazyLoadController lazyLoadController = new LazyLoadController(this, this);
    private final PageTracker pageLogger = new PageTracker(getClass());

    private View contentView;
    private boolean userVisible;
    private boolean viewDestroyed = true;
    private DownloadStateRegistry.DownloadListener2 downloadListener;
    private final List<DownloadStateRegistry.DownloadListener2> moreDownloadListeners =
            new ArrayList<DownloadStateRegistry.DownloadListener2>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        pageLogger.attachContext(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout id of 0 means a fragment without a view; it still loads its data.
        int layoutResId = getLayoutResId();
        contentView = layoutResId != 0 ? inflater.inflate(layoutResId, container, false) : null;
        viewDestroyed = false;
        onCreateView(contentView, savedInstanceState);
        onRestoreState(savedInstanceState, getArguments());
        onViewStateRestored(contentView, savedInstanceState);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so subclasses have set up their views before data is shown or
        // loaded.
        lazyLoadController.viewCreated = true;
        lazyLoadController.loadController.onViewCreated();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    @Override
    public void onDestroyView() {
        onReleaseViews();
        lazyLoadController.viewCreated = false;
        viewDestroyed = true;
        contentView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBusHelper.unregister(this);
        if (downloadListener != null) {
            DownloadStateRegistry.getInstance().removeListener(getClass().getName(), downloadListener);
            downloadListener = null;
        }
        for (DownloadStateRegistry.DownloadListener2 listener : moreDownloadListeners) {
            DownloadStateRegistry.getInstance().removeListener(getClass().getName(), listener);
        }
        moreDownloadListeners.clear();
        RequestQueueHolder.cancelByTag(getOwnerId());
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        onDetachCallback();
        super.onDetach();
    }

    /* =================================
     * Hooks of the content view
     */

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState, Bundle arguments) {
    }

    @Override
    public void onViewStateRestored(View view, Bundle savedInstanceState) {
        initViews(view, savedInstanceState);
        onInitViews(view, savedInstanceState);
    }

    @Override
    public int getLayoutResId() {
        int layoutResId = getLayoutRes();
        return layoutResId != 0 ? layoutResId : getLayoutId();
    }

    @Override
    public abstract void loadData();

    /**
     * Shows the loaded data. Subclasses override this or one of the show hooks below, which it
     * runs in turn.
     */
    @Override
    public void showData() {
        showContent();
        bindAdapter();
        onDataReady();
        onDataLoaded();
        updateViews();
        onShowContent();
        onViewReady();
        refreshViews();
        onRestoreState();
        onAfterLoad();
        unloadData();
        onReset();
    }

    @Override
    public boolean isViewReady() {
        return isDataLoaded();
    }

    /* The same hooks under the names subclasses override */

    public void initViews(View view, Bundle savedInstanceState) {
    }

    public void onInitViews(View view, Bundle savedInstanceState) {
    }

    public int getLayoutRes() {
        return 0;
    }

    public int getLayoutId() {
        return 0;
    }

    public boolean isDataLoaded() {
        return false;
    }

    public void showContent() {
    }

    public void bindAdapter() {
    }

    public void onDataReady() {
    }

    public void onDataLoaded() {
    }

    public void updateViews() {
    }

    public void onShowContent() {
    }

    public void onViewReady() {
    }

    public void refreshViews() {
    }

    public void onRestoreState() {
    }

    public void onAfterLoad() {
    }

    public void unloadData() {
    }

    public void onReset() {
    }

    @Override
    public void scrollToTop() {
    }

    /**
     * Runs before the content view is destroyed.
     */
    public void onReleaseViews() {
    }

    /**
     * Runs when the fragment is detached from its activity.
     */
    public void onDetachCallback() {
    }

    public final View findChildView(int id) {
        return contentView != null ? contentView.findViewById(id) : null;
    }

    /* =================================
     * Loading
     */

    /**
     * On, loading waits until the fragment is visible to the user (pages of a ViewPager).
     */
    public final void setLazyLoadEnabled(boolean enabled) {
        lazyLoadController.loadController = enabled
                ? new LazyLoadController.DelayedLoadController(lazyLoadController)
                : new LazyLoadController.NormalLoadController(lazyLoadController);
    }

    /**
     * True while a load runs; a second loadData is not started meanwhile.
     */
    public final void setResultHandlerEnabled(boolean enabled) {
        lazyLoadController.loading = enabled;
    }

    /**
     * Called when loaded data is ready: shows it once the view exists.
     */
    public final void beginExternalProcess() {
        lazyLoadController.dataLoaded = true;
        lazyLoadController.loadController.onShow("dataLoaded");
    }

    /**
     * Loads again, for example from the retry button of an error hint.
     */
    public final void endExternalProcess() {
        lazyLoadController.loadController.onLoad("reload");
    }

    public final void reload() {
        endExternalProcess();
    }

    /* =================================
     * Visibility
     */

    private void updateVisibility() {
        boolean visible = isResumed() && getUserVisibleHint() && !isHidden() && isParentVisible();
        if (visible == userVisible) {
            return;
        }
        boolean oldVisibility = userVisible;
        userVisible = visible;
        lazyLoadController.visibleToUser = visible;
        lazyLoadController.loadController.onVisibleToUser();
        pageLogger.setVisible(visible);
        if (visible) {
            onShown();
        }
        onVisibilityUpdated(visible, oldVisibility);
        userVisibleController.dispatchVisibility(visible);
        if (isAdded()) {
            List<Fragment> children = getChildFragmentManager().getFragments();
            if (children != null) {
                for (Fragment child : children) {
                    if (child instanceof FragmentVisibility.VisibilityHost) {
                        ((FragmentVisibility.VisibilityHost) child).onChildVisibility(visible);
                    }
                }
            }
        }
    }

    private boolean isParentVisible() {
        Fragment parent = getParentFragment();
        if (parent == null) {
            return true;
        }
        if (parent instanceof FragmentVisibility.VisibilityHost) {
            return ((FragmentVisibility.VisibilityHost) parent).isActive();
        }
        return parent.isResumed() && parent.getUserVisibleHint() && !parent.isHidden();
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onVisibilityUpdated(boolean currentVisibility, boolean oldVisibility) {
    }

    /**
     * True while the fragment is visible to the user.
     */
    @Override
    public boolean isActive() {
        return userVisible;
    }

    @Override
    public void onChildVisibility(boolean parentVisible) {
        updateVisibility();
    }

    /* =================================
     * Page statistics
     */

    public final void setLogTag(String pageName) {
        pageLogger.setPageName(pageName);
    }

    public final void setPageRecordListener(PageRecord.PageRecordListener listener) {
        pageLogger.setListener(listener);
    }

    @Override
    public PageRecord getPageRecord(int flags) {
        return PageResolver.resolveFromFragment(this, pageLogger, flags);
    }

    public final PageRecord getDefaultLogger() {
        return getPageRecord(0);
    }

    /* =================================
     * Host, account and skin
     */

    public final FragmentActivity getHostActivity() {
        return getActivity();
    }

    public final Context getHostContext() {
        return getActivity();
    }

    /**
     * The host activity, or null once the fragment is detached.
     */
    public final Context getContextOrNull() {
        return getActivity();
    }

    public final Context contextOrNull() {
        return getContextOrNull();
    }

    public final void startIntent(Intent intent) {
        startActivity(intent);
    }

    public final Skin getSkin() {
        return SkinManager.getSkin(getActivity());
    }

    /**
     * The skin bars of the host activity, or null when it has none.
     */
    public final SkinBarHelper getActivitySkin() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity2) {
            return ((BaseActivity2) activity).skinHelper;
        } else if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).skinHelper;
        }
        return null;
    }

    /**
     * The logged in account, or null.
     */
    public final AccountInfo getFeatureConfig() {
        return getActivity() == null ? null : AccountManager.loadAccount(getActivity());
    }

    /**
     * The ticket of the logged in account, or null.
     */
    public final String getFeatureToken() {
        return getActivity() == null ? null : AccountManager.getTicket(getActivity());
    }

    /**
     * The user name of the logged in account, or null.
     */
    public final String getFeatureId() {
        return getActivity() == null ? null : AccountManager.getUserName(getActivity());
    }

    public final ProgressDialog showSendingDialog() {
        return showProgressDialog(getString(R.string.sending));
    }

    /**
     * An indeterminate progress dialog with the message; the caller dismisses it.
     */
    public final ProgressDialog showProgressDialog(String message) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(null);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public final ProgressDialog showMessageDialog(String message) {
        return showProgressDialog(message);
    }

    /**
     * The nearest parent fragment, else the host activity or its parents, that is of the given
     * type; null if none is.
     */
    @SuppressWarnings("unchecked")
    public final <T> T findAncestor(Class<T> type) {
        for (Fragment parent = getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (type.isInstance(parent)) {
                return (T) parent;
            }
        }
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        } else if (type.isInstance(activity)) {
            return (T) activity;
        } else if (activity instanceof BaseActivity2) {
            return ((BaseActivity2) activity).findAncestor(type);
        } else if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).findParentActivity(type);
        }
        return null;
    }

    public final <T> T findParentOrActivity(Class<T> type) {
        return findAncestor(type);
    }

    /**
     * Adds a listener for download state changes; it is removed in onDestroy.
     */
    public final void registerDownloadListener(DownloadStateRegistry.DownloadListener2 listener) {
        if (downloadListener == null) {
            downloadListener = listener;
        } else {
            moreDownloadListeners.add(listener);
        }
        DownloadStateRegistry.getInstance().start(getActivity());
        DownloadStateRegistry.getInstance().addListener(getClass().getName(), listener);
    }

    /* =================================
     * Requests
     */

    @Override
    public final String getOwnerId() {
        return getClass().getName() + "_" + hashCode();
    }

    /**
     * True once the content view is gone, so answers to requests are dropped.
     */
    @Override
    public final boolean isDestroyed() {
        return viewDestroyed || getActivity() == null;
    }
}
