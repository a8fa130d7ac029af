/*
 * Runs account requests against the local server started in setUp: login, posting a comment, and
 * creating an app set. The comment and app-set tests first sign in and then read the result back
 * with a list request. Each request is sent with commit2, and its answer is gathered by a NetReply
 * whose get runs the main looper until the answer arrives. Signing in saves the account through
 * AccountManager, so a later request can take its ticket.
 */
package com.syrimex.market.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.comment.AppCommentTarget;
import com.syrimex.market.feature.comment.CommentDraft;
import com.syrimex.market.feature.comment.ImagePair;
import com.syrimex.market.feature.comment.ReplyComposer;
import com.syrimex.market.feature.comment.ReplyStrategy;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.model.Comment;
import com.syrimex.market.net.request.AccountLoginRequest;
import com.syrimex.market.net.request.AppSetCreateRequest;
import com.syrimex.market.net.request.CommentListRequest;
import com.syrimex.market.net.request.UserAppSetListRequest;
import com.syrimex.market.net.response.AccountLoginParser;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.net.response.CommentListResponse;
import com.syrimex.market.start.ProgramStart;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Account jobs against the market server stand-in: login, posting a comment, creating an app set. */
@RunWith(RobolectricTestRunner.class)
public class NetAccountJobsTest {
    private final ProgramStart program = new ProgramStart(false);
    private Context context;
    /** The screen that posts: requests hold their owner weakly, so the test keeps it. */
    private final RequestOwner owner = new RequestOwner() {
        public boolean isDestroyed() {
            return false;
        }

        public String getOwnerId() {
            return "comment";
        }
    };

    @Before
    public void setUp() throws Exception {
        // Requests are built with Robolectric's application context.
        context = RuntimeEnvironment.getApplication();
        program.serve();
    }

    @After
    public void tearDown() {
        program.stop();
    }

    private AccountLoginParser login(String user, String password) throws Exception {
        NetReply<AccountLoginParser> reply = new NetReply<AccountLoginParser>();
        // commit2 sends the request; reply.get runs the main looper until the answer comes and
        // fails on an error.
        new AccountLoginRequest(context, user, password, reply).commit2();
        return reply.get();
    }

    /** Signs in as LoginFragment does on success: the account is saved for later requests. */
    private void signIn() throws Exception {
        AccountLoginParser response = login("alice", "alice123");
        // Saves the returned account data under the user name. AccountManager.getTicket reads it
        // back in the app-set test.
        AccountManager.onLoginSuccess(context, response.data, "alice");
    }

    @Test
    public void loginIsAcceptedWithThePasswordAndRefusedWithTheServersMessage() throws Exception {
        AccountLoginParser accepted = login("alice", "alice123");
        assertTrue(accepted.isSuccess());
        assertEquals("alice", accepted.data.userName);
        // A successful login must carry a non-empty ticket.
        assertFalse(accepted.data.ticket.isEmpty());

        AccountLoginParser refused = login("alice", "wrong");
        assertFalse(refused.isSuccess());
        // On refusal, the message is the server's own text, not an app string.
        assertEquals("Wrong account or password", refused.message);
    }

    @Test
    public void postedCommentShowsInTheAppsCommentList() throws Exception {
        signIn();
        final List<String> shown = new ArrayList<String>();
        // The callback only records the outcome: showMessage adds "ok", showError adds the error
        // text, and the other hooks are ignored.
        ReplyComposer composer = new ReplyComposer(new ReplyComposer.ReplyCallback() {
            public void onStrategyChanged(ReplyComposer replyComposer, ReplyStrategy strategy) {
            }

            public void onReplyChanged(ReplyComposer replyComposer, CommentDraft commentDraft) {
            }

            public void onDraftChanged(ImagePair imagePair) {
            }

            public void showMessage(String str) {
                shown.add("ok");
            }

            public void showError(String str) {
                shown.add("error: " + str);
            }

            public void resetInput() {
            }
        });
        // The comment targets app 101, the same id whose comments are read back below.
        composer.strategy = new AppCommentTarget(101, null, 230, "2.3.0");
        composer.setContent("Runs smoothly on my phone");
        composer.submit(context, owner);
        // Polls like NetReply.await, because the composer reports through its callback instead of
        // a NetReply.
        long end = System.currentTimeMillis() + ProgramStart.BOUND_MILLIS;
        while (shown.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // Exactly one "ok" must be recorded. An error entry would carry its text into the failure.
        assertEquals("[ok]", shown.toString());

        NetReply<CommentListResponse> list = new NetReply<CommentListResponse>();
        // Reads app 101's comment list back from the server.
        CommentListRequest.createAppRequest(context, 101, null, "0", list).commit2();
        List<String> texts = new ArrayList<String>();
        for (Comment comment : list.get().list) {
            texts.add(comment.commentContent);
        }
        assertTrue(texts.toString(), texts.contains("Runs smoothly on my phone"));
    }

    @Test
    public void createdAppSetShowsInTheUsersOwnSets() throws Exception {
        signIn();
        NetReply<BaseResponse<AppSet>> created = new NetReply<BaseResponse<AppSet>>();
        // Passes the ticket saved by signIn.
        new AppSetCreateRequest(context, AccountManager.getTicket(context), "Weekend games", "For rainy days", created).commit2();
        assertTrue(created.get().isSuccess());
        assertEquals("Weekend games", created.get().data.name);

        NetReply<AppListResponse<AppSet>> own = new NetReply<AppListResponse<AppSet>>();
        new UserAppSetListRequest(context, "alice", true, own).commit2();
        AppSet found = null;
        // Scans the user's own sets for the new name; the last match wins.
        for (AppSet set : own.get().list) {
            if ("Weekend games".equals(set.name)) {
                found = set;
            }
        }
        // The set must be listed and have its hot flag set.
        assertTrue(found != null && found.hot);
    }
}
