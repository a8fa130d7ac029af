/*
 * Runs the AnyShare QR handoff from both ends. The sender screen is run with an SSID until its QR
 * view holds a bitmap, and that bitmap is saved as a PNG. The scan activity is then started on
 * that file and must open the receive activity carrying the same SSID.
 */
package com.syrimex.market.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.syrimex.market.R;
import com.syrimex.market.activity.AnyShareQrcodeActivity;
import com.syrimex.market.activity.AnyShareReceiveActivity;
import com.syrimex.market.start.ProgramStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** AnyShare by QR code: the code one phone shows, read by the scan screen, joins its hotspot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreCaptureTest {
    private final ProgramStart program = new ProgramStart(false);
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        program.serve();
    }

    @After
    public void tearDown() {
        program.stop();
    }

    @Test
    public void scannedSenderCodeOpensReceiveWithItsHotspot() throws Exception {
        // The sender's screen, started as AnyShareSendScanFragment starts it.
        Intent show = new Intent(app, AnyShareQrcodeActivity.class).putExtra("wifi_ap_ssid", "SelroVan-Pixel-42");
        // run waits on this condition. Reading the bitmap before the view's drawable has become a
        // BitmapDrawable would make the cast on the next line throw.
        Activity sender = program.run(show, 1,
                () -> ((ImageView) program.current().findViewById(R.id.anyshare_qrcode_view)).getDrawable() instanceof BitmapDrawable);
        Bitmap code = ((BitmapDrawable) ((ImageView) sender.findViewById(R.id.anyshare_qrcode_view)).getDrawable()).getBitmap();
        File picture = new File(app.getCacheDir(), "sender-code.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality value of 100 is ignored and the saved picture keeps
            // the code's modules exactly as they were drawn, for the scan screen to decode.
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The scan screen decodes the picture and opens the receive screen.
        program.run(new Intent(app, CaptureActivity.class).setData(Uri.fromFile(picture)), 3, () -> program.screens.size() == 3);
        // program.screens now holds the sender, the scan screen and the screen the scan screen
        // opened. A size of 3 therefore means a screen was opened, and current() is that new
        // screen, whose intent is what the scan screen sent.
        Intent next = program.current().getIntent();

        assertNotNull("the scan screen opened nothing", next);
        assertEquals(AnyShareReceiveActivity.class.getName(), next.getComponent().getClassName());
        // The SSID has made the full trip: it was put on the sender's intent as wifi_ap_ssid,
        // encoded in the QR picture, and decoded back as capture_ssid.
        assertEquals("SelroVan-Pixel-42", next.getStringExtra("capture_ssid"));
    }
}
