package com.selrovan.anyshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selrovan.anyshare.AnyShareCore.receive.ReceiveManager;
import com.selrovan.anyshare.AnyShareCore.receive.ReceiveTask;
import com.selrovan.anyshare.AnyShareCore.receive.Receiver;
import com.selrovan.anyshare.AnyShareModel.Message;
import com.selrovan.anyshare.AnyShareModel.Neighbor;
import com.selrovan.anyshare.AnyShareModel.ShareItem;
import com.syrimex.market.R;
import com.syrimex.market.activity.AnyShareDispatchActivity;
import com.syrimex.market.activity.AnyShareHistoryActivity;
import com.syrimex.market.activity.AnyShareQrcodeActivity;
import com.syrimex.market.activity.AnyShareSelfActivity;
import com.syrimex.market.activity.ScreenViews;
import com.syrimex.market.feature.theme.FeatureSwitch;
import com.syrimex.market.start.ProgramStart;
import com.syrimex.market.util.StorageUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The send job through the AnyShare screens, with both ends of the transfer in one JVM over
 * loopback: the send screen's ShareManager finds itself as the neighbour (discovery broadcasts go to
 * loopback by the UdpManager setting), and its ShareHandler also runs the receive side, standing in
 * for the nearby phone that accepts the offer. The hotspot state comes as the system's broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTransferTest {
    private final ProgramStart program = new ProgramStart(false);
    /** This run's hold on the AnyShare ports. */
    private FileLock ports;

    /**
     * The program's AnyShare ports (UDP and TCP 10000) are fixed, one set on a machine: another run
     * of these tests at once would take the other's messages and connections. Waits until no other
     * run on the machine holds them.
     */
    @Before
    public void setUp() throws Exception {
        FileChannel lock = FileChannel.open(new File(System.getProperty("java.io.tmpdir"), "anyshare-ports.lock").toPath(),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        for (long end = System.currentTimeMillis() + ProgramStart.BOUND_MILLIS; (ports = lock.tryLock()) == null; Thread.sleep(40)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the AnyShare ports not free of another run within " + ProgramStart.BOUND_MILLIS + " ms");
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        try {
            ShareManager.getInstance(RuntimeEnvironment.getApplication()).stop();
            // Its teardown releases the sockets on the share thread, which then ends.
            program.until(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(thread -> thread.isAlive() && thread.getName().equals("ShareThread")), "the share thread's end");
            UdpManager.broadcastOverride = null;
            FeatureSwitch.setNightMode(RuntimeEnvironment.getApplication(), Configuration.UI_MODE_NIGHT_NO);
            program.stop();
        } finally {
            ports.channel().close();
        }
    }

    @Test
    public void sendScreenSendsChosenAppToNeighbourWithProgressQrCodeAndHistory() throws Exception {
        program.serve();
        UdpManager.broadcastOverride = "127.0.0.1";
        Application app = RuntimeEnvironment.getApplication();
        FeatureSwitch.setNightMode(app, Configuration.UI_MODE_NIGHT_YES);
        // A folder with a file on the storage, for the Files tab.
        File folder = new File(StorageUtils.getStoragePaths(app)[0], "Photos");
        folder.mkdirs();
        Files.write(new File(folder, "beach.jpg").toPath(), new byte[] {1, 2, 3});
        AnyShareSelfActivity.start(app);
        Activity self = program.run(shadowOf(app).getNextStartedActivity(), 1,
                () -> program.current().findViewById(R.id.btn_anyShare_self_send).isShown());
        ScreenViews.tap(self, self.findViewById(R.id.btn_anyShare_self_send));
        AnyShareDispatchActivity send = (AnyShareDispatchActivity) program.run(program.settle(self, ProgramStart.BOUND_MILLIS), 2,
                () -> program.screens.size() == 2 && program.current().findViewById(R.id.egg_grid_name) != null
                        && ((ImageView) program.current().findViewById(R.id.egg_grid_icon)).getDrawable() instanceof BitmapDrawable);

        // Tap the first app's cell (this app itself, the only one): it is chosen, and the title
        // bar's menu, which reads against the bar, offers to unchoose all; "Select all" chooses it again.
        View name = ScreenViews.assertReads(send, ((TextView) send.findViewById(R.id.egg_grid_name)).getText().toString());
        ScreenViews.assertReads(send, ((TextView) send.findViewById(R.id.egg_grid_size)).getText().toString());
        String appName = ((TextView) name).getText().toString();
        View item = name;
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        View icon = send.findViewById(R.id.egg_grid_icon);
        Bitmap iconShot = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(iconShot));
        int iconMiddle = iconShot.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        assertTrue("the cell shows the app's own icon (ic_launcher's blue, dimmed at night)",
                Color.blue(iconMiddle) > 2 * Color.red(iconMiddle) && Color.blue(iconMiddle) > Color.green(iconMiddle));
        // The Files tab's path bar reads at night (the pager slides as the window draws).
        ScreenViews.tap(send, ScreenViews.assertReads(send, app.getString(R.string.arr_anyShareDispatch_sdCard)));
        RecyclerView path = (RecyclerView) send.findViewById(R.id.recycler_anyShare_file_selector);
        ListView files = (ListView) send.findViewById(R.id.listView_anyShare_file_selector);
        String storage = app.getString(R.string.text_chooseFile_sdCard);
        program.until(() -> drawn(send) && whole(crumb(path, storage)) && fileRow(files, "Photos(1)") != null, "the Files tab");
        program.show(send);
        TextView crumb = (TextView) crumb(path, storage).findViewById(R.id.text_file_selector_name);
        ScreenViews.assertReads(send, crumb, crumb.getCurrentTextColor());
        // A folder's row shows the arrow that leads into it.
        ImageView arrow = (ImageView) fileRow(files, "Photos(1)").findViewById(R.id.arrow_file_selector);
        assertTrue("the folder's arrow has no image", arrow.getDrawable() != null);
        ScreenViews.assertDrawnReads(send, arrow);
        // Inside a folder the crumbs stand side by side, "Storage" in view, and its tap opens it again.
        ScreenViews.tap(send, fileRow(files, "Photos(1)"));
        program.until(() -> drawn(send) && whole(crumb(path, "Photos")) && fileRow(files, "beach.jpg") != null, "the folder Photos");
        program.show(send);
        assertTrue("the Storage crumb shows beside the folder's", whole(crumb(path, storage)));
        ScreenViews.tap(send, crumb(path, storage));
        program.until(() -> path.getAdapter().getItemCount() == 1 && fileRow(files, "Photos(1)") != null, "the storage again");
        ScreenViews.tap(send, ScreenViews.assertReads(send, app.getString(R.string.arr_anyShareDispatch_app)));
        View cell = item;
        program.until(() -> drawn(send) && whole(cell), "the Apps tab");
        program.show(send);
        ScreenViews.tap(send, item);
        assertEquals(1, AnyShareDispatchActivity.getSendItems().size());
        TextView menu = send.simpleMenu.titleView;
        assertEquals(app.getString(R.string.menu_cancel_select_all), menu.getText().toString());
        ScreenViews.assertReads(send, menu, menu.getCurrentTextColor());
        ScreenViews.tap(send, menu);
        assertEquals(0, AnyShareDispatchActivity.getSendItems().size());
        assertEquals(app.getString(R.string.menu_select_all), menu.getText().toString());
        ScreenViews.tap(send, menu);
        assertEquals(1, AnyShareDispatchActivity.getSendItems().size());

        // Confirm: the hotspot opens.
        // The search page tells one file as one.
        ScreenViews.tap(send, send.findViewById(R.id.anyShare_dispatch_file_sure));
        program.until(() -> send.findViewById(R.id.text_send_files_info) != null, "the search page");
        String one = ((TextView) send.findViewById(R.id.text_send_files_info)).getText().toString();
        assertTrue(one, one.startsWith("1 file, "));
        app.sendBroadcast(new Intent(ShareWrapper.WIFI_AP_STATE_CHANGED_ACTION)
                .putExtra(ShareWrapper.EXTRA_WIFI_AP_STATE, ShareWrapper.WIFI_AP_STATE_ENABLED));
        program.until(() -> send.wifiApSsid != null, "the hotspot's name");

        // The QR code invites with the hotspot's name.
        assertTrue(send.wifiApSsid, send.wifiApSsid.startsWith(ShareConstant.WIFI_HOT_SPOT_SSID_PREFIX + "-"));
        send.findViewById(R.id.btn_anyShare_zxing_send).performClick();
        Activity qr = Robolectric.buildActivity(AnyShareQrcodeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.anyshare_qrcode_view)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The bitmap is the code alone, with a 1-module margin, as PURE_BARCODE reads it; the finder
        // search misses some of the random hotspot names' codes.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals("http://m.store.example?ssid=" + send.wifiApSsid, text);
        // The code shows whole below the title bar, whose texts read on the bar.
        View title = ScreenViews.assertReads(qr, qr.getString(R.string.title_any_share_qrcode));
        ScreenViews.assertReads(qr, qr.getString(R.string.invite_install));
        View codeView = qr.findViewById(R.id.anyshare_qrcode_view);
        Rect shown = new Rect();
        int[] bar = new int[2];
        title.getLocationInWindow(bar);
        assertTrue(codeView.getGlobalVisibleRect(shown) && shown.height() == codeView.getHeight() && shown.top >= bar[1] + title.getHeight());

        // The sender starts 2 s after the hotspot and finds the nearby phone.
        View neighbour = send.findViewById(R.id.anyshare_send_neighor0);
        program.until(() -> neighbour.getVisibility() == View.VISIBLE, "the nearby phone");

        // The nearby phone opens its receive screen; its receive side joins the running handler, as
        // it would once connected to the hotspot.
        self.findViewById(R.id.btn_anyShare_self_receive).performClick();
        Activity receive = program.run(shadowOf(app).getNextStartedActivity(), 3, () -> program.screens.size() == 3
                && ((ViewGroup) program.current().findViewById(R.id.frame_fragments_content)).getChildCount() > 0);
        Method initReceive = ShareManager.class.getDeclaredMethod("initReceive");
        initReceive.setAccessible(true);
        initReceive.invoke(ShareManager.getInstance(app));

        neighbour.performClick();
        program.until(() -> isShown(send.findViewById(R.id.anyShare_transfer_button))
                && isShown(receive.findViewById(R.id.anyShare_transfer_button)), "both ends' last button");
        TextView sendButton = (TextView) send.findViewById(R.id.anyShare_transfer_button);
        TextView receiveButton = (TextView) receive.findViewById(R.id.anyShare_transfer_button);
        // Each end tells one file as one.
        for (String info : new String[] {((TextView) send.findViewById(R.id.send_transfer_fileInfo)).getText().toString(),
                ((TextView) receive.findViewById(R.id.receive_transfer_file_info)).getText().toString()}) {
            assertTrue(info, info.startsWith("1 file, "));
        }
        String sent = program.show(send);
        assertTrue(sent, sent.contains("100%"));
        assertEquals(app.getString(R.string.text_anyShare_transfer_operate_reSend), sendButton.getText().toString());
        String got = program.show(receive);
        assertTrue(got, got.contains("100%"));
        assertEquals(app.getString(R.string.text_anyShare_transfer_operate_history), receiveButton.getText().toString());
        File source = new File(app.getApplicationInfo().sourceDir);
        File[] copies = new File(ShareManager.getSubReceiveDir(ShareConstant.TYPE.APP)).listFiles();
        assertEquals(1, copies.length);
        File copy = copies[0];
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
        // At night each side's row reads on the page: the file name and "Done".
        for (Activity side : new Activity[] {send, receive}) {
            ScreenViews.assertReads(side, side.getString(R.string.text_anyShareTransfer_finish));
            TextView file = (TextView) side.findViewById(R.id.text_shareTransferItem_title);
            ScreenViews.assertReads(side, file, file.getCurrentTextColor());
        }
        // The receiver's Install, tapped, offers the received apk to the installer.
        ScreenViews.tap(receive, ScreenViews.assertReads(receive, receive.getString(R.string.text_anyShareButton_install)));
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

        // The receive screen's button opens the history, which lists the file.
        receiveButton.performClick();
        Activity history = program.run(shadowOf(app).getNextStartedActivity(), 4, () -> program.screens.size() == 4
                && program.current().findViewById(R.id.anyShare_history_title) != null
                && ((TextView) program.current().findViewById(R.id.anyShare_history_title)).getText().toString().contains(appName));
        assertEquals(AnyShareHistoryActivity.class, history.getClass());
        String listed = program.show(history);
        assertTrue(listed, listed.contains(appName));
        // Its row's button reads on its fill, and its tap opens the installed app.
        TextView rowButton = (TextView) history.findViewById(R.id.anyShare_history_button);
        ScreenViews.assertReads(history, rowButton, rowButton.getCurrentTextColor());
        ScreenViews.tap(history, rowButton);
        assertEquals(Intent.ACTION_MAIN, shadowOf(app).getNextStartedActivity().getAction());

        // The first screen's "History" reads on its box and opens the history too.
        TextView historyButton = (TextView) self.findViewById(R.id.btn_anyShare_self_history);
        ScreenViews.assertReads(self, historyButton, historyButton.getCurrentTextColor());
        ScreenViews.tap(self, historyButton);
        assertEquals(AnyShareHistoryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A file name from the peer that leaves the receive folder is refused and reported, not written. */
    @Test
    public void peerFileNameLeavingReceiveFolderIsRefused() throws Exception {
        File dir = Files.createTempDirectory("anyshare").toFile();
        ShareManager.setReceiveDir(new File(dir, "in").getPath());
        final List<String> reported = new ArrayList<String>();
        ShareManager manager = ShareManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setAnyShareException(new AnyShareException() {
            @Override
            public void onReceiveTaskException(Throwable e, ShareItem shareItem) {
                reported.add(shareItem.mShareFileName + ": " + e.getMessage());
            }
        });
        ShareItem offered = new ShareItem("../escape.bin:10:" + ShareConstant.TYPE.FILE + ":null:null:null:0:0");
        Neighbor sender = new Neighbor();
        sender.ip = "127.0.0.1";
        ShareHandler handler = new ShareHandler(Looper.getMainLooper());
        // The sender listens, as its SendServer does, and ends the connection.
        try (ServerSocket server = new ServerSocket()) {
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(ShareConstant.PORT));
            new Thread(() -> {
                try {
                    server.accept().close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }).start();
            handler.init(manager);
            new ReceiveTask(handler, new Receiver(new ReceiveManager(handler), sender, new ShareItem[]{offered})).run();
        } finally {
            handler.release();
        }
        assertEquals(1, reported.size());
        assertTrue(reported.get(0), reported.get(0).startsWith("../escape.bin: Receive path outside"));
        assertFalse(new File(dir, "in/escape.bin").exists());
    }

    /** The UDP message format: fields in order, a NUL at the end, an addition that holds colons. */
    @Test
    public void protocolMessagesReadBackAsWritten() {
        Message message = new Message();
        message.senderAlias = "phone";
        message.portraitIcon = 3;
        message.senderIp = "10.0.0.2";
        message.commandNum = ShareConstant.Command.SEND_FILE_REQ;
        message.recipient = ShareConstant.CommandRecipient.FILE_RECEIVE;
        ShareItem item = new ShareItem();
        item.mShareFileName = "a.apk";
        item.mShareFileSize = 1234;
        item.mAppPackageName = "com.example.a";
        message.addition = item.toString() + item.toString();

        Message read = new Message(message.toProtocolString());
        assertEquals("phone", read.senderAlias);
        assertEquals(ShareConstant.Command.SEND_FILE_REQ, read.commandNum);
        assertEquals(ShareConstant.CommandRecipient.FILE_RECEIVE, read.recipient);
        String[] files = read.addition.split("\0");
        assertEquals(2, files.length);
        ShareItem offered = new ShareItem(files[1]);
        assertEquals("a.apk", offered.mShareFileName);
        assertEquals(1234, offered.mShareFileSize);
        assertEquals("com.example.a", offered.mAppPackageName);

        // A message with nothing added carries the word "null" on the wire.
        message.addition = null;
        assertEquals("null", new Message(message.toProtocolString()).addition);
        assertNull(new Message("1:a:0:ip:0:100").addition);
    }

    private static boolean isShown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Draws the window once, as each frame does (a pager slides as the window draws). */
    private static boolean drawn(Activity screen) {
        View window = screen.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** Whether the view shows whole in the window. */
    private static boolean whole(View view) {
        Rect shown = new Rect();
        return view != null && view.isShown() && view.getGlobalVisibleRect(shown)
                && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }

    /** The path bar's crumb that reads the name, if the bar holds one. */
    private static View crumb(RecyclerView bar, String name) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (name.contentEquals(((TextView) bar.getChildAt(i).findViewById(R.id.text_file_selector_name)).getText())) {
                return bar.getChildAt(i);
            }
        }
        return null;
    }

    /** The file list's row whose title reads the text, if it shows one. */
    private static View fileRow(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.text_file_selector_title);
            if (name != null && title.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
