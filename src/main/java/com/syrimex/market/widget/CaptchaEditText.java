/*
 * Wraps a captcha input field and a "get captcha" button, and can take over a separate
 * VoiceCaptchaView found by id near it. Either button calls sendCaptcha, which asks the callback
 * for the account, turns the configured send mode into a request type and sends a
 * SendCaptchaRequest. While the request runs, the `sending` flag and the disabled buttons block
 * repeat sends. A successful send restarts the CountdownHelper, which reports back through onTick
 * and onFinish so the voice view can be blocked, marked as calling, and shown again.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrimex.market.AppAttrs;
import com.syrimex.market.R;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.RequestOwner;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.SendCaptchaRequest;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.CountdownHelper;
import com.syrimex.market.util.ToastUtils;

public class CaptchaEditText extends FrameLayout implements CountdownHelper.TickListener {
    private EditText inputEdit;
    TextView captchaButton;
    private View divider;

    VoiceCaptchaView voiceCaptchaView;
    /**
     * Resource id of the voice captcha view read from XML; 0 means none was given, and no lookup
     * is then done.
     */
    private int voiceCaptchaViewId;

    /**
     * True from the start of a send request until either listener runs; while it is set,
     * sendCaptcha returns at once.
     */
    boolean sending;
    /**
     * Records whether the last successful send was by voice (true) or text (false); onTick and
     * onFinish read it to toggle the calling state.
     */
    boolean voiceSent;
    CountdownHelper countdown;
    private int iconColor;
    private int checkedIconColor;

    /**
     * Read from XML. 1 enables the voice view lookup and picks the phone toast; any other value
     * picks the email toast.
     */
    int hintKind = 1;
    /**
     * Read from XML and mapped to a request type in sendCaptcha; values outside 1 to 5 make a send
     * do nothing.
     */
    int sendMode = 2;

    CaptchaCallback callback;

    public CaptchaEditText(Context context) {
        super(context);
        init(context, null);
    }

    public CaptchaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        initViews(context);
        // Must run after initViews, because the helper is given captchaButton, which exists only
        // after inflation.
        countdown = new CountdownHelper(captchaButton,
                getResources().getString(R.string.regist_get_captcher),
                getResources().getString(R.string.regist_next_captcher));
        countdown.listener = this;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null)
            return;

        // Reads index 0 as hintKind, 1 as sendMode and 2 as the voice view id; the current field
        // values are the defaults when an attribute is absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.CaptchaEditText);
        hintKind = typedArray.getInt(0, hintKind);
        sendMode = typedArray.getInt(1, sendMode);
        voiceCaptchaViewId = typedArray.getResourceId(2, voiceCaptchaViewId);

        typedArray.recycle();
    }

    private void initViews(Context context) {
        // Inflating with attachToRoot set to true puts the layout's views under this frame, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_captcha_edit, this, true);

        iconColor = context.getResources().getColor(R.color.selrovan_gray_light);
        checkedIconColor = SkinManager.getSkin(context).getPrimaryColor();

        inputEdit = (EditText) findViewById(R.id.edit_captchaEdit_input);
        captchaButton = (TextView) findViewById(R.id.text_captchaEdit_getButton);
        divider = findViewById(R.id.view_captchaEdit_divider);

        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCaptcha(true);
            }
        });

        refreshColors();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // 初始化语音验证码相关
        if (hintKind == 1 && voiceCaptchaView == null && voiceCaptchaViewId != 0) {
            int voiceCaptchaViewId = this.voiceCaptchaViewId;
            View captchaViewView = findViewById(voiceCaptchaViewId);
            if (captchaViewView == null) {
                // Searches outward one ancestor at a time and stops at the first match, so the
                // nearest ancestor holding a view with that id wins.
                for (ViewParent parent = getParent(); parent instanceof ViewGroup; parent = parent.getParent()) {
                    if ((captchaViewView = ((ViewGroup) parent).findViewById(voiceCaptchaViewId)) != null) {
                        break;
                    }
                }
            }

            if (captchaViewView != null) {
                // The view with the configured id must be a VoiceCaptchaView, or this cast throws
                // ClassCastException.
                this.voiceCaptchaView = (VoiceCaptchaView) captchaViewView;
                this.voiceCaptchaView.setShowContent(false);
                this.voiceCaptchaView.setSendClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendCaptcha(false);
                    }
                });
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (this.countdown != null) {
            CountdownHelper countdown = this.countdown;
            // Cancels the pending tick and resets the helper, so a detached view receives no
            // further onTick or onFinish calls.
            CountdownHelper.TickHandler.cancel(countdown.handler);
            countdown.reset();
        }
        super.onDetachedFromWindow();
    }

    public void setCallback(CaptchaCallback callback) {
        this.callback = callback;
    }

    public void setText(CharSequence text) {
        inputEdit.setText(text);
    }

    public Editable getText() {
        // Returns null only while inputEdit is unset, which is before inflation.
        return inputEdit == null ? null : inputEdit.getText();
    }

    public void setText(int resId) {
        inputEdit.setText(resId);
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
        refreshColors();
    }

    public void setCheckedIconColor(int checkedIconColor) {
        this.checkedIconColor = checkedIconColor;
        refreshColors();
    }

    public void setEditTextColor(int textColor) {
        inputEdit.setTextColor(textColor);
    }

    public void setEditHintTextColor(int hintTextColor) {
        inputEdit.setHintTextColor(hintTextColor);
    }

    private void refreshColors() {
        // The button stays in the disabled color while a request is running, because sendCaptcha
        // disables it, and it uses checkedIconColor otherwise.
        divider.setBackgroundColor(iconColor);

        captchaButton.setTextColor(new ColorStateListBuilder()
                .addDisabledColor(getResources().getColor(R.color.text_disabled))
                .addDefaultColor(checkedIconColor).build());
    }

    public final void attachInputView(View focusBinderView, int focusColorResId, int normalColorResId) {
        AccountEditText.bindFocusColor(this.inputEdit, focusBinderView, focusColorResId, normalColorResId);
    }

    public final void attachInputView(View focusBinderView) {
        AccountEditText.bindDefaultFocusColor(this.inputEdit, focusBinderView);
    }

    @Override
    public final void onTick() {
        if (voiceCaptchaView != null) {
            voiceCaptchaView.setAllowSend(false);

            if (voiceSent) {
                voiceCaptchaView.setVoiceCalling(true);
            }
        }
    }

    @Override
    public final void onFinish() {
        if (voiceCaptchaView != null) {
            voiceCaptchaView.setAllowSend(true);

            if (voiceSent) {
                voiceCaptchaView.setVoiceCalling(false);
            }

            voiceCaptchaView.setShowContent(true);
        }
    }

    private void sendCaptcha(final boolean text) {
        if (sending) {
            return;
        }

        // callback is dereferenced here with no null check, so setCallback must be called before
        // either button can be clicked.
        String account = callback.getAccount();
        // An empty or null account ends the call without any request or message.
        if (!TextUtils.isEmpty(account)) {
            // Maps the configured send mode to the request's captcha type
            int type;
            // For example, the default sendMode 2 gives type 0, and sendMode 5 gives type 5.
            if (sendMode == 1) {
                type = 9;
            } else if (sendMode == 2) {
                type = 0;
            } else if (sendMode == 3) {
                type = 1;
            } else if (sendMode == 4) {
                type = 2;
            } else if (sendMode == 5) {
                type = 5;
            } else {
                // Returns before any button is disabled or `sending` is set, so an unknown mode
                // leaves the UI unchanged.
                return;
            }

            // Both the text and voice buttons are blocked until one of the listeners below turns
            // them back on.
            captchaButton.setEnabled(false);
            if (voiceCaptchaView != null) {
                voiceCaptchaView.setAllowSend(false);
            }
            sending = true;

            new SendCaptchaRequest(getContext(), type, account, text, new ResponseListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    sending = false;
                    captchaButton.setEnabled(true);
                    if (voiceCaptchaView != null) {
                        voiceCaptchaView.setAllowSend(true);
                    }

                    // A null response and a response flagged unsuccessful both go to onError,
                    // which also shows the message; only a successful response gets past these
                    // checks.
                    if (response == null) {
                        onError(new RequestError(getContext().getString(R.string.service_error_try_later)));
                        return;
                    }
                    if (!response.isSuccess()) {
                        onError(new RequestError(response.message));
                        return;
                    }

                    if (text) {
                        ToastUtils.show(getContext(), hintKind == 1 ? R.string.toast_text_captcha_send_to_phone_success : R.string.toast_text_captcha_send_to_email_success);
                    } else {
                        ToastUtils.show(getContext(), R.string.toast_voice_captcha_send_success);
                    }

                    // A voice send shows the voice view's content right away; a text send keeps it
                    // hidden until onFinish.
                    voiceSent = !text;
                    if (voiceCaptchaView != null) {
                        voiceCaptchaView.setShowContent(voiceSent);
                    }
                    // The pending tick is cancelled and the remaining time reset before start, so
                    // every successful send restarts the countdown from totalSeconds.
                    CountdownHelper helper = countdown;
                    CountdownHelper.TickHandler.cancel(helper.handler);
                    helper.remainingSeconds = helper.totalSeconds;
                    helper.tick();
                }

                @Override
                public void onError(RequestError error) {
                    // Puts the buttons and the `sending` flag back as they were before the send,
                    // then shows the error's message.
                    sending = false;
                    captchaButton.setEnabled(true);
                    if (voiceCaptchaView != null) {
                        voiceCaptchaView.setAllowSend(true);
                    }

                    error.showMessage(getContext());
                }
            }).commitFor(callback);
        }
    }

    /**
     * The implementation supplies the account to send to and is also the owner passed to commitFor
     * for the request.
     */
    public interface CaptchaCallback extends RequestOwner {
        String getAccount();
    }
}
