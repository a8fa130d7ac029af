/*
 * Runs catalog requests against the local server started in setUp. One test walks a category list
 * page by page, one runs a keyword search, and one sends two detail requests as one group. Each
 * answer is collected through a NetReply, which runs the main looper until it arrives.
 */
package com.syrimex.market.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.request.AppDetailByIdRequest;
import com.syrimex.market.net.request.AppDetailCommentListRequest;
import com.syrimex.market.net.request.CategoryAppListRequest;
import com.syrimex.market.net.request.SearchRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.response.CommentListResponse;
import com.syrimex.market.net.response.SearchResponse;
import com.syrimex.market.start.ProgramStart;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Catalog jobs against the market server stand-in: a paged list, a search, the app detail batch. */
@RunWith(RobolectricTestRunner.class)
public class NetCatalogJobsTest {
    private final ProgramStart program = new ProgramStart(false);
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        program.serve();
    }

    @After
    public void tearDown() {
        program.stop();
    }

    @Test
    public void listPagesByStartAndSizeUntilTheEndFlag() throws Exception {
        List<Integer> ids = new ArrayList<Integer>();
        int pages = 0;
        int total;
        AppListResponse<AppInfo> page;
        do {
            NetReply<AppListResponse<AppInfo>> reply = new NetReply<AppListResponse<AppInfo>>();
            CategoryAppListRequest request = new CategoryAppListRequest(context, null, null, reply);
            // Four apps per page, starting after the apps already collected. With 10 apps, for
            // example, the starts are 0, 4 and 8, three pages in all.
            request.pageSize = 4;
            request.startIndex = ids.size();
            request.commit2();
            page = reply.get();
            pages++;
            for (AppInfo app : page.list) {
                // A repeated id would mean the start index was ignored.
                assertFalse("page " + pages + " repeats " + app.name, ids.contains(app.appId));
                ids.add(app.appId);
            }
            total = page.getTotal();
            // The next start must equal the count collected so far.
            assertEquals(ids.size(), page.getNextStart());
            // The end flag must be set exactly when the collected count reaches the total.
            assertEquals(ids.size() >= total, page.isEnd());
        } while (!page.isEnd() && pages < 10);
        // At least two pages show that paging was actually used.
        assertTrue(pages >= 2);
        assertEquals(total, ids.size());
    }

    @Test
    public void searchAnswersTheAppsMatchingTheKeyword() throws Exception {
        NetReply<Object> reply = new NetReply<Object>();
        new SearchRequest(context, "runner", reply).commit2();
        // The listener is typed as Object, so the answer is cast to SearchResponse.
        SearchResponse response = (SearchResponse) reply.get();

        List<String> names = new ArrayList<String>();
        for (AppInfo app : response.list) {
            names.add(app.name);
        }
        assertEquals("runner", response.searchWord);
        assertTrue(names.toString(), names.contains("Star Runner"));
        // A non-matching app must be left out.
        assertFalse(names.toString(), names.contains("Quick Notes"));
    }

    @Test
    public void appDetailBatchAnswersEachRequestInOrder() throws Exception {
        NetReply<Object[]> reply = new NetReply<Object[]>();
        // The group sends both requests and delivers their answers as one array, in the order they
        // were added.
        new SelroVanRequestGroup(context, reply)
                .addRequest2(new AppDetailByIdRequest(context, 101, null))
                .addRequest2(AppDetailCommentListRequest.createByAppId(context, 101))
                .commit2();
        Object[] answers = reply.get();

        // One answer per added request.
        assertEquals(2, answers.length);
        AppInfo app = (AppInfo) answers[0];
        assertEquals("Star Runner", app.name);
        assertEquals("com.example.starrunner", app.category);
        // The second slot holds the comment list for the same app.
        assertTrue(((CommentListResponse) answers[1]).hasData());
    }
}
