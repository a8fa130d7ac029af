/*
 * Lets the user bind a phone number, or replace it when rebinding, by entering the number and a
 * captcha and submitting a BindPhoneRequest. The rebinding flag comes from an intent extra in
 * isValidIntent and changes both how the phone field is set up and how its text is read on
 * confirm. On a successful response the activity stores the number for a logged-in account, posts
 * AccountPhoneChangedEvent, returns the number under the phone extra and finishes; failures only
 * show a toast.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.eventbus.AccountPhoneChangedEvent;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.BindPhoneRequest;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.InputUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.AccountEditText;
import com.syrimex.market.widget.CaptchaEditText;

import org.greenrobot.eventbus.EventBus;

@PageName(value = "BindPhone")
public class BindPhoneActivity extends TemplateActivity implements CaptchaEditText.CaptchaCallback {
    /**
     * Set from the intent in isValidIntent and false until then; initViews and the confirm handler
     * both read it.
     */
    private boolean rebinding;
    private View captchaFocusView;
    private CaptchaEditText captchaInput;
    private View confirmButton;
    private View phoneFocusView;
    private AccountEditText phoneInput;

    @Override
    public void beforeInitViews() {
        super.beforeInitViews();
        this.phoneInput = (AccountEditText) findViewById(R.id.edit_bindPhoneActivity_phone);
        this.phoneFocusView = findViewById(R.id.view_bindPhoneActivity_phoneFocus);
        this.captchaInput = (CaptchaEditText) findViewById(R.id.edit_bindPhoneActivity_captcha);
        this.captchaFocusView = findViewById(R.id.view_bindPhoneActivity_captchaFocus);
        this.confirmButton = findViewById(R.id.button_bindPhoneActivity_confirm);
    }

    @Override
    public void initViews() {
        this.phoneInput.bindInputFocusColor(this.phoneFocusView);
        this.captchaInput.attachInputView(this.captchaFocusView);
        this.phoneInput.setNewPhone(this.rebinding);
        this.captchaInput.setCallback(this);
        this.confirmButton.setOnClickListener(new ConfirmClickListener());
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData() {
        setTitle(R.string.title_binding_phone);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_bind_phone;
    }

    /**
     * CaptchaCallback value: the current phone text as read by InputUtils.getPhoneText, the same
     * reader the non-rebinding confirm path uses.
     */
    @Override
    public String getAccount() {
        return InputUtils.getPhoneText(this.phoneInput);
    }

    /**
     * true selects rebinding, which asks for a new phone number instead of a validated bind.
     */
    public static Intent createIntent(Context context, boolean rebinding) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        // This key must match the one read in isValidIntent, where a missing extra means false.
        intent.putExtra("PARAM_REQUIRED_BOOLEAN_RE_BINDING", rebinding);
        return intent;
    }

    @Override
    public boolean isValidIntent(Intent intent, Bundle bundle) {
        this.rebinding = intent.getBooleanExtra("PARAM_REQUIRED_BOOLEAN_RE_BINDING", false);
        // The flag is stored first, so it is set even when validate() rejects the intent.
        return validate();
    }

    @Override
    public void scrollToTop() {

    }

    class ConfirmClickListener implements View.OnClickListener {
        ConfirmClickListener() {
        }

        @Override
        public void onClick(View view) {
            String phone;
            // Logged on every tap, before any input is checked.
            StatFactory.createEventBuilder(rebinding ? "rebind_phone_num_ok" : "bind_phone_num_ok").send(getBaseContext());
            // Rebinding reads the raw trimmed text. Empty text shows a hint toast, focuses the
            // field and leaves phone null, so no request is sent.
            if (rebinding) {
                Context context = phoneInput.getContext();
                phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(context, R.string.edit_hint_new_phone);
                    InputUtils.requestInputFocus((View) phoneInput);
                    phone = null;
                }
            } else {
                // When this returns null, nothing is sent.
                phone = InputUtils.getPhoneText(phoneInput);
            }
            if (phone != null) {
                final String captcha = InputUtils.getInputText(captchaInput);
                // A null captcha also stops the request.
                if (captcha != null) {
                    // Final copy so the anonymous listener can store and return it.
                    final String phoneNumber = phone;
                    new BindPhoneRequest(getBaseContext(), getFeatureInfo().userName, phone, captcha, new ResponseListener() {
                        @Override
                        public void onSuccess(Object o) {
                            BaseResponse response = (BaseResponse) o;
                            if (response.isSuccess()) {
                                Context context = BindPhoneActivity.this.getBaseContext();
                                // The number is saved to prefs and the event is posted only for a
                                // logged-in account. The result is still returned either way.
                                if (AccountManager.isLoggedIn(context)) {
                                    PrefsHelper.putString(context, null, "account_phone", phoneNumber);
                                    EventBus.getDefault().post(new AccountPhoneChangedEvent());
                                }
                                ToastUtils.showToast(BindPhoneActivity.this.getBaseContext(), response.message);
                                Intent intent = new Intent();
                                intent.putExtra("phone", phoneNumber);
                                BindPhoneActivity.this.setResult(RESULT_OK, intent);
                                BindPhoneActivity.this.finish();
                                return;
                            }
                            // A response that is not a success keeps the screen open and shows the
                            // server's message.
                            ToastUtils.showToast(BindPhoneActivity.this.getBaseContext(), response.message);
                        }

                        @Override
                        public void onError(RequestError requestError) {
                            // Request failures show only a generic network error; the screen stays
                            // open for a retry.
                            ToastUtils.showToast(BindPhoneActivity.this.getBaseContext(), R.string.account_network_error);
                        }
                    }).commitFor(BindPhoneActivity.this);
                }
            }
        }
    }
}
