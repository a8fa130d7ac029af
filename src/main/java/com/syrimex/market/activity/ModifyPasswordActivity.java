package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.log.PageName;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.ModifyPasswordRequest;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.InputUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.PasswordEditText;

@PageName(value = "ReSetPassword")
public class ModifyPasswordActivity extends TemplateActivity {

    private PasswordEditText oldPassword;
    private View oldPasswordFocus;

    private PasswordEditText newPassword;
    private View newPasswordFocus;

    private PasswordEditText confirmPassword;
    private View confirmPasswordFocus;

    private TextView confirmButton;

    public static Intent createIntent(Context context) {
        return new Intent(context, ModifyPasswordActivity.class);
    }

    @Override
    public final boolean isValidIntent(Intent intent, Bundle bundle) {
        // The screen opens only while isReady() is true.
        return isReady();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_modify_password;
    }

    /**
     * Views are looked up here so they are set before initViews attaches listeners to them.
     */
    @Override
    public void beforeInitViews() {
        super.beforeInitViews();

        oldPassword = (PasswordEditText) findViewById(R.id.edit_modifyPassword_oldPassword);
        oldPasswordFocus = findViewById(R.id.view_modifyPassword_oldPasswordFocus);

        newPassword = (PasswordEditText) findViewById(R.id.edit_modifyPassword_newPassword);
        newPasswordFocus = findViewById(R.id.view_modifyPassword_newPasswordFocus);

        confirmPassword = (PasswordEditText) findViewById(R.id.edit_modifyPassword_confirmNewPassword);
        confirmPasswordFocus = findViewById(R.id.view_modifyPassword_confirmNewPasswordFocus);

        confirmButton = (TextView) findViewById(R.id.button_modifyPassword_confirm);
    }

    @Override
    public void initData() {
        setTitle(getString(R.string.account_reset_pwd));
    }

    @Override
    public void initViews() {
        oldPassword.attachView(oldPasswordFocus);
        newPassword.attachView(newPasswordFocus);
        confirmPassword.attachView(confirmPasswordFocus);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run as old, new, confirm, then match; the first failure stops the chain,
                // so each tap shows at most one hint.
                final String filterOldPassword = filterOldPassword();
                if (filterOldPassword != null) {
                    final String filterNewPassword = filterNewPassword();
                    if (filterNewPassword != null) {
                        String filterConfirmPassword = filterConfirmPassword();
                        if (filterConfirmPassword != null) {
                            if (ModifyPasswordActivity.this.isPasswordMatch()) {
                                final ProgressDialog dialog = showSendingDialog();
                                // Only the old and new passwords are sent; the confirmation is
                                // used solely for the local match check.
                                new ModifyPasswordRequest(getBaseContext(),
                                        getFeatureKey(),
                                        filterOldPassword, filterNewPassword,
                                        new ResponseListener() {
                                            @Override
                                            public void onSuccess(Object bean) {
                                                BaseResponse response = (BaseResponse) bean;
                                                dialog.dismiss();
                                                // A null response is shown as a network error; a
                                                // failed one shows the server's own message.
                                                if (response == null) {
                                                    ToastUtils.showToast(getBaseContext(), R.string.account_network_error);
                                                } else if (!response.isSuccess()) {
                                                    ToastUtils.showToast(getBaseContext(), response.message);
                                                } else {
                                                    ToastUtils.showToast(getBaseContext(), R.string.toast_reSetPassword_success);
                                                    // After logging out, MainActivity and then
                                                    // LoginActivity are started, so the login screen is
                                                    // launched last.
                                                    AccountManager.logout(getBaseContext());
                                                    startActivity(new Intent(getBaseContext(), MainActivity.class));
                                                    startActivity(LoginActivity.createIntent(getBaseContext()));
                                                }
                                            }

                                            @Override
                                            public void onError(RequestError requestError) {
                                                dialog.dismiss();
                                                requestError.showMessage(getBaseContext());
                                            }
                                        }).commitFor(ModifyPasswordActivity.this);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initListeners() {
    }

    private String filterOldPassword() {
        return filterPassword(oldPassword, R.string.edit_hint_password_old);
    }

    private String filterNewPassword() {
        return filterPassword(newPassword, R.string.edit_hint_password_new);
    }

    private String filterConfirmPassword() {
        return filterPassword(confirmPassword, R.string.edit_hint_password_new_confirm);
    }

    /**
     * Returns the trimmed password, or null after showing a hint when it is empty or too short.
     */
    private static String filterPassword(PasswordEditText editText, int emptyHintResId) {
        Context context = editText.getContext();
        // Trimming means outer spaces do not count: if the minimum were 6, " abc12 " trims to 5
        // characters and is rejected.
        String password = editText.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(context, emptyHintResId);
            InputUtils.markInvalid((View) editText);
            return null;
        }
        // The minimum length comes from resources on every call, so the check and the toast text
        // always use the same number.
        int minLength = context.getResources().getInteger(R.integer.password_min_length);
        if (password.length() < minLength) {
            ToastUtils.showToast(context, context.getString(R.string.input_check_min_length, minLength));
            InputUtils.markInvalid((View) editText);
            return null;
        }
        return password;
    }

    private boolean isPasswordMatch() {
        return InputUtils.isPasswordMatch(newPassword, confirmPassword);
    }

    @Override
    public void scrollToTop() {
    }
}
