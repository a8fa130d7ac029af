/*
 * Lets the user send this app's own installed APK file to another device through InviteManager. A
 * button tap shows a loading dialog and starts the transfer. When the manager reports an SSID and
 * URL, the user is sent on to ZeroFlowInviteActivity; a start failure shows a toast instead. A
 * screen-bright wake lock is held only between onResume and onPause, and onDestroy stops the
 * transfer if it was started.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.selrovan.anyshare.InviteManager;
import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.feature.share.ShareUtils;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.util.ToastUtils;

@PageName("InviteInstallYyh")
public class InviteInstallActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Created in onCreate and held from onResume to onPause, so the screen stays bright while this
     * page is in front.
     */
    private PowerManager.WakeLock wakeLock = null;
    private InviteManager inviteManager;
    /**
     * Time of the last http_response event that was sent. It starts at 0, so the first server
     * response always sends one.
     */
    long lastServerResponseTime;

    public static void start(Context context) {
        Intent intent = new Intent(context, InviteInstallActivity.class);
        // setFlags replaces any flags already on the intent. FLAG_ACTIVITY_NEW_TASK lets this
        // launch work from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_install);
        setTitle(R.string.title_inviteInstall);

        TextView inviteInstallButton = (TextView) findViewById(R.id.button_invite_install);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getSimpleName());

        ShapeBuilder shapeBuilder = new ShapeBuilder(this);
        int primaryColor = SkinManager.getSkin(shapeBuilder.context).getPrimaryColor();
        // The button background gets a stroke of width 2 in the skin's primary color, a
        // window-background fill and a 3.0 corner radius.
        shapeBuilder.setStroke(2, primaryColor);

        inviteInstallButton
                .setBackgroundDrawable(
                        shapeBuilder
                                .setSolidColor(R.color.windowBackground)
                                .setCornerRadius(3.0F)
                                .build());

        inviteInstallButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        wakeLock.acquire();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The lock is released only when it is held, because releasing a lock that is not held
        // throws. The catch lets pausing continue after any other failure.
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // inviteManager is set only after a button tap, so it is null if no transfer was ever
        // attempted.
        if (inviteManager != null) {
            inviteManager.stopZeroTraffic();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_invite_install) {
            final ProgressDialog progressDialog = showLoadingDialog(getString(R.string.message_inviteInstall_progress_starting));

            try {
                // The file to send is this app's own package file, looked up by package name.
                String apkPath = ShareUtils.getAppInfo(this, getPackageName()).filePath;
                // 启动零流量传输
                inviteManager = InviteManager.getInstance(this);
                inviteManager.startZeroTraffic(apkPath, "yingyonghui.apk", new InviteManager.ZeroTrafficListener() {
                    @Override
                    public void serverStartFailed() {
                        progressDialog.dismiss();
                        ToastUtils.showLong(getBaseContext(), R.string.toast_inviteInstall_start_failure);
                    }

                    @Override
                    public void informServerInfo(String ssid, String url) {
                        progressDialog.dismiss();
                        ZeroFlowInviteActivity.start(InviteInstallActivity.this, ssid, url);
                    }

                    @Override
                    public void serverResponse() {
                        long currentTime = System.currentTimeMillis();
                        // 间隔60秒提交一次数据
                        if (currentTime - lastServerResponseTime < 60 * 1000) {
                            return;
                        }
                        lastServerResponseTime = currentTime;
                        StatFactory.createEventBuilder("zero_invite_share").param("zero_invite_status", "http_response").send(InviteInstallActivity.this);
                    }
                });
            } catch (Exception e) {
                // Any failure while starting, such as in the APK lookup, only dismisses the dialog
                // and shows no toast.
                e.printStackTrace();
                progressDialog.dismiss();
            }

            // Both click events are sent whether or not the transfer started.
            StatFactory.createEvent("share_zero_invite_click").submit(this);
            StatFactory.createEventBuilderWithParam("zero_invite_share", "zero_invite_share_click", "zero_invite_share_freenetwork").send(this);
        }
    }

    @Override
    public final void scrollToTop() {

    }
}
