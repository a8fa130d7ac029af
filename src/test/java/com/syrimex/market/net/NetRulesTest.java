/*
 * Checks the rules the requests rest on, mostly without a server. It covers error messages for
 * failed, unparsable and bad-status answers, and the base URL under host override and the HTTPS
 * developer option. It also checks where annotated fields land in a request body, how list paging
 * and end flags are read, and which result codes count as success. tearDown stops the program and
 * clears the static host override, so no test leaks them to the next.
 */
package com.syrimex.market.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.syrimex.market.R;
import com.syrimex.market.feature.debug.DeveloperOptions;
import com.syrimex.market.net.request.CategoryAppListRequest;
import com.syrimex.market.net.request.CommentListRequest;
import com.syrimex.market.net.request.ModifyPasswordRequest;
import com.syrimex.market.net.request.NormalShowListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.net.response.RetryResponse;
import com.syrimex.market.start.ProgramStart;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the requests rest on: where they go, what they send, how answers and errors are read. */
@RunWith(RobolectricTestRunner.class)
public class NetRulesTest {
    /**
     * Maps each list item to its name field, so the parsed lists below are plain strings.
     */
    private static final JsonUtil.JsonParser<String> NAMES = new JsonUtil.JsonParser<String>() {
        public String parse(JSONObject obj) {
            return obj.optString("name");
        }
    };
    private final ProgramStart program = new ProgramStart(false);
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        program.stop();
        // hostOverride is static; clearing it keeps later tests on the default host.
        ApiUrls.hostOverride = null;
    }

    @Test
    public void failedCallsReachTheErrorListenerWithTheAppsMessage() throws Exception {
        program.serve();
        // Serving and then stopping at once leaves nothing answering at the request's address.
        program.stop();
        NetReply<AppListResponse<com.syrimex.market.model.AppInfo>> reply = new NetReply<AppListResponse<com.syrimex.market.model.AppInfo>>();
        new CategoryAppListRequest(context, null, null, reply).commit2();
        // Uses await rather than get, since get throws when an error is delivered.
        assertEquals(context.getString(R.string.requestError_connectFailed), reply.await().error.message);

        // A parse failure is handed on wrapped in a VolleyError (ApiRequest); the cause decides the message.
        CommentListRequest comments = CommentListRequest.createAppRequest(context, 101, null, "0", null);
        try {
            // A compatLevel of 2 must be refused with a RuntimeException, whose wrapped cause
            // selects the compatibility message.
            comments.decodeAndParse("{\"resultid\":0,\"list\":[],\"compatLevel\":2}");
            fail("a newer comment format must be refused");
        } catch (RuntimeException e) {
            assertEquals(context.getString(R.string.hint_commentList_compatible),
                    new RequestError(context, new VolleyError(e)).message);
        }
        try {
            // Non-JSON text must raise JSONException, which maps to the parse-error message.
            comments.decodeAndParse("<html>");
            fail("a non-JSON answer must be refused");
        } catch (JSONException e) {
            assertEquals(context.getString(R.string.requestError_parseJsonException),
                    new RequestError(context, new VolleyError(e)).message);
        }
        // A 404 response maps to the status message formatted with the code.
        VolleyError status = new VolleyError(new NetworkResponse(404, new byte[0], false, 0, null));
        assertEquals(String.format(context.getString(R.string.requestError_apiStatusCodeException), 404),
                new RequestError(context, status).message);
    }

    @Test
    public void hostOverrideAndHttpsSettingGiveTheUrl() {
        // With HTTPS off and no override, the default host is used over http.
        DeveloperOptions.setBooleanOption(context, DeveloperOptions.KEY_BOOLEAN_HTTPS_ENABLED, false);
        assertEquals("http://mobile.market.example/market/api", ApiUrls.getBaseUrl(context));

        // The override replaces host and port in the base URL.
        ApiUrls.hostOverride = "127.0.0.1:8123";
        assertEquals("http://127.0.0.1:8123/market/api", ApiUrls.getBaseUrl(context));
        // applyHostOverride also rewrites other URLs, keeping their path and query.
        assertEquals("http://127.0.0.1:8123/basiclog/block?a=1",
                ApiUrls.applyHostOverride("http://log.store.example/basiclog/block?a=1"));

        DeveloperOptions.setBooleanOption(context, DeveloperOptions.KEY_BOOLEAN_HTTPS_ENABLED, true);
        // The HTTPS setting still switches the scheme when an override is set.
        assertEquals("https://127.0.0.1:8123/market/api", ApiUrls.getBaseUrl(context));
    }

    @Test
    public void fieldsGoWhereTheirAnnotationsSay() throws Exception {
        // setParentId(7) must land inside params.
        NormalShowListRequest show = new NormalShowListRequest(context, "feature", 602, null).setParentId(7);
        JSONObject body = ((SelroVanRequest<?>) show).buildBody();
        JSONObject params = body.getJSONObject("params");
        assertEquals("showlist.find", body.getString("type"));
        assertEquals(602, params.getInt("distinctId"));
        assertEquals(7, params.getInt("parentId"));
        assertEquals(0, params.getInt("indexStart"));
        assertFalse(body.getBoolean("forCache"));
        // Each field appears only at its annotated level: forCache at the top, parentId and
        // filters not there, and forCache not inside params.
        assertFalse(body.has("parentId") || body.has("filters") || params.has("forCache"));

        // With a null ticket, no ticket key is sent.
        JSONObject password = ((SelroVanRequest<?>) new ModifyPasswordRequest(context, null, "old-secret", "new-secret", null)).buildBody();
        assertFalse(password.has("ticket"));
        // The body's password values must differ from the plain inputs and from each other.
        assertNotEquals("old-secret", password.getString("oldPassword"));
        assertNotEquals(password.getString("oldPassword"), password.getString("newPassword"));
    }

    @Test
    public void listPagingAndEndFlag() throws Exception {
        AppListResponse<String> sent = AppListResponse.parseList(
                "{\"resultid\":0,\"list\":[{\"name\":\"a\"}],\"total\":5,\"nextIndexStart\":3,\"end\":true}", NAMES);
        assertEquals(3, sent.getNextStart());
        assertTrue(sent.isEnd());

        AppListResponse<String> derived = AppListResponse.parseList(
                "{\"resultid\":0,\"list\":[{\"name\":\"a\"},{\"name\":\"b\"}],\"total\":4,\"nextIndexStart\":4}", NAMES);
        assertTrue(derived.isEnd());
        AppListResponse<String> more = AppListResponse.parseList(
                "{\"resultid\":0,\"list\":[{\"name\":\"a\"}],\"total\":4,\"nextIndexStart\":1}", NAMES);
        assertFalse(more.isEnd());
        AppListResponse<String> noIndex = AppListResponse.parseList("{\"resultid\":0,\"list\":[{\"name\":\"a\"}]}", NAMES);
        // Without nextIndexStart, the next start is the given start plus the item count: 10 + 1 =
        // 11.
        assertEquals(11, noIndex.getNextStart(10));
        // An empty list counts as the end.
        assertTrue(AppListResponse.parseList("{\"resultid\":0,\"list\":[]}", NAMES).isEnd());

        // A bare JSON array parses into the list and counts as the end.
        AppListResponse<String> bare = AppListResponse.parseArray("[{\"name\":\"a\"},{\"name\":\"b\"}]", NAMES);
        assertEquals("b", bare.list.get(1));
        assertTrue(bare.isEnd());
    }

    @Test
    public void successCodes() throws Exception {
        // A resultid of 0, or a retCode of "0", means success.
        assertTrue(BaseResponse.parseStatus("{\"resultid\":0}").isSuccess());
        assertTrue(BaseResponse.parseStatus("{\"retCode\":\"0\"}").isSuccess());
        // resultid takes precedence over result, so code 3 is a failure even though result is 0.
        BaseResponse first = BaseResponse.parseStatus("{\"resultid\":3,\"result\":0}");
        assertEquals(3, first.code);
        assertFalse(first.isSuccess());

        // Strict success reads result 1 as success and result 0 as failure.
        assertTrue(BaseResponse.enableStrictSuccess(BaseResponse.parseStatus("{\"result\":1}")).isSuccess());
        assertFalse(BaseResponse.enableStrictSuccess(BaseResponse.parseStatus("{\"result\":0}")).isSuccess());

        // RetryResponse counts only resultid 1 as success here; 0 and -8 are not.
        assertTrue(new RetryResponse(context, BaseResponse.parseStatus("{\"resultid\":1}")).isSuccess());
        assertFalse(new RetryResponse(context, BaseResponse.parseStatus("{\"resultid\":0}")).isSuccess());
        assertFalse(new RetryResponse(context, BaseResponse.parseStatus("{\"resultid\":-8}")).isSuccess());
    }
}
