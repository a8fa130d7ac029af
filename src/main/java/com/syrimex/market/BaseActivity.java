/*
 * Base for the app's screens. It adds skin-dependent status bar and toolbar wrapping, swipe-back,
 * page tracking, login-for-result handling, and cancellation of the page's network requests on
 * destroy. The constructor reads the subclass's SkinConfig, StatusBarStyle and Skinnable
 * annotations. Without Skinnable it builds a SkinBarHelper and a ToolbarWrapper, and every
 * setContentView/addContentView overload then routes content into the wrapper instead of the
 * window. Lifecycle callbacks keep paired registrations: the ScreenCounter visible count across
 * onCreate/onDestroy, the resumed count across onResume/onPause, and EventBusHelper across
 * onPostCreate/onDestroy.
 */
package com.syrimex.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.syrimex.market.activity.LoginActivity;
import com.syrimex.market.eventbus.EventBusHelper;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.theme.DialogTheme;
import com.syrimex.market.feature.theme.FeatureSwitch;
import com.syrimex.market.feature.strictmode.StrictModeConfigurer;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.PageResolver;
import com.syrimex.market.log.PageTracker;
import com.syrimex.market.mainui.ActivityResultClicker;
import com.syrimex.market.mainui.DownloadStateRegistry;
import com.syrimex.market.mainui.PageRecreateController;
import com.syrimex.market.mainui.ScreenCounter;
import com.syrimex.market.net.RequestOwner;
import com.syrimex.market.net.http.RequestQueueHolder;
import com.syrimex.market.skin.SkinBarHelper;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.skin.Skinnable;
import com.syrimex.market.skin.StatusBarColor;
import com.syrimex.market.skin.StatusBarStyle;
import com.syrimex.market.widget.simpletoolbar.ToolbarWrapper;
import com.umeng.analytics.MobclickAgent;

/**
 * Base activity
 * <p/>
 * 支持以下特性：
 * 1. SwipeBackLayout 左划返回
 * 2. 页面销毁时取消请求
 */
public abstract class BaseActivity extends FragmentActivity implements PageResolver.PageProvider, RequestOwner {
    /**
     * Built in onCreate before super.onCreate, from the DialogTheme annotation's style or
     * AppTheme.
     */
    private FeatureSwitch themeHelper;
    private me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper swipeBackHelper;
    /**
     * Created lazily by ensureLoggedIn; until then onActivityResult forwards nothing.
     */
    private ActivityResultClicker loginCallback;
    private PageRecreateController lifecycleHelper;
    /**
     * Subclasses set this. onDestroy removes it from DownloadStateRegistry under this class's name
     * when it is non-null.
     */
    protected DownloadStateRegistry.DownloadListener2 eventHandler;
    protected PageTracker pageLogger;
    public SkinBarHelper skinHelper;
    public ToolbarWrapper toolbar;
    private boolean skinAnnotated;
    private SkinType skinType;

