/*
 * Builds and runs one themed login page, with a phone-and-captcha mode and an account-and-password
 * mode. The page takes its colors, images, button label and pager indicator from a LoginTheme
 * passed in the arguments. Its host activity, cast to LoginCallback, decides once in onCreate
 * whether the fragment runs in sdk mode, and each login path reads that flag. onCreate reads the
 * arguments, onCreateView looks up the views, and onViewCreated themes them, fills the account
 * field from saved login names and picks the starting mode. A login click sends a request whose
 * response goes to AccountLoginListener, which dismisses the progress dialog, logs the outcome and
 * hands the account to the callback or to AccountManager.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.activity.FindPasswordActivity;
import com.syrimex.market.adapter.itemfactory.DropdownTextItemFactory;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.account.LoginNameHistory;
import com.syrimex.market.feature.account.LoginResult;
import com.syrimex.market.feature.loginscene.LoginTheme;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AccountLoginRequest;
import com.syrimex.market.net.request.FastLoginRequest;
import com.syrimex.market.net.response.AccountLoginParser;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.DualResultWaiter;
import com.syrimex.market.util.InputUtils;
import com.syrimex.market.util.JsonUtil;
import com.syrimex.market.util.KeyboardUtils;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.view.CircleIndicator;
import com.syrimex.market.widget.AccountEditText;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.CaptchaEditText;
import com.syrimex.market.widget.ColorStateListBuilder;
import com.syrimex.market.widget.PasswordEditText;
import com.syrimex.market.widget.StateListBuilder;
import com.syrimex.market.widget.VoiceCaptchaView;

import java.util.List;

import me.evdanor.sketch.Sketch;
import me.evdanor.sketch.request.CancelCause;
import me.evdanor.sketch.request.ErrorCause;
import me.evdanor.sketch.request.LoadListener;
import me.evdanor.sketch.request.LoadResult;

/**
 * Each instance must be built through newInstance so the theme argument exists, and must be
 * attached to an activity that implements LoginCallback; the click handler and CaptchaCallback are
 * both this object.
 */
public class LoginFragment extends SelroVanFragment implements View.OnClickListener, CaptchaEditText.CaptchaCallback {
    /**
     * The two mode values are only compared for equality with loginMode and have no other meaning.
     */
    private static final int LOGIN_MODE_FAST = 7899;
    private static final int LOGIN_MODE_ACCOUNT = 7898;

    //sdk模式，是用来提示大家，这个类是公用，LoginInfo不为空，则表明为sdk模式
    public boolean sdkMode;

    /**
     * Required; onCreate throws IllegalStateException when the arguments do not carry it, so every
     * later method may read it without a null check.
     */
    private LoginTheme loginScene;

    /**
     * Position and page count come from the arguments; the indicator is shown only when the count
     * is above 1.
     */
    private int indicatorPosition;
    private int indicatorCount;
    /**
     * Starts in fast mode and is changed only by switchLoginMode, which also keeps the visible
     * fields in step with it.
     */
    private int loginMode = LOGIN_MODE_FAST;

    /**
     * The same object as getActivity() at onCreate time, held so response handlers and clicks can
     * report back without casting again.
     */
    private LoginCallback callback;

    private View rootLayout;
    private View contentLayout;
    private SelroVanImageView headerImage;
    private SelroVanImageView topicImage;
    private CircleIndicator indicator;

    /**
     * Fast-mode inputs: phone, captcha and voice captcha are shown together and hidden together by
     * switchLoginMode.
     */
    private AccountEditText phoneEditText;
    private View phoneFocusLine;
    private CaptchaEditText captchaEditText;
    private View captchaFocusLine;
    private VoiceCaptchaView voiceCaptchaView;
    private TextView fastLoginHintText;

    /**
     * Account-mode inputs; the history dropdown is attached to accountEditText in onViewCreated.
     */
    AccountEditText accountEditText;
    private View accountFocusLine;
    private PasswordEditText passwordEditText;
    private View passwordFocusLine;

    View toolsLayout;
    private TextView findPasswordText;
    private TextView gsouLoginText;
    private TextView fastLoginText;
    private TextView accountLoginText;
    TextView loginButton;

    private View weiboLoginView;
    private View qqLoginView;
    private View weChatLoginView;
    private View facebookLoginView;
    private TextView otherLoginTypeText;

