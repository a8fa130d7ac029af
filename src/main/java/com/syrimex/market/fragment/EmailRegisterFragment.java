/*
 * Email registration screen: the user enters an email, a captcha and a password, and the register
 * button checks the three fields in order before sending one registration request. A reply with a
 * non-empty ticket is handed, together with the email, to whichever parent fragment or host
 * activity implements RegisterSuccessListener; each failure path shows an error message instead.
 * The host activity must also implement SdkModeHost, which here only changes the log tag.
 * onCreateView looks up the views, onViewStateRestored styles them and wires the listeners, and
 * showData loads the top image.
 */
package com.syrimex.market.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.WebPageActivity;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.RegisterAccountRequest;
import com.syrimex.market.net.response.AccountLoginParser;
import com.syrimex.market.util.InputUtils;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.AccountEditText;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.CaptchaEditText;
import com.syrimex.market.widget.PasswordEditText;

/**
 * 邮箱注册
 */
public class EmailRegisterFragment extends SelroVanFragment implements View.OnClickListener, CaptchaEditText.CaptchaCallback {

    private SdkModeHost host;

    private View contentLayout;
    private SelroVanImageView topicImage;                   // 顶部图片
    private AccountEditText emailEdit;                      // 邮箱
    private View emailFocusLine;                            // 邮箱下划线
    private CaptchaEditText captchaEdit;                    // 验证码
    private View captchaFocusLine;                          // 验证码下划线
    private PasswordEditText passwordEdit;                  // 密码
    private View passwordFocusLine;                         // 密码下划线
    private View registerButton;                            // 注册
    private View agreementView;                             // 协议
    private View backLoginView;                             // 返回登录
    private TextView agreementPrefixView;                   // 协议前缀

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host activity does not implement SdkModeHost.
        // When isSdk is true the log tag becomes "SDK_EmailRegister", otherwise "EmailRegister".
        host = (SdkModeHost) getActivity();
        setLogTag((host.isSdk() ? "SDK_" : "") + "EmailRegister");
    }

    @Override
    public final void onRestoreState(Bundle savedInstanceState, Bundle arguments) {
        super.onRestoreState(savedInstanceState, arguments);
        // Checked up front so a missing listener fails at restore time, not after a successful
        // registration, where onSuccess calls it without a null check.
        if (findParentOrActivity(RegisterSuccessListener.class) == null) {
            throw new IllegalArgumentException("Parent Fragment or host Activity must be implements "
                    + RegisterSuccessListener.class.getName());
        }
    }

    @Override
    public final void onCreateView(View view, Bundle savedInstanceState) {
        super.onCreateView(view, savedInstanceState);
        contentLayout = findChildView(R.id.layout_emailRegisterFragment_content);
        topicImage = (SelroVanImageView) findChildView(R.id.image_emailRegisterFragment_topic);
        emailEdit = (AccountEditText) findChildView(R.id.edit_emailRegisterFragment_email);
        emailFocusLine = findChildView(R.id.view_emailRegisterFragment_emailFocus);
        captchaEdit = (CaptchaEditText) findChildView(R.id.edit_emailRegisterFragment_captcha);
        captchaFocusLine = findChildView(R.id.view_emailRegisterFragment_captchaFocus);
        passwordEdit = (PasswordEditText) findChildView(R.id.edit_emailRegisterFragment_password);
        passwordFocusLine = findChildView(R.id.view_emailRegisterFragment_passwordFocusLine);
        backLoginView = findChildView(R.id.text_emailRegisterFragment_backLogin);
        registerButton = findChildView(R.id.button_emailRegisterFragment_register);
        agreementView = findChildView(R.id.text_emailRegisterFragment_agreement);
        agreementPrefixView= (TextView) findChildView(R.id.text_emailRegisterFragment_agreementPrefix);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        // 顶部图片宽高比固定
        ViewGroup.LayoutParams imageLayoutParams = topicImage.getLayoutParams();
        // The image takes the full screen width and a height at a fixed ratio; e.g. a
        // 1080-pixel-wide screen gives 1080 / 1.9924386 ≈ 542.05, which the cast truncates to 542
        // pixels.
        imageLayoutParams.width = getResources().getDisplayMetrics().widthPixels;
        imageLayoutParams.height = (int) (imageLayoutParams.width / 1.9924386f);
        topicImage.setLayoutParams(imageLayoutParams);
        // The top padding comes from the activity skin.
        contentLayout.setPadding(0, getActivitySkin().getTopPadding(), 0, 0);

        // Each underline switches between the gray hint color and the skin's primary color,
        // through the three bind calls below.
        int themeColor = getSkin().getPrimaryColor();
        int normalTextHintColor = Color.parseColor("#c8c8c8");

        contentLayout.setBackgroundColor(Color.parseColor("#F3F3F3"));

        // 邮箱输入框
        emailEdit.setEditTextColor(Color.BLACK);
        emailEdit.setEditHintTextColor(normalTextHintColor);
        emailEdit.setIconColor(normalTextHintColor);

        // 验证码输入框
        captchaEdit.setEditTextColor(Color.BLACK);
        captchaEdit.setEditHintTextColor(normalTextHintColor);
        captchaEdit.setIconColor(normalTextHintColor);

        // 密码输入框
        passwordEdit.setEditTextColor(Color.BLACK);
        passwordEdit.setEditHintTextColor(normalTextHintColor);
        passwordEdit.setIconColor(normalTextHintColor);

        // 同意协议
        agreementPrefixView.setTextColor(normalTextHintColor);

        // 绑定输入框Focus状态监听器
        emailEdit.bindInputFocusColor(emailFocusLine, normalTextHintColor, themeColor);
        captchaEdit.attachInputView(captchaFocusLine, normalTextHintColor, themeColor);
        passwordEdit.attachViewWithOffset(passwordFocusLine, normalTextHintColor, themeColor);

        // The captcha field reports back through this fragment's CaptchaCallback.
        captchaEdit.setCallback(this);

        registerButton.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        backLoginView.setOnClickListener(this);
    }

    @Override
    public final void showData() {
        // The filter is switched off before the image type and the file are set.
        topicImage.disableFilter = true;
        topicImage.setImageType(7708);
        topicImage.displayImage("topic_register.png");
    }

    @Override
    public final String getAccount() {
        // Uses the same check the register button applies to the email, so null here means the
        // field failed that check.
        return InputUtils.checkInput(emailEdit);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.button_emailRegisterFragment_register) {
            // Fields are checked in screen order; InputUtils returns null for the first one that
            // fails, which ends the click with no request sent.
            final String email = InputUtils.checkInput(emailEdit);
            if (email == null) {
                return;
            }

            String captcha = InputUtils.checkInput(captchaEdit);
            if (captcha == null) {
                return;
            }

            String password = InputUtils.checkInput(passwordEdit);
            if (password == null) {
                return;
            }

            StatFactory.createEventBuilder("account_manager").param(
                    "account_click_type", "confirm_email_register").send(getActivity());

            // The dialog may be null, so both callbacks check before dismissing it.
            final ProgressDialog progressDialog = showSendingDialog();
            new RegisterAccountRequest(getActivity(), email, "", password, captcha, new ResponseListener<AccountLoginParser>() {

                @Override
                public void onSuccess(AccountLoginParser accountLoginParser) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // Three outcomes are routed into onError so they share the dismiss-and-message
                    // path: no reply gives a generic service error, a failed reply shows the
                    // server's message, and success without a ticket shows the try-again message.
                    if (accountLoginParser == null) {
                        onError(new RequestError(getActivity().getString(R.string.service_error_try_later)));
                        return;
                    }
                    if (!accountLoginParser.isSuccess()) {
                        onError(new RequestError(accountLoginParser.message));
                        return;
                    }
                    if (StringUtils.isEmpty(accountLoginParser.data.ticket)) {
                        onError(new RequestError(getActivity().getString(R.string.register_try_again_msg)));
                        return;
                    }
                    // Only reached with a successful reply and a non-empty ticket.
                    ToastUtils.show(getActivity(), accountLoginParser.message);

                    RegisterSuccessListener listener = findParentOrActivity(RegisterSuccessListener.class);
                    // onRestoreState already made sure this listener exists.
                    listener.onRegisterSuccess(accountLoginParser.data, email);
                }

                @Override
                public void onError(RequestError error) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    error.showMessage(getActivity());
                }
            }).commitFor(this);
        } else if (id == R.id.text_emailRegisterFragment_agreement) {
            // Opens the user registration agreement in a web page with its title.
            WebPageActivity.start(getActivity(), "http://www.market.example/static/protocol-cli.html",
                    "用户注册协议", null);
        } else if (id == R.id.text_emailRegisterFragment_backLogin) {
            // Going back to login simply finishes the activity.
            getActivity().finish();
        }
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_email_register;
    }

    @Override
    public final boolean isViewReady() {
        // No remote data is needed, so the view counts as ready at once and loadData does nothing.
        return true;
    }

    @Override
    public final void loadData() {}

    @Override
    public final void scrollToTop() {}

    public interface SdkModeHost {
        boolean isSdk();
    }

    public interface RegisterSuccessListener {
        void onRegisterSuccess(AccountInfo accountInfo, String username);
    }
}
