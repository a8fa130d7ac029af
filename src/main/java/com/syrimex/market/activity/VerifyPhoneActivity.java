/*
 * Asks the signed-in user to verify the phone number already on the account with a captcha, as the
 * first step of binding a new number. The page opens only if the account has a phone, and that
 * number is stored in phone for display, for the captcha check and as the account for the captcha
 * widget. Confirming checks the captcha, then opens BindPhoneActivity for result 107. When that
 * succeeds, the new number is passed back to this activity's caller and the page closes.
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CheckCaptchaRequest;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.InputUtils;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.CaptchaEditText;

@PageName(value = "VerifyPhone")
public class VerifyPhoneActivity extends TemplateActivity implements CaptchaEditText.CaptchaCallback {

    private TextView originalPhoneText;
    CaptchaEditText captchaEdit;
    private View captchaFocusView;
    private View confirmButton;
    private TextView remindText;
    String phone;

    /**
     * Requires a signed-in account with a non-empty phone; the assignment inside the check stores
     * the number in the phone field as a side effect.
     */
    @SuppressWarnings("UnusedParameters")
    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        return isSafeToShow() && !StringUtils.isEmpty(this.phone = getFeatureInfo().phone);
    }

    @Override
    public final void beforeInitViews() {
        super.beforeInitViews();
        this.originalPhoneText = (TextView) findViewById(R.id.text_verifyPhoneActivity_originalPhone);
        this.captchaEdit = (CaptchaEditText) findViewById(R.id.edit_verifyPhoneActivity_captcha);
        this.captchaFocusView = findViewById(R.id.view_verifyPhoneActivity_captchaFocus);
        this.confirmButton = findViewById(R.id.button_verifyPhoneActivity_confirm);
        this.remindText = (TextView) findViewById(R.id.text_verifyPhoneActivity_remind);
    }

    @Override
    public final void initViews() {
        // The focus view is linked as the captcha's input target, and this activity receives its
        // callbacks through the CaptchaCallback interface.
        captchaEdit.attachInputView(captchaFocusView);
        captchaEdit.setCallback(this);

        remindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatFactory.createEvent("ClickFindPmVerifyOriginalPhone").submit(getBaseContext());
                // Opens help content for users who cannot use their original phone.
                GroupContentActivity.start(VerifyPhoneActivity.this, 11, "");
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final VerifyPhoneActivity activity = VerifyPhoneActivity.this;
                StatFactory.createEventBuilder("rebind_phone_num_ok").send(activity.getBaseContext());
                // A null captcha means the input failed validation, so no request is sent.
                String captcha = InputUtils.checkCaptcha(activity.captchaEdit);
                if (captcha != null) {
                    final ProgressDialog dialog = activity.showLoadingDialog(activity.getString(R.string.message_verifyOriginalPhone_progress_verification));
                    new CheckCaptchaRequest(activity.getBaseContext(), activity.phone, captcha, new ResponseListener() {
                        @Override
                        public void onSuccess(Object response) {
                            BaseResponse baseResponse = (BaseResponse) response;
                            dialog.dismiss();
                            // A response can arrive without error yet report failure; its server
                            // message is then shown as a toast and the user stays here.
                            if (baseResponse.isSuccess()) {
                                StatFactory.createEventWithString("reBindPhone", activity.getFeatureToken()).lookup("rebind_phone_num_click").send(activity.getBaseContext());
                                // Request code 107 ties this launch to the handling in
                                // onActivityResult.
                                activity.startActivityForResult(BindPhoneActivity.createIntent(activity.getBaseContext(), true), 107);
                            } else {
                                ToastUtils.showToast(activity.getBaseContext(), baseResponse.message);
                            }
                        }

                        @Override
                        public void onError(RequestError requestError) {
                            dialog.dismiss();
                            ToastUtils.showToast(activity.getBaseContext(), requestError.message);
                        }
                    }).commitFor(activity);
                }
            }
        });
    }

    @Override
    public final void initData() {
        setTitle(R.string.title_binding_phone);
        // Shows the account's existing number in formatted form.
        originalPhoneText.setText(StringUtils.formatPhone(phone));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 107) {
            String phone = data.getStringExtra("phone");
            Intent intent = new Intent();
            intent.putExtra("phone", phone);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public final String getAccount() {
        return phone;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_verify_phone;
    }

    @Override
    public final void initListeners() {

    }

    @Override
    public final void scrollToTop() {

    }
}
