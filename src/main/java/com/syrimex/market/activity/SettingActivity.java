/*
 * Settings hub screen. onCreate inflates the layout, sets the title and makes this activity the
 * click listener of six rows, and onClick maps each row's view id to the screen it opens. The
 * static start and launch are the entry points that other screens call, and both open this
 * activity with an explicit intent built from the caller's context.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.log.PageName;

/**
 * Settings home: one row for each settings page (general, download, install, notification, data
 * traffic) and the about page.
 */
@PageName(value = "Settings")
public class SettingActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity; starting from a
     * non-activity context without that flag makes startActivity throw.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * Alias of start with the same behavior.
     */
    public static void launch(Context context) {
        start(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below; otherwise they return null
        // and setOnClickListener throws.
        setContentView(R.layout.activity_setting);
        setTitle(R.string.title_setting);
        findViewById(R.id.text_setting_general).setOnClickListener(this);
        findViewById(R.id.text_setting_download).setOnClickListener(this);
        findViewById(R.id.text_setting_install).setOnClickListener(this);
        findViewById(R.id.text_setting_notify).setOnClickListener(this);
        findViewById(R.id.text_setting_flow).setOnClickListener(this);
        findViewById(R.id.text_setting_about).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any other id does nothing. Most targets are opened through their own static helpers,
        // while notify and about use a plain explicit intent.
        switch (view.getId()) {
            case R.id.text_setting_general:
                SettingGeneralActivity.launch(this);
                break;
            case R.id.text_setting_download:
                SettingDownloadActivity.launch(this);
                break;
            case R.id.text_setting_install:
                SettingInstallActivity.start19(this);
                break;
            case R.id.text_setting_notify:
                startActivity(new Intent(this, SettingNotifyActivity.class));
                break;
            case R.id.text_setting_flow:
                SettingFlowlActivity.launch(this);
                break;
            case R.id.text_setting_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }

    /**
     * A final no-op, so a scroll-to-top request does nothing on this screen and subclasses cannot
     * change that.
     */
    @Override
    public final void scrollToTop() {
    }
}
