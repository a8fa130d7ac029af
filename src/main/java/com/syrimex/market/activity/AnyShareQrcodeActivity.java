/*
 * Shows a QR code that a receiver can scan to find this device's hotspot. onCreate reads the
 * "wifi_ap_ssid" extra and finishes at once if the intent or the extra is missing or empty.
 * Otherwise it builds a URL that carries the ssid and renders it with ShareUtils.createQrCode. The
 * toolbar item opens InviteInstallActivity, sets result code 301 and finishes.
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.feature.share.ShareUtils;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.skin.StatusBarColor;
import com.syrimex.market.skin.StatusBarStyle;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

@PageName(value = "AnyShareQrcode")
@SkinConfig(type= SkinType.TRANSPARENT)
@StatusBarStyle(getColor= StatusBarColor.LIGHT)
public class AnyShareQrcodeActivity extends BaseActivity2 {


    private ImageView qrcodeView;

    /**
     * Hotspot name taken from the launching intent; non-empty once onCreate gets past the validity
     * check.
     */
    private String ssid;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anyshare_generate_qrcode);
        boolean dataValid = true;
        Intent intent = getIntent();
        if(intent != null) {
            ssid = intent.getStringExtra("wifi_ap_ssid");
            if(TextUtils.isEmpty(ssid)) {
                dataValid = false;
            }
        } else {
            dataValid = false;
        }
        // Finishing before the title and view setup, and returning, keeps an empty ssid from
        // reaching the URL below.
        if(!dataValid) {
            finish();
            return;
        }
        setTitle(R.string.title_any_share_qrcode);
        qrcodeView = (ImageView) findViewById(R.id.anyshare_qrcode_view);

        String qrcodeUrl = "http://m.store.example?ssid=" + ssid;
        Bitmap bitmap = ShareUtils.createQrCode(this, qrcodeUrl);
        qrcodeView.setImageBitmap(bitmap);
    }

    @Override
    public final void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);
        toolbar.addMenuItem(new SimpleMenu(getBaseContext()).setTextRes(R.string.invite_install).setClickListener(
                new SimpleMenu.ItemClickListener() {
                    @Override
                    public void onClick(SimpleMenu simpleMenu) {
                        InviteInstallActivity.start(com.syrimex.market.activity.AnyShareQrcodeActivity.this);
                        StatFactory.createEvent("invite_install_click").send(AnyShareQrcodeActivity.this);
                        // The result is set before finish so it reaches a caller that started this
                        // screen for a result, which can tell this exit apart from a plain back.
                        AnyShareQrcodeActivity.this.setResult(301);
                        AnyShareQrcodeActivity.this.finish();
                    }
                }));
    }

    @Override
    public final void scrollToTop() {

    }
}
