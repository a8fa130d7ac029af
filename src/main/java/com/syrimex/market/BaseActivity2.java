/*
 * Base activity that sets up the shared helpers each page uses, step by step across the lifecycle.
 * The constructor reads class annotations to pick skin and status-bar settings and builds the skin
 * and toolbar helpers. onCreate adds strict mode, the dialog theme, page tracking, screen counting
 * and swipe-back, and onPostCreate joins the event bus. What is registered on the way in is undone
 * in onPause and onDestroy, where tagged requests are also cancelled. Content views go through the
 * toolbar wrapper while skinning is on. The rest wraps account lookups, loading dialogs, parent
 * search and list lookup.
 */
package com.syrimex.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.eventbus.EventBusHelper;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.strictmode.StrictModeConfigurer;
import com.syrimex.market.feature.theme.DialogTheme;
import com.syrimex.market.feature.theme.FeatureSwitch;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.PageResolver;
import com.syrimex.market.log.PageTracker;
import com.syrimex.market.mainui.ActivityResultClicker;
import com.syrimex.market.mainui.DownloadStateRegistry;
import com.syrimex.market.mainui.PageRecreateController;
import com.syrimex.market.mainui.ScreenCounter;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.mainui.ScrollToTopCallback;
import com.syrimex.market.net.RequestOwner;
import com.syrimex.market.net.http.RequestQueueHolder;
import com.syrimex.market.skin.SkinBarHelper;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.skin.Skinnable;
import com.syrimex.market.skin.StatusBarColor;
import com.syrimex.market.skin.StatusBarStyle;
import com.syrimex.market.widget.DoubleTapTouchListener;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;
import com.syrimex.market.widget.simpletoolbar.ToolbarWrapper;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity2 extends android.support.v4.app.FragmentActivity
        implements ToolbarWrapper.ToolbarListener, ScrollToTopHelper.ScrollToTopTarget, PageResolver.PageProvider,
        RequestOwner {

    /**
     * Page tracker built per class in the constructor; it is marked visible in onResume and hidden
     * in onPause, and it names or records pages through logPageEvent and getPageRecord.
     */
    protected PageTracker pageLogger;
    public PageRecreateController pageTracker;

    /**
     * Set when the class carries the Skinnable annotation; while true, skinHelper and
     * toolbarHelper stay null and every content-view call falls back to the plain activity
     * methods.
     */
    private boolean skinDisabled;
    private SkinType skinType;
    public SkinBarHelper skinHelper;
    public ToolbarWrapper toolbarHelper;

    public FeatureSwitch themeHelper;

    private me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper swipeBackHelper;
    /**
     * Only a marker that registerDownloadListener has run at least once; onDestroy checks it
     * before removing the whole registeredListeners list.
     */
    private DownloadStateRegistry.DownloadListener2 registeredListener;
    private final java.util.List<DownloadStateRegistry.DownloadListener2> registeredListeners =
            new java.util.ArrayList<DownloadStateRegistry.DownloadListener2>();
    /**
     * When set, it receives requestCode and resultCode after each activity result; the result data
     * Intent is not passed on.
     */
    private ActivityResultClicker activityResultListener;

    public BaseActivity2() {
        // 皮肤
        SkinConfig skinConfig = getClass().getAnnotation(SkinConfig.class);
        // getClass() yields the concrete subclass, so annotations placed on each page class decide
        // these values; NORMAL and BASE_SKIN apply when they are absent.
        skinType = skinConfig == null ? SkinType.NORMAL : skinConfig.type();

        // 皮肤
        StatusBarStyle statusBarStyle = getClass().getAnnotation(StatusBarStyle.class);
        StatusBarColor statusBarColor = statusBarStyle == null ? StatusBarColor.BASE_SKIN : statusBarStyle.getColor();

        // 皮肤
        skinDisabled = getClass().isAnnotationPresent(Skinnable.class);
        if (!skinDisabled) {
            skinHelper = new SkinBarHelper(this, skinType, statusBarColor);
            toolbarHelper = new ToolbarWrapper(this, skinType);
        }

        // 页面统计
        pageLogger = new PageTracker(getClass());

        // 工具栏
        if (toolbarHelper != null) {
            // The activity itself is the toolbar listener, so onToolbarAttached below is the hook
            // subclasses override.
            toolbarHelper.toolbarListener = this;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StrictModeConfigurer.applyStrictMode(getBaseContext());

        // 对话框主题
        DialogTheme annotation = getClass().getAnnotation(DialogTheme.class);
        // The theme id is the class's DialogTheme value, or R.style.AppTheme without one; the
        // helper is built before super.onCreate runs.
        themeHelper = new FeatureSwitch(this, annotation == null ? R.style.AppTheme : annotation.value(), FeatureSwitch.loadSwitches(
                getBaseContext()));

        super.onCreate(savedInstanceState);

        // 页面统计
        pageLogger.attachContext(getBaseContext());

        // 屏幕计数
        ScreenCounter.incrementVisibleCount();

        // 滑动关闭
        swipeBackHelper = new me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper(this);
        // The swipe-back helper exists only from here on; its onPostCreate step follows in
        // onPostCreate.
        swipeBackHelper.onActivityCreate();

        // 页面统计
        pageTracker = new PageRecreateController(this);
        // register here pairs with unregister in onDestroy, and the visible screen count raised
        // above is lowered there as well.
        pageTracker.register();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The event bus registration that follows pairs with the unregister at the start of
        // onDestroy.
        super.onPostCreate(savedInstanceState);

        // 滑动关闭
        swipeBackHelper.onPostCreate();

        // 事件总线
        EventBusHelper.register(this);
    }

    public final void setStatusBarColor(StatusBarColor statusBarColor) {
        // 皮肤
        if (!skinDisabled && skinHelper != null) {
            // No effect when skinning is off or the helper is missing.
            skinHelper.setStatusBarColor(statusBarColor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        // The resumed count goes up here and down in onPause, so it counts pages between onResume
        // and onPause, while the visible count spans onCreate to onDestroy; the analytics session
        // calls are paired the same way.
        ScreenCounter.incrementResumedCount();
        pageLogger.setVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        ScreenCounter.decrementResumedCount();
        pageLogger.setVisible(false);
    }

    /**
     * Teardown mirrors setup: event bus, page tracker, download listeners, visible count, then
     * cancelling the requests tagged with getOwnerId; super.onDestroy runs last.
     */
    @Override
    public void onDestroy() {
        // 事件总线
        EventBusHelper.unregister(this);

        // 页面统计
        pageTracker.unregister();

        // 监听器
        if (registeredListener != null) {
            // Every listener kept by registerDownloadListener is removed, keyed by this class name.
            for (DownloadStateRegistry.DownloadListener2 listener : registeredListeners) {
                // Removal uses the same class-name key as addListener, and the list keeps
                // duplicates, so each listener is removed as many times as it was added.
                DownloadStateRegistry.getInstance().removeListener(getClass().getName(), listener);
            }
        }

        // 屏幕计数
        ScreenCounter.decrementVisibleCount();

        // 请求队列
        RequestQueueHolder.cancelByTag(getOwnerId());

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (activityResultListener != null) {
            activityResultListener.handleResult(requestCode, resultCode);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // 皮肤
        if (!skinDisabled && toolbarHelper != null) {
            // With skinning on, the layout goes to the toolbar wrapper rather than straight to the
            // window; the three setContentView overloads and addContentView all follow this rule.
            toolbarHelper.setContentLayout(layoutResID);
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view) {
        // 皮肤
        if (!skinDisabled && toolbarHelper != null) {
            toolbarHelper.setContentView(view);
        } else {
            super.setContentView(view);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // 皮肤
        if (!skinDisabled && toolbarHelper != null) {
            toolbarHelper.setContentView(view, params);
        } else {
            super.setContentView(view, params);
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // 皮肤
        if (!skinDisabled && toolbarHelper != null) {
            // The wrapper's addContentView takes only the view, so the params are set on the view
            // first to keep them.
            view.setLayoutParams(params);
            toolbarHelper.addContentView(view);
        } else {
            super.addContentView(view, params);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // 皮肤
        if (!skinDisabled && skinHelper != null) {
            // 双击滚动到头部
            DoubleTapTouchListener touchListener = new DoubleTapTouchListener(this, new ScrollToTopCallback(this));
            // Runs after every content change, so each call builds a new listener that replaces
            // the one set on the toolbar before; with no toolbar only the skin state is applied.
            final View toolbar = getToolbar();
            if (toolbar != null) {
                toolbar.setClickable(true);
                toolbar.setOnTouchListener(touchListener);
            }
            // 更新皮肤栏状态
            skinHelper.apply();
        }
    }

    @Override
    public final String getOwnerId() {
        // Unique per live instance, e.g. "com.syrimex.market.FooActivity_12345678". It is the tag
        // cancelled in onDestroy.
        return getClass().getName() + "_" + hashCode();
    }

    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed exists only from API 17; older releases fall back to isFinishing,
        // which is already true while the activity is finishing, before it is destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        } else {
            return super.isFinishing();
        }
    }

    /* =================================
    * 页面统计相关
    */

    public final void logPageEvent(String name) {
        pageLogger.setPageName(name);
    }

    @Override
    public final PageRecord getPageRecord(int index) {
        // getPageLog and getPageRecord() both pass index 0; other indexes are resolved by
        // PageResolver from the same tracker.
        return PageResolver.resolveFromActivity(this, pageLogger, index);
    }

    public final PageRecord getPageLog() {
        return PageResolver.resolveFromActivity(this, pageLogger, 0);
    }

    public final void registerDownloadListener(DownloadStateRegistry.DownloadListener2 listener) {
        // Every listener is remembered for removal in onDestroy and added to the registry.
        if (registeredListener == null) {
            // Only the first listener is stored here; later ones go only into the list.
            registeredListener = listener;
        }
        registeredListeners.add(listener);
        // start(this) is called on every registration, and listeners are filed under the class
        // name, so instances of the same class share one key and are told apart by the listener
        // object.
        DownloadStateRegistry.getInstance().start(this);
        DownloadStateRegistry.getInstance().addListener(getClass().getName(), listener);
    }

    /* =================================
    * 工具栏相关
    */

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The window title is always set; the toolbar title is updated only when a toolbar exists.
        if (toolbarHelper != null && toolbarHelper.toolbar != null) {
            toolbarHelper.toolbar.setTitle(title);
        }
    }

    @Override
    public void onToolbarAttached(SimpleToolbar toolbar) {
        // 交给子类重写
    }

    public final SimpleToolbar getToolbar() {
        if (toolbarHelper != null) {
            return toolbarHelper.toolbar;
        } else {
            return null;
        }
    }

    /* =================================
    * 禁止使用Menu
    */

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Each menu callback below only calls super and is final, so no subclass can change menu
        // behaviour.
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public final boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public final boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    @Deprecated
    public final void supportInvalidateOptionsMenu() {
        super.supportInvalidateOptionsMenu();
    }

    @Override
    @Deprecated
    public final void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
    }

    @Override
    public final void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    /* =================================
    * 滑动关闭
    */

    public final void disableSwipeBack() {
        // swipeBackHelper is created in onCreate, so this must be called after onCreate.
        swipeBackHelper.swipeBackLayout.setEnableGesture(false);
    }

    /* =================================
    * 其他方法
    */

    @Override
    public void onBackPressed() {
        // The fragment back stack may throw IllegalStateException, for example after state was
        // saved; the activity then finishes instead of crashing.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            finish();
        }
    }

    public final boolean isSafeToShow() {
        // True only while the activity is not finishing and an account is logged in.
        return !isFinishing() && AccountManager.isLoggedIn(this);
    }

    public final AccountInfo getFeatureInfo() {
        // These three getters return null once the activity is finishing and otherwise read from
        // AccountManager; getFeatureKey gives the ticket and getFeatureToken the user name.
        return isFinishing() ? null : AccountManager.loadAccount(BaseActivity2.this);
    }

    public final String getFeatureKey() {
        return isFinishing() ? null : AccountManager.getTicket(BaseActivity2.this);
    }

    public final String getFeatureToken() {
        return isFinishing() ? null : AccountManager.getUserName(BaseActivity2.this);
    }


    public final ProgressDialog showLoadingDialog(String title) {
        // Indeterminate and dismissable with Back but not by a touch outside, with no cancel
        // listener; the caller keeps the returned dialog to dismiss it.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(null);
        dialog.setMessage(title);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public final ProgressDialog showSendingDialog() {
        return showLoadingDialog(getString(R.string.sending));
    }

    public final <T> T findAncestor(Class<T> clazz) {
        BaseActivity2 current = this;
        // Walks up embedded-activity parents. A parent of the wanted class is returned, and a
        // BaseActivity parent takes over the search through findParentActivity. A BaseActivity2
        // parent continues the loop, and any other parent, or none, ends with null.
        while (current != null) {
            Activity parent = current.getParent();
            if (parent == null) {
                return null;
            } else if (clazz.isAssignableFrom(parent.getClass())) {
                return (T) parent;
            } else if (parent instanceof BaseActivity) {
                return ((BaseActivity) parent).findParentActivity(clazz);
            } else if (parent instanceof BaseActivity2) {
                current = (BaseActivity2) parent;
            } else {
                return null;
            }
        }
        return null;
    }

    /* =================================
     * The same helpers under the names subclasses call
     */

    public final boolean isReady() {
        return isSafeToShow();
    }

    public final boolean validate() {
        return isSafeToShow();
    }

    public final boolean hasLoggedInAccount() {
        return isSafeToShow();
    }

    public final AccountInfo getLoggedInAccount() {
        return getFeatureInfo();
    }

    public final ProgressDialog showProgressDialog() {
        return showSendingDialog();
    }

    public final ProgressDialog showProgressDialog(String message) {
        return showLoadingDialog(message);
    }

    public final SimpleToolbar getToolbarView() {
        return getToolbar();
    }

    public final android.support.v4.app.FragmentManager getPageFragmentManager() {
        return getSupportFragmentManager();
    }

    public final void addDownloadListener(DownloadStateRegistry.DownloadListener2 listener) {
        registerDownloadListener(listener);
    }

    /**
     * The first list (AbsListView) in the page's content, or null when it has none.
     */
    public final android.widget.AbsListView getScrollableView() {
        // Searches from the window's content root; when that lookup yields null, findList returns
        // null too.
        return findList(findViewById(android.R.id.content));
    }

    /**
     * Depth-first: a view is tested before its children, and children in index order, so the first
     * list met in layout order wins.
     */
    private static android.widget.AbsListView findList(View view) {
        if (view instanceof android.widget.AbsListView) {
            return (android.widget.AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.AbsListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public final PageRecord getPageRecord() {
        return getPageLog();
    }
}
