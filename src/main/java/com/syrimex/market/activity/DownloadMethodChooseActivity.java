/*
 * Shows a two-option chooser for getting the app described by the AppInfo in the "extra_asset"
 * extra, and sends a statistics event for its display and for each choice. The first option needs
 * the netdisk package installed. If it is present, a UrlParseTask goes to a background executor:
 * it downloads the page at the asset's versionName, extracts three quoted values from the HTML,
 * and passes a URI built from them to an app chosen by the installed version code. If the package
 * is missing, a dialog offers to open its detail page instead. The second option opens the same
 * versionName string directly with ACTION_VIEW.
 */
package com.syrimex.market.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.syrimex.market.DialogActivity;
import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.PackageUtil;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.util.thread.ThreadPools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@PageHistoryDisabled
public class DownloadMethodChooseActivity extends DialogActivity implements View.OnClickListener {

    /**
     * Set from the launch extra. Its versionName is read as the share-page URL and its appId as
     * the statistics value. It stays null when the extra is missing, so both click branches check
     * for null before reading it.
     */
    private AppInfo asset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download_method_choose);

        // A null intent or a missing extra calls dismiss(), but setup below still runs. The click
        // handlers therefore have to cope with a null asset.
        Intent intent = getIntent();
        if (intent != null) {
            asset = (AppInfo) intent.getSerializableExtra("extra_asset");
            if (asset == null) {
                dismiss();
            }
        } else {
            dismiss();
        }

        // setFinishOnTouchOutside exists only from API 11, which is why the version check is
        // needed. On those versions a tap outside the dialog does not close it.
        if (ScreenUtils.getSdkVersion() >= 11) {
            setFinishOnTouchOutside(false);
        }
        findViewById(R.id.text_downloadMethodDialog_title);


        View vLocal = findViewById(R.id.download_method_dialog_baidu_netdist);
        View vWeb = findViewById(R.id.download_method_dialog_baidu_web);

        // Both options share one listener, and onClick tells them apart by view id.
        vLocal.setOnClickListener(this);
        vWeb.setOnClickListener(this);
        StatFactory.createEventBuilderWithParam("baidu_netdist_download", "download_method_show", "show").send(getApplicationContext());
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context, such as the application
     * context, without startActivity failing.
     */
    public static void launch(Context context, AppInfo appInfo) {
        Intent intent = new Intent(context, DownloadMethodChooseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_asset", appInfo);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        String valueStr = null;
        switch (v.getId()) {

            case R.id.download_method_dialog_baidu_netdist:
                // Parsing starts only when the package is installed. Otherwise the user is asked
                // to install it first, and the chooser stays open behind that prompt.
                if (PackageUtil.isPackageInstalled(getApplicationContext(), "com.baidu.netdisk")) {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_downloadMethod_url_resolving);
                    if (asset != null)
                        valueStr = asset.versionName;
                    // An empty URL is reported with a failure toast and a url_empty stat instead
                    // of starting the task. In both cases the chooser is dismissed at once, so the
                    // task keeps running after the dialog is gone.
                    if (!TextUtils.isEmpty(valueStr)) {
                        ThreadPools.BackgroundExecutor.get().submit(new UrlParseTask(valueStr));
                    } else {
                        ToastUtils.showToast(getApplicationContext(), R.string.toast_downloadMethod_url_failure);
                        StatFactory.createEventBuilderWithParam("baidu_netdist_download", "share_url_parse", "url_empty").send(getApplicationContext());
                    }
                    dismiss();
                } else {
                    // This is the install prompt. Its confirm button builds an AppDetailActivity
                    // intent for the netdisk package name, and each button sends its own stat.
                    MessageDialog.Builder builder = new MessageDialog.Builder(this);
                    builder.setTitle2(R.string.title_downloadMethod_dialog_install);
                    builder.setMessage(R.string.message_downloadMethod_dialog_install);
                    builder.setCancelButton(R.string.cancel, new MessageDialog.OnButtonClickListener() {
                        @Override
                        public final boolean onButtonClick(MessageDialog dialog, View v) {
                            StatFactory.createEventBuilderWithParam("baidu_netdist_download", "click_install_baidu_netdisk", "cancel").send(getApplicationContext());
                            return false;
                        }
                    });
                    builder.setConfirmButton(R.string.button_downloadMethod_dialog_download, new MessageDialog.OnButtonClickListener() {
                        @Override
                        public final boolean onButtonClick(MessageDialog dialog, View v) {
                            startActivity(AppDetailActivity.createIntent(DownloadMethodChooseActivity.this, 0, "com.baidu.netdisk"));
                            StatFactory.createEventBuilderWithParam("baidu_netdist_download", "click_install_baidu_netdisk", "download").send(getApplicationContext());
                            return false;
                        }
                    });

                    builder.cancelable = false;

                    builder.show();

                    StatFactory.createEventBuilderWithParam("baidu_netdist_download", "show_install_baidu_netdist_dialog", "show").send(getApplicationContext());
                }


                // This click is logged whether or not the package was installed. The event string
                // is the asset's appId, or an empty string when asset is null.
                LogEvent logEvent = StatFactory.createEventWithString("baidu_netdist_downlaod", asset == null ? "" : "" + asset.appId);
                logEvent.lookup("baidu_netdist_download").addParam("download_method_click", "baidu_netdist_downlaod").send(this);

                break;

            case R.id.download_method_dialog_baidu_web:
                try {
                    if (asset != null)
                        valueStr = asset.versionName;
                    // A null versionName becomes an empty Uri instead of causing a
                    // NullPointerException. If no app can handle ACTION_VIEW for it, the
                    // ActivityNotFoundException is caught and a failure toast is shown.
                    Uri url = Uri.parse(valueStr == null ? "" : valueStr);
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_downloadMethod_url_failure);
                }

                // This reuses the logEvent variable declared in the other case, which is possible
                // because a switch shares one scope. The appId is logged the same way.
                logEvent = StatFactory.createEventWithString("web_download", asset == null ? "" : "" + asset.appId);
                logEvent.lookup("baidu_netdist_download").addParam("download_method_click", "web_download").send(this);

                dismiss();
                break;
        }
    }

    @Override
    public final int getWindowAnimation() {
        return R.style.DialogWindowAnimation;
    }

    /**
     * A Runnable submitted to ThreadPools.BackgroundExecutor. It does blocking network I/O, so it
     * stays off the main thread. It reaches getPackageManager, startActivity and
     * getApplicationContext through the enclosing activity instance.
     */
    final class UrlParseTask implements Runnable {

        private String shareUrl;

        public UrlParseTask(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        @Override
        public final void run() {
            // fetchPageHtml returns an empty string on any I/O failure. In that case the task ends
            // without a toast or a stat.
            String pageHtml = fetchPageHtml(shareUrl);
            if (!TextUtils.isEmpty(pageHtml)) {
                Uri uri = buildDownloadUri(pageHtml);
                if (uri != null) {
                    // Mode 0 takes the package's launch intent and swaps in a custom DOWNLOAD
                    // action with the URI as data. Mode 1 sends the custom-scheme URI to any
                    // ACTION_VIEW handler. Mode -1 matches neither case, so no app is started.
                    int downloadMode = getDownloadMode();
                    switch (downloadMode) {
                        case 0:
                            Intent baiduNetdisk = getPackageManager().getLaunchIntentForPackage("com.baidu.netdisk");
                            baiduNetdisk.setAction("com.baidu.netdisk" + ".wap.intent.action.DOWNLOAD");
                            baiduNetdisk.setData(uri);
                            baiduNetdisk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(baiduNetdisk);
                            break;
                        case 1:
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                    }

                    StatFactory.createEventBuilderWithParam("baidu_netdist_download", "share_url_parse", "success").send(getApplicationContext());
                } else {
                    Log.e("ActivityDownloadMethodChoose", "baidu netdist url parse error...");

                    StatFactory.createEventBuilderWithParam("baidu_netdist_download", "share_url_parse", "faild").send(getApplicationContext());
                }
            }
        }

        /**
         * 获取下载模式
         *
         * @return 百度网盘版本号不小于 445 时为 1，否则为 0；未安装时为 -1
         */
        private int getDownloadMode() {
            int downloadMode;
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo("com.baidu.netdisk", 0);
                // Version code 445 is the cutoff between the two URI forms. A null PackageInfo is
                // treated the same as an older version and gives mode 0.
                if (packageInfo == null || packageInfo.versionCode < 445) {
                    downloadMode = 0;
                } else {
                    downloadMode = 1;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                downloadMode = -1;
            }
            return downloadMode;
        }


        /**
         * Builds a mode-specific prefix followed by shareid, uk and username query parameters. It
         * returns null if any of the three values is empty, or if any step throws.
         */
        private Uri buildDownloadUri(String pageHtml) {
            int downloadMode = getDownloadMode();

            StringBuilder ub = new StringBuilder();
            switch (downloadMode) {
                case 0:
                    // Mode -1 appends nothing here, so the resulting string starts directly with
                    // "shareid=".
                    ub.append("file://file?");
                    break;
                case 1:
                    ub.append("baiduyun://127.0.0.1/action.DOWNLOAD?");
                    break;
            }

            String shareid = null;
            String uk = null;
            String username = null;
            try {
                // shareid
                Pattern shareidPattern = Pattern.compile("FileUtils.shareid=\\\".*\\\"");
                // Each value is tried with a primary pattern first, then a fallback. The value
                // kept is the text between the first two double quotes of the match. For example,
                // the match k="42" splits into [k=, 42], which gives 42. A fallback match with no
                // quote in it makes index 1 throw, and the catch below turns that into null.
                Matcher shareidMather = shareidPattern.matcher(pageHtml);
                if (shareidMather.find()) {
                    shareid = shareidMather.group(0).split("\"")[1];
                } else {
                    shareidPattern = Pattern.compile("yunData.SHARE_ID.*;");
                    shareidMather = shareidPattern.matcher(pageHtml);
                    if (shareidMather.find()) {
                        shareid = shareidMather.group(0).split("\"")[1];
                    } else {
                        Log.e("ActivityDownloadMethodChoose", "shareid cann't be parsed");
                    }
                }

                // uk
                Pattern ukPattern = Pattern.compile("FileUtils.uk=\\\".*\\\"");
                // Uses the same primary-then-fallback lookup and quote split as shareid.
                Matcher ukMather = ukPattern.matcher(pageHtml);
                if (ukMather.find()) {
                    uk = ukMather.group(0).split("\"")[1];
                } else {
                    ukPattern = Pattern.compile("yunData.SHARE_UK.*;");
                    ukMather = ukPattern.matcher(pageHtml);
                    if (ukMather.find()) {
                        uk = ukMather.group(0).split("\"")[1];
                    } else {
                        Log.e("ActivityDownloadMethodChoose", "uk cann't be parsed");
                    }
                }

                // username
                Pattern usernamePattern = Pattern.compile("sharername=\\\".*\\\"");
                // Uses the same lookup again. If every pattern fails, the value stays null and the
                // check below rejects it.
                Matcher usernameMather = usernamePattern.matcher(pageHtml);
                if (usernameMather.find()) {
                    username = usernameMather.group(0).split("\"")[1];
                } else {

                    usernamePattern = Pattern.compile("yunData.SHARE_USER_NAME.*;");
                    usernameMather = usernamePattern.matcher(pageHtml);
                    if (usernameMather.find()) {
                        username = usernameMather.group(0).split("\"")[1];
                    } else {
                        Log.e("ActivityDownloadMethodChoose", "username cann't be parsed");
                    }
                }

                // All three values are required. An empty string counts as missing, exactly like
                // null.
                if (TextUtils.isEmpty(shareid) || TextUtils.isEmpty(uk) || TextUtils.isEmpty(username)) {
                    return null;
                }

                // Uri.encode percent-escapes each value, so an & or = inside a value cannot break
                // the query. For example, a&b becomes a%26b.
                ub.append("shareid=").append(Uri.encode(shareid)).append("&").append("uk=").append(Uri.encode(uk))
                        .append("&").append("username=").append(Uri.encode(username));
                Log.e("ActivityDownloadMethodChoose", "baidu netdist uri is " + ub.toString());

                return Uri.parse(ub.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }


        private String fetchPageHtml(String shareUrl) {
            // Starts empty so that every failure path returns an empty string, which run treats as
            // nothing to do.
            String pageHtml = "";
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            try {
                URL url = new URL(shareUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("GET");
                inputStream = conn.getInputStream();
                // InputStreamReader is created without a charset, so it decodes with the platform
                // default. Lines are joined again with \n because readLine strips line
                // terminators.
                InputStreamReader isr = new InputStreamReader(inputStream);
                BufferedReader br = new BufferedReader(isr);
                String line;
                while ((line = br.readLine()) != null) {
                    pageHtml += line + "\n";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed before disconnect. Each is checked for null because URL
                // parsing or connecting can fail before it is assigned.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return pageHtml;
        }
    }
}
