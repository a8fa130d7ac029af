/*
 * Shows a fixed informational dialog whose message resource is rendered as HTML, with one
 * acknowledge button that closes it. It takes no extras, so writeExtras accepts every call and
 * readExtras does nothing.
 */
package com.syrimex.market.download.install.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.dialog.ActivityDialog;
import com.syrimex.market.log.StatFactory;

/**
 * 重置YYH设置的指导弹框
 */
public final class ResetYYHGuideDialog extends ActivityDialog {

    @Override
    public boolean writeExtras(Bundle bundle) {
        return true;
    }

    @Override
    public void readExtras(Bundle bundle) {
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        StatFactory.createEventBuilder("ResetYYHGuideDialog").addParam("event", "show").send(activity);
        activity.titleView.setText(R.string.title_ResetYYHDialog);
        activity.messageView.setText(Html.fromHtml(activity.getString(R.string.message_ResetYYHDialog)));

        activity.confirmButton.setVisibility(View.VISIBLE);
        activity.confirmButton.setText(R.string.button_dialog_know);
        activity.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // Only the confirm button is visible, and unlike the install dialogs, neither path here
        // signals the install manager.
        activity.cancelButton.setVisibility(View.GONE);
    }
}
