/*
 * Runs the launch work behind the splash without showing anything itself. It reads the launching
 * intent for a source page and an optional package name, then logs the splash display. When no
 * package name came in, it falls back to a configured package used once per value. It then starts
 * init tasks, a launch log and, when needed, background init, and records the network type. A host
 * implementing OnSplashAdvertListener is told to open the download history when a package was
 * found, and isViewReady stays false until loadData has run to its end.
 */
package com.syrimex.market.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.AppInitializer;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.feature.BackgroundInitTask;
import com.syrimex.market.feature.commentconfig.CommentConfigManager;
import com.syrimex.market.log.ActionLogBuilder;
import com.syrimex.market.log.LaunchLogTask;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.receiver.NetWorkChangeReceiver;
import com.syrimex.market.util.NetworkUtils;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.util.ToastUtils;

@PageHistoryDisabled
public class SplashInitFragment extends SelroVanFragment {

    private boolean initialized;

    @Override
    public int getLayoutResId() {
        // Returns 0 as the layout id, so this fragment names no layout resource and does its work
        // only in loadData.
        return 0;
    }

    @Override
    public boolean isViewReady() {
        return initialized;
    }

    @Override
    public void onViewStateRestored(View view, Bundle savedInstanceState) {

    }

    @Override
    public void showData() {
    }

    @Override
    public void loadData() {
        Intent intent = getActivity().getIntent();

        String packageName = null;
        String fromPage = null;
        // Only a VIEW intent is read as a URI: from_page comes from its query, and a package name
        // is read only when the host equals the mDownload jump host. Any other intent gives
        // from_page as a string extra and no package.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri == null) {
                packageName = null;
                fromPage = null;
            } else {
                fromPage = uri.getQueryParameter("from_page");
                String host = uri.getHost();
                String mDownloadHost = getString(R.string.jump_host_mDownload);
                if (StringUtils.equalsNullSafe(host, mDownloadHost)) {
                    packageName = uri.getQueryParameter(getString(R.string.jump_param_mDownload_packageName));
                }
            }
        } else {
            fromPage = intent.getStringExtra("from_page");
        }

        FragmentActivity activity = getActivity();
        SplashAdvertFragment.OnSplashAdvertListener onSplashAdvertListener = null;
        if (activity != null && activity instanceof SplashAdvertFragment.OnSplashAdvertListener) {
            onSplashAdvertListener = (SplashAdvertFragment.OnSplashAdvertListener) activity;
        }

        ActionLogBuilder actionLogBuilder = StatFactory.createMetricEvent();
        // The splash show count is sent before the package name is resolved, so its fields do not
        // depend on it.
        actionLogBuilder.setLogId(1006);
        actionLogBuilder.setPackageName("noPackage");
        actionLogBuilder.addParam("applicationId", (Object) "-1");
        actionLogBuilder.setPage("");
        ((LogEvent) actionLogBuilder).lookup("splash_summary_count")
                .addCount("splash_show_count", "splash_show_count")
                .send(getActivity());

        // A first launch with config value a.b finds no cached value, so it stores a.b and uses
        // it. The next launch finds a.b cached and clears packageName. Changing the config to c.d
        // makes it run once more.
        if (StringUtils.isEmpty(packageName)) {
            // A package name configured for auto download is only used once
            CommentConfigManager configManager = CommentConfigManager.getInstance(getActivity());
            packageName = configManager.getValue("AutoDownloadAppPackageNameOnlyOnce");
            if (!TextUtils.isEmpty(packageName)) {
                String cachedPackageName = PrefsHelper.getString(configManager.appContext, null, "KEY_AUTO_DOWNLOAD_APP_PACKAGE_NAME_ONLY_ONCE_CACHE", null);
                if (cachedPackageName != null && cachedPackageName.equals(packageName)) {
                    if (AppInitializer.debugFlag) {
                        Log.d("SelroVan", "autoDownloadAppPackageNameOnlyOnce no longer perform");
                    }
                    packageName = null;
                } else {
                    PrefsHelper.putString(configManager.appContext, null, "KEY_AUTO_DOWNLOAD_APP_PACKAGE_NAME_ONLY_ONCE_CACHE", packageName);
                }
            }
        }

        // The host opens the download history only when a non-empty package name survived the
        // steps above.
        if (onSplashAdvertListener != null && !StringUtils.isEmpty(packageName)) {
            onSplashAdvertListener.onAdvertClick("PARAM_OPTIONAL_BOOLEAN_OPEN_DOWNLOAD_HISTORY");
        }

        // Init tasks receive the package name, which may be null when neither the intent nor the
        // config supplied one.
        AppInitializer.runInitTasks(getActivity(), packageName);

        // Without a network only a toast is shown. With one, the status is recorded as mobile or
        // wifi, and a network that is neither leaves it unset.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getActivity(), R.string.offline_mode);
        } else {
            if (NetworkUtils.isMobileNetwork(getActivity())) {
                NetWorkChangeReceiver.setNetworkStatus(getActivity(), "mobile");
            } else if (NetworkUtils.isWifi(getActivity())) {
                NetWorkChangeReceiver.setNetworkStatus(getActivity(), "wifi");
            }
        }
        new LaunchLogTask(getActivity(), fromPage).execute();
        Context applicationContext = getActivity().getApplicationContext();
        // Background init runs on a new thread only while the app is not yet initialized, so later
        // launches skip it.
        if (!AppInitializer.isInitialized(applicationContext)) {
            new Thread(new BackgroundInitTask(applicationContext)).start();
        }

        // Set last so that isViewReady turns true only after every step above has run.
        initialized = true;
    }

    @Override
    public void scrollToTop() {

    }
}
