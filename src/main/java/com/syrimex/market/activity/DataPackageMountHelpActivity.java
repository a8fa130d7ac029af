/*
 * Shows a static help page about mounting data packages, with a fixed title and layout. start
 * opens the page from any Context.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.log.PageName;

/**
 * 数据包挂载帮助
 */
@PageName(value = "DataPackageMountHelp")
public class DataPackageMountHelpActivity extends BaseActivity2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.menu_data_package_mount_help);
        setContentView(R.layout.activity_menu_data_package_mount_help);
    }

    @Override
    public final void scrollToTop() {
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DataPackageMountHelpActivity.class);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. An Activity
        // context opens the page in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
