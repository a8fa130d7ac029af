/*
 * Builds a temporary copy of the server's data files with long lists appended, points the local
 * server at that copy and then opens each list screen and walks it to its end. setUp must set the
 * "marketstub.data" property before `serve` starts the server, and tearDown stops the server
 * before it deletes the copy. Each test opens a screen through `program.run`, and `scrollToEnd`
 * keeps jumping to the last row until the end text appears. It then rebuilds every adapter row as
 * text, and `assertOnceInOrder` checks the numbered names in that text.
 */
package com.syrimex.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrimex.market.R;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.fragment.AppNewsListFragment;
import com.syrimex.market.fragment.AppRankListFragment;
import com.syrimex.market.fragment.GameRankFragment;
import com.syrimex.market.fragment.GroupAppListFragment;
import com.syrimex.market.fragment.SoftwareRankFragment;
import com.syrimex.market.fragment.UserLikeAppListFragment;
import com.syrimex.market.fragment.UserNewsListFragment;
import com.syrimex.market.fragment.UserPostCommentListFragment;
import com.syrimex.market.model.Comment;
import com.syrimex.market.net.NetReply;
import com.syrimex.market.net.request.AccountLoginRequest;
import com.syrimex.market.net.response.AccountLoginParser;
import com.syrimex.market.start.ProgramStart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Lists longer than a page of their request, on the stand-in's data lengthened in a copy: 45 more games
 * (Game 01..45), 25 more apps (Tool 01..25), a set (id 4) and a group (id 3) of Game 01..34, alice's 46
 * favourites, 25 likes and 35 gift codes, 25 more articles by alice on Star Runner (News 01..25), carol's 25 more
 * comments (Note 01..25) and 25 more replies to the first comment (Reply 01..25). Each list, scrolled to
 * its end, shows every item once, in order, and then "No more items".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLongListsTest {
    /**
     * JUnit builds a new instance for each test method, so each test starts and stops its own
     * server; setUp, the tests and tearDown all share this one object.
     */
    private final ProgramStart program = new ProgramStart(false);
    private Context context;
    /**
     * The temporary data directory, created in setUp and removed in tearDown.
     */
    private Path data;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        data = longData();
        // This property is set before `serve`, so the server starts on the lengthened copy rather
        // than on the default files.
        System.setProperty("marketstub.data", data.toString());
        program.serve();
    }

    @After
    public void tearDown() {
        // The server stops before the files go, and the property is cleared so later test classes
        // read the default data.
        program.stop();
        System.clearProperty("marketstub.data");
        // Only the directory's top-level entries are deleted, which empties the directory so that
        // its own delete can succeed.
        for (File file : data.toFile().listFiles()) {
            file.delete();
        }
        data.toFile().delete();
    }

    /** A copy of the stand-in's data with the long lists added. */
    private static Path longData() throws Exception {
        // The source path is relative to the working directory, and every top-level entry of it is
        // copied before any file is edited.
        Path dir = Files.createTempDirectory("marketstub-long");
        for (File file : new File("stubs/server/data").listFiles()) {
            Files.copy(file.toPath(), dir.resolve(file.getName()));
        }
        JsonArray apps = read(dir, "apps.json").getAsJsonArray();
        // Entries 0 and 5 act as templates: every added game or tool inherits all their fields
        // except those that `copy` overrides.
        JsonObject game = apps.get(0).getAsJsonObject();
        JsonObject tool = apps.get(5).getAsJsonObject();
        JsonArray set = new JsonArray();
        JsonArray group = new JsonArray();
        JsonArray favorites = new JsonArray();
        JsonArray likes = new JsonArray();
        JsonArray gifts = read(dir, "gifts.json").getAsJsonArray();
        // All 45 games join `apps` and `favorites`, the first 34 also join the set and the group,
        // and the first 35 also get a gift.
        for (int i = 1; i <= 45; i++) {
            String name = String.format("com.example.game%02d", i);
            // Ids run from 1001 to 1045, so `copy` gives downloads from 2999 down to 2955 and
            // later update dates for lower numbers. A list ranked on either field therefore reads
            // Game 01 first.
            apps.add(copy(game, 1000 + i, String.format("Game %02d", i), name));
            if (i <= 34) {
                set.add(JsonParser.parseString("{\"packageName\":\"" + name + "\"}"));
                group.add(name);
            }
            // Times fall by one as i grows, so Game 01 carries the latest favourite time and Game
            // 45 the earliest of the games.
            favorites.add(JsonParser.parseString("{\"packageName\":\"" + name + "\",\"time\":" + (1764000000000L - i) + "}"));
            if (i <= 35) {
                // Each gift has id 100 + i and a single code that is already marked taken by
                // alice, so her gift list holds Gift 01 to Gift 35.
                gifts.add(JsonParser.parseString(String.format("{\"id\":%d,\"packageName\":\"%s\",\"title\":\"Gift %02d\",\"content\":\"\","
                        + "\"startTime\":1764000000000,\"endTime\":1900000000000,\"hot\":0,\"codes\":[\"GC-%02d\"],"
                        + "\"taken\":{\"GC-%02d\":{\"user\":\"alice\",\"time\":%d}}}", 100 + i, name, i, i, i, 1764000000000L - i)));
            }
        }
        // Tools get ids 2001 to 2025, and alice likes each one with action 1 at times falling by
        // i, so Tool 01 is the newest like.
        for (int i = 1; i <= 25; i++) {
            String name = String.format("com.example.tool%02d", i);
            apps.add(copy(tool, 2000 + i, String.format("Tool %02d", i), name));
            likes.add(JsonParser.parseString("{\"packageName\":\"" + name + "\",\"action\":1,\"time\":" + (1764000000000L - i) + "}"));
        }
        // The 46th favourite, Tool 01 at time 1, is older than every game. The collections test
        // expects it after Game 45 and a count of 46.
        favorites.add(JsonParser.parseString("{\"packageName\":\"com.example.tool01\",\"time\":1}"));
        JsonObject news = read(dir, "news.json").getAsJsonObject();
        JsonArray comments = read(dir, "comments.json").getAsJsonArray();
        // Articles and notes take ids 101 to 125 with times falling as i grows. Replies take ids
        // 201 to 225 under parent comment 1, with times rising as i grows, so Reply 01 is the
        // earliest.
        for (int i = 1; i <= 25; i++) {
            news.getAsJsonArray("articles").add(JsonParser.parseString(String.format("{\"id\":%d,\"setId\":1,\"title\":\"News %02d\",\"author\":\"alice\","
                    + "\"packageName\":\"com.example.starrunner\",\"time\":%d,\"views\":1,\"quotation\":\"\"}", 100 + i, i, 1764000000000L - i)));
            comments.add(JsonParser.parseString(String.format("{\"id\":%d,\"target\":\"app\",\"targetId\":101,\"userName\":\"carol\",\"time\":%d,"
                    + "\"content\":\"Note %02d\",\"up\":[]}", 100 + i, 1764000000000L - i, i)));
            comments.add(JsonParser.parseString(String.format("{\"id\":%d,\"target\":\"app\",\"targetId\":101,\"userName\":\"bob\",\"time\":%d,"
                    + "\"content\":\"Reply %02d\",\"parentId\":1,\"up\":[]}", 200 + i, 1764400000000L + i, i)));
        }
        JsonArray sets = read(dir, "appsets.json").getAsJsonArray();
        sets.add(JsonParser.parseString("{\"id\":4,\"name\":\"Long set\",\"description\":\"\",\"owner\":\"alice\",\"cdate\":1760000000000,"
                + "\"lastTime\":1760000000000,\"viewCount\":1,\"favoritedBy\":[],\"recommend\":false}"));
        // Index 3 is the set added just above only if the file held three sets before; the same
        // holds for `groups.get(3)`.
        sets.get(3).getAsJsonObject().add("apps", set);
        JsonArray groups = read(dir, "groups.json").getAsJsonArray();
        groups.add(JsonParser.parseString("{\"id\":3,\"name\":\"Long group\",\"introduction\":\"\",\"leader\":\"alice\",\"members\":[\"alice\"],\"readNum\":1}"));
        groups.get(3).getAsJsonObject().add("packages", group);
        JsonArray users = read(dir, "users.json").getAsJsonArray();
        // The favourites and likes go on the first user record, which the tests read back as
        // alice's after she signs in.
        users.get(0).getAsJsonObject().add("favorites", favorites);
        users.get(0).getAsJsonObject().add("likes", likes);
        // Only the edited files are rewritten; every other copied file stays as it was.
        for (String[] file : new String[][]{{"apps.json", apps.toString()}, {"appsets.json", sets.toString()},
                {"groups.json", groups.toString()}, {"users.json", users.toString()}, {"gifts.json", gifts.toString()},
                {"news.json", news.toString()}, {"comments.json", comments.toString()}}) {
            Files.write(dir.resolve(file[0]), file[1].getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    private static JsonElement read(Path dir, String name) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8));
    }

    /** The app under another id, name and package; its downloads and date fall as the id grows. */
    private static JsonObject copy(JsonObject app, int id, String name, String packageName) {
        // A deep copy leaves the template entry in `apps` unchanged. `history` is replaced with an
        // empty array so the copies carry none of the template's history.
        JsonObject out = app.deepCopy();
        out.addProperty("id", id);
        out.addProperty("name", name);
        out.addProperty("packageName", packageName);
        // For id 1001 this gives 2999 and for id 2025 it gives 2975; `lastUpdate` moves back one
        // day for each step of the id within its thousand.
        out.addProperty("downloads", 3000 - id % 1000);
        out.addProperty("lastUpdate", LocalDate.of(2025, 12, 31).minusDays(id % 1000).toString());
        out.add("history", new JsonArray());
        return out;
    }

    @Test
    public void theSetEditorAndTheSetsPageShowEveryAppOfALongSet() throws Exception {
        signIn();
        // Set 4 is the long set, first opened in the editor and then, as a second screen, through
        // its detail link.
        Activity editor = program.run(new Intent(context, AppSetAppEditActivity.class).putExtra("appset", 4), 1, shows("Game 01"));
        assertOnceInOrder(scrollToEnd(editor, "Game 01"), "Game", 34);
        Activity page = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://appsetDetail?id=4")), 2, shows("Game 01"));
        assertOnceInOrder(scrollToEnd(page, "Game 01"), "Game", 34);
    }

    @Test
    public void theGroupsAppsAndItsChooserTabShowEveryAppOfALongGroup() throws Exception {
        // As the group's page opens its app list.
        Activity apps = open(GroupAppListFragment.newInstance(3), 1, "Game 01");
        assertOnceInOrder(scrollToEnd(apps, "Game 01"), "Game", 34);
        // The chooser for group 3 opens on another tab, so its group tab is tapped before the list
        // is scrolled.
        Activity chooser = program.run(AppChooserActivity.createIntent(context, 3), 2, shows(context.getString(R.string.arr_app_chooser_group)));
        ScreenViews.tap(chooser, ScreenViews.waitFor(program, chooser, chooser.getString(R.string.arr_app_chooser_group)));
        assertOnceInOrder(scrollToEnd(chooser, "Game 01"), "Game", 34);
    }

    @Test
    public void theChoosersSearchAndAUsersLikesShowEveryApp() throws Exception {
        // The query "example.game" matches all 45 game package names, so both the rows and the
        // result count must reach 45.
        Activity chooser = program.run(AppChooserActivity.createIntent(context), 1, () -> program.current().findViewById(R.id.edittext_appChooseSearch_edit) != null);
        ((TextView) chooser.findViewById(R.id.edittext_appChooseSearch_edit)).setText("example.game");
        String text = scrollToEnd(chooser, "Game 01");
        assertOnceInOrder(text, "Game", 45);
        assertEquals("45 results", ((TextView) chooser.findViewById(R.id.textview_appChooseSearch_result)).getText().toString());
        // alice's likes are the 25 tools, so the list must show Tool 01 to Tool 25.
        assertOnceInOrder(scrollToEnd(open(UserLikeAppListFragment.newInstance("alice"), 2, "Tool 01"), "Tool 01"), "Tool", 25);
    }

    @Test
    public void myGiftsShowsEveryCodeTaken() throws Exception {
        signIn();
        Activity gifts = program.run(new Intent(context, MyGiftActivity.class), 1, shows("Gift 01"));
        assertOnceInOrder(scrollToEnd(gifts, "Gift 01"), "Gift", 35);
    }

    @Test
    public void myCollectionsShowsEveryFavouriteUnderItsCount() throws Exception {
        signIn();
        Activity list = program.run(new Intent(context, MyCollectListActivity.class), 1, shows("Game 01"));
        String text = scrollToEnd(list, "Game 01");
        assertOnceInOrder(text, "Game", 45);
        // Tool 01's favourite time of 1 sorts it after every game, and the plural count for 46
        // must stand above the first row.
        assertTrue(text, text.indexOf("Tool 01") > text.indexOf("Game 45"));
        assertTrue(text, text.indexOf(list.getResources().getQuantityString(R.plurals.text_appsetCollect_count, 46, 46)) < text.indexOf("Game 01"));
    }

    @Test
    public void aFavouriteCancelledBeforeTheNextPageSkipsNoOther() throws Exception {
        signIn();
        Activity list = program.run(new Intent(context, MyCollectListActivity.class), 1, shows("Game 01"));
        View row = ScreenViews.waitFor(program, list, "Game 01");
        // The climb goes from the title text up to the row that takes the long click; the dialog's
        // confirm button then removes Game 01.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_confirm).performClick();
        ScreenViews.until(program, list, () -> !shows("Game 01").getAsBoolean(), "Game 01 still listed");
        // Only presence is checked here: dropping one favourite before the next page loads must
        // not shift any of Game 02 to Game 45 out of the list.
        String text = scrollToEnd(list, "Game 02");
        for (int i = 2; i <= 45; i++) {
            assertTrue(text, text.contains(String.format("Game %02d", i)));
        }
    }

    @Test
    public void theRanksShowEveryRankedApp() throws Exception {
        Activity games = open(new GameRankFragment(), 1, "Dragon Cards");
        assertOnceInOrder(scrollToEnd(games, "Dragon Cards"), "Game", 45);
        Activity software = open(new SoftwareRankFragment(), 2, "Quick Notes");
        assertOnceInOrder(scrollToEnd(software, "Quick Notes"), "Tool", 25);
        // Weekly hot games, as the hot rank card opens it, and a rank under its tab of a rank link.
        Activity weekly = program.run(FragmentContainerActivity.createIntentWithDownloadIcon(context, "Weekly hot games",
                AppRankListFragment.newGameWeekHotInstance()), 3, shows("Dragon Cards"));
        assertOnceInOrder(scrollToEnd(weekly, "Dragon Cards"), "Game", 45);
        // The link's itemList is JSON, URL-encoded, that describes a single rank tab.
        Uri link = Uri.parse("syrimexmarket://multiShowList?listName=Ranks&itemList="
                + Uri.encode("[{\"showPlace\":\"rank\",\"distinctId\":11028,\"name\":\"Top games\"}]"));
        Activity ranks = program.run(new Intent(Intent.ACTION_VIEW, link).setClass(context, AppRankMultiListActivity.class), 4, shows("Dragon Cards"));
        assertOnceInOrder(scrollToEnd(ranks, "Dragon Cards"), "Game", 45);
    }

    @Test
    public void anAppsAndAUsersNewsAUsersCommentsAndACommentsRepliesShowEveryOne() throws Exception {
        Activity news = open(AppNewsListFragment.newInstance("com.example.starrunner"), 1, "Star Runner adds the Ice Moon：A frozen planet with slippery tracks.");
        assertOnceInOrder(scrollToEnd(news, "Star Runner adds the Ice Moon：A frozen planet with slippery tracks."), "News", 25);
        // As the myPostNewsList link opens it: the articles that alice wrote.
        Activity written = open(UserNewsListFragment.newInstance("alice"), 2, "Star Runner adds the Ice Moon：A frozen planet with slippery tracks.");
        assertOnceInOrder(scrollToEnd(written, "Star Runner adds the Ice Moon：A frozen planet with slippery tracks."), "News", 25);
        Activity posted = open(UserPostCommentListFragment.newInstance("carol", 0, "SendCommentAll"), 3, "Agreed!");
        assertOnceInOrder(scrollToEnd(posted, "Agreed!"), "Note", 25);
        // Only the id is set, which is enough to open comment 1, the parent of the 25 added
        // replies.
        Comment first = new Comment();
        first.id = 1;
        Activity thread = program.run(CommentDetailActivity.createIntent(context, first), 4, shows("Agreed!"));
        assertOnceInOrder(scrollToEnd(thread, "Agreed!"), "Reply", 25);
    }

    private void signIn() throws Exception {
        NetReply<AccountLoginParser> reply = new NetReply<AccountLoginParser>();
        // `commit2` fills `reply`, and `reply.get()` returns the parsed login data that
        // `onLoginSuccess` stores as the signed-in account.
        new AccountLoginRequest(context, "alice", "alice123", reply).commit2();
        AccountManager.onLoginSuccess(context, reply.get().data, "alice");
    }

    /** Opens the fragment's list as screen number screens, once the text shows. */
    private Activity open(Fragment fragment, int screens, String shown) throws Exception {
        return program.run(FragmentContainerActivity.createIntent(context, "List", fragment), screens, shows(shown));
    }

    /** Whether a view with the text shows on the newest screen. */
    private BooleanSupplier shows(String text) {
        // The lookup runs again on each call, always against whichever screen is newest at that
        // moment.
        return () -> ScreenViews.find(program.current().getWindow().getDecorView(), text) != null;
    }

    /**
     * Scrolls the list that shows the text to its last row until that row says "No more items", saves
     * the screen's PNG, and returns the text of every row, in order, as the adapter draws them.
     */
    private String scrollToEnd(Activity screen, String shown) throws Exception {
        View view = ScreenViews.waitFor(program, screen, shown);
        // The climb stops at the first vertically scrolling container, which passes over
        // RecyclerViews whose layout manager cannot scroll vertically.
        while (!(view instanceof AbsListView || view instanceof RecyclerView && ((RecyclerView) view).getLayoutManager().canScrollVertically())) {
            view = (View) view.getParent();
        }
        final View list = view;
        String end = screen.getString(R.string.text_loadMore_end);
        // Each poll jumps to the current last position, which can load the next page. Polling
        // stops once the end text is found inside this list.
        ScreenViews.until(program, screen, () -> {
            if (list instanceof AbsListView) {
                ((AbsListView) list).setSelection(((AbsListView) list).getCount() - 1);
            } else {
                ((RecyclerView) list).scrollToPosition(((RecyclerView) list).getAdapter().getItemCount() - 1);
            }
            return ScreenViews.find(list, end) != null;
        }, "the list never ends");
        program.show(screen);
        StringBuilder text = new StringBuilder();
        // Rows are rebuilt from the adapter rather than read from the list's children, because the
        // list holds views only for the rows on screen.
        if (list instanceof AbsListView) {
            ListAdapter adapter = ((AbsListView) list).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                texts(adapter.getView(i, null, (ViewGroup) list), text);
            }
        } else {
            RecyclerView.Adapter adapter = ((RecyclerView) list).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Each position gets a fresh holder of its own view type, bound at that position,
                // so mixed row layouts are read correctly.
                RecyclerView.ViewHolder holder = adapter.createViewHolder((ViewGroup) list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                texts(holder.itemView, text);
            }
        }
        // The end text must be the last text of all the rows.
        assertTrue(text.toString(), text.toString().trim().endsWith(end));
        return text.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not visible is skipped with its whole subtree, so text in hidden views
        // never counts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Each of prefix 01..last stands once in the text, in order. */
    private static void assertOnceInOrder(String text, String prefix, int last) {
        // `at` starts at -1, so a name found at index 0 passes. A missing name gives `indexOf` -1,
        // which fails `next > at`. For example, "Game 01" at 0 followed by "Game 02" at 8 passes,
        // and equal first and last indexes prove each name appears once.
        int at = -1;
        for (int i = 1; i <= last; i++) {
            String name = String.format("%s %02d", prefix, i);
            int next = text.indexOf(name);
            assertTrue(name + " not after the one before it in:\n" + text, next > at);
            assertEquals(name + " more than once in:\n" + text, next, text.lastIndexOf(name));
            at = next;
        }
    }
}
