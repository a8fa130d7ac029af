/*
 * Checks in the background whether both the com.android.vending and com.google.android.gsf
 * packages are installed, then shows the result in a check header. The install button stays hidden
 * until the check fails; then it is shown and opens an app detail screen. The underlined link
 * opens an app set screen. checkTask holds the single check, which onCreate starts and onDestroy
 * stops through cancelCheckTask.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.skin.StatusBarColor;
import com.syrimex.market.skin.StatusBarStyle;
import com.syrimex.market.util.PackageUtil;
import com.syrimex.market.util.thread.SelroVanAsyncTask;
import com.syrimex.market.widget.CheckHeaderView;

@PageName(value = "GoogleInstaller")
@StatusBarStyle(getColor = StatusBarColor.LIGHT)
@SkinConfig(type = SkinType.TRANSPARENT)
public class GoogleInstallerActivity extends BaseActivity2 {

    private CheckTask checkTask;
    private CheckHeaderView checkHeaderView;
    private TextView installButton;
    private TextView searchButton;
    /**
     * Refers to this activity; the task and click listeners use it as their Context.
     */
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_installer);
        setTitle(R.string.title_googleInstaller);
        activity=this;

        checkHeaderView = (CheckHeaderView) findViewById(R.id.checkHeaderview_googleInstaller);
        int toolbarTotalHeight = skinHelper.getToolbarTotalHeight();
        // Adds the toolbar's total height to the top padding so the header starts below the
        // toolbar.
        checkHeaderView.setPadding(checkHeaderView.getPaddingLeft(),
                checkHeaderView.getPaddingTop() + toolbarTotalHeight,
                checkHeaderView.getPaddingRight(),
                checkHeaderView.getPaddingBottom());

        checkHeaderView.showChecking(getString(R.string.text_googleInstaller_checking));
        installButton = (TextView)findViewById(R.id.btn_download_googleinstaller);
        searchButton = (TextView)findViewById(R.id.text_search_root);
        searchButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // it appears.
        installButton.setVisibility(View.INVISIBLE);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AppSetDetailActivity.createIntent(GoogleInstallerActivity.this,19296));
                StatFactory.createEventBuilderWithParam("google_info_click","google_info_click",null).log(activity);
            }
        });

        // Stops any earlier unfinished check before a new one starts, so at most one check runs.
        cancelCheckTask();
        checkTask = new CheckTask();
        checkTask.execute();
    }


    @Override
    public void onDestroy() {
        cancelCheckTask();
        super.onDestroy();
    }

    /**
     * 结束检测任务，并释放资源
     */
    private void cancelCheckTask() {
        // A finished task is left in place; only an unfinished one is cancelled and its reference
        // dropped.
        if (checkTask != null && checkTask.status != SelroVanAsyncTask.Status.FINISHED) {
            checkTask.cancel();
            checkTask = null;
        }
    }

    @Override
    public void scrollToTop() {

    }

    final class CheckTask extends SelroVanAsyncTask {

        @Override
        public final Object doInBackground() {

            // True only when both packages are installed; the second lookup is skipped when the
            // first fails.
            return PackageUtil.isPackageInstalled(activity,"com.android.vending") && PackageUtil.isPackageInstalled(activity,"com.google.android.gsf");
        }

        @Override
        public final void onPostExecute(Object o) {
            // The result is the Boolean returned by doInBackground, unboxed here.
            boolean hasInstall = (Boolean) o;
            if(hasInstall){
                checkHeaderView.showSuccess(getString(R.string.text_googleInstaller_installed));
                // The same event name is logged with "right" on success and "wrong" on failure.
                StatFactory.createEventBuilderWithParam("google_isok","google_check_enter","right").log(activity);
            }else{
                checkHeaderView.showError(getString(R.string.text_googleInstaller_not_install));
                installButton.setVisibility(View.VISIBLE);
                // The click listener is attached only on the failure path, at the point where the
                // button becomes visible.
                installButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            startActivity(AppDetailActivity.createIntent(activity, 0, "com.goplaycn.googleinstall"));

                        StatFactory.createEventBuilderWithParam("google_download","google_download",null).log(activity);
                    }
                });

                StatFactory.createEventBuilderWithParam("google_isok","google_check_enter","wrong").log(activity);
            }


        }
    }


}
