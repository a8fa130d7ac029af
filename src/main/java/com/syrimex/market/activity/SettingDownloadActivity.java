/*
 * Serves the download settings screen, covering the limit on simultaneous downloads, a
 * notification switch and the folder where installers are saved. The limit is a number from 1 to
 * 3. It is held in downloadLimit and also saved as a string preference. Two stepper callbacks
 * change it one step at a time, grey out the button at each end and save the new value. The save
 * location comes from DownloadDiskManager. showPathDialog lets the user pick a mounted disk and
 * saves it only after confirmation. The dialog opens from a click on the location row, or when the
 * activity starts with a non-zero "setting_index" extra.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.SelectedDiskLocationItemFactory;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.download.DownloadDiskManager;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.SettingInstallLayout;
import com.syrimex.market.widget.TextDrawable;
import com.syrimex.market.PrefsHelper;

import java.util.List;

/**
 * 设置-》下载设置
 */
@PageName(value = "Settings_download")
public class SettingDownloadActivity extends BaseActivity2 {
    /**
     * Current download limit, read from preferences in onCreate. The stepper callbacks keep it
     * between 1 and 3, and every change is written back as a string.
     */
    int downloadLimit;
    /**
     * Location row, kept as a field so the confirm handler in showPathDialog can update its
     * subtitle after a new disk is chosen.
     */
    private SettingInstallLayout positionLayout;
    /**
     * Set to this activity in onCreate. It serves as the Context for the anonymous listeners
     * below.
     */
    Activity activity;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingDownloadActivity.class);
        context.startActivity(intent);
    }

    /**
     * The extra value 10 is only checked for being non-zero, so this launch opens the path dialog
     * straight away.
     */
    public static void launchWithSettingIndex(Context context) {
        Intent intent = new Intent(context, SettingDownloadActivity.class);
        intent.putExtra("setting_index", 10);
        context.startActivity(intent);
    }

    @Override
    public final void scrollToTop() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_download);
        setTitle(R.string.title_downloadSetting);
        activity = SettingDownloadActivity.this;
        // The preference holds a string, default "2", so it is parsed here. A stored value that is
        // not a decimal integer makes Integer.parseInt throw.
        downloadLimit = Integer.parseInt(PrefsHelper.getString2(activity, null, "downloading_app_limit", "2"));
        final SettingInstallLayout downloadLimitLayout = (SettingInstallLayout) findViewById(R.id.setting_download_limit);
        downloadLimitLayout.setTvDisplay(downloadLimit+"");
        // Shows the starting end state. At 1 the minus icon is greyed and at 3 the plus icon is
        // greyed; at 2 both keep the layout's own icons.
        if (downloadLimit==1){
            Button button = downloadLimitLayout.getBtnReduce();
            TextDrawable drawable = new FontDrawable(SettingDownloadActivity.this, FontDrawable.Icon.ICON_REDUCE).setTextColor(getResources().getColor(R.color.font_icon_grey));
            drawable.setTextSize(20);
            button.setBackgroundDrawable(drawable);
        }else if (downloadLimit==3){
            Button button = downloadLimitLayout.getBtnAdd();
            TextDrawable drawable = new FontDrawable(SettingDownloadActivity.this, FontDrawable.Icon.ICON_PLUS).setTextColor(getResources().getColor(R.color.font_icon_grey));
            drawable.setTextSize(20);
            button.setBackgroundDrawable(drawable);
        }
        downloadLimitLayout.setSwitchListener(new SettingInstallLayout.SwitchListener() {
            @Override
            public void onReduceClick(View view) {
                // Reduction only runs from 2 or 3, so the limit never drops below 1.
                if (downloadLimit >= 2) {
                    StatFactory.createEventBuilder("new_settings")
                            .put("action_install_download_type", "load_limit_reduce")
                            .log(activity);
                    // Going from 2 to 1 reaches the lower end, so the minus button is greyed.
                    // Going from 3 to 2 leaves the upper end, so the plus icon is rebuilt without
                    // the grey colour and the minus icon is redrawn in its default colour.
                    if (downloadLimit==2){
                        TextDrawable drawable = new FontDrawable(activity, FontDrawable.Icon.ICON_REDUCE).setTextColor(getResources().getColor(R.color.font_icon_grey));
                        drawable.setTextSize(20);
                        view.setBackgroundDrawable(drawable);
                    }else {
                        Button btnadd = downloadLimitLayout.getBtnAdd(); //找到设置界面加号按钮的实例
                        TextDrawable newdrawable = new FontDrawable(activity, FontDrawable.Icon.ICON_PLUS); //修改加号按钮的图标
                        newdrawable.setTextSize(20);
                        btnadd.setBackgroundDrawable(newdrawable);
                        TextDrawable oldDrawable = new FontDrawable(activity, FontDrawable.Icon.ICON_REDUCE);
                        oldDrawable.setTextSize(20);
                        view.setBackgroundDrawable(oldDrawable);
                    }
                    // The counter is changed only after the icons are chosen, because the branches
                    // above test the value before the step.
                    downloadLimit--;
                    downloadLimitLayout.setTvDisplay(downloadLimit+"");
                    PrefsHelper.putString(getBaseContext(), null, "downloading_app_limit", downloadLimit + "");
                }
            }

            @Override
            public void onAddClick(View view) {
                // Increase only runs from 1 or 2, so the limit never goes above 3. For example,
                // from 1 the else branch restores the minus icon, and the limit becomes 2.
                if (downloadLimit <= 2) {
                    StatFactory.createEventBuilder("new_settings")
                            .put("action_install_download_type", "load_limit_add")
                            .log(activity);
                    // Going from 2 to 3 greys this plus button. Any other accepted value, which
                    // can only be 1, restores the minus button and redraws the plus icon in its
                    // default colour.
                    if (downloadLimit==2){
                        TextDrawable drawable = new FontDrawable(activity, FontDrawable.Icon.ICON_PLUS).setTextColor(getResources().getColor(R.color.font_icon_grey));
                        drawable.setTextSize(20);
                        view.setBackgroundDrawable(drawable);
                    }else {
                        Button btnadd = downloadLimitLayout.getBtnReduce(); //找到设置界面减号按钮的实例
                        TextDrawable newdrawable = new FontDrawable(activity, FontDrawable.Icon.ICON_REDUCE); //修改减号按钮的图标
                        newdrawable.setTextSize(20);
                        btnadd.setBackgroundDrawable(newdrawable);
                        TextDrawable oldDrawable = new FontDrawable(activity, FontDrawable.Icon.ICON_PLUS);
                        oldDrawable.setTextSize(20);
                        view.setBackgroundDrawable(oldDrawable);
                    }
                    downloadLimit++;
                    downloadLimitLayout.setTvDisplay(downloadLimit+"");
                    PrefsHelper.putString(getBaseContext(), null, "downloading_app_limit", downloadLimit + "");
                }
            }
        });

        // 下载完成后自动安装
        boolean autoInstall = PrefsHelper.getBoolean2(getBaseContext(), null, "checkbox_download_complete_auto_install_enabled", false);
        SettingInstallLayout installNotifySwitchView = (SettingInstallLayout) findViewById(R.id.setting_download_notify);
        // When this separate flag is set, the checkbox is made unclickable and shown with the on
        // background. Its checked state is still loaded from a second key on the next line.
        if (autoInstall) {
            installNotifySwitchView.checkBox.setClickable(false);
            installNotifySwitchView.checkBox.setBackgroundDrawable(installNotifySwitchView.getResources().getDrawable(R.drawable.toggle_on));
        }
        // Defaults to checked when nothing is stored. The listener below logs the change and saves
        // each toggle to the same key.
        installNotifySwitchView.setCheckBoxStatus(PrefsHelper.getBoolean2(activity, null, "checkbox_download_complete_auto_install", true));
        installNotifySwitchView.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StatFactory.createEventBuilder("new_settings")
                        .put("action_install_download_type", "load_notify_" + isChecked)
                        .log(activity);
                PrefsHelper.putBoolean(activity, null, "checkbox_download_complete_auto_install", isChecked);
            }
        });

        positionLayout = (SettingInstallLayout) findViewById(R.id.setting_download_position);
        // The subtitle shows the preferred disk's path, or null when no disk is returned.
        DownloadDiskManager.MountedDisk preferredDisk = DownloadDiskManager.getPreferredDisk(this, true);
        positionLayout.setTvSubName(preferredDisk != null ? preferredDisk.path : null);
        positionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatFactory.createEventBuilder("new_settings")
                        .put("action_install_download_type", "apk_install_position_click")
                        .log(activity);
                showPathDialog();
            }
        });

        // Checked only after all rows are set up, so a launch with the extra opens the dialog over
        // a fully filled-in screen.
        if (getIntent() != null && getIntent().getIntExtra("setting_index", 0) != 0) {
            showPathDialog();
        }
    }

    /**
     * 弹出对话框选择路径
     */
    final void showPathDialog() {
        // Builds a one-choice list of mounted disks. The current preferred disk starts as the
        // selection, but the choice is saved only when OK is pressed.
        final MessageDialog.Builder dialogBuilder = new MessageDialog.Builder(this);
        dialogBuilder.setTitle2(R.string.title_downloadSetting_dialog_apk_path);

        List<DownloadDiskManager.MountedDisk> list = DownloadDiskManager.listDisks(this, true);
        DownloadDiskManager.MountedDisk preferredDisk = DownloadDiskManager.getPreferredDisk(this, false);
        final me.evdanor.adapter.ItemListAdapter historyAdapter = new me.evdanor.adapter.ItemListAdapter(list);
        // The factory holds the current selection. Each row's look depends on whether its disk
        // equals factory.selectedDisk, so the adapter is refreshed whenever that changes.
        final SelectedDiskLocationItemFactory factory = new SelectedDiskLocationItemFactory(preferredDisk);
        historyAdapter.addFactory(factory);

        dialogBuilder.setAdapter(historyAdapter, new MessageDialog.OnItemSelectListener() {
            @Override
            public boolean onItemSelected(int position) {
                // Selecting a row only records the disk and redraws the list. Nothing is saved
                // until confirm.
                factory.selectedDisk = (DownloadDiskManager.MountedDisk) historyAdapter.getItem(position);
                factory.adapter.notifyDataSetChanged();
                return false;
            }
        });
        dialogBuilder.setCancelButton(R.string.cancel);
        dialogBuilder.setConfirmButton(R.string.ok, new MessageDialog.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(MessageDialog dialog, View confirmButton) {
                // Reads the last selection made in the list, or the initial preferred disk if the
                // user never tapped a row.
                DownloadDiskManager.MountedDisk checkedDisk = factory.selectedDisk;
                if (checkedDisk != null) {
                    // Only a writable folder is saved and shown. If the folder is not writable,
                    // the old setting stays and a toast is shown; a null selection is only logged.
                    if (DownloadDiskManager.isWritableDir(checkedDisk.path)) {
                        DownloadDiskManager.setPreferredDisk(SettingDownloadActivity.this, factory.selectedDisk);
                        positionLayout.setTvSubName(checkedDisk.path);
                    } else {
                        ToastUtils.show(activity, R.string.toast_downloadSetting_space_notify);
                    }
                } else {
                    Logger.warn("SelroVan", "Choose download disk failed, because checked disk is null");
                }
                return false;
            }
        });
        dialogBuilder.show();
    }
}
