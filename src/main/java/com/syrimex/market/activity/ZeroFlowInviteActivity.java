/*
 * Shows the two steps for installing without mobile data: join the network named by ssid, then
 * open the given address, which is also drawn as a QR code. Both values must arrive as extras or
 * the activity closes at once. A dim-screen wake lock is held while the screen is in the
 * foreground, and closing the activity stops the zero-traffic sharing through InviteManager.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovan.anyshare.InviteManager;
import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.feature.share.ShareUtils;
import com.syrimex.market.log.PageName;
import com.syrimex.market.util.ShapeBuilder;

@PageName(value = "ZeroFlowInviteYyh")
public class ZeroFlowInviteActivity extends BaseActivity2 {
    /**
     * Created in onCreate, acquired in onResume and released in onPause, so it is held only while
     * the activity is in the foreground.
     */
    private PowerManager.WakeLock wakeLock = null;
    private String ssid;
    private String url;
    private TextView firstStepView;
    private TextView secondStepView;
    private ImageView qrCodeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isValid = false;
        Intent intent = getIntent();
        if (intent != null) {
            ssid = intent.getStringExtra("ssid");
            url = intent.getStringExtra("url");
            // Both extras must be non-empty; either one missing ends the activity before any
            // layout is set.
            if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(url)) {
                isValid = true;
            }
        }
        if (!isValid) {
            finish();
            return;
        }
        setContentView(R.layout.activity_invite_zero_flow);

        setTitle(R.string.invite_install);

        TextView stepOne = (TextView) findViewById(R.id.text_invite_step1);
        TextView stepTwo = (TextView) findViewById(R.id.text_invite_step2);
        firstStepView = (TextView) findViewById(R.id.text_invite_step1_content);
        secondStepView = (TextView) findViewById(R.id.text_invite_step2_content);

        // A single rounded drawable in the primary colour is shared as the background of both step
        // labels.
        GradientDrawable back = new ShapeBuilder(this).primaryColor().cornerRadius(11.0f).build();
        stepOne.setBackgroundDrawable(back);
        stepTwo.setBackgroundDrawable(back);

        qrCodeView = (ImageView) findViewById(R.id.iv_qrcode_wlan_adress);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Zero");       // 没有touch事件锁屏不会有动作

        // The string resources are format templates; the network name and the address are inserted
        // and the result is rendered as HTML.
        firstStepView.setText(Html.fromHtml(String.format(getResources().getString(R.string.first_step_zeroflow), ssid)));
        secondStepView.setText(Html.fromHtml(String.format(getResources().getString(R.string.second_step_zeroflow), url)));

        Bitmap bitmap = ShareUtils.createQrCode(this, "http://" + url);
        qrCodeView.setImageBitmap(bitmap);
    }

    @Override
    public void onResume() {
        super.onResume();
        wakeLock.acquire();     // Activity可见时，屏幕保持不关闭
    }

    @Override
    public void onDestroy() {
        // Sharing is stopped before the base class is torn down, whether or not setup completed.
        InviteManager.getInstance(this).stopZeroTraffic();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (wakeLock != null) {
            // Exceptions from release, such as releasing a lock that is not held, are swallowed so
            // pausing always reaches super.onPause.
            try {
                wakeLock.release();     // 让系统电源管理服务释放电源锁
            } catch (Throwable th) {
            }
        }
        super.onPause();
    }

    @Override
    public final void scrollToTop() {
    }

    public static void start(Context context, String ssid, String url) {
        Intent intent = new Intent(context, ZeroFlowInviteActivity.class);
        intent.putExtra("ssid", ssid);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
