/*
 * Builds the install settings screen, binding each SettingInstallLayout row to a PrefsHelper key
 * or an action and logging user choices through logInstallAction as "new_settings" events.
 * onCreate wires the rows in layout order: auto-delete, the auto-install entry, the root
 * silent-install switch, and the data-package mount rows, which are all hidden when
 * ObbDirMountManager reports no support. Turning the silent-install switch on may show a warning
 * first, then opens RootPermissionDialog; a matching result in onActivityResult writes the
 * auto-install flag and resyncs the switch. hideAfterDownloadLayout is a field because the dialog
 * cancel listener and onActivityResult both reach it after onCreate returns.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.dialog.OnButtonClickAdapter;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.download.install.AppInstallUtils;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.download.install.autoinstall.AutoInstallChecker;
import com.syrimex.market.download.install.dialog.RootPermissionDialog;
import com.syrimex.market.download.install.obb.ObbDirMountManager;
import com.syrimex.market.download.install.obb.RepairDoneListener;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.SettingInstallLayout;

/**
 * 安装设置
 */
@PageName(value = "Settings_install")
public class SettingInstallActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Holds this activity so the anonymous listeners can pass it as a Context or dialog host; it
     * is set in onCreate before any listener is registered.
     */
    Activity hostActivity;

    /**
     * Only results carrying this code, 2, are handled in onActivityResult; all others go to super
     * and nothing more.
     */
    private final int requestCode = 2;

    SettingInstallLayout hideAfterDownloadLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_install);
        setTitle(R.string.title_installSetting);
        hostActivity = this;

        // 安装后自动删除安装包
        SettingInstallLayout autoDeleteLayout = (SettingInstallLayout) findViewById(R.id.setting_install_1);
        // Defaults to true, so auto-delete stays on until the user turns it off; the listener
        // writes the same key on every toggle.
        autoDeleteLayout.setCheckBoxStatus(PrefsHelper.getBoolean2(hostActivity, null, "checkbox_install_complete_auto_delete", true));
        autoDeleteLayout.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                logInstallAction("auto_remove_installation_package_" + isChecked);

                PrefsHelper.putBoolean(hostActivity, null, "checkbox_install_complete_auto_delete", isChecked);
            }
        });

        // 防ROOT自动安装
        SettingInstallLayout autoInstallLayout = (SettingInstallLayout) findViewById(R.id.setting_install_2);
        // On API 16 and above, both branches register the same click handler and enable the row,
        // and only the subtitle differs between full and partial support. Below API 16 the row is
        // disabled, gets no click listener and shows the unsupported subtitle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (AutoInstallChecker.isSupported(getBaseContext())) {
                autoInstallLayout.setOnClickListener(this);
                autoInstallLayout.setTvSubName(getString(R.string.text_installSetting_autoInstall_open));
            } else { // 支持不完整
                autoInstallLayout.setOnClickListener(this);
                autoInstallLayout.setTvSubName(getString(R.string.text_installSetting_autoInstall_version));
            }

            autoInstallLayout.setEnabled(true);
        } else { // 4.1以下不支持
            autoInstallLayout.setEnabled(false);
            autoInstallLayout.setTvSubName(getString(R.string.text_installSetting_autoInstall_support));
        }

        // 下载完成后，该页面自动消失，静默安装
        hideAfterDownloadLayout = (SettingInstallLayout) findViewById(R.id.setting_install_3);
        // Silent install starts unticked unless this key was stored as true earlier.
        boolean checked = PrefsHelper.getBoolean2(getBaseContext(), null, "install_hide_after_download_complete", false);
        hideAfterDownloadLayout.setCheckBoxStatus(checked);
        hideAfterDownloadLayout.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning off writes false to the switch key and to the auto-install flag that
                // onActivityResult sets. It also stores the next prompt time as now plus 864000000
                // ms, that is 10 × 86,400,000 ms per day.
                if (!isChecked) { // 关闭，则直接关闭即可
                    PrefsHelper.putBoolean(getBaseContext(), null, "install_hide_after_download_complete", isChecked);
                    PrefsHelper.putBoolean(getBaseContext(), null, "checkbox_download_complete_auto_install_enabled", isChecked);
                    // 10天后再提示
                    PrefsHelper.putLong(hostActivity, null, "root_next_time", System.currentTimeMillis() + 864000000L);
                } else {
                    // 提示
                    boolean show = PrefsHelper.getBoolean2(hostActivity, null, "show_root_dialog", true);
                    // show_root_dialog defaults to true; when it is false the warning is skipped
                    // and RootPermissionDialog opens at once.
                    if (show) {
                        MessageDialog.Builder builder = new MessageDialog.Builder(hostActivity);
                        builder.title = getString(R.string.warning);
                        builder.message = getString(R.string.dialog_msg_root_warning);
                        String cancelText = getString(R.string.cancel);
                        // Cancel unticks the switch again, because the user backed out before any
                        // root check ran.
                        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logInstallAction("the_root_user_fast_install_cancel");
                                hideAfterDownloadLayout.setCheckBoxStatus(false);
                            }
                        };
                        builder.cancelText = cancelText;
                        builder.cancelButtonListener = new OnButtonClickAdapter(builder, cancelListener);
                        builder.setConfirmButton(getString(R.string.ok), new MessageDialog.OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(MessageDialog dialog, View v) {
                                logInstallAction("the_root_user_fast_install_positive");
                                // Confirming hands over to RootPermissionDialog; nothing here
                                // changes the switch, whose final state is set in
                                // onActivityResult.
                                new RootPermissionDialog().showForResult(hostActivity);
                                return false;
                            }
                        });
                        builder.show();
                    } else {
                        new RootPermissionDialog().showForResult(hostActivity);
                    }
                }
            }
        });

        // 下载资源包添加到设置＆手动挂载
        SettingInstallLayout mountHelpLayout = (SettingInstallLayout) findViewById(R.id.setting_install_4);
        SettingInstallLayout dataPackageLayout = (SettingInstallLayout) findViewById(R.id.setting_install_5);
        SettingInstallLayout repairLayout = (SettingInstallLayout) findViewById(R.id.setting_install_6);
        dataPackageLayout.setOnClickListener(this);
        InstallManager.getInstance();
        // isSupported is called with false as its second argument. When it reports no support, the
        // mount help, repair and data package rows are all hidden by the else branch.
        if (ObbDirMountManager.isSupported(getBaseContext(), false)) {
            dataPackageLayout.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                    // Every change first checks for a su binary. Without one, the switch is forced
                    // back off and the user is offered a search for root tools.
                    if (AppInstallUtils.hasSuBinary()) {
                        // Turning off is only confirmed in the dialog and goes through
                        // ObbDirMountManager.setDataPackageEnabled. Turning on writes the
                        // menu_dataPackage_switch preference directly, with no dialog.
                        if (!isCheck) {
                            new MessageDialog.Builder(hostActivity)
                                    .setTitle2(R.string.title_installSetting_dialog_xpk_install)
                                    .setMessage(R.string.message_installSetting_dialog_xpk_install)
                                    .setConfirmButton(R.string.ok, new MessageDialog.OnButtonClickListener() {
                                        @Override
                                        public boolean onButtonClick(MessageDialog dialog, View v) {
                                            InstallManager.getInstance();
                                            ObbDirMountManager.setDataPackageEnabled(getBaseContext(), false);
                                            StatFactory.createEventBuilder("new_settings").put("action_install_install_type", "installed_on_the_outer_false").send(getBaseContext());
                                            return false;
                                        }
                                    }).setCancelButton(R.string.cancel, new MessageDialog.OnButtonClickListener() {
                                @Override
                                public boolean onButtonClick(MessageDialog dialog, View v) {
                                    StatFactory.createEventBuilder("dialog_click_data_package_mount_disenable_confirm_cancel").send(getBaseContext());
                                    return false;
                                }
                            }).show();
                        } else {
                            logInstallAction("installed_on_the_outer_true");
                            PrefsHelper.putBoolean(hostActivity, null, "menu_dataPackage_switch", isCheck);
                        }
                    } else { // 未ROOT
                        // Reverts the toggle the user just made, since this option needs root.
                        compoundButton.setChecked(false);
                        logInstallAction("installed_on_the_outer_no_root");
                        new MessageDialog.Builder(hostActivity).setTitle2(R.string.warning)
                                .setMessage(R.string.message_installSetting_dialog_need_root).setConfirmButton(R.string.button_installSetting_dialog_search_root_tools, new MessageDialog.OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(MessageDialog dialog, View v) {
                                logInstallAction("installed_on_the_outer_search_root");
                                // Opens search prefilled with "ROOT" so the user can look for root
                                // tools.
                                SearchActivity.launchWithHint(getBaseContext(), "ROOT");
                                return false;
                            }
                        }).setCancelButton(R.string.cancel).show();
                    }
                }
            });
            InstallManager.getInstance();
            // The initial state comes from ObbDirMountManager.isDataPackageEnabled, not from the
            // menu_dataPackage_switch preference.
            dataPackageLayout.setCheckBoxStatus(ObbDirMountManager.isDataPackageEnabled(this));

            mountHelpLayout.setOnClickListener(this);
            // Repair is offered only when a su binary exists; otherwise its button is switched off
            // with setButtonStatus(false).
            if (AppInstallUtils.hasSuBinary()) {
                repairLayout.setButtonOnclick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logInstallAction("a_key_repair");
                        // An indeterminate, non-cancelable dialog blocks the screen until repair
                        // reports done.
                        final ProgressDialog progressDialog = new ProgressDialog(hostActivity);
                        progressDialog.setIndeterminate(true);// 无进度条
                        progressDialog.setCancelable(false); // 不可取消
                        progressDialog.setCanceledOnTouchOutside(false);// 点外部不消失
                        progressDialog.setMessage(R.string.message_installSetting_progress_repair);// 消息
                        progressDialog.show();

                        InstallManager.getInstance().settings.repair(getBaseContext(), new RepairDoneListener() {
                            @Override
                            public void onDone() {
                                // onDone is not assumed to run on the main thread, so dismissing
                                // the dialog and showing the toast are posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                            ToastUtils.show(SettingInstallActivity.this.getBaseContext(), R.string.toast_installSetting_repair_success);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                repairLayout.setButtonStatus(false);
            }
        } else {
            mountHelpLayout.setVisibility(View.GONE);
            repairLayout.setVisibility(View.GONE);
            dataPackageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends one "new_settings" event with the given value under action_install_install_type. Most
     * tracked choices go through here; the data package dialog buttons build their events inline.
     */
    private void logInstallAction(String installUserClick) {
        StatFactory.createEventBuilder("new_settings").put("action_install_install_type", installUserClick).send(hostActivity);
    }

    @Override
    public void onClick(View view) {
        // Only rows 2 and 4 act on a click. Rows 1 and 3 and any other id, including the data
        // package row registered in onCreate, do nothing here because their switches handle
        // changes.
        switch (view.getId()) {
            case R.id.setting_install_1:
                // 安装后自动删除安装包 已经在监听中做处理
                break;
            case R.id.setting_install_2:
                // 防ROOT自动安装
                logInstallAction("avoid_root_installed_automatically");
                AppInstallUtils.openAutoInstallSettings(this);
                break;
            case R.id.setting_install_3:
                break;
            case R.id.setting_install_4:
                logInstallAction("external_memory_card");
                DataPackageMountHelpActivity.start(hostActivity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three must hold: RESULT_OK, request code 2 and non-null data. A missing "success"
        // extra counts as false.
        if (resultCode == RESULT_OK && this.requestCode == requestCode && data != null) {
            boolean success = data.getBooleanExtra("success", false);
            if (hideAfterDownloadLayout != null) {
                // Written with the reported success; the checkbox then shows it.
                PrefsHelper.putBoolean(getBaseContext(), null, "checkbox_download_complete_auto_install_enabled", success);
                hideAfterDownloadLayout.setCheckBoxStatus(success);
                logInstallAction("the_root_user_fast_install_" + success);
            }
        }
    }

    /**
     * Starts this screen from the given activity with no extras.
     */
    public static void start19(Activity context) {
        Intent intent = new Intent(context, SettingInstallActivity.class);
        context.startActivity(intent);
    }

    /**
     * Left empty, so a scroll-to-top request has no effect on this screen.
     */
    @Override
    public final void scrollToTop() {
    }
}
