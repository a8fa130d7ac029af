/*
 * Shows a dialog as a WarningBaseActivity instead of a window. show or showForResult asks the
 * subclass to write its fields into a Bundle through writeExtras, adds the subclass name, and
 * starts the activity with that Bundle. When writeExtras returns false, nothing is started. On the
 * receiving side, restore passes the extras back through readExtras and then calls initViews.
 */
package com.syrimex.market.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public abstract class ActivityDialog {
    /**
     * Subclasses such as WarningDialog reach the host activity's views through this field, so it
     * must be assigned before initViews runs.
     */
    public WarningBaseActivity activity;

    /**
     * 显示对话框，可以在任何地方都可以使用
     */
    public final void show(Context context) {
        Bundle extras = this.buildExtras();
        if (extras != null) {
            Intent dialogIntent = new Intent(context, WarningBaseActivity.class);
            dialogIntent.putExtras(extras);
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(dialogIntent);
        } else {
            Log.e("BaseActivityDialog", "BaseDialog - extras is null");
        }
    }

    /**
     * 以startActivityForResult方式显示对话框
     */
    public final void showForResult(Activity activity) {
        Bundle extras = this.buildExtras();
        Intent dialogIntent = new Intent(activity, WarningBaseActivity.class);
        if (extras != null) {
            dialogIntent.putExtras(extras);
            // Request code 2 identifies this dialog's result in the caller's onActivityResult;
            // null extras start nothing and log nothing.
            activity.startActivityForResult(dialogIntent, 0x2);
        }
    }

    /**
     * 生成启动对话框所需的extras，参数不全时返回null
     */
    private Bundle buildExtras() {
        Bundle bundle = new Bundle();
        if (!this.writeExtras(bundle)) {
            bundle = null;
        } else {
            // The concrete subclass name is stored next to the subclass's own extras under
            // PARAM_REQUIRED_STRING_CLASS_NAME.
            String name = getClass().getName();
            bundle.putString("PARAM_REQUIRED_STRING_CLASS_NAME", name);
        }
        return bundle == null ? null : bundle;
    }

    /**
     * 设置对话框要接收的项目值
     */
    protected abstract boolean writeExtras(Bundle bundle);

    protected void onExtrasBound(Bundle extras) {
    }

    /**
     * 恢复对话框
     */
    final void restore(Bundle extras, Bundle savedInstanceState) {
        // initViews runs even when extras is null; readExtras runs only when extras are present.
        if (extras != null) {
            this.readExtras(extras);
        }

        this.initViews(savedInstanceState);
    }

    /**
     * 读出传过来的项目值
     */
    protected abstract void readExtras(Bundle extras);

    /**
     * 初始化项目值，准备显示
     */
    protected abstract void initViews(Bundle savedInstanceState);

    protected void onShow() {
    }

    protected void onDismiss() {
    }
}
