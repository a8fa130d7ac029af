/*
 * Shows the app's self-update prompt using the update info cached by SelfUpdateCache. checkIntent
 * loads that info and returns false when none is cached. initViews binds the views, applies skin
 * colors and wires the two ignore paths. initData fills the text from the loaded info and wires
 * the confirm button, whose click broadcasts a download request carrying the download URL. The
 * "update_time" preference counts how often a non-forced update was ignored and drives the counter
 * shown on the cancel button, while a forced update can't be left by back or ignore.
 */
package com.syrimex.market.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.graphics.ColorUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.IntentDialogActivity;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.activity.MainActivity;
import com.syrimex.market.download.selfupdate.SelfUpdateCache;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.UpdateInfo;
import com.syrimex.market.skin.SkinDrawables;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.ActivityUtil;
import com.syrimex.market.util.StringHelper;
import com.syrimex.market.util.ToastUtils;

@PageHistoryDisabled
public class SelfUpdateActivityDialog extends IntentDialogActivity {
    public static String typeExtraKey = "type";
    public static String downloadUpgradeAction = "download_upgrade";
    public static String installUpgradeAction = "install_upgrade";
    public static String upgradeUrlExtraKey = "extra_upgrade_url";
    private static int sPendingRequest = 0;
    private static int sDisplayCount = 1;
    UpdateInfo upgradeInfo;
    private TextView titleView;
    private TextView extraContentView;
    private TextView contentView;
    private TextView confirmButton;
    private TextView cancelButton;
    private int type;
    private ImageView closeButton;
    private TextView subTitleView;

    /**
     * Can be started from any context: startActivity needs NEW_TASK when the context is not an
     * Activity, and CLEAR_TOP reuses an instance already in the task by clearing what sits above
     * it. Nothing starts when ActivityUtil reports the context as finishing.
     */
    public static void launch(Context context) {
        if (ActivityUtil.isFinishing(context)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClassName(context, SelfUpdateActivityDialog.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public final boolean checkIntent(Intent intent) {
        type = intent.getIntExtra(typeExtraKey, 0);

        // The intent carries no update data of its own, so everything shown comes from this cache,
        // and a false result means there is nothing to prompt for.
        upgradeInfo = SelfUpdateCache.loadSelfUpdateInfo(getBaseContext());
        return upgradeInfo != null;
    }

    @Override
    public final void initViews() {
        titleView = (TextView) findViewById(R.id.text_selfUpdateDialog_title);
        subTitleView = (TextView) findViewById(R.id.text_selfUpdateDialog_subTitle);
        extraContentView = (TextView) findViewById(R.id.text_selfUpdateDialog_extraContent);
        contentView = (TextView) findViewById(R.id.text_selfUpdateDialog_content);
        confirmButton = (TextView) findViewById(R.id.text_selfUpdateDialog_confirmButton);
        cancelButton = (TextView) findViewById(R.id.text_selfUpdateDialog_cancelButton);
        closeButton = (ImageView) findViewById(R.id.image_selfUpdateDialog_close);

        int primaryColor = SkinManager.getSkin(getBaseContext()).getPrimaryColor();
        titleView.setTextColor(primaryColor);
        // Alpha 127 out of 255 draws the subtitle at about half the opacity of the primary color.
        subTitleView.setTextColor(ColorUtils.setAlphaComponent(primaryColor, 127));
        confirmButton.setBackgroundDrawable(SkinDrawables.createGrayBackground(getBaseContext()));
        cancelButton.setTextColor(primaryColor);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                StatFactory.createEvent("dialog", "dialog_btn_click", "self_upgrade_ignore")
                        .send(SelfUpdateActivityDialog.this);
                ignoreAndDismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ignoreAndDismiss();
            }
        });
    }

    @Override
    public final void initData() {
        extraContentView.setText(null);
        extraContentView.setVisibility(View.GONE);

        String message = null;
        if (upgradeInfo != null) {
            titleView.setText(getString(R.string.title_dialogSelfUpdate, upgradeInfo.versionName));

            // The message is the readable file size on one line, followed by the update notes,
            // with each part ended by CRLF.
            String temp = Formatter.formatFileSize(getBaseContext(), upgradeInfo.fileSize);
            message = StringHelper.concat(temp, "\r\n", upgradeInfo.updateMessage, "\r\n");
            contentView.setText(message);
        } else {
            dismiss();
        }

        confirmButton.setText(R.string.text_dialogSelfUpdate_update);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                StatFactory.forCategory("dialog").withAction("dialog_btn_click", "self_upgrade_install")
                        .send(SelfUpdateActivityDialog.this);

                Intent intent = new Intent();
                // The dialog only announces the download through this broadcast action, and
                // whichever receiver registers for it does the work. The dialog closes right after
                // sending.
                intent.setAction(downloadUpgradeAction);
                intent.putExtra(upgradeUrlExtraKey, upgradeInfo.downloadPath);
                getBaseContext().sendBroadcast(intent);
                dismiss();
            }
        });

        // Remaining ignores are shown on the button: a stored 0 shows "(3)" and a stored 2 shows
        // "(1)". From 3 on, the count is dropped and only the plain text shows.
        int count = 3 - PrefsHelper.getInt2(this, null, "update_time", 0);
        String cancelText = count <= 0 ? getString(R.string.ignore_this_time) : getString(R.string.ignore_this_time) + "(" + count + ")";
        cancelButton.setText(cancelText);

        // A forced update clears the outsideTouchIgnored flag inherited from the base class.
        if (upgradeInfo.forceUpdate) {
            outsideTouchIgnored = false;
        }
    }

    @Override
    public final int getWindowWidth() {
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    private void ignoreAndDismiss() {
        // For a forced update the dialog is not dismissed, and the main screen is started instead.
        if (upgradeInfo.forceUpdate) {
            startActivity(MainActivity.createIntent(getBaseContext()));
        } else {
            int updateCount = PrefsHelper.getInt2(this, null, "update_time", 0);
            // Increments only while the stored count is at most 3, so it stops at 4: 0 becomes 1,
            // 3 becomes 4, and 4 stays 4. The toast fires only on the ignore that raises the count
            // to exactly 3.
            if (updateCount <= 3) {
                updateCount++;
                PrefsHelper.putInt(this, null, "update_time", updateCount);
            }
            if (updateCount == 3) {
                ToastUtils.showToast(this, R.string.no_more_update);
            }
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        if (upgradeInfo.forceUpdate) {
            // a forced update cannot be dismissed with the back key
        } else {
            ignoreAndDismiss();
        }
    }

    @Override
    public final void setListeners() {
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_self_update;
    }

    @Override
    public final int getWindowAnimation() {
        return R.style.DialogWindowAnimation;
    }
}