    //左右两横线
    private View otherLoginLeftLine;
    private View otherLoginRightLine;
    /**
     * Hidden by the one-shot layout listener in onViewCreated when too little vertical room is
     * left under toolsLayout.
     */
    View otherLoginTitleLayout;

    /**
     * Packs the theme, page count and indicator position under the keys onCreate reads back, so
     * the values survive fragment re-creation through the arguments Bundle.
     */
    public static LoginFragment newInstance(LoginTheme scene, int count, int indicatorPosition) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("PARAM_REQUIRED_PARCELABLE_LOGIN_SCENE", scene);
        bundle.putInt("PARAM_REQUIRED_INT_COUNT", count);
        bundle.putInt("PARAM_REQUIRED_INT_POSITION", indicatorPosition);
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The object returned by getActivity() must implement LoginCallback, or this cast throws
        // ClassCastException. sdkMode is fixed here, true exactly when getLoginInfo returns
        // non-null.
        callback = (LoginCallback) getActivity();
        sdkMode = (callback.getLoginInfo() != null);

        // With no arguments at all, loginScene stays null and the check below throws, so a missing
        // Bundle fails at once instead of later in onViewCreated.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            loginScene = bundle.getParcelable("PARAM_REQUIRED_PARCELABLE_LOGIN_SCENE");
            indicatorPosition = bundle.getInt("PARAM_REQUIRED_INT_POSITION");
            indicatorCount = bundle.getInt("PARAM_REQUIRED_INT_COUNT");
        }

        if (loginScene == null) {
            throw new IllegalStateException("Not found param login scene");
        }

        // The log tag combines mode and theme id; for example an sdk-mode theme whose id is 3
        // gives "SDK_Login_3", and a normal one gives "Login_3".
        setLogTag((sdkMode ? "SDK_" : "") + "Login_" + loginScene.id);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_login;
    }

    @Override
    public boolean isViewReady() {
        // Always reports ready, and loadData and showData do nothing, because the page needs no
        // data load before display.
        return true;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void showData() {

    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        super.onCreateView(view, savedInstanceState);
        this.rootLayout = findChildView(R.id.layout_loginFragment_root);
        this.contentLayout = findChildView(R.id.layout_loginFragment_content);
        this.headerImage = (SelroVanImageView) findChildView(R.id.image_loginFragment_header);
        this.topicImage = (SelroVanImageView) findChildView(R.id.image_loginFragment_topic);
        this.indicator = (CircleIndicator) findChildView(R.id.indicator_loginFragment);

        this.phoneEditText = (AccountEditText) findChildView(R.id.edit_loginFragment_phone);
        this.phoneFocusLine = findChildView(R.id.view_loginFragment_phoneFocus);
        this.captchaEditText = (CaptchaEditText) findChildView(R.id.edit_loginFragment_captcha);
        this.captchaFocusLine = findChildView(R.id.view_loginFragment_captchaFocus);
        this.voiceCaptchaView = (VoiceCaptchaView) findChildView(R.id.voiceCaptcha_loginFragment);
        this.fastLoginHintText = (TextView) findChildView(R.id.text_loginFragment_fastLoginHint);

        this.accountEditText = (AccountEditText) findChildView(R.id.edit_loginFragment_account);
        this.accountFocusLine = findChildView(R.id.view_loginFragment_accountFocusLine);
        this.passwordEditText = (PasswordEditText) findChildView(R.id.edit_loginFragment_password);
        this.passwordFocusLine = findChildView(R.id.view_loginFragment_passwordFocusLine);

        this.toolsLayout = findChildView(R.id.layout_loginFragment_tools);
        this.findPasswordText = (TextView) findChildView(R.id.text_loginFragment_findPassword);
        this.gsouLoginText = (TextView) findChildView(R.id.text_loginFragment_gsouLogin);
        this.fastLoginText = (TextView) findChildView(R.id.text_loginFragment_fastLogin);
        this.accountLoginText = (TextView) findChildView(R.id.text_loginFragment_accountLogin);

        this.loginButton = (TextView) findChildView(R.id.button_loginFragment_login);

        this.weiboLoginView = findChildView(R.id.image_loginFragment_weiBoLogin);
        this.qqLoginView = findChildView(R.id.image_loginFragment_qqLogin);
        this.weChatLoginView = findChildView(R.id.image_loginFragment_weChatLogin);
        this.facebookLoginView = findChildView(R.id.image_loginFragment_facebookLogin);
        this.otherLoginTypeText = (TextView) findChildView(R.id.text_loginFragment_otherLoginType);
        this.otherLoginLeftLine = findChildView(R.id.view_loginFragment_otherLoginTypeLeftLine);
        this.otherLoginRightLine = findChildView(R.id.view_loginFragment_otherLoginTypeRightLine);

        this.otherLoginTitleLayout = findChildView(R.id.layout_loginFragment_otherLoginTypeTitle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.loginButton.setOnClickListener(this);

        this.findPasswordText.setOnClickListener(this);

        this.weiboLoginView.setOnClickListener(this);
        this.qqLoginView.setOnClickListener(this);
        this.weChatLoginView.setOnClickListener(this);
        this.facebookLoginView.setOnClickListener(this);
        this.gsouLoginText.setOnClickListener(this);
        this.accountLoginText.setOnClickListener(this);
        this.fastLoginText.setOnClickListener(this);

        {
            // Both images take the full screen width and set their height from a fixed ratio; for
            // example a 720 px wide screen gives 720 / 1.5428572 = 466.67, truncated to 466 px
            // here.
            ViewGroup.LayoutParams layoutParams = this.headerImage.getLayoutParams();
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (layoutParams.width / 1.5428572F);
            this.headerImage.setLayoutParams(layoutParams);
        }

        {
            // With the same 720 px width, 720 / 1.9924386 is about 361.4, so the topic image is
            // 361 px tall.
            ViewGroup.LayoutParams layoutParams = this.topicImage.getLayoutParams();
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (layoutParams.width / 1.9924386F);
            this.topicImage.setLayoutParams(layoutParams);
        }

        // The top padding comes from the activity skin, so the content starts below the area the
        // skin reserves at the top.
        this.contentLayout.setPadding(0, getActivitySkin().getTopPadding(), 0, 0);

        // The gsou entry exists only in sdk mode, and the two mode-switch texts move to the right
        // to leave it room; outside sdk mode they are centered.
        this.gsouLoginText.setVisibility(sdkMode ? View.VISIBLE : View.GONE);
        this.accountLoginText.setGravity(sdkMode ? Gravity.RIGHT : Gravity.CENTER);
        this.fastLoginText.setGravity(sdkMode ? Gravity.RIGHT : Gravity.CENTER);

        if (indicatorCount > 1) {
            this.indicator.setIndicatorCount(indicatorCount);
            this.indicator.setSelectedIndicator(indicatorPosition);
            this.indicator.setVisibility(View.VISIBLE);
        } else {
            this.indicator.setVisibility(View.GONE);
        }


        // Registers this fragment as the captcha field's CaptchaCallback; getAccount below
        // supplies the phone number it asks for.
        captchaEditText.setCallback(this);

        int buttonBackgroundColor;
        // An empty themeColor falls back to the skin's primary color; the resulting color is used
        // for the button, indicator, links and focused input lines.
        if (!TextUtils.isEmpty(loginScene.themeColor)) {
            buttonBackgroundColor = Color.parseColor(loginScene.themeColor);
        } else {
            buttonBackgroundColor = getSkin().getPrimaryColor();//设置默认值
        }

        // These three theme strings have no fallback; Color.parseColor throws
        // IllegalArgumentException for a string it does not recognize, so a theme must supply
        // them.
        int iconColor = Color.parseColor(loginScene.secColor);
        int textColor = Color.parseColor(loginScene.inputTextColor);
        int rootLayoutBackgroundColor = Color.parseColor(loginScene.backgroundColor);

        // Read again here only to decide the gsou text color below; sdkMode was already fixed from
        // the same call in onCreate.
        LoginResult loginResult = callback.getLoginInfo();

        this.rootLayout.setBackgroundColor(rootLayoutBackgroundColor);

        // Both images use the same image type and have their filter turned off before the theme
        // URLs are displayed.
        this.headerImage.disableFilter = true;
        this.headerImage.setImageType(7708);
        this.headerImage.displayImage(loginScene.headerBackgroundImage);

        this.topicImage.disableFilter = true;
        this.topicImage.setImageType(7708);
        this.topicImage.displayImage(loginScene.topicImage);

        this.indicator.setColor(buttonBackgroundColor);

        this.accountEditText.setEditTextColor(textColor);
        this.accountEditText.setEditHintTextColor(iconColor);
        this.accountEditText.setIconColor(iconColor);
        // Each input gets two colors: iconColor for its line while unfocused and
        // buttonBackgroundColor while focused.
        this.accountEditText.bindInputFocusColor(this.accountFocusLine, iconColor, buttonBackgroundColor);

        this.passwordEditText.setEditTextColor(textColor);
        this.passwordEditText.setEditHintTextColor(iconColor);
        this.passwordEditText.setIconColor(iconColor);
        this.passwordEditText.setCheckedIconColor(buttonBackgroundColor);
        this.passwordEditText.attachViewWithOffset(this.passwordFocusLine,
                iconColor, buttonBackgroundColor);

        this.phoneEditText.setEditTextColor(textColor);
        this.phoneEditText.setEditHintTextColor(iconColor);
        this.phoneEditText.setIconColor(iconColor);
        this.phoneEditText.bindInputFocusColor(this.phoneFocusLine, iconColor, buttonBackgroundColor);

        this.captchaEditText.setEditTextColor(textColor);
        this.captchaEditText.setEditHintTextColor(iconColor);
        this.captchaEditText.setIconColor(iconColor);
        this.captchaEditText.setCheckedIconColor(buttonBackgroundColor);
        this.captchaEditText.attachInputView(this.captchaFocusLine, iconColor, buttonBackgroundColor);
        this.voiceCaptchaView.setPrefixTextColor(iconColor);
        // The send text switches to the disabled text color whenever the view is disabled, and
        // otherwise uses the button color.
        this.voiceCaptchaView.setSendTextColor(new ColorStateListBuilder()
                .addDisabledColor(getResources().getColor(R.color.text_disabled))
                .addDefaultColor(buttonBackgroundColor)
                .build()
        );

        this.findPasswordText.setTextColor(buttonBackgroundColor);

        // The gsou text uses the button color only when sdk login info is present and has
        // credentials; otherwise it takes the muted icon color, matching the refusal toast shown
        // by onClick in that case.
        this.gsouLoginText.setTextColor((loginResult != null && loginResult.hasCredentials()) ?
                buttonBackgroundColor : iconColor);

        this.fastLoginText.setTextColor(buttonBackgroundColor);
        this.accountLoginText.setTextColor(buttonBackgroundColor);

        this.fastLoginHintText.setTextColor(iconColor);
        this.otherLoginLeftLine.setBackgroundColor(iconColor);
        this.otherLoginRightLine.setBackgroundColor(iconColor);
        this.otherLoginTypeText.setTextColor(iconColor);

        this.loginButton.setText(this.loginScene.loginButtonName);

        // A custom button background is built only when both normal and pressed image URLs are
        // non-empty; if either is missing the layout's own background stays.
        String buttonNormalBg = this.loginScene.normalLoginButtonImage;
        String buttonPressBg = this.loginScene.pressedLoginButtonImage;
        if (!TextUtils.isEmpty(buttonNormalBg) && !TextUtils.isEmpty(buttonPressBg)) {

            // The waiter collects the two bitmaps loaded below; onBothReady treats arg0 as the
            // normal image and arg1 as the pressed image and sets a state list with pressed and
            // default drawables on the button.
            final DualResultWaiter<Bitmap, Bitmap> waiter =
                    new DualResultWaiter<>(new DualResultWaiter.BothReadyListener() {
                        @Override
                        public void onBothReady(Object arg0, Object arg1) {
                            Bitmap bitmap0 = (Bitmap) arg0;
                            Bitmap bitmap1 = (Bitmap) arg1;

                            BitmapDrawable drawable0 = new BitmapDrawable(bitmap0);
                            drawable0.setTargetDensity(bitmap0.getDensity());

                            BitmapDrawable drawable1 = new BitmapDrawable(bitmap1);
                            drawable1.setTargetDensity(bitmap0.getDensity());

                            loginButton.setBackgroundDrawable(new StateListBuilder()
                                    .addPressed(drawable1)
                                    .addDefault(drawable0)
                                    .build());
                        }
                    });

            // Feeds the waiter's first slot; the start, cancel and error callbacks do nothing, so
            // a failed or cancelled load leaves that slot unset.
            Sketch.with(this.getActivity())
                    .loadImage(buttonNormalBg, new LoadListener() {
                        @Override
                        public void onCompleted(LoadResult result) {
                            waiter.setFirst(result.bitmap);
                        }

                        @Override
                        public void onStarted() {

                        }

                        @Override
                        public void onCanceled(CancelCause o) {

                        }

                        @Override
                        public void onError(ErrorCause errorCause) {

                        }
                    }).start();

            // Feeds the second slot, which becomes the pressed-state drawable.
            Sketch.with(this.getActivity())
                    .loadImage(buttonPressBg, new LoadListener() {
                        @Override
                        public void onCompleted(LoadResult result) {
                            waiter.setSecond(result.bitmap);
                        }

                        @Override
                        public void onStarted() {

                        }

                        @Override
                        public void onCanceled(CancelCause o) {

                        }

                        @Override
                        public void onError(ErrorCause errorCause) {

                        }
                    }).start();
        }

        // The saved login names drive both the dropdown and the prefilled account text below; a
        // dropdown is built only when more than one name is saved.
        final List<String> loginNameHistory = LoginNameHistory.loadLoginNameHistory(getActivity());
        final me.evdanor.adapter.ItemListAdapter historyAdapter;
        if (loginNameHistory != null && loginNameHistory.size() > 1) {
            historyAdapter = new me.evdanor.adapter.ItemListAdapter(loginNameHistory);
            // Dropdown rows are drawn with the theme's input text color, so they match the account
            // field.
            historyAdapter.addFactory(
                    new DropdownTextItemFactory(new DropdownTextItemFactory.DropdownTextListener() {
                        @Override
                        public void onItemSelect(String text) {
                            StatFactory.createEventBuilder("account_manager").put("account_click_type",
                                    "select_history_username").send(getActivity());
                            accountEditText.setText(text);
                            accountEditText.dismissPopup();
                        }

                        @Override
                        public void onItemDelete(String text) {
                            if (!TextUtils.isEmpty(text) &&
                                    text.equals(accountEditText.getText().toString().trim())) {
                                accountEditText.setText("");
                                StatFactory.createEventBuilder("account_manager").put("account_click_type",
                                        "clear_history_username").send(getActivity());
                            }
                            FragmentActivity activity = getActivity();
                            if (!TextUtils.isEmpty(text)) {
                                // A fresh copy is loaded from preferences and rewritten, so the
                                // stored list changes even though the dropdown reads the list
                                // captured at setup.
                                List<String> savedHistory = LoginNameHistory.loadLoginNameHistory(activity);
                                if (savedHistory != null && savedHistory.size() != 0 && savedHistory.contains(text)) {
                                    savedHistory.remove(text);
                                    // When the last stored name goes, the key is removed instead
                                    // of saving an empty list; otherwise the remaining names are
                                    // stored again as JSON.
                                    if (savedHistory.size() == 0) {
                                        PrefsHelper.remove(activity, null, new String[]{"KEY_LOGIN_NAME_HISTORY"});
                                    } else {
                                        PrefsHelper.putString(activity, null, "KEY_LOGIN_NAME_HISTORY",
                                                JsonUtil.toJson(savedHistory));
                                    }
                                }
                            }
                            // The shared list captured at setup is edited here so
                            // notifyDataSetChanged shows the row gone; for example deleting "a"
                            // from ["a", "b"] leaves one row, and a later delete of "b" detaches
                            // the adapter.
                            loginNameHistory.remove(text);
                            historyAdapter.notifyDataSetChanged();
                            if (loginNameHistory.size() <= 0) {
                                accountEditText.setHistoryAdapter(null);
                            }
                        }
                    }, this.loginScene.inputTextColor));
        } else {
            historyAdapter = null;
        }
        // Receives null when there are zero or one saved names, so no dropdown appears.
        this.accountEditText.setHistoryAdapter(historyAdapter);

        // The first saved name prefills the account field; with no history the field gets null,
        // and the phone field is prefilled too only when that name passes
        // StringUtils.isPhoneNumber.
        String currentLoginName = null;
        if (loginNameHistory != null && loginNameHistory.size() > 0) {
            currentLoginName = loginNameHistory.get(0);
        }
        this.accountEditText.setText(currentLoginName);
        if (StringUtils.isPhoneNumber(currentLoginName)) {
            this.phoneEditText.setText(currentLoginName);
        }

        // Applies the stored mode so the visible fields match loginMode; on the first view
        // creation that is fast mode.
        switchLoginMode(loginMode);

        // Runs once after layout: it measures the gap between the bottom of toolsLayout and the
        // top of the "other login" title and hides the title when the gap is under 20 dp.
        this.otherLoginTitleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] titleLocationInWindow = new int[2];
                otherLoginTitleLayout.getLocationInWindow(titleLocationInWindow);
                int titleY = titleLocationInWindow[1];

                int[] layoutLocationInWindow = new int[2];
                View toolLayout = toolsLayout;
                toolLayout.getLocationInWindow(layoutLocationInWindow);
                // The tools bottom is its window top plus its height; for example top 700 and
                // height 150 give 850, and a title at 880 leaves 30 px, which is hidden when 20 dp
                // is 40 px at density 2.
                int layoutY = layoutLocationInWindow[1] + toolLayout.getHeight();

                if (titleY - layoutY < DensityUtil.dpToPx(getActivity(), 20)) {
                    otherLoginTitleLayout.setVisibility(View.GONE);
                }

                // Removing the listener makes this check run only once; before Jelly Bean only the
                // older removeGlobalOnLayoutListener name exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    otherLoginTitleLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    otherLoginTitleLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void scrollToTop() {

    }

    /**
     * Stores the mode and shows one input group while hiding the other, then moves input focus
     * into the first field of the group now shown.
     */
    private void switchLoginMode(int loginMode) {
        this.loginMode = loginMode;
        if (loginMode == LOGIN_MODE_FAST) {
            this.phoneEditText.setVisibility(View.VISIBLE);
            this.phoneFocusLine.setVisibility(View.VISIBLE);
            this.captchaEditText.setVisibility(View.VISIBLE);
            this.captchaFocusLine.setVisibility(View.VISIBLE);
            this.voiceCaptchaView.setVisibility(View.VISIBLE);
            this.fastLoginHintText.setVisibility(View.VISIBLE);

            this.accountEditText.setVisibility(View.GONE);
            this.accountFocusLine.setVisibility(View.GONE);
            this.passwordEditText.setVisibility(View.GONE);
            this.passwordFocusLine.setVisibility(View.GONE);

            this.accountLoginText.setVisibility(View.VISIBLE);
            this.fastLoginText.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the find-password text's space in fast mode, so the
            // row layout does not shift between modes.
            this.findPasswordText.setVisibility(View.INVISIBLE);

            this.phoneEditText.requestInputFocus();
        } else {
            this.phoneEditText.setVisibility(View.GONE);
            this.phoneFocusLine.setVisibility(View.GONE);
            this.captchaEditText.setVisibility(View.GONE);
            this.captchaFocusLine.setVisibility(View.GONE);
            // The voice captcha and hint likewise become INVISIBLE in account mode, keeping their
            // space.
            this.voiceCaptchaView.setVisibility(View.INVISIBLE);
            this.fastLoginHintText.setVisibility(View.INVISIBLE);

            this.accountEditText.setVisibility(View.VISIBLE);
            this.accountFocusLine.setVisibility(View.VISIBLE);
            this.passwordEditText.setVisibility(View.VISIBLE);
            this.passwordFocusLine.setVisibility(View.VISIBLE);

            this.accountLoginText.setVisibility(View.GONE);
            this.fastLoginText.setVisibility(View.VISIBLE);
            this.findPasswordText.setVisibility(View.VISIBLE);

            this.accountEditText.requestInputFocus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 931
                && resultCode == Activity.RESULT_OK) {
            AccountInfo accountInfo = (AccountInfo) data.getSerializableExtra(
                    "RETURN_SERIALIZABLE_ACCOUNT");
            String loginInputAccount = data.getStringExtra("RETURN_STRING_ACCOUNT");
            // Sdk mode passes the account to the callback without touching AccountManager;
            // otherwise AccountManager records the login before the callback is told.
            if (sdkMode) {
                this.callback.onPortraitClick(accountInfo);
            } else {
                AccountManager.onLoginSuccess(getActivity(), accountInfo, loginInputAccount);
                this.callback.onLoginSuccess(loginScene);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_loginFragment_login:
                ((LogEvent) StatFactory.createEvent("login_button"))
                        .lookup("account_manager")
                        .put("account_click_type", "login_button")
                        .send(this.getActivity());
                // In fast mode a request is sent only when InputUtils returns non-null for both
                // phone and captcha; a null from either ends the click with nothing sent.
                if (loginMode == LOGIN_MODE_FAST) {
                    final String phone = InputUtils.getPhone(phoneEditText);
                    if (phone != null) {
                        String captcha = InputUtils.getText(captchaEditText);
                        if (captcha != null) {
                            StatFactory.createEventBuilder("account_manager")
                                    .put("account_click_type", "fastLogin").send(getActivity());
                            final ProgressDialog progressDialog = showSendingDialog();
                            // The fast request reports a BaseResponse, so this wrapper converts it
                            // with AccountLoginParser.fromResponse and passes it to a shared
                            // AccountLoginListener tagged "fast".
                            new FastLoginRequest(this.getActivity(), phone, captcha, new ResponseListener<BaseResponse>() {
                                AccountLoginListener listener = new AccountLoginListener(phone,
                                        "fast", "yyhLogin", progressDialog);

                                @Override
                                public void onSuccess(BaseResponse response) {
                                    listener.onSuccess(AccountLoginParser.fromResponse(response));
                                }

                                @Override
                                public void onError(RequestError error) {
                                    listener.onError(error);
                                }
                            }).commitFor(this);
                        }
                    }
                } else {
                    // An account that is empty after trimming shows the hint toast, refocuses the
                    // field and is set to null so the break below ends the click.
                    Context context = this.accountEditText.getContext();
                    String accountInputText = this.accountEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(accountInputText)) {
                        ToastUtils.show(context, R.string.edit_hint_account);
                        InputUtils.requestFocus(this.accountEditText);
                        accountInputText = null;
                    }

                    if (accountInputText == null) {
                        break;
                    }

                    // The password is checked the same way through InputUtils; a null result sends
                    // nothing and shows no dialog.
                    String password = InputUtils.getText(passwordEditText);
                    if (password != null) {
                        StatFactory.createEventBuilder("account_manager")
                                .put("account_click_type", "login").send(this.getActivity());
                        ProgressDialog progressDialog = showSendingDialog();
                        // Logged as login type "yyh", so results appear under "yyh_login_success"
                        // or "yyh_login_error".
                        new AccountLoginRequest(this.getActivity(), accountInputText, password,
                                new AccountLoginListener(accountInputText,
                                        "yyh", "yyhLogin",
                                        progressDialog)).commitFor(this);
                    }
                }
                break;
            case R.id.image_loginFragment_weiBoLogin:
                //微博登录
                break;
            case R.id.image_loginFragment_qqLogin:
                break;
            case R.id.image_loginFragment_weChatLogin:
                break;
            case R.id.image_loginFragment_facebookLogin:
                break;
            // Logs the click, then opens FindPasswordActivity with no extras and without waiting
            // for a result.
            case R.id.text_loginFragment_findPassword:
                ((LogEvent) StatFactory.createEvent("forgetpassword"))
                        .lookup("account_manager")
                        .put("account_click_type", "forgetpassword")
                        .send(contextOrNull());
                Intent intent = new Intent(this.contextOrNull(), FindPasswordActivity.class);
                startActivity(intent);
                break;
            // Works only when sdk login info is present; without credentials it shows the refusal
            // toast and stops, and otherwise logs in with that info's userId and password under
            // type "gsou".
            case R.id.text_loginFragment_gsouLogin:
                if (callback != null) {
                    LoginResult loginInfo = callback.getLoginInfo();
                    if (loginInfo != null) {
                        if (!loginInfo.hasCredentials()) {
                            ToastUtils.show(this.getActivity(), R.string.toast_refuse_create_gsou_account);
                            break;
                        }
                        String account = loginInfo.userId;
                        String password = loginInfo.password;
                        ProgressDialog progressDialog = showSendingDialog();
                        new AccountLoginRequest(this.getActivity(), account, password,
                                new AccountLoginListener(account, "gsou",
                                        "yyhLogin", progressDialog)).commitFor(this);
                    }
                }
                break;
            // The mode texts are the only way to switch modes after onViewCreated.
            case R.id.text_loginFragment_fastLogin:
                switchLoginMode(LOGIN_MODE_FAST);
                break;
            case R.id.text_loginFragment_accountLogin:
                this.switchLoginMode(LOGIN_MODE_ACCOUNT);
                break;
        }
    }

    @Override
    public void onVisibilityUpdated(boolean visibility, boolean anim) {
        super.onVisibilityUpdated(visibility, anim);
        if (!visibility) {
            KeyboardUtils.hide(getActivity());
        }
    }

    @Override
    public String getAccount() {
        return InputUtils.getPhone(this.phoneEditText);
    }

    /**
     * Adds one to a stored success counter that starts at 0 when absent; the first success stores
     * 1, the next 2.
     */
    public void recordLoginSuccess() {
        int forCordCount = PrefsHelper.getInt2(this.getActivity(),
                null, "account_login_success_count", 0);
        PrefsHelper.putInt(this.getActivity(),
                null, "account_login_success_count", forCordCount + 1);
    }

    /**
     * Shared by every login path; tag and loginType set the logged event names, and the typed
     * account is what gets passed to AccountManager on success.
     */
    final class AccountLoginListener extends ResponseListener<AccountLoginParser> {
        private ProgressDialog loadingDialog;
        private String account;
        private String loginType;
        private String tag;

        private AccountLoginListener(String account, String loginType, String tag, ProgressDialog loadingDialog) {
            this.account = account;
            this.loginType = loginType;
            this.tag = tag;
            this.loadingDialog = loadingDialog;
        }

        @Override
        public void onSuccess(AccountLoginParser response) {
            // When getActivity() returns null the response ends here, before the dialog is dismissed.
            if (LoginFragment.this.getActivity() == null) {
                return;
            }

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // A null parsed response ends silently, after the dialog is dismissed, with no log and
            // no toast.
            if (response == null) {
                return;
            }

            // Success and failure are both logged with the type; for example type "gsou" logs
            // "gsou_login_success" or "gsou_login_error".
            if (response.isSuccess()) {
                StatFactory.createPairEvent(this.tag, "success").lookup("account_login")
                        .put("account_login_success_type", loginType + "_login_success")
                        .send(LoginFragment.this.getActivity());
                // Sdk mode only hands the account data to the callback; otherwise the titles are
                // stored, AccountManager records the login with the typed account, the counter
                // goes up, and then the callback is told.
                if (sdkMode) {
                    callback.onPortraitClick(response.data);
                } else {
                    AccountManager.currentTitles = response.data.titles;
                    AccountManager.onLoginSuccess(LoginFragment.this.getActivity(), response.data, account);
                    recordLoginSuccess();
                    LoginFragment.this.callback.onLoginSuccess(loginScene);
                }
            } else {
                StatFactory.createPairEvent(this.tag, "error").lookup("account_login")
                        .put("login_error", loginType + "_login_error")
                        .send(LoginFragment.this.getActivity());
                // A server-side failure shows the response's own message as a toast.
                ToastUtils.show(LoginFragment.this.getActivity(), response.message);
            }
        }

        @Override
        public void onError(RequestError error) {
            // Same guard as onSuccess: a null getActivity() drops the error before the dialog is dismissed.
            if (LoginFragment.this.getActivity() == null) {
                return;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // Network or request errors are logged under the same error key as a failed response,
            // then the error shows its own message.
            StatFactory.createPairEvent(this.tag, "error").lookup("account_login").put("login_error", loginType +
                    "_login_error").send(LoginFragment.this.getActivity());

            error.showMessage(LoginFragment.this.getActivity());
        }
    }

    /**
     * Implemented by the object returned by getActivity(). A non-null getLoginInfo switches the fragment
     * into sdk mode for its whole life.
     */
    public interface LoginCallback {
        /**
         * @param accountInfo 当前的账户信息
         */
        void onPortraitClick(AccountInfo accountInfo);

        /**
         * Called only outside sdk mode, after AccountManager has recorded the login, and receives
         * the theme this fragment was built with.
         */
        void onLoginSuccess(LoginTheme loginScene);

        /**
         * @return 第三方传入的账户信息，不为空时为sdk模式
         */
        LoginResult getLoginInfo();
    }
}
