/*
 * Lets a logged-in user whose account has isAccountPropertyOne set a password, and isValidIntent
 * rejects every other launch. beforeInitViews looks up the views, and initViews attaches the
 * password field to its focus view and wires the confirm button. The button handler validates the
 * input, shows a progress dialog and sends FastAccountSetPasswordRequest. On a successful response
 * the stored account_property preference is reset to 0, an AccountPropertyChangedEvent is posted,
 * and the activity finishes with RESULT_OK.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.eventbus.AccountPropertyChangedEvent;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.log.PageName;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.FastAccountSetPasswordRequest;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.InputUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.PasswordEditText;

@PageName(value = "SetPassowrd")
public class FastAccountSetPasswordActivity extends TemplateActivity {

    PasswordEditText passwordEdit;
    private View passwordFocusView;

    private View confirmButton;

    public static Intent createIntent(Context context) {
        return new Intent(context, FastAccountSetPasswordActivity.class);
    }

    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        // The && short-circuits, so getLoggedInAccount is only called once an account is known to
        // be logged in.
        return hasLoggedInAccount() && getLoggedInAccount().isAccountPropertyOne();
    }

    @Override
    public final void beforeInitViews() {
        // The views are looked up here, before initViews, which calls methods on them and needs
        // them non-null.
        super.beforeInitViews();
        passwordEdit = (PasswordEditText) findViewById(R.id.edit_fastLoginSetPasswordActivity_password);
        passwordFocusView = findViewById(R.id.view_fastLoginSetPasswordActivity_passwordFocus);
        confirmButton = findViewById(R.id.button_fastLoginSetPasswordActivity_confirm);
    }

    @Override
    public void initViews() {
        passwordEdit.attachView(passwordFocusView);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FastAccountSetPasswordActivity activity = FastAccountSetPasswordActivity.this;
                String password = InputUtils.getValidPassword(passwordEdit);
                // A null result from getValidPassword means no progress dialog is shown and no
                // request is sent.
                if (password != null) {
                    final ProgressDialog progressDialog = activity.showProgressDialog();
                    new FastAccountSetPasswordRequest(getBaseContext(), password, new ResponseListener() {
                        @Override
                        public void onSuccess(Object result) {
                            BaseResponse response = (BaseResponse) result;

                            // A response that reports failure is routed to onError with the server
                            // message. That path dismisses the progress dialog, so the early
                            // return skips nothing that still needs doing.
                            if (!response.isSuccess()) {
                                onError(new RequestError(response.message));
                                return;
                            }
                            progressDialog.dismiss();

                            Context context = activity.getBaseContext();
                            // The preference reset and the event are skipped if the user is no
                            // longer logged in when the response arrives.
                            if (AccountManager.isLoggedIn(context)) {
                                PrefsHelper.putInt(context, null, "account_property", 0);
                                org.greenrobot.eventbus.EventBus.getDefault().post(new AccountPropertyChangedEvent());
                            }

                            ToastUtils.showToast(activity.getBaseContext(), response.message);
                            // Callers started for result see RESULT_OK only on this success path.
                            activity.setResult(RESULT_OK);
                            activity.finish();

                        }

                        @Override
                        public void onError(RequestError error) {
                            progressDialog.dismiss();
                            error.showMessage(activity.getBaseContext());
                        }
                    }).commitFor(activity);
                }
            }
        });
    }

    @Override
    public void initData() {
        setTitle(R.string.title_set_password);
    }

    @Override
    public final void initListeners() {
    }

    @Override
    public void scrollToTop() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_fast_account_set_password;
    }
}
