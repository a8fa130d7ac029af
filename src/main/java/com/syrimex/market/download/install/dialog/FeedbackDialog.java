/*
 * Shows a message-only dialog whose single confirm button signals InstallManager's
 * installCallbacks and closes the activity. Four strings cross the activity boundary: writeExtras
 * stores them under fixed keys and refuses when any is missing, readExtras restores them from the
 * same keys, and initViews puts the title and message on screen.
 */
package com.syrimex.market.download.install.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.dialog.ActivityDialog;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.log.StatFactory;

/**
 * 需要弹出对话框并且等待用户的点击关闭，仅仅用于让用户知道提示内容，没有确认动作。
 */
public final class FeedbackDialog extends ActivityDialog {

    /**
     * 对话框标题文字
     */
    public String title;

    /**
     * 对话框描述文字
     */
    public String message;

    /**
     * 反馈标题
     */
    public String feedbackTitle;

    /**
     * 反馈消息
     */
    public String feedbackMessage;

    @Override
    public final boolean writeExtras(Bundle outState) {
        // Checks run in field order and the first null ends with false, so only one missing field
        // is logged per call.
        if (title == null) {
            Log.e("AppInstaller", "FeedbackPMDialog - onCreateExtras - param title is null");
            return false;
        } else if (message == null) {
            Log.e("AppInstaller", "FeedbackPMDialog - onCreateExtras - param message is null");
            return false;
        } else if (feedbackTitle == null) {
            Log.e("AppInstaller", "FeedbackPMDialog - onCreateExtras - param feedbackTitle is null");
            return false;
        } else if (feedbackMessage == null) {
            Log.e("AppInstaller", "FeedbackPMDialog - onCreateExtras - param feedbackMessage is null");
            return false;
        }
        outState.putString("PARAM_OPTIONAL_STRING_TITLE", title);
        outState.putString("PARAM_OPTIONAL_STRING_MESSAGE", message);
        outState.putString("PARAM_OPTIONAL_STRING_FEEDBACK_TITLE", feedbackTitle);
        outState.putString("PARAM_OPTIONAL_STRING_FEEDBACK_MESSAGE", feedbackMessage);
        return true;
    }

    @Override
    public final void readExtras(Bundle param) {
        // A missing key leaves its field null; feedbackTitle and feedbackMessage are carried
        // through but initViews does not display them.
        title = param.getString("PARAM_OPTIONAL_STRING_TITLE");
        message = param.getString("PARAM_OPTIONAL_STRING_MESSAGE");
        feedbackTitle = param.getString("PARAM_OPTIONAL_STRING_FEEDBACK_TITLE");
        feedbackMessage = param.getString("PARAM_OPTIONAL_STRING_FEEDBACK_MESSAGE");
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        StatFactory.createEventBuilder("FeedbackPMDialog").param("event", "show").send(activity);
        activity.titleView.setText(title);
        activity.messageView.setText(message);
        activity.confirmButton.setText(activity.getString(R.string.i_know));
        activity.confirmButton.setVisibility(View.VISIBLE);
        // With cancel hidden, confirm is the only button, and it is the one that signals
        // installCallbacks.
        activity.cancelButton.setVisibility(View.GONE);
        activity.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Signals before finishing, the same order the confirm handler in
                // OpenAppDetailDialog uses.
                InstallManager.getInstance().installCallbacks.signal();
                activity.finish();
            }
        });
    }
}
