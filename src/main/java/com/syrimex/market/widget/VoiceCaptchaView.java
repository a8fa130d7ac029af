/*
 * Wraps an inflated layout holding a prefix label and a send label, and exposes setters that
 * forward to them. Every constructor inflates the layout into this frame and looks up the three
 * children, so the setters work right after construction. setVoiceCalling swaps between a calling
 * message with the send label hidden and the normal prompt with it shown.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrimex.market.R;

public class VoiceCaptchaView extends FrameLayout {

    private View contentRoot;
    private TextView prefixText;
    private TextView sendText;

    public VoiceCaptchaView(Context context) {
        super(context);
        initViews(context);
    }

    public VoiceCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VoiceCaptchaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflating with this as root attaches the layout as a child, so the lookups below search the
     * new content.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_voice_captcha, this);
        contentRoot = findViewById(R.id.layout_voiceCaptcha_root);
        prefixText = (TextView) findViewById(R.id.text_voiceCaptcha_prefix);
        sendText = (TextView) findViewById(R.id.text_voiceCaptcha_send);
    }

    public void setSendClickListener(OnClickListener listener) {
        sendText.setOnClickListener(listener);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden content also gives up its space.
     */
    public void setShowContent(boolean showContent) {
        contentRoot.setVisibility(showContent ? VISIBLE : GONE);
    }

    /**
     * A disabled label does not deliver clicks to the listener, and it shows the disabled entry of
     * any ColorStateList set through setSendTextColor.
     */
    public void setAllowSend(boolean allowSend) {
        sendText.setEnabled(allowSend);
    }

    public void setPrefixTextColor(int prefixTextColor) {
        prefixText.setTextColor(prefixTextColor);
    }

    public void setSendTextColor(ColorStateList sendTextColor) {
        sendText.setTextColor(sendTextColor);
    }

    public void setVoiceCalling(boolean calling){
        if (calling){
            sendText.setVisibility(GONE);
            prefixText.setText(R.string.text_binding_phone_calling);
        }else{
            sendText.setVisibility(VISIBLE);
            prefixText.setText(R.string.text_binding_phone_voiceText_1);
        }
    }
}
