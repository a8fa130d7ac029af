/*
 * Password reset screen that runs in one of two modes, chosen by a boolean argument. Phone mode
 * uses the phone and phone-captcha fields, email mode uses the email and email-captcha fields, and
 * showData hides the other pair. The confirm button checks the account, captcha, password and
 * confirmation in that order, then sends one reset request with the account, captcha and new
 * password. A successful reply shows a toast and finishes the host activity; each failure shows an
 * error message and leaves the screen open.
 */
package com.syrimex.market.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.ResetPasswordRequest;
import com.syrimex.market.net.response.AccountLoginParser;
import com.syrimex.market.util.InputUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.AccountEditText;
import com.syrimex.market.widget.CaptchaEditText;
import com.syrimex.market.widget.PasswordEditText;
import com.syrimex.market.widget.VoiceCaptchaView;

/**
 * 找回密码界面
 */
@PageHistoryDisabled
public class FindPasswordFragment extends SelroVanFragment implements CaptchaEditText.CaptchaCallback {

    /**
     * The layout holds both the phone and the email rows; phoneMode decides which pair is used and
     * shown.
     */
    private AccountEditText phoneEdit;
    private View phoneFocusLine;
    private CaptchaEditText phoneCaptchaEdit;
    private View phoneCaptchaFocusLine;
    private AccountEditText emailEdit;
    private View emailFocusLine;
    private CaptchaEditText emailCaptchaEdit;
    private View emailCaptchaFocusLine;
    private PasswordEditText passwordEdit;
    private View passwordFocusLine;
    private PasswordEditText passwordConfirmEdit;
    private View passwordConfirmFocusLine;
    private TextView confirmButton;
    private VoiceCaptchaView voiceCaptchaView;

    /**
     * 当前是否是手机号找回的模式
     */
    private boolean phoneMode;

