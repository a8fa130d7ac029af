/*
 * Shows the general settings screen and handles its rows: skin, language, night mode, data cleanup
 * and resetting the app through the system settings. onCreate makes this activity the click
 * listener for four rows and wires the night-mode checkbox. onClick dispatches on the view id to
 * open a screen, a dialog or a system settings page, and each acting branch sends a statistics
 * event through logClick or StatFactory. The language dialog uses the inner LanguageChooser both
 * to set up its radio buttons when the content is inflated and to apply the choice on confirm.
 * Cleanup runs in a background task and reports back with a toast.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.DownloadProviderRecord;
import com.syrimex.market.download.DownloadQuery;
import com.syrimex.market.download.install.dialog.ResetYYHGuideDialog;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.feature.LanguageUtils;
import com.syrimex.market.feature.theme.FeatureSwitch;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.PageRecreateController;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.util.thread.SelroVanAsyncTask;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.SettingInstallLayout;
import com.syrimex.market.widget.StateListBuilder;

import java.util.List;

import me.evdanor.sketch.Sketch;

@PageName(value = "Settings_general")
public class SettingGeneralActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Set to this in onCreate so anonymous listeners and LanguageChooser can use the activity as a
     * Context; it stays null until onCreate runs.
     */
    Activity activity;

    /**
     * Static entry point that starts this screen with an explicit intent from the given Context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingGeneralActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById lookups below, which would otherwise
        // return null.
        setContentView(R.layout.activity_setting_general);
        setTitle(R.string.title_generalSetting);
        activity = this;

        SettingInstallLayout languageSettingInstallLayout = (SettingInstallLayout) findViewById(R.id
                .setting_general_language);
        SettingInstallLayout skinSettingInstallLayout = (SettingInstallLayout) findViewById(R.id
                .setting_general_skin);

        // Only the skin, language, clean and initialize rows get this activity as listener, and
        // onClick dispatches on their ids.
        skinSettingInstallLayout.setOnClickListener(this);
        languageSettingInstallLayout.setOnClickListener(this);
        ((SettingInstallLayout) findViewById(R.id.setting_general_clean)).setOnClickListener(this);
        ((SettingInstallLayout) findViewById(R.id.setting_general_initialize)).setOnClickListener
                (this);

        SettingInstallLayout dayNightSettingInstallLayout = (SettingInstallLayout) findViewById(R
                .id.setting_general_dayNight);
        // The initial checkbox state comes from FeatureSwitch.isNightMode(), so the switch
        // reflects the current theme when the screen opens.
        dayNightSettingInstallLayout.setCheckBoxStatus(FeatureSwitch.isNightMode());
        dayNightSettingInstallLayout.setCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // An immediate switch needs both recreate support and API 21 or higher; otherwise
                // the change is only stored and applied on the next start.
                if (PageRecreateController.isSupported() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The direction comes from FeatureSwitch.currentMode, not from isChecked: the
                    // current night mode yields day, and any other mode yields night.
                    if (FeatureSwitch.currentMode == Configuration.UI_MODE_NIGHT_YES) {
                        themeHelper.setMode(Configuration.UI_MODE_NIGHT_NO);
                    } else {
                        themeHelper.setMode(Configuration.UI_MODE_NIGHT_YES);
                    }
                    // Recreates the tracked pages with the new mode, then finishes this screen;
                    // pageTracker and themeHelper come from the base class.
                    SettingGeneralActivity.this.pageTracker.tryRecreate();
                    finish();
                } else {
                    // The switch only takes effect after a restart
                    ToastUtils.showToast(getBaseContext(), getBaseContext().getString(R.string
                            .toast_nightModelDelay));
                    // Flags a pending night-mode change for the next start, while KEY_NIGHTMODE
                    // below holds the wanted value.
                    PrefsHelper.putBoolean(getBaseContext(), null, "KEY_NIGHTMODE_SWITCH_TEMP", true);
                    // Stores the switch state, so toggling twice before a restart
                    // returns to the original value.
                    PrefsHelper.putBoolean(getBaseContext(), null, "KEY_NIGHTMODE", isChecked);
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Dispatches on the clicked row's id, and each acting branch first records a click event.
        switch (view.getId()) {
            case R.id.setting_general_skin:
                logClick("setting_skin");
                startActivity(new Intent(activity, SkinManageActivity.class));
                break;
            case R.id.setting_general_language:
                logClick("setting_language");
                // The dialog content comes from dialog_setting_language. The same LanguageChooser
                // gets initView when that layout is inflated and onButtonClick on confirm, so its
                // radio fields are set before they are read.
                MessageDialog.Builder builder = new MessageDialog.Builder(this);
                builder.setTitle2(R.string.setting_general_language);

                LanguageChooser mLanguageChooser = new LanguageChooser();
                builder.setContentLayout(R.layout.dialog_setting_language, mLanguageChooser);

                builder.setConfirmButton(R.string.ok, mLanguageChooser);
                // Cancel only sends a statistics event and leaves the language unchanged.
                builder.setCancelButton(R.string.cancel, new MessageDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(MessageDialog dialog, View clickedView) {
                        StatFactory.createEventBuilder("new_settings")
                                .param("action_install_general_type", "language_set_click_cancel").send(activity);
                        return false;
                    }
                });
                builder.show();
                break;
            case R.id.setting_general_shortcut:
                break;
            case R.id.setting_general_clean:
                logClick("clean_cache");
                // The title, message and cancel fields of this builder are set directly, unlike
                // the language dialog, which uses setters.
                MessageDialog.Builder builder1 = new MessageDialog.Builder(SettingGeneralActivity.this);
                builder1.title = getString(R.string.data_clean);
                builder1.message = getString(R.string.data_clean_dialog_message);
                builder1.setConfirmButton(getString(R.string.ok), new MessageDialog
                        .OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(MessageDialog dialog, View clickedView) {
                        // Confirm sends two events: a click event, and a settingChange filter
                        // event with key data_clean and a null new value.
                        StatFactory.createEventBuilderWithParam("ClickResetDeleteCache", "confirm", "confirm")
                                .send(activity);
                        {
                            LogEvent event = StatFactory.createFilterEvent("settingChange");
                            event.put3("key", "data_clean");
                            event.put3("newValue", null);
                            event.submit(getBaseContext());
                        }
                        // Cleanup uses the content resolver and disk caches, so it runs in
                        // doInBackground, and onPostExecute then shows the finish toast. The array
                        // passed to execute is not read by doInBackground.
                        new SelroVanAsyncTask() {
                            @Override
                            public Object doInBackground() {
                                DownloadManager2 downloadManager2 = DownloadManager2
                                        .getInstance(getBaseContext());
                                List<DownloadProviderRecord> downloadRecordList =
                                        DownloadQuery.getFinishedTasks(downloadManager2.context);
                                // Only the records beyond the newest 1000 are removed
                                if (downloadRecordList != null && downloadRecordList.size() > 1000) {
                                    // Example: 1250 finished records give deleteCount 250, and the
                                    // loop deletes entries in list order, stopping after the
                                    // 250th. With a null list or 1000 or fewer records, nothing is
                                    // deleted.
                                    int deleteCount = downloadRecordList.size() - 1000;
                                    for (DownloadProviderRecord downloadRecord : downloadRecordList) {
                                        downloadManager2.context.getContentResolver().delete
                                                (DownloadProviderRecord.uriFor(downloadRecord.id), null, null);
                                        // The counter is decremented after each delete, so with
                                        // deleteCount 1 the first delete brings it to 0 and breaks
                                        // the loop.
                                        if (--deleteCount <= 0) {
                                            break;
                                        }
                                    }
                                }
                                // Runs whether or not any records were deleted, followed by
                                // clearing the Sketch disk cache and the app cache through
                                // FileUtil.
                                DownloadManager2.deleteSpuriousFiles(downloadManager2.context);

                                Sketch.with(getBaseContext()).configuration.diskCache.clear();
                                FileUtil.clearCache(getBaseContext());
                                // The result goes to onPostExecute, which ignores it and shows the
                                // same toast every time.
                                return Boolean.TRUE;
                            }

                            @Override
                            public void onPostExecute(Object arg0) {
                                ToastUtils.showToast(getBaseContext(), R.string.data_clean_finish);
                            }
                        }.execute(new String[]{""});
                        return false;
                    }
                });
                builder1.cancelText = getString(R.string.cancel);
                builder1.cancelButtonListener = new MessageDialog
                        .OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(MessageDialog dialog, View clickedView) {
                        StatFactory.createEventBuilderWithParam("ClickResetDeleteCache", "cancel", "cancel")
                                .send(activity);
                        return false;
                    }
                };
                builder1.show();
                break;
            case R.id.setting_general_initialize:
                logClick("initialize_yyh");
                StatFactory.createEventBuilder("ClickResetPreference").send(getBaseContext());

                // Tries three system settings components in turn, keeping the package: data URI
                // for this app. Each one is checked with queryIntentActivities first, because
                // startActivity throws ActivityNotFoundException when nothing resolves.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings" +
                        ".applications.InstalledAppDetails"));
                intent.setData(Uri.parse("package:" + getPackageName()));
                PackageManager pm = getPackageManager();
                int queryCount = pm.queryIntentActivities(intent, 0).size();
                // The app details page resolved, so it is opened and ResetYYHGuideDialog is shown
                // over this activity.
                if (queryCount > 0) {
                    startActivity(intent);
                    new ResetYYHGuideDialog().show(activity);
                } else {
                    // First fallback is the applications settings page, with a toast instead of
                    // the guide dialog.
                    intent.setComponent(new ComponentName("com.android.settings", "com.android" +
                            ".settings.ApplicationSettings"));
                    queryCount = pm.queryIntentActivities(intent, 0).size();
                    if (queryCount > 0) {
                        startActivity(intent);
                        ToastUtils.showToast(getBaseContext(), R.string
                                .toast_generalSetting_system_notify);
                    } else {
                        // Last fallback is the main settings screen, with the same toast.
                        intent.setComponent(new ComponentName("com.android.settings", "com.android" +
                                ".settings.Settings"));
                        queryCount = pm.queryIntentActivities(intent, 0).size();
                        if (queryCount > 0) {
                            startActivity(intent);
                            ToastUtils.showToast(getBaseContext(), R.string
                                    .toast_generalSetting_system_notify);
                        } else {
                            // No candidate resolved, so nothing is started and only a different
                            // toast is shown.
                            ToastUtils.showToast(getBaseContext(), R.string
                                    .toast_generalSetting_system_notify_2);
                        }
                    }
                }
                break;
        }
    }
    /**
     * Sends a new_settings event whose action_install_general_type is the given type, once for
     * each row click handled in onClick.
     */
    private void logClick(String type) {
        StatFactory.createEventBuilder("new_settings")
                .param("action_install_general_type", type).send(activity);
    }


    /**
     * Empty, so scrollToTop does nothing on this screen.
     */
    @Override
    public void scrollToTop() {
    }

    /**
     * Ties the language dialog together: initView fills the three radio fields and onButtonClick
     * reads them, so onButtonClick must not run before the content is inflated.
     */
    final class LanguageChooser implements MessageDialog.OnButtonClickListener, MessageDialog
            .OnContentInflatedListener {
        private RadioButton systemRadio;
        private RadioButton cnRadio;
        private RadioButton twRadio;

        @Override
        public boolean onButtonClick(MessageDialog dialog, View clickedView) {
            String languageType;
            // Checks cn, then tw, and treats anything else as system. The indices 1, 2 and 0 match
            // the meanings initView gives key_language_setting.
            if (cnRadio.isChecked()) {
                languageType = "cn";
                LanguageUtils.setLanguage(SettingGeneralActivity.this, 1);
            } else if (twRadio.isChecked()) {
                languageType = "tw";
                LanguageUtils.setLanguage(SettingGeneralActivity.this, 2);
            } else {
                languageType = "system";
                LanguageUtils.setLanguage(SettingGeneralActivity.this, 0);
            }
            // The event carries the chosen type, for example tw after index 2 was applied.
            StatFactory.createEventBuilder("new_settings")
                    .param("action_install_general_type", "language_set_click_positive")
                    .param("language_type", languageType)
                    .send(activity);
            return false;
        }

        @Override
        public void initView(View view) {
            this.systemRadio = (RadioButton) view.findViewById(R.id
                    .radioButton_setting_language_system);
            this.cnRadio = (RadioButton) view.findViewById(R.id.radioButton_setting_language_zh_cn);
            this.twRadio = (RadioButton) view.findViewById(R.id.radioButton_setting_language_zh_tw);

            // Each radio gets the same state list: a SELECTED icon when checked and a gray
            // UNSELECTED icon otherwise, both at size 14.
            this.systemRadio.setButtonDrawable(new StateListBuilder().
                    addChecked(new FontDrawable(activity,
                            FontDrawable.Icon.SELECTED).setSize(14.0F)).
                    addDefault(new FontDrawable(activity,
                            FontDrawable.Icon.UNSELECTED).setTextColor(getResources().getColor(R.color
                            .selrovan_gray)).setSize(14.0F)).
                    build());

            this.cnRadio.setButtonDrawable(new StateListBuilder().
                    addChecked(new FontDrawable(activity,
                            FontDrawable.Icon.SELECTED).setSize(14.0F)).
                    addDefault(new FontDrawable(activity,
                            FontDrawable.Icon.UNSELECTED).setTextColor(getResources().getColor(R.color
                            .selrovan_gray)).setSize(14.0F)).
                    build());

            this.twRadio.setButtonDrawable(new StateListBuilder().
                    addChecked(new FontDrawable(activity,
                            FontDrawable.Icon.SELECTED).setSize(14.0F)).
                    addDefault(new FontDrawable(activity,
                            FontDrawable.Icon.UNSELECTED).setTextColor(getResources().getColor(R.color
                            .selrovan_gray)).setSize(14.0F)).
                    build());


            // 1 = simplified Chinese, 2 = traditional Chinese, otherwise follow the system
            int languageIndex = PrefsHelper.getInt2(activity, null, "key_language_setting", 0);
            // Any stored value other than 1 or 2, including the default 0, checks the system
            // button.
            if (languageIndex == 1) {
                cnRadio.setChecked(true);
            } else if (languageIndex == 2) {
                twRadio.setChecked(true);
            } else {
                systemRadio.setChecked(true);
            }

            // Listeners are attached after the initial setChecked, so opening the dialog sends no
            // choose event; only a user's change to checked is logged.
            systemRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        StatFactory.createEventBuilder("new_settings")
                                .param("action_install_general_type", "language_set_choose_system").send(activity);
                    }
                }
            });
            cnRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        StatFactory.createEventBuilder("new_settings")
                                .param("action_install_general_type", "language_set_choose_cn").send(activity);
                    }
                }
            });

            twRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        StatFactory.createEventBuilder("new_settings")
                                .param("action_install_general_type", "language_set_choose_tw").send(activity);
                    }
                }
            });
        }
    }
}
