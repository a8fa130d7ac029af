/*
 * Prompts the user to open the general settings screen. It marks in preferences that the prompt
 * was shown as soon as its views are built. The confirm button logs an event, launches
 * SettingGeneralActivity and finishes. The close button and Back both call dismiss, and only the
 * close button logs an event.
 */
package com.syrimex.market.dialog;

import android.content.Intent;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.IntentDialogActivity;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.activity.SettingGeneralActivity;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.skin.SkinDrawables;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.ScreenUtils;

@PageName(value = "UsageStatsRemind")
public class RemindUsageStatsActivityDialog extends IntentDialogActivity {

    private TextView titleView;
    private TextView subTitleView;
    private TextView contentView;
    private TextView confirmButton;
    private ImageView closeButton;

    @Override
    public final void initViews() {
        titleView = (TextView) findViewById(R.id.text_remind_usagestats_title);
        subTitleView = (TextView) findViewById(R.id.text_remind_usagestats_subTitle);
        contentView = (TextView) findViewById(R.id.text_remind_usagestats_content);
        confirmButton = (TextView) findViewById(R.id.text_remind_usagestats_confirmButton);
        closeButton = (ImageView) findViewById(R.id.image_remind_usagestats_close);

        SkinManager skinManager = SkinManager.getInstance(getBaseContext());
        int primaryColor = skinManager.getPrimaryColor();
        titleView.setTextColor(primaryColor);
        // Alpha 0x7f is 127 of 255, so the subtitle uses the primary color at about half opacity.
        subTitleView.setTextColor(ColorUtils.setAlphaComponent(primaryColor, 0x7f));
        confirmButton.setBackgroundDrawable(SkinDrawables.createGrayBackground(getBaseContext()));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatFactory.createEvent("usage_remind_close").submit(RemindUsageStatsActivityDialog.this);
                // The close button uses dismiss, like Back, while the confirm button uses finish.
                dismiss();
            }
        });

        // The flag is written when the views are built, whichever button is pressed later.
        PrefsHelper.putBoolean(this, null, "login_usageStats_dialog", true);
    }

    @Override
    public final int getWindowWidth() {
        // The dialog spans the full screen width.
        return ScreenUtils.getScreenWidth(this);
    }

    @Override
    public final void initData() {
        // This relies on initViews having run first, since confirmButton would otherwise still be
        // null.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatFactory.createEvent("usage_remind_open").submit(RemindUsageStatsActivityDialog.this);
                SettingGeneralActivity.launch(RemindUsageStatsActivityDialog.this);
                finish();
            }
        });
    }

    @Override
    public final boolean checkIntent(Intent intent) {
        // Any intent is accepted.
        return true;
    }

    @Override
    public final void setListeners() {

    }

    @Override
    public final int getWindowAnimation() {
        return R.style.DialogWindowAnimation;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_remind_usagestats;
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog the same way as the close button, but logs no event.
        dismiss();
    }
}