    /**
     * The key must match the one read in onRestoreState.
     */
    public static FindPasswordFragment newInstance(boolean phoneMode){
        Bundle arguments = new Bundle();
        arguments.putBoolean("PARAM_REQUIRED_BOOLEAN_PHONE", phoneMode);

        FindPasswordFragment fragment = new FindPasswordFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final void onRestoreState(Bundle savedInstanceState, Bundle arguments) {
        super.onRestoreState(savedInstanceState, arguments);
        // The arguments must be present here; if the key is missing, getBoolean returns false,
        // which selects email mode.
        phoneMode = arguments.getBoolean("PARAM_REQUIRED_BOOLEAN_PHONE");
    }

    @Override
    public final void onCreateView(View view, Bundle savedInstanceState) {
        super.onCreateView(view, savedInstanceState);
        phoneEdit = (AccountEditText) findChildView(R.id.edit_findPasswordFragment_phone);
        phoneFocusLine = findChildView(R.id.view_findPasswordFragment_phoneFocus);
        phoneCaptchaEdit = (CaptchaEditText) findChildView(R.id.edit_findPasswordFragment_phoneCaptcha);
        phoneCaptchaFocusLine = findChildView(R.id.view_findPasswordFragment_phoneCaptchaFocus);
        emailEdit = (AccountEditText) findChildView(R.id.edit_findPasswordFragment_email);
        emailFocusLine = findChildView(R.id.view_findPasswordFragment_emailFocus);
        emailCaptchaEdit = (CaptchaEditText) findChildView(R.id.edit_findPasswordFragment_emailCaptcha);
        emailCaptchaFocusLine = findChildView(R.id.view_findPasswordFragment_emailCaptchaFocus);
        passwordEdit = (PasswordEditText) findChildView(R.id.edit_findPasswordFragment_password);
        passwordFocusLine = findChildView(R.id.view_findPasswordFragment_passwordFocus);
        passwordConfirmEdit = (PasswordEditText) findChildView(R.id.edit_findPasswordFragment_passwordConfirm);
        passwordConfirmFocusLine = findChildView(R.id.view_findPasswordFragment_passwordConfirmFocus);
        voiceCaptchaView = (VoiceCaptchaView) findChildView(R.id.voiceCaptcha_findPasswordFragment);
        confirmButton = (TextView) findChildView(R.id.button_findPasswordFragment_cofirm);
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        // 绑定输入框Focus状态监听器
        phoneEdit.bindInputFocusColor(phoneFocusLine);
        phoneCaptchaEdit.attachInputView(phoneCaptchaFocusLine);
        emailEdit.bindInputFocusColor(emailFocusLine);
        emailCaptchaEdit.attachInputView(emailCaptchaFocusLine);
        passwordEdit.attachView(passwordFocusLine);
        passwordConfirmEdit.attachView(passwordConfirmFocusLine);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String account;
                if (phoneMode) {
                    // Phone mode uses the phone-specific check rather than the general input
                    // check.
                    account = InputUtils.checkPhone(phoneEdit);
                    if (account == null) {
                        return;
                    }
                } else {
                    account = InputUtils.checkInput(emailEdit);
                    if (account == null) {
                        return;
                    }
                }

                // The captcha comes from the field paired with the current mode.
                final String captcha = InputUtils.checkInput(phoneMode ? phoneCaptchaEdit : emailCaptchaEdit);
                if (captcha == null) {
                    return;
                }

                String password = InputUtils.checkInput(passwordEdit);
                if (password == null) {
                    return;
                }

                // 确认密码不能为空，且不能短于最小长度
                PasswordEditText confirmEditText = passwordConfirmEdit;
                Context context = confirmEditText.getContext();
                String confirmText = confirmEditText.getText().toString().trim();
                String confirmPassword = null;
                if (TextUtils.isEmpty(confirmText)) {
                    ToastUtils.show(context, R.string.edit_hint_password_confirm);
                    InputUtils.focusView(confirmEditText);
                } else {
                    int minLength = context.getResources().getInteger(R.integer.password_min_length);
                    if (confirmText.length() < minLength) {
                        ToastUtils.show(context, context.getString(R.string.input_check_min_length, minLength));
                        InputUtils.focusView(confirmEditText);
                    } else {
                        confirmPassword = confirmText;
                    }
                }
                if (confirmPassword == null) {
                    return;
                }

                // Matching is checked only after both fields have passed their own checks, so an
                // empty confirmation gets its own message first.
                if (!InputUtils.checkSamePassword(passwordEdit, passwordConfirmEdit)) {
                    return;
                }

                // The stat event tells the two modes apart.
                StatFactory.createEventBuilder("account_manager").param(
                        "account_click_type", phoneMode?"confirm_forgetpwd_phone":"confirm_forgetpwd_mail").send(getActivity());

                final ProgressDialog progressDialog = showSendingDialog();
                new ResetPasswordRequest(getActivity(), account, captcha, password, new ResponseListener<AccountLoginParser>() {

                    @Override
                    public void onSuccess(AccountLoginParser accountLoginParser) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // A null reply and a failed reply both go through onError, so dismissing
                        // the dialog and showing the message stay in one place.
                        if (accountLoginParser == null) {
                            onError(new RequestError(getActivity().getString(R.string.service_error_try_later)));
                            return;
                        }

                        if (!accountLoginParser.isSuccess()) {
                            onError(new RequestError(accountLoginParser.message));
                            return;
                        }

                        ToastUtils.show(getActivity(), R.string.toast_register_password_success);
                        // Success closes the whole host activity, not only this fragment.
                        getActivity().finish();
                    }

                    @Override
                    public void onError(RequestError error) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        error.showMessage(getActivity());
                    }
                }).commitFor(FindPasswordFragment.this);
            }
        });

        // Both captcha fields report to this fragment, whatever the mode.
        phoneCaptchaEdit.setCallback(this);
        emailCaptchaEdit.setCallback(this);
    }

    @Override
    public final void showData() {
        if (phoneMode) {
            phoneEdit.setVisibility(View.VISIBLE);
            phoneFocusLine.setVisibility(View.VISIBLE);
            phoneCaptchaEdit.setVisibility(View.VISIBLE);
            phoneCaptchaFocusLine.setVisibility(View.VISIBLE);
            emailEdit.setVisibility(View.GONE);
            emailFocusLine.setVisibility(View.GONE);
            emailCaptchaEdit.setVisibility(View.GONE);
            emailCaptchaFocusLine.setVisibility(View.GONE);
        } else {
            phoneEdit.setVisibility(View.GONE);
            phoneFocusLine.setVisibility(View.GONE);
            phoneCaptchaEdit.setVisibility(View.GONE);
            phoneCaptchaFocusLine.setVisibility(View.GONE);
            emailEdit.setVisibility(View.VISIBLE);
            emailFocusLine.setVisibility(View.VISIBLE);
            emailCaptchaEdit.setVisibility(View.VISIBLE);
            emailCaptchaFocusLine.setVisibility(View.VISIBLE);
            // The voice captcha view is hidden in email mode.
            voiceCaptchaView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onVisibilityUpdated(boolean isVisibleToUser, boolean fromUser) {
        super.onVisibilityUpdated(isVisibleToUser, fromUser);
        // When the page becomes visible to the user, only the account field of the current mode
        // takes focus.
        if (isVisibleToUser) {
            if (phoneMode) {
                phoneEdit.requestInputFocus();
            } else {
                emailEdit.requestInputFocus();
            }
        }
    }

    @Override
    public final String getAccount() {
        // Uses the same mode-specific check as the confirm button, so null means the active field
        // failed it.
        return phoneMode?InputUtils.checkPhone(phoneEdit):InputUtils.checkInput(emailEdit);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_find_password;
    }

    @Override
    public final boolean isViewReady() {
        // Nothing is fetched, so the view is ready at once and loadData stays empty.
        return true;
    }

    @Override
    public final void loadData() {}

    @Override
    public final void scrollToTop() {}
}
