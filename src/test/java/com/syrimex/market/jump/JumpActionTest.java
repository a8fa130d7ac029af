/*
 * Checks JumpAction and JumpProcessReceiver with no screen running. A JumpAction is built by hand
 * or from JSON and turned into a syrimexmarket link by toUri. jump() either broadcasts that link
 * to JumpProcessReceiver with the type InternalJump or, for browser, starts a view intent itself.
 * The receiver's jumpTo starts an activity for hosts a screen answers and shows a toast otherwise.
 * Results are read from Robolectric's recorded broadcasts, started activities and latest toast.
 */
package com.syrimex.market.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.syrimex.market.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules of jump links: how a JumpAction is read and written, and where the receiver sends it. */
@RunWith(RobolectricTestRunner.class)
public class JumpActionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void toUriEncodesPropsAndAddsPaneOnlyForShowList() {
        Uri showList = new JumpAction("showList").addProp("title", "a b").toUri(app, "Home", "pane");
        // Props come first, with spaces percent-encoded (a b becomes a%20b), then from_page.
        // paneName is added because the host is showList.
        assertEquals("syrimexmarket://showList?title=a%20b&from_page=Home&paneName=pane", showList.toString());
        Uri news = new JumpAction("newsList").toUri(app, "Home", "pane");
        // For any other host the pane argument is dropped, leaving only from_page.
        assertEquals("syrimexmarket://newsList?from_page=Home", news.toString());
    }

    @Test
    public void jsonActionJumpsThroughReceiverAndEmptyTypeDoesNot() throws Exception {
        JumpAction action = JumpAction.fromJson(new JSONObject(
                "{\"actionType\":\"appDetail\",\"actionProps\":{\"pkgname\":\"com.example.starrunner\"}}"));
        // A null third argument is accepted, and jump returns true once the link is broadcast.
        assertTrue(action.jump(app, "Home", null));
        Intent sent = lastBroadcast();
        assertEquals(JumpProcessReceiver.class.getName(), sent.getComponent().getClassName());
        assertEquals("syrimexmarket://appDetail?pkgname=com.example.starrunner&from_page=Home",
                sent.getStringExtra("PARAM_REQUIRED_STRING_JUMP_URI"));
        assertEquals("InternalJump", sent.getStringExtra("PARAM_REQUIRED_STRING_JUMP_TYPE"));

        // The broadcast count taken before the empty action shows that nothing further is sent.
        int count = shadowOf(app).getBroadcastIntents().size();
        // {} has no actionType, so jump returns false.
        assertFalse(JumpAction.fromJson(new JSONObject("{}")).jump(app, "Home", null));
        assertEquals(count, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void mustHaveCategoryJumpsToItsShowList() {
        // The id 50136 becomes a showList link with a title and showPlace, rather than a link with
        // its own host.
        assertTrue(new JumpAction("tagCategoryDetail").addProp("id", "50136").jump(app, "Home", null));
        Uri link = Uri.parse(lastBroadcast().getStringExtra("PARAM_REQUIRED_STRING_JUMP_URI"));
        assertEquals("showList", link.getHost());
        assertEquals(app.getString(R.string.title_NecessaryApp), link.getQueryParameter("title"));
        assertEquals("feature", link.getQueryParameter("showPlace"));
    }

    @Test
    public void browserJumpOpensItsUrlAndRefusesWithoutOne() {
        // browser skips the receiver: jump starts an ACTION_VIEW activity with the url prop as its
        // data.
        assertTrue(new JumpAction("browser").addProp("url", "http://127.0.0.1/page").jump(app, "Home", null));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/page", opened.getDataString());

        // Without a url prop nothing starts, and the toast reads toast_baseJump_urlNull.
        assertFalse(new JumpAction("browser").addProp("title", "no url").jump(app, "Home", null));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.toast_baseJump_urlNull), lastToast());
    }

    @Test
    public void receiverOpensLinksSomeScreenAnswersOnly() {
        // jumpTo takes the link and type directly, the same pair the receiver reads from its
        // broadcast extras.
        assertTrue(JumpProcessReceiver.jumpTo(app, Uri.parse("syrimexmarket://topicList"), "InternalJump"));
        assertEquals("topicList", shadowOf(app).getNextStartedActivity().getData().getHost());

        // No screen answers noSuchPage, so jumpTo returns false, starts nothing and shows
        // not_support_uri.
        assertFalse(JumpProcessReceiver.jumpTo(app, Uri.parse("syrimexmarket://noSuchPage"), "InternalJump"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.not_support_uri), lastToast());
    }

    @Test
    public void receiverRefusesInstallNoticeWithoutPackage() {
        // The notice carries a version code but no package name, so the receiver shows the
        // install-failed toast.
        Intent notice = new Intent(app, JumpProcessReceiver.class);
        notice.putExtra("PARAM_REQUIRED_STRING_JUMP_TYPE", "DownloadCompleted");
        notice.putExtra("PARAM_REQUIRED_INT_VERSION_CODE", 230);
        new JumpProcessReceiver().onReceive(app, notice);
        assertEquals(app.getString(R.string.toast_jumpProcess_installFaild), lastToast());
    }

    /**
     * The newest broadcast is the one the jump under test sent. This fails with an index error if
     * nothing was broadcast.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private static String lastToast() {
        // Pending main-looper work runs first, so a toast posted by the call under test is shown
        // before it is read. Its text sits in the view text_toast inside the toast's own view.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText().toString();
    }
}