    public BaseActivity() {
        // Annotations are read from the runtime subclass, so annotating a subclass changes
        // behaviour without overriding anything. Missing annotations fall back to SkinType.NORMAL
        // and StatusBarColor.BASE_SKIN.
        final SkinConfig skinConfig = this.getClass().getAnnotation(com.syrimex.market.skin.SkinConfig.class);
        this.skinType = ((skinConfig != null) ? skinConfig.type() : SkinType.NORMAL);
        final StatusBarStyle statusBarStyle = this.getClass().getAnnotation(StatusBarStyle.class);
        final StatusBarColor statusColor = (statusBarStyle != null) ? statusBarStyle.getColor() : StatusBarColor.BASE_SKIN;
        this.skinAnnotated = this.getClass().isAnnotationPresent(Skinnable.class);
        if (!this.skinAnnotated) {
            this.skinHelper = new SkinBarHelper(this, this.skinType, statusColor);
            this.toolbar = new ToolbarWrapper(this, this.skinType);
        }
        this.pageLogger = new PageTracker(this.getClass());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        StrictModeConfigurer.applyStrictMode(this.getBaseContext());
        DialogTheme theme = getClass().getAnnotation(DialogTheme.class);
        int id = theme != null ? theme.value() : R.style.AppTheme;
        // The theme id is the DialogTheme annotation's value, for example DialogActivity's
        // AppTheme_Dialog, or AppTheme when the annotation is absent.
        themeHelper = new FeatureSwitch(this, id, FeatureSwitch.getFeatureFlags(getBaseContext()));
        super.onCreate(savedInstanceState);
        // Remove the actionBar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pageLogger.attachContext(getBaseContext());
        // Paired with decrementVisibleCount in onDestroy.
        ScreenCounter.incrementVisibleCount();
        swipeBackHelper = new me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper(this);
        swipeBackHelper.onActivityCreate();
        // Swipe-back is off by default. A subclass enables it with setSwipeBackEnabled(true) after
        // super.onCreate, since swipeBackHelper is only assigned just above.
        setSwipeBackEnabled(false);
        lifecycleHelper = new PageRecreateController(this);
        // Unregistered in onDestroy.
        lifecycleHelper.register();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
        // Registered after the framework's post-create step, and unregistered first thing in
        // onDestroy.
        EventBusHelper.register(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        /**
         * 友盟统计
         */
        MobclickAgent.onResume(this);
        // Paired with decrementResumedCount in onPause; pageLogger's visible flag follows the same
        // pair.
        ScreenCounter.incrementResumedCount();
        pageLogger.setVisible(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        /**
         * 友盟统计
         */
        MobclickAgent.onPause(this);
        ScreenCounter.decrementResumedCount();
        pageLogger.setVisible(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        EventBusHelper.unregister(this);
        lifecycleHelper.unregister();
        // Removal uses getClass().getName() as the key, so a subclass must register eventHandler
        // under that same name.
        if (eventHandler != null)
            DownloadStateRegistry.getInstance().removeListener(getClass().getName(), eventHandler);
        //取消页面发起的所有请求
        RequestQueueHolder.cancelByTag(getOwnerId());
        ScreenCounter.decrementVisibleCount();
        // super.onDestroy runs last, after this class's listeners, requests and counters are
        // released.
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.loginCallback != null) {
            // Only the request and result codes are forwarded; the result Intent is not passed on.
            loginCallback.handleResult(requestCode, resultCode);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setContentView(int layoutResId) {
        // Content is wrapped only when the activity is not @Skinnable and the toolbar exists. The
        // same test guards each of the four content methods.
        if (skinAnnotated || toolbar == null) {
            super.setContentView(layoutResId);
        } else {
            toolbar.setContentLayout(layoutResId);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setContentView(View view) {
        if (skinAnnotated || toolbar == null) {
            super.setContentView(view);
        } else {
            toolbar.setContentView(view);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (skinAnnotated || toolbar == null) {
            super.setContentView(view, params);
        } else {
            toolbar.setContentView(view, params);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        if (skinAnnotated || toolbar == null) {
            super.addContentView(view, params);
        } else {
            // The params are set on the view itself because the wrapper's addContentView takes
            // only the view.
            view.setLayoutParams(params);
            toolbar.addContentView(view);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Reapplies the skin bar styling after each content change, such as every setContentView.
        if (!skinAnnotated && skinHelper != null) skinHelper.apply();
    }

    /**
     * Gets the identifier of this request owner.
     *
     * @see com.syrimex.market.net.RequestOwner
     */
    @Override
    public final String getOwnerId() {
        // Example: "com.syrimex.market.FooActivity_12345". Requests must be tagged with this same
        // string, since onDestroy cancels by it.
        return getClass().getName() + "_" + hashCode();
    }

    /**
     * Checks whether current activity is destroyed
     */
    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed exists only from API 17. On older versions isFinishing is returned
        // instead, which is already true once finish() has been called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        } else {
            return super.isFinishing();
        }
    }

    public final void setStatusBarColor(StatusBarColor color) {
        if (!skinAnnotated && skinHelper != null) skinHelper.setStatusBarColor(color);
    }

    @Override
    public final PageRecord getPageRecord(int intervalSinceReady) {
        // intervalSinceReady is passed unchanged to the resolver together with this page's
        // tracker.
        return PageResolver.resolveFromActivity(this, pageLogger, intervalSinceReady);
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        // These menu callbacks are final, so subclasses cannot change menu handling; each only
        // calls the framework version.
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
    public final void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    @Deprecated
    public final void supportInvalidateOptionsMenu() {
        super.supportInvalidateOptionsMenu();
    }

    @Deprecated
    @Override
    public final void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
    }

    /**
     * Sets if enable the SwipeBack feature: swipe back to previous page.
     */
    public final void setSwipeBackEnabled(boolean enable) {
        // Throws a NullPointerException if called before onCreate, because swipeBackHelper is
        // assigned there.
        swipeBackHelper.swipeBackLayout.setEnableGesture(enable);
    }

    /**
     * Finishes the activity directly when the default back handling throws {@link IllegalStateException}.
     */
    @Override
    public void onBackPressed() {
        // The default back handling can throw IllegalStateException, for example after fragment
        // state has been saved. The page is then simply finished.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Checks if the activity is active - not to be finishing and logged in.
     * <p/>
     * Shorthand of <code>!isFinishing() && isLoggedIn(Context)</code>
     *
     * @return True means active.
     */
    public final boolean isActive() {
        return !isFinishing() && AccountManager.isLoggedIn(this);
    }

    /**
     * Ensures the user is logged in, otherwise starts the login page for result and keeps the view
     * for the result.
     *
     * @param v            source view.
     * @return The logged in state.
     * @see ActivityResultClicker
     */
    public final boolean ensureLoggedIn(View v) {
        // Returns false without starting login while the page is finishing, even if the user is
        // logged in.
        if (isFinishing()) return false;
        if (this.loginCallback == null) {
            this.loginCallback = new ActivityResultClicker();
        }
        ActivityResultClicker clicker = this.loginCallback;
        if (isFinishing()) return false;
        Context baseContext = getBaseContext();
        boolean loggedIn = AccountManager.isLoggedIn(baseContext);
        if (!loggedIn) {
            // Only one view is kept, so a second call before the result arrives replaces the
            // first.
            clicker.clickedView = v;
            // Request code 7873. The result comes back through onActivityResult to loginCallback,
            // which holds clickedView.
            startActivityForResult(LoginActivity.createIntent(baseContext), 7873);
        }
        return loggedIn;
    }

    /**
     * Gets the account for current user.
     *
     * @return null if account not available.
     */
    public final AccountInfo getAccount() {
        // Null while finishing; otherwise whatever AccountManager.loadAccount returns.
        return isFinishing() ? null : AccountManager.loadAccount(this);
    }

    public final String getSessionId() {
        return isFinishing() ? null : AccountManager.getTicket(this);
    }

    /**
     * Searches parent chain for the parent of specified type.
     */
    @SuppressWarnings("unchecked")
    public final <T> T findParentActivity(Class<T> type) {
        Activity parent = this;
        // Walks up getParent() and returns the first parent of the requested type. It keeps
        // climbing through BaseActivity parents and hands the search to a BaseActivity2 parent's
        // findAncestor. Any other parent, or reaching the top, ends the search with null.
        while ((parent = parent.getParent()) != null) {
            if (type.isAssignableFrom(parent.getClass())) {
                return (T) parent;
            } else if (parent instanceof BaseActivity) {
                continue;
            } else if (parent instanceof BaseActivity2) {
                return ((BaseActivity2) parent).findAncestor(type);
            } else {
                break;
            }
        }
        return null;
    }

    public final String getAccountTicket() {
        // Same value as getSessionId, including null while finishing.
        return getSessionId();
    }
}
