/*
 * Shows the notification settings screen with one switch for app update reminders. The switch
 * reads checkbox_push_update_available (default true) on creation; on every change it logs a
 * "new_settings" event and writes the new value back to the same key.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.widget.SettingInstallLayout;

/**
 * 通知设置
 */
@PageName(value = "Settings_notify")
public class SettingNotifyActivity extends BaseActivity2 {

    /**
     * Kept so the listener can pass this activity as its Context.
     */
    Activity hostActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notify);

        setTitle(R.string.title_notifySetting);

        hostActivity = this;

        // 应用更新提醒
        SettingInstallLayout updateRemindLayout = (SettingInstallLayout) findViewById(R.id.setting_notify_update);
        updateRemindLayout.setCheckBoxStatus(PrefsHelper.getBoolean2(hostActivity, null, "checkbox_push_update_available", true));
        updateRemindLayout.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                StatFactory.createEventBuilder("new_settings").put("action_install_notify_type", "app_update_remind_" + isChecked).send(hostActivity);
                PrefsHelper.putBoolean(hostActivity, null, "checkbox_push_update_available", isChecked);
            }
        });
    }

    /**
     * Left empty, so a scroll-to-top request has no effect on this screen.
     */
    @Override
    public final void scrollToTop() {
    }
}
