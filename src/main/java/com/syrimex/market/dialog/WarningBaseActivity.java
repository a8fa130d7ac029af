/*
 * Hosts a pluggable warning dialog inside an activity. onCreate builds a fixed layout with a
 * title, message, sub-message, hidden checkbox and two buttons, skins it, then reads a dialog
 * class name from the intent extras and creates it by reflection as an ActivityDialog delegate.
 * The delegate gets a back-reference to this activity and restores itself from the extras and
 * saved state, filling the public view fields. Resume, state saving and destroy are forwarded to
 * onShow, onExtrasBound and onDismiss. If any setup step fails, the delegate stays null and those
 * forwards are skipped.
 */
package com.syrimex.market.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrimex.market.BaseActivity;
import com.syrimex.market.R;
import com.syrimex.market.feature.theme.DialogTheme;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.skin.Skinnable;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.widget.MaxHeightLinearLayout;

@DialogTheme(R.style.AppTheme_Dialog)
@PageHistoryDisabled
@Skinnable
public class WarningBaseActivity extends BaseActivity {
    /**
     * Stays null until initDialogFromExtras succeeds, and every lifecycle forward checks for that.
     */
    private ActivityDialog dialogDelegate;
    public TextView titleView;
    public MaxHeightLinearLayout contentLayout;

    public TextView messageView;
    public TextView subMessageView;
    public CheckBox checkBox;

    public TextView confirmButton;
    public TextView cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_app_china);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The width is taken from MessageDialog.getDialogWidth rather than from the theme's
        // default.
        layoutParams.width = MessageDialog.getDialogWidth(getBaseContext());
        getWindow().setAttributes(layoutParams);

        ViewGroup layout = (ViewGroup) findViewById(R.id.layout_dialog_content);
        LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_content_warning_exit, layout);
        // Both layouts are added to the same container in this order, so the checkbox row sits
        // below the warning message.
        LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_app_china_content_sub_checkbox, layout);

        // setFinishOnTouchOutside exists only from API 11, so older versions skip it.
        if (ScreenUtils.getSdkVersion() >= 11) {
            setFinishOnTouchOutside(false);
        }

        titleView = (TextView) findViewById(R.id.text_dialog_title);

        // The container found above must be a MaxHeightLinearLayout in the layout, or this cast
        // throws.
        contentLayout = (MaxHeightLinearLayout) layout;
        
        messageView= (TextView) findViewById(R.id.text_warningExitDialogContent_message);
        subMessageView = (TextView) findViewById(R.id.text_warningExitDialogContent_subMessage);
        checkBox = (CheckBox) findViewById(R.id.checkbox_dialogContent);

        confirmButton = (TextView) findViewById(R.id.button_dialog_confirm);
        cancelButton = (TextView) findViewById(R.id.button_dialog_cancel);

        titleView.setTextColor(SkinManager.getSkin(getBaseContext()).getPrimaryColor());
        cancelButton.setTextColor(SkinManager.getSkin(getBaseContext()).getPrimaryColor());
        confirmButton.setTextColor(SkinManager.getSkin(getBaseContext()).getPrimaryColor());

        // Hidden by default, so a delegate that needs the checkbox has to make it visible.
        checkBox.setVisibility(View.GONE);

        // A failure here shows only as a null dialogDelegate, with the reason written to the log.
        initDialogFromExtras(savedInstanceState);
    }

    @SuppressLint("LongLogTag")
    private boolean initDialogFromExtras(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            Logger.debug("WarningBaseActivity", "initDialog - extras is null");
            return false;
        }

        String className = bundle.getString("PARAM_REQUIRED_STRING_CLASS_NAME");
        if (className == null) {
            Logger.debug("WarningBaseActivity", "initDialog - not found dialog class name");
            return false;
        }

        Class<?> cls = null;
        try {
            // The class must be loadable by name and, for newInstance below, must have an
            // accessible no-argument constructor.
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e("WarningBaseActivity", "initDialog - load dialog class failed. className is " + className);
            return false;
        }

        if (!(ActivityDialog.class.isAssignableFrom(cls))) {
            Log.e("WarningBaseActivity", "initDialog - dialog class not extends BaseDialog. className is " + className);
            return false;
        }

        ActivityDialog dialog = null;
        try {
            dialog = (ActivityDialog) cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            Log.e("WarningBaseActivity", "initDialog - new instance failed(InstantiationException). className is " + className);
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e("WarningBaseActivity", "initDialog - new instance failed(IllegalAccessException). className is " + className);
            return false;
        }

        // activity is set before restore so the delegate can already reach this activity's views
        // while it restores.
        dialog.activity = this;
        // Receives both the launch extras and the saved state, which is null on a first launch.
        dialog.restore(bundle, savedInstanceState);
        this.dialogDelegate = dialog;

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dialogDelegate != null) {
            dialogDelegate.onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dialogDelegate != null) {
            // The delegate writes its own state into outState. After recreation that state returns
            // to restore through onCreate's savedInstanceState.
            dialogDelegate.onExtrasBound(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Delegate state is restored in onCreate, not here.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialogDelegate != null) {
            // Runs after super.onDestroy, so the delegate's dismiss hook fires as the activity is
            // torn down.
            dialogDelegate.onDismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
