/*
 * Runs the invite flow end to end inside one Robolectric JVM, and separately checks the server's
 * answer when the app file is missing. The first test taps the invite button, fakes the hotspot
 * coming up by broadcast, and waits for the QR screen. It then decodes the displayed code back to
 * a URL, downloads from it over loopback HTTP and compares the bytes with the app's own file. The
 * second test starts the invite server alone for a file that does not exist and expects 404. Both
 * tests pick a free port first, and tearDown undoes the static settings the first test changes.
 */
package com.selrovan.anyshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selrovan.anyshare.AnyShareWebService.NanoHTTPServer;
import com.syrimex.market.R;
import com.syrimex.market.activity.ScreenViews;
import com.syrimex.market.activity.InviteInstallActivity;
import com.syrimex.market.activity.ZeroFlowInviteActivity;
import com.syrimex.market.start.ProgramStart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Invite install: the invite screen opens the hotspot and the small HTTP server, the next screen
 * shows a QR code with the server's address, and a browser that follows it downloads this app.
 * The hotspot state comes as the system's broadcast; its address is loopback by the setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteInstallTest {
    private final ProgramStart program = new ProgramStart(false);

    @After
    public void tearDown() {
        // Static state outlives the test, so the invite is stopped and the address override
        // cleared before the program stops.
        InviteManager.getInstance(RuntimeEnvironment.getApplication()).stopZeroTraffic();
        InviteManager.localAddressOverride = null;
        program.stop();
    }

    @Test
    public void inviteScreenServesThisAppToBrowserFollowingQrCode() throws Exception {
        program.serve();
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; the socket is closed right away so the invite
        // server can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            ShareConstant.WEB_SERVER_PORT = free.getLocalPort();
        }
        // Loopback makes the address in the QR code reachable from this JVM.
        InviteManager.localAddressOverride = InetAddress.getLoopbackAddress();
        InviteInstallActivity.start(app);
        Activity invite = program.run(shadowOf(app).getNextStartedActivity(), 1,
                () -> program.current().findViewById(R.id.button_invite_install).isShown());
        // Install reads whole, inside its 2 px border, and a tap starts the invite.
        TextView install = (TextView) ScreenViews.assertReads(invite, invite.getString(R.string.label_button_invite_install));
        assertTrue(install.getTotalPaddingLeft() + install.getLayout().getLineLeft(0) > 2);
        ScreenViews.tap(invite, install);
        // The broadcast is sent only after the hotspot receiver is registered; sent earlier, it
        // would reach nobody and the server would never start.
        program.until(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.intentFilter.hasAction(ShareWrapper.WIFI_AP_STATE_CHANGED_ACTION)), "the hotspot's listener");
        // Fakes the system's report that the hotspot is on.
        app.sendBroadcast(new Intent(ShareWrapper.WIFI_AP_STATE_CHANGED_ACTION)
                .putExtra(ShareWrapper.EXTRA_WIFI_AP_STATE, ShareWrapper.WIFI_AP_STATE_ENABLED));
        // The server starts 2 s after the hotspot; then the next screen opens with its QR code.
        Activity zeroFlow = program.run(program.settle(invite, ProgramStart.BOUND_MILLIS), 2, () -> program.screens.size() == 2
                && ((ImageView) program.current().findViewById(R.id.iv_qrcode_wlan_adress)).getDrawable() instanceof BitmapDrawable);
        assertEquals(ZeroFlowInviteActivity.class, zeroFlow.getClass());

        // The code is read back from the displayed bitmap, so the test checks what is on screen
        // rather than the string that was encoded.
        Bitmap code = ((BitmapDrawable) ((ImageView) zeroFlow.findViewById(R.id.iv_qrcode_wlan_adress)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The URL must end with the port and carry no path, which is why the request below adds
        // the slash.
        assertTrue(url, url.endsWith(":" + ShareConstant.WEB_SERVER_PORT));

        HttpURLConnection connection = (HttpURLConnection) new URL(url + "/").openConnection();
        // The root path must be answered with the APK's MIME type.
        assertEquals(200, connection.getResponseCode());
        assertEquals("application/vnd.android.package-archive", connection.getContentType());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            // Reads 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        // The body must equal the installed app's file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(app.getApplicationInfo().sourceDir).toPath()), body.toByteArray());
    }

    /** Without the app file the invite server answers 404, whatever the browser asks for. */
    @Test
    public void inviteServerAnswersNotFoundWhenAppFileIsGone() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            ShareConstant.WEB_SERVER_PORT = free.getLocalPort();
        }
        // Only the path is made; the file is never created, so the server has nothing to serve.
        File gone = new File(Files.createTempDirectory("invite").toFile(), "gone.apk");
        NanoHTTPServer server = new NanoHTTPServer(gone.getPath(), gone.getName());
        server.start();
        try {
            // A path and query that ask for the app still get 404, which shows the answer does not
            // depend on what is requested.
            URL url = new URL("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + ShareConstant.WEB_SERVER_PORT + "/download?app=1");
            assertEquals(404, ((HttpURLConnection) url.openConnection()).getResponseCode());
        } finally {
            // Stopped in finally so the port is released even when the assertion fails.
            server.stop();
        }
    }
}
