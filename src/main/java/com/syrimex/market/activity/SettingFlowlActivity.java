/*
 * Serves the data-usage settings screen. Each switch loads a boolean preference (default true),
 * shows it, and on every change logs a "new_settings" event and writes the new state back to the
 * same key. The large-image switch also reapplies the image-loading settings to the Sketch
 * configuration. The large-image and app-icon switches share updateSubName, which shows a hint
 * only while the switch is off. The last row opens no switch; instead it logs two events and
 * starts AutoUpdateManageActivity.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.feature.image.ImageConfigManager;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.widget.SettingInstallLayout;

import me.evdanor.sketch.Sketch;

/**
 * 设置-》流量设置
 */
@PageName(value = "Settings_flow")
public class SettingFlowlActivity extends BaseActivity2 {
    /**
     * Set to this activity in onCreate. It serves as the Context for the listeners' preference and
     * stat calls.
     */
    Activity activity;
    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingFlowlActivity.class);
        context.startActivity(intent);
    }

    @Override
    public final void scrollToTop() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_flow);
        setTitle(R.string.title_flowSetting);
        activity = SettingFlowlActivity.this;

        // 显示大图
        boolean loadLargeImage = PrefsHelper.getBoolean2(activity, null, "checkbox_load_large_image", true);
        final SettingInstallLayout loadLargePictureSwitchView = (SettingInstallLayout) findViewById(R.id.setting_flow_big_pic);
        loadLargePictureSwitchView.setCheckBoxStatus(loadLargeImage);
        loadLargePictureSwitchView.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StatFactory.createEventBuilder("new_settings")
                        .put("action_install_flow_type", "large_image_" + isChecked)
                        .log(activity);
                PrefsHelper.putBoolean(activity, null, "checkbox_load_large_image", isChecked);
                // The preference is written first, then ImageConfigManager.applyLoadSettings is
                // called with the Sketch configuration for this activity, so the change takes
                // effect during the current session.
                ImageConfigManager.applyLoadSettings(getBaseContext(), Sketch.with(SettingFlowlActivity.this).configuration);
                updateSubName(loadLargePictureSwitchView, isChecked);
            }
        });
        // The subtitle is set from the stored value because setting the checkbox state above is
        // not relied on to call the listener.
        updateSubName(loadLargePictureSwitchView, loadLargeImage);

        // 加载应用图标
        boolean loadAppIcon = PrefsHelper.getBoolean2(activity, null, "checkbox_load_app_icon", true);
        final SettingInstallLayout loadAppIconSwitchView = (SettingInstallLayout) findViewById(R.id.setting_flow_big_icon);
        loadAppIconSwitchView.setCheckBoxStatus(loadAppIcon);
        loadAppIconSwitchView.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StatFactory.createEventBuilder("new_settings")
                        .put("action_install_flow_type", "large_icon_" + isChecked)
                        .log(activity);
                PrefsHelper.putBoolean(activity, null, "checkbox_load_app_icon", isChecked);
                updateSubName(loadAppIconSwitchView, isChecked);
            }
        });
        // Same start-up step for the icon switch. When the stored value is false, the hint text
        // appears straight away.
        updateSubName(loadAppIconSwitchView, loadAppIcon);

        // 移动网络下载提醒
        SettingInstallLayout downloadOnlyWifiSwitchView = (SettingInstallLayout) findViewById(R.id.setting_flow_load_notify);
        downloadOnlyWifiSwitchView.setCheckBoxStatus(PrefsHelper.getBoolean2(activity, null, "checkbox_download_only_wifi", true));
        downloadOnlyWifiSwitchView.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StatFactory.createEventBuilder("new_settings")
                        .put("action_install_flow_type", "load_remind_" + isChecked)
                        .log(activity);
                PrefsHelper.putBoolean(activity, null, "checkbox_download_only_wifi", isChecked);
            }
        });

        SettingInstallLayout onlyShowUpdateAppSwitchView = (SettingInstallLayout) findViewById(R.id.setting_flow_provincial_update);
        // This key uses the same default of true as the other switches, so a fresh install starts
        // with it on.
        onlyShowUpdateAppSwitchView.setCheckBoxStatus(PrefsHelper.getBoolean2(activity, null, "switch_open_iu_update", true));
        onlyShowUpdateAppSwitchView.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The action value has no separator before the flag, so it logs as, for example,
                // "provincial_traffic_updatetrue".
                StatFactory.createEventBuilder("new_settings")
                        .put("action_install_flow_type", "provincial_traffic_update" + isChecked)
                        .log(activity);
                PrefsHelper.putBoolean(activity, null, "switch_open_iu_update", isChecked);
            }
        });

        // wifi下自动升级
        SettingInstallLayout wifiUpdateSwitchView = (SettingInstallLayout) findViewById(R.id.setting_flow_wifi_update);
        wifiUpdateSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatFactory.createEventBuilder("new_settings")
                        .put("action_install_flow_type", "auto_update")
                        .log(activity);
                // A second event records entry to the auto-update page with "from_setting" as its
                // source, in addition to the settings click logged just above.
                StatFactory.createEventBuilderWithParam("enter_page", "page_auto_update", "from_setting")
                        .log(activity);
                Intent autoUpdatalntent = new Intent(activity, AutoUpdateManageActivity.class);
                startActivity(autoUpdatalntent);
            }
        });

    }
    /**
     * Clears the subtitle with null when the switch is on and shows the image-click hint when it
     * is off. For example, turning large images off shows text_flowSetting_image_click under that
     * row.
     */
    final void updateSubName(SettingInstallLayout view, boolean isChecked) {
        if (isChecked) {
            view.setTvSubName(null);
        } else {
            view.setTvSubName(getString(R.string.text_flowSetting_image_click));
        }
    }

}
