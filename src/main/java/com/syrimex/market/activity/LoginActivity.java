/*
 * Hosts the login screen as a ViewPager of LoginFragment pages, one per LoginTheme that
 * LoginSceneLoader returns for the current login parameters. isValidIntent runs first. It reads
 * the extras of a LOGIN action into loginParams and checks them; initData passes them to the
 * loader, and getLoginInfo hands them to the fragments. Paging retints the back icon, title and
 * register menu from each theme, and a one-off fake drag hints at further pages while touches are
 * swallowed. On success the theme's tab layout and skin color are saved, the page is recreated or
 * the user is told to restart, and the activity finishes with RESULT_OK.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.syrimex.market.R;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.feature.account.LoginResult;
import com.syrimex.market.feature.loginscene.LoginSceneLoader;
import com.syrimex.market.feature.loginscene.LoginTheme;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.fragment.LoginFragment;
import com.syrimex.market.log.ActionLogBuilder;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.PageRecreateController;
import com.syrimex.market.skin.StatusBarColor;
import com.syrimex.market.skin.Skin;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.skin.StatusBarTint;
import com.syrimex.market.util.ColorUtil;
import com.syrimex.market.util.CryptoUtils;
import com.syrimex.market.util.FragmentFinder;
import com.syrimex.market.util.JsonUtil;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.FakeDragAnimation;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;

import java.util.Iterator;
import java.util.List;

@SkinConfig(type = SkinType.TRANSPARENT)
@PageHistoryDisabled
public class LoginActivity extends TemplateActivity implements LoginFragment.LoginCallback {

    /**
     * Holds one LoginFragment per entry of tabs, so its current item indexes both tabs and the
     * fragment array.
     */
    ViewPager pager;
    /**
     * Parameters from a verified LOGIN intent. It stays null when the intent had another action,
     * failed the ticket check or was answered directly in isValidIntent.
     */
    private LoginResult loginParams;
    /**
     * The register menu item added in initViews, not the toolbar itself; applyColor tints its text
     * along with the title.
     */
    private SimpleMenu toolbar;
    /**
     * Themes in page order, loaded in initData; every color lookup indexes it with the pager's
     * current item or scroll position.
     */
    private List<LoginTheme> tabs;
    /**
     * True while the fake drag animation runs; dispatchTouchEvent swallows all touches during that
     * time.
     */
    boolean animating;

    /**
     * Carries no action, so isValidIntent leaves loginParams null and the plain login pages are
     * shown.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        // Only this action carries login extras; any other intent is accepted with no parameters.
        if ("com.syrimex.market.intent.action.LOGIN".equals(intent.getAction())) {
            LoginResult params = new LoginResult();
            params.ticket = intent.getStringExtra("PARAM_REQUIRED_STRING_VERIFY_MESSAGE");
            params.loginName = intent.getStringExtra("PARAM_REQUIRED_STRING_ENCRYPT_RESULT");
            params.userId = intent.getStringExtra("PARAM_OPTIONAL_STRING_GSOU_ACCOUNT");
            params.password = intent.getStringExtra("PARAM_OPTIONAL_STRING_GSOU_PASSWORD");
            params.autoLogin = intent.getBooleanExtra("PARAM_NEW_LOGIN", false);

            // userId and password arrive base64-encoded and encrypted. They are decrypted only
            // when present, so absent extras stay null or empty.
            if (!TextUtils.isEmpty(params.userId)) {
                params.userId = CryptoUtils.decryptFromBase64(params.userId);
            }
            if (!TextUtils.isEmpty(params.password)) {
                params.password = CryptoUtils.decryptFromBase64(params.password);
            }

            this.loginParams = params;
        } else {
            this.loginParams = null;
        }

        if (this.loginParams != null) {
            // 校验信息必须与解密后的加密结果一致
            LoginResult result = this.loginParams;
            boolean verified;
            // Both values must be non-empty. For example, a ticket of "abc" passes only when
            // decrypting loginName also yields "abc"; a missing extra fails the check.
            if (!TextUtils.isEmpty(result.ticket) && !TextUtils.isEmpty(result.loginName)) {
                String decrypted = CryptoUtils.decryptFromBase64(result.loginName);
                verified = result.ticket.equals(decrypted);
            } else {
                verified = false;
            }
            // A failed check clears the parameters and returns false, so the intent is rejected.
            if (!verified) {
                this.loginParams = null;
                return false;
            }

            // An auto-login request keeps its parameters and always goes on to show the pages.
            if (this.loginParams.autoLogin) {
                return true;
            }

            // Otherwise, when isSafeToShow holds, the caller is answered at once with a ticket
            // result built from getFeatureKey and the pages are not shown. When it does not hold,
            // the pages are shown and the parameters are kept.
            if (isSafeToShow()) {
                setResult(RESULT_OK, LoginResult.createTicketResult(
                        getFeatureKey()));
                this.loginParams = null;
                return false;
            }
        }
        return true;
    }
    @Override
    public final int getLayoutResId() {
        return R.layout.activity_login;
    }
    @Override
    public final void initViews() {
        // Panning instead of resizing keeps the pager's layout fixed while the soft keyboard is
        // open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.pager = (ViewPager) this.findViewById(R.id.pager_loginActivity);
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageSelected(int i) {
                LoginActivity.this.applyTabColor();
                LoginActivity.this.applySkinFromTab();
            }

            @Override
            public final void onPageScrollStateChanged(int i) {
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Blends only while a next page exists; on the last page nothing changes.
                // ColorUtil.blendColor gets the offset, between 0 and 1, and both themes' toolbar
                // text colors. Halfway between pages 0 and 1, for example, it receives 0.5 with
                // the colors of tabs 0 and 1.
                int nextIndex = position + 1;
                if (nextIndex < LoginActivity.this.tabs.size()) {
                    LoginTheme currentTab = LoginActivity.this.tabs.get(position);
                    LoginTheme nextTab = LoginActivity.this.tabs.get(nextIndex);
                    int colorTone = ColorUtil.blendColor(positionOffset, Color.parseColor(currentTab.toolbarTextColor), Color.parseColor(nextTab.toolbarTextColor));
                    LoginActivity.this.applyColor(colorTone);
                }
            }
        });
        // The menu is kept in the toolbar field so that applyColor can tint its text later.
        getToolbar().addMenu(this.toolbar = new SimpleMenu(this.getBaseContext())
                .setTextRes(R.string.register_type_email)
                .setClickListener(new SimpleMenu.ItemClickListener() {
            @Override
            public final void onClick(SimpleMenu item) {
                // Looks up the fragment for the current page; the register flow starts only when
                // that fragment is a LoginFragment.
                Fragment fragment = FragmentFinder.findByTagIndex(getSupportFragmentManager().getFragments(), pager.getCurrentItem());
                if (fragment != null && fragment instanceof LoginFragment) {
                    LoginFragment loginFragment = (LoginFragment) fragment;
                    StatFactory.createEvent("register").lookup("account_manager").put("account_click_type", "register").send(loginFragment.getHostContext());
                    // Started from the fragment rather than the activity, so the result of request
                    // 931 goes back to that fragment, which passes on its sdkMode.
                    loginFragment.startActivityForResult(EmailRegisterActivity.launch(loginFragment.getHostContext(), loginFragment.sdkMode), 931);
                }
            }
        }));
    }

    @Override
    public final void beforeInitViews() {
    }

    @Override
    public final void initData() {
        this.setTitle(R.string.account_header_login);
        // The loader receives loginParams, which may be null, and the list it returns decides how
        // many pages exist.
        this.tabs = LoginSceneLoader.loadScenes(this.getBaseContext(), this.loginParams);
        Fragment[] fragments = new Fragment[this.tabs.size()];
        int i = 0;
        Iterator iterator = this.tabs.iterator();
        while (iterator.hasNext()) {
            // Each fragment is told its theme, the total page count and its own index.
            fragments[i] = LoginFragment.newInstance((LoginTheme) iterator.next(), fragments.length, i);
            ++i;
        }
        this.pager.setAdapter(new me.evdanor.adapter.FragmentArrayPagerAdapter(this.getSupportFragmentManager(), fragments));
        // Colors for the first page are applied here because ViewPager does not call
        // onPageSelected for the initial item.
        this.applyTabColor();
        this.applySkinFromTab();
        // The fake drag hint plays only when there is more than one page. It starts 600 ms after
        // setup and runs for 1500 ms on a decelerating curve.
        if (this.tabs != null && this.tabs.size() > 1) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    FakeDragAnimation animation = new FakeDragAnimation(pager);
                    animation.setDuration(1500L);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public final void onAnimationStart(Animation animation) {
                            // Set from the animation callbacks, so touch blocking lasts exactly as
                            // long as the drag.
                            animating = true;
                        }

                        @Override
                        public final void onAnimationEnd(Animation animation) {
                            animating = false;
                        }

                        @Override
                        public final void onAnimationRepeat(Animation animation) {
                        }
                    });
                    pager.startAnimation(animation);
                }
            }, 600L);
        }
    }

    @Override
    public final void initListeners() {
    }

    private void applyTabColor() {
        // Parses the current theme's toolbarTextColor; Color.parseColor throws
        // IllegalArgumentException on a malformed value.
        this.applyColor(Color.parseColor(this.tabs.get(this.pager.getCurrentItem()).toolbarTextColor));
    }

    /**
     * Tints the back icon, title and register menu alike. The back icon's drawable must be a
     * FontDrawable or the cast fails, and toolbar must already have been set by initViews.
     */
    private void applyColor(int color) {
        ((FontDrawable) this.getToolbar().getBackImageView().getDrawable()).setColor(color);
        this.getToolbar().getTitleTextView().setTextColor(color);
        this.toolbar.setTextColor(color);
    }

    private void applySkinFromTab() {
        LoginTheme loginTheme = this.tabs.get(this.pager.getCurrentItem());
        // Picks black text when StatusBarTint rates the theme's background color as DARK, and
        // white otherwise.
        this.applyColor(StatusBarTint.getColorTone(Color.parseColor(loginTheme.backgroundColor)) == StatusBarColor.DARK ? Color.BLACK : Color.WHITE);
    }

    @Override
    public final void scrollToTop() {
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionLogBuilder builder = StatFactory.createMetricEvent();
        builder.setLogId(1102);
        builder.submit(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While animating, returns true without dispatching, so touches are consumed and the fake
        // drag cannot be interrupted.
        return this.animating || super.dispatchTouchEvent(event);
    }

    @Override
    public final void onPortraitClick(AccountInfo accountInfo) {
        // Returns the chosen account's ticket, or an empty string when no account is given, then
        // closes.
        this.setResult(RESULT_OK, LoginResult.createTicketResult(accountInfo == null ? "" : accountInfo.ticket));
        this.finish();
    }

    @Override
    public final LoginResult getLoginInfo() {
        // May be null; see loginParams for the cases.
        return this.loginParams;
    }

    @Override
    public final void onLoginSuccess(final LoginTheme loginTheme) {
        // Tracks whether any saved setting changed, meaning the main page must be rebuilt.
        boolean restartMainActivity = false;
        String jsonStr;
        // A theme with a tab config stores it as JSON. A theme without one removes any stored
        // config, and only an actual removal counts as a change.
        if (loginTheme.mainTabConfig != null) {
            jsonStr = JsonUtil.toJson(loginTheme.mainTabConfig);
            PrefsHelper.putString(this.getBaseContext(), null, "SCENE_MAIN_TAB_CONFIG", jsonStr);
            restartMainActivity = true;
        } else {
            jsonStr = PrefsHelper.getString2(this.getBaseContext(), null, "SCENE_MAIN_TAB_CONFIG", null);
            if (!TextUtils.isEmpty(jsonStr)) {
                PrefsHelper.removeKeys(this.getBaseContext(), null, new String[]{"SCENE_MAIN_TAB_CONFIG"});
                restartMainActivity = true;
            }
        }
        if (!TextUtils.isEmpty(loginTheme.themeColor)) {
            // 记录之前的皮肤，进行皮肤切换
            Skin lastSkin = SkinManager.getCurrentSkin(getBaseContext());
            PrefsHelper.putString(this.getBaseContext(), null, "LastSkin", lastSkin.name());
            PrefsHelper.putInt(this.getBaseContext(), null, "LastSkinColor", lastSkin.getPrimaryColor());
            // When page recreation is supported, the custom color and the USER_CUSTOM skin are
            // applied now. Otherwise they are stored under the ApplySkinTemp keys instead.
            if (PageRecreateController.isSupported()) {
                SkinManager.setCustomColor(this.getBaseContext(), Color.parseColor(loginTheme.themeColor));
                SkinManager.setSkin(this.getBaseContext(), Skin.USER_CUSTOM);
            } else {
                PrefsHelper.putString(this.getBaseContext(), null, "ApplySkinTemp", Skin.USER_CUSTOM.name());
                PrefsHelper.putInt(this.getBaseContext(), null, "ApplySkinTempColor", Color.parseColor(loginTheme.themeColor));
            }
            restartMainActivity = true;
        } else {
            // Without a theme color, all four saved skin keys are cleared, but this branch never
            // triggers a restart by itself.
            PrefsHelper.removeKeys(this.getBaseContext(), null, new String[]{"LastSkin"});
            PrefsHelper.removeKeys(this.getBaseContext(), null, new String[]{"LastSkinColor"});
            PrefsHelper.removeKeys(this.getBaseContext(), null, new String[]{"ApplySkinTemp"});
            PrefsHelper.removeKeys(this.getBaseContext(), null, new String[]{"ApplySkinTempColor"});
        }

        // When tryRecreate reports failure, a dialog tells the user to restart and the activity
        // finishes only after the dialog is dismissed. When nothing changed or recreation worked,
        // it finishes at once.
        if (restartMainActivity && !this.pageTracker.tryRecreate()) {
            MessageDialog.Builder builder = new MessageDialog.Builder(this);
            builder.setMessage(R.string.hint_refresh_skin);
            builder.setConfirmButton(R.string.i_know);
            builder.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    finishWithTab(loginTheme);
                }
            });
        } else {
            this.finishWithTab(loginTheme);
        }
    }

    private void finishWithTab(LoginTheme tab) {
        // 如果登录结果为成功显示指定的登录成功提示文本
        if (!TextUtils.isEmpty(tab.successfulMessage)) {
            ToastUtils.showToast(this.getBaseContext(), tab.successfulMessage);
        }
        // The result carries no data; callers learn only that the login succeeded.
        this.setResult(RESULT_OK, null);
        this.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The support library puts a fragment's index in the upper 16 bits of requests started
        // from a fragment, so this branch only sees requests the activity started itself.
        if (requestCode >> 16 == 0) {
            FragmentFinder.findByTagIndex(getSupportFragmentManager().getFragments(), pager.getCurrentItem());
        }
    }
}
