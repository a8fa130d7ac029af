/*
 * Stand-in for the market server's data (part of the stub for mobile.market.example/market/api).
 * Loads the small data set in stubs/server/data/*.json, keeps it in memory, and renders entities in
 * the JSON shapes that the app's parsers read (AppInfo, Account, Comment, AppSet, ...).
 */
package marketstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Data {
    /** Marker that stands for this server's base URL in data and answers; replaced on output. */
    static final String BASE = "@/";

    final Path dir;
    final List<JsonObject> apps = new ArrayList<>();
    final JsonObject categories, misc, news, topics;
    final List<JsonObject> banners, ranks, showlists, users, comments, appsets, gifts, groups;
    final Map<String, String> tickets = new ConcurrentHashMap<>();
    final Map<String, String> captchas = new ConcurrentHashMap<>();
    final Map<String, Integer> searchCounts = new ConcurrentHashMap<>();
    /** Files this server serves: path -> bytes (apks built from the data, uploaded images). */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    int logCount;
    /** Paths of the files whose download finish report (the file's URL with finish=true) came in, in order. */
    final List<String> finishReports = new ArrayList<>();

    Data(Path dir) throws IOException {
        this.dir = dir;
        for (JsonElement e : read(dir, "apps.json").getAsJsonArray()) {
            apps.add(e.getAsJsonObject());
        }
        categories = read(dir, "categories.json").getAsJsonObject();
        misc = read(dir, "misc.json").getAsJsonObject();
        news = read(dir, "news.json").getAsJsonObject();
        topics = read(dir, "topics.json").getAsJsonObject();
        banners = list(read(dir, "banners.json"));
        ranks = list(read(dir, "ranks.json"));
        showlists = list(read(dir, "showlists.json"));
        users = list(read(dir, "users.json"));
        comments = list(read(dir, "comments.json"));
        appsets = list(read(dir, "appsets.json"));
        gifts = list(read(dir, "gifts.json"));
        groups = list(read(dir, "groups.json"));
        // comment times are kept relative to the newest one, which is placed an hour before the start
        long newest = 0;
        for (JsonObject c : comments) {
            newest = Math.max(newest, num(c, "time"));
        }
        long shift = System.currentTimeMillis() - 3600000L - newest;
        for (JsonObject c : comments) {
            c.addProperty("time", num(c, "time") + shift);
        }
        for (JsonObject app : apps) {
            buildApk(app, app);
            for (JsonElement h : arr(app, "history")) {
                buildApk(app, h.getAsJsonObject());
            }
        }
        JsonObject self = misc.getAsJsonObject("selfUpdate");
        self.addProperty("name", "Market");
        buildApk(self, self);
    }

    private static JsonElement read(Path dir, String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8));
    }

    static List<JsonObject> list(JsonElement e) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement x : e.getAsJsonArray()) {
            out.add(x.getAsJsonObject());
        }
        return out;
    }

    /**
     * Builds the apk served for one version with Debian's aapt (a manifest with the app's package,
     * versionCode and versionName, no code), so the package manager can read it, and records its size
     * and MD5.
     */
    private void buildApk(JsonObject app, JsonObject version) throws IOException {
        String pkg = str(app, "packageName");
        long vc = num(version, "versionCode");
        Path work = Files.createTempDirectory("marketstub-apk");
        Path manifest = work.resolve("AndroidManifest.xml");
        Path out = work.resolve("out.apk");
        Files.write(manifest, ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + pkg + "\" android:versionCode=\"" + vc + "\" android:versionName=\"" + str(version, "versionName")
                + "\"><application android:label=\"" + str(app, "name") + "\"><activity android:name=\".Main\">"
                + "<intent-filter><action android:name=\"android.intent.action.MAIN\"/>"
                + "<category android:name=\"android.intent.category.LAUNCHER\"/></intent-filter></activity>"
                + "</application></manifest>").getBytes(StandardCharsets.UTF_8));
        Process aapt = new ProcessBuilder("aapt", "package", "-M", manifest.toString(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", out.toString())
                .redirectErrorStream(true).start();
        String log = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (aapt.waitFor() != 0) {
                throw new IOException("aapt failed for " + pkg + ": " + log);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        byte[] data = Files.readAllBytes(out);
        Files.delete(out);
        Files.delete(manifest);
        Files.delete(work);
        String path = "apk/" + pkg + "-" + vc + ".apk";
        files.put("/" + path, data);
        version.addProperty("apkPath", BASE + path);
        version.addProperty("size", data.length);
        version.addProperty("md5", md5(data));
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- small JSON helpers ----

    static JsonObject o(Object... kv) {
        JsonObject obj = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            JsonElement v = el(kv[i + 1]);
            if (v != null) {
                obj.add((String) kv[i], v);
            }
        }
        return obj;
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return null;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof String) {
            return new JsonPrimitive((String) v);
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) {
                JsonElement e = el(x);
                a.add(e == null ? JsonNull.INSTANCE : e);
            }
            return a;
        }
        return new Gson().toJsonTree(v);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String k) {
        try {
            String s = str(o, k);
            return s.isEmpty() ? 0 : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String k) {
        String s = str(o, k);
        return "true".equals(s) || "1".equals(s);
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) {
            return new JsonArray();
        }
        if (e.isJsonPrimitive()) {
            try {
                JsonElement p = JsonParser.parseString(e.getAsString());
                if (p.isJsonArray()) {
                    return p.getAsJsonArray();
                }
            } catch (RuntimeException ignored) {
                // a plain string: treated as a list of one
            }
            JsonArray one = new JsonArray();
            one.add(e);
            return one;
        }
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
        }
        return out;
    }

    static JsonObject byId(Collection<JsonObject> list, long id) {
        for (JsonObject x : list) {
            if (num(x, "id") == id) {
                return x;
            }
        }
        return null;
    }

    static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
    }

    static long parseDate(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static long nextId(Collection<JsonObject> list) {
        long max = 0;
        for (JsonObject x : list) {
            max = Math.max(max, num(x, "id"));
        }
        return max + 1;
    }

    // ---- apps ----

    /** Finds an app by its Android package or by its display name (the app sends either). */
    JsonObject app(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        for (JsonObject a : apps) {
            if (key.equals(str(a, "packageName")) || key.equalsIgnoreCase(str(a, "name"))) {
                return a;
            }
        }
        return null;
    }

    JsonObject appById(long id) {
        return byId(apps, id);
    }

    /** Apps of a kind ("game"/"soft"/"") and category (0 = any), sorted by a numeric or date key. */
    List<JsonObject> apps(String kind, long categoryId, String order) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : apps) {
            boolean pre = bool(a, "prePublish");
            if ((kind.isEmpty() || kind.equals(str(a, "kind")))
                    && (categoryId == 0 || num(a, "categoryId") == categoryId || parentOf(num(a, "categoryId")) == categoryId
                        || strings(arr(a, "genreIds")).contains(String.valueOf(categoryId)))
                    && (pre == "wantplayCount".equals(order))) {
                out.add(a);
            }
        }
        sort(out, order);
        return out;
    }

    static void sort(List<JsonObject> list, String order) {
        if (order == null || order.isEmpty()) {
            return;
        }
        if ("lastUpdate".equals(order)) {
            list.sort(Comparator.comparingLong((JsonObject a) -> parseDate(str(a, "lastUpdate"))).reversed());
        } else if ("name".equals(order)) {
            list.sort(Comparator.comparing((JsonObject a) -> str(a, "name")));
        } else {
            list.sort(Comparator.comparingLong((JsonObject a) -> num(a, order)).reversed());
        }
    }

    String categoryName(long id) {
        JsonObject c = category(id);
        return c == null ? "" : str(c, "name");
    }

    long parentOf(long categoryId) {
        for (JsonElement top : categories.getAsJsonArray("tree")) {
            for (JsonElement c : arr(top.getAsJsonObject(), "children")) {
                if (num(c.getAsJsonObject(), "id") == categoryId) {
                    return num(top.getAsJsonObject(), "id");
                }
            }
        }
        return -1;
    }

    JsonObject category(long id) {
        for (JsonElement top : categories.getAsJsonArray("tree")) {
            if (num(top.getAsJsonObject(), "id") == id) {
                return top.getAsJsonObject();
            }
            JsonObject c = byId(list(arr(top.getAsJsonObject(), "children")), id);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    JsonObject tag(long id) {
        return byId(list(categories.getAsJsonArray("tags")), id);
    }

    static String countShow(long n) {
        return n >= 10000 ? (n / 10000) + "0k+" : String.valueOf(n);
    }

    /** Flat app object with the AppBrief keys (AppInfo.parseBrief/parseFull) and the AppIcon keys. */
    JsonObject appJson(JsonObject a) {
        return appJson(a, a);
    }

    JsonObject appJson(JsonObject a, JsonObject version) {
        long id = num(a, "id");
        String pkg = str(a, "packageName");
        String icon = BASE + "img/icon/" + pkg + ".png";
        List<JsonObject> medals = new ArrayList<>();
        for (JsonElement t : arr(a, "tagIds")) {
            JsonObject tag = tag(t.getAsLong());
            if (tag != null) {
                medals.add(o("id", num(tag, "id"), "name", str(tag, "name"), "description", str(tag, "name"), "count", 1));
            }
        }
        List<String> shots = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            shots.add(BASE + "img/shot/" + pkg + "-" + i + ".png");
        }
        long likes = num(a, "likeTimes");
        long dislikes = num(a, "dislikeTimes");
        boolean pre = bool(a, "prePublish");
        return o("id", id, "name", str(a, "name"), "packageName", pkg, "versionName", str(version, "versionName"),
                "versionCode", num(version, "versionCode"), "developer", str(a, "developer"),
                "description", str(a, "description"), "shorDesc", str(a, "shorDesc"), "en_name", "",
                "iconUrl", icon, "bannerImg", BASE + "img/banner/app-" + pkg + ".png", "size", num(version, "size"),
                "downloadCountShow", countShow(num(a, "downloads")), "apkUrl", pre ? "" : str(version, "apkPath"),
                "apkYunUrl", "", "etag", str(version, "md5"), "md5", str(version, "md5"), "pubkeyHash", "",
                "lastUpdate", str(version, "lastUpdate"), "lastUpdateShow", str(version, "lastUpdate"),
                "createTime", version == a ? String.valueOf(parseDate(str(a, "lastUpdate"))) : str(version, "lastUpdate"), "likePercentage", likes + dislikes == 0 ? 0 : likes * 100 / (likes + dislikes),
                "likeTimes", likes, "dislikeTimes", dislikes, "wantplayCount", num(a, "wantplayCount"), "wantplayRank", 0,
                "activityCount", 0, "commentActivityCount", 0, "label", 0, "categoryName", categoryName(num(a, "categoryId")),
                "officialType", 0, "permissions", arr(a, "permissions"), "updateMsg", str(version, "updateMsg"),
                "xpk", false, "snapshotUrls", shots, "tags", medals, "editorTags", new JsonArray(), "tagProperties", new JsonArray(),
                "newProperties", new JsonArray(), "incompatible", false, "closed", false, "closeDownload", pre,
                "closeDownloadTips", pre ? "Not out yet" : "", "prePublish", pre, "reservationUrl", "", "offShelf", false,
                "ad", false, "itemDescription", "", "likeType", 2, "playTime", 0,
                "appDetailConfig", a.get("appDetailConfig"),
                "app_id", id, "app_name", str(a, "name"), "package_name", pkg, "app_icon_url", icon,
                "app_download_url", str(version, "apkPath"), "app_short_desc", str(a, "shorDesc"));
    }

    /** AppShow (AppInfo.parseDetail), which is also a ShowItem of type App. */
    JsonObject appShow(JsonObject a, int rank) {
        return o("showType", "App", "id", num(a, "id"), "listid", 0, "rank", rank,
                "showProps", o("title", str(a, "name"), "titleRemark", "", "description", str(a, "shorDesc"),
                        "createTime", String.valueOf(parseDate(str(a, "lastUpdate"))), "whole", true, "appinfo", appJson(a),
                        "open_service_time", parseDate(str(a, "lastUpdate")), "open_service_name", "Server " + str(a, "versionName")),
                "showOptProps", o("label", 0, "levelTitle", ""));
    }

    /**
     * A rank list's item: read as AppShowProps (AppInfo.parseShowProps) by the rank tabs and as an
     * App ShowItem by the rank's show list page, so it carries both.
     */
    JsonObject appShowProps(JsonObject a, int rank) {
        long likes = num(a, "likeTimes");
        long all = likes + num(a, "dislikeTimes");
        JsonObject item = appShow(a, rank);
        merge(item.getAsJsonObject("showProps"), o("name", str(a, "name"), "score", all == 0 ? -1 : likes * 10.0 / all));
        return item;
    }

    JsonObject appSmall(JsonObject a) {
        return a == null ? null : o("id", num(a, "id"), "name", str(a, "name"), "packageName", str(a, "packageName"),
                "iconUrl", BASE + "img/icon/" + str(a, "packageName") + ".png", "apkUrl", str(a, "apkPath"),
                "likeTimes", num(a, "likeTimes"), "dislikeTimes", num(a, "dislikeTimes"));
    }

    // ---- users ----

    JsonObject user(String userName) {
        for (JsonObject u : users) {
            if (str(u, "userName").equalsIgnoreCase(userName == null ? "" : userName)) {
                return u;
            }
        }
        return null;
    }

    /** Finds an account by user name, phone or email, as the login field may hold any of them. */
    JsonObject login(String login) {
        if (login == null || login.isEmpty()) {
            return null;
        }
        for (JsonObject u : users) {
            if (login.equalsIgnoreCase(str(u, "userName")) || login.equals(str(u, "phone")) || login.equalsIgnoreCase(str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    JsonObject byTicket(String ticket) {
        String name = ticket == null ? null : tickets.get(ticket);
        return name == null ? null : user(name);
    }

    String avatar(JsonObject u) {
        String custom = str(u, "avatarUrl");
        return custom.isEmpty() ? BASE + "img/avatar/" + str(u, "userName") + ".png" : custom;
    }

    /** Account object (AccountInfo.fromJson); ticket and phone only for the account's own owner. */
    JsonObject account(JsonObject u, boolean self) {
        if (u == null) {
            return null;
        }
        List<JsonObject> titles = new ArrayList<>();
        for (JsonElement t : arr(u, "titles")) {
            JsonObject level = byId(levels(), t.getAsLong());
            if (level != null) {
                titles.add(o("level", str(level, "levelId"), "show", num(u, "shownTitle") == t.getAsLong(),
                        "title", str(level, "levelName"), "titleName", str(level, "levelName"), "titleColor", "#FF9800",
                        "permission", arr(level, "permission")));
            }
        }
        return o("userName", str(u, "userName"), "accountType", "YYH_ACCOUNT", "ticket", self ? str(u, "ticket") : null,
                "account_property", str(u, "password").isEmpty() ? 1 : 0, "nickName", str(u, "nickName"), "avatarUrl", avatar(u), "profileImageUrl", avatar(u),
                "profileImgUrl", avatar(u), "bigAvatarUrl", avatar(u), "background", str(u, "background"),
                "signature", str(u, "signature"), "phone", self ? str(u, "phone") : null, "gender", num(u, "gender"),
                "popDeviceName", str(u, "deviceName"), "roleName", str(u, "roleName"), "roleColor", str(u, "roleColor"),
                "titles", titles);
    }

    List<JsonObject> levels() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : list(misc.getAsJsonArray("titles"))) {
            JsonObject c = l.deepCopy();
            c.addProperty("id", num(l, "levelId"));
            out.add(c);
        }
        return out;
    }

    JsonObject sender(JsonObject u) {
        return u == null ? null : o("userId", str(u, "userName"), "accountType", "YYH_ACCOUNT", "deviceName", str(u, "deviceName"),
                "nickName", str(u, "nickName"), "profileImageUrl", avatar(u), "userName", str(u, "userName"));
    }

    // ---- app sets ----

    JsonObject appSet(JsonObject s) {
        List<String> icons = new ArrayList<>();
        for (JsonElement e : arr(s, "apps")) {
            if (icons.size() < 3) {
                icons.add(BASE + "img/icon/" + str(e.getAsJsonObject(), "packageName") + ".png");
            }
        }
        int commentCount = 0;
        for (JsonObject c : comments) {
            if ("appset".equals(str(c, "target")) && num(c, "targetId") == num(s, "id")) {
                commentCount++;
            }
        }
        return o("id", num(s, "id"), "name", str(s, "name"), "cdate", num(s, "cdate"), "description", str(s, "description"),
                "size", arr(s, "apps").size(), "favoritesCount", arr(s, "favoritedBy").size(), "commentCount", commentCount,
                "viewCount", num(s, "viewCount"), "deleted", false, "backgroundUrl", str(s, "backgroundUrl"),
                "lastTime", num(s, "lastTime"), "account", account(user(str(s, "owner")), false), "icons", icons);
    }

    // ---- news, topics, groups ----

    JsonObject article(JsonObject n) {
        JsonObject author = user(str(n, "author"));
        return o("id", num(n, "id"), "url", BASE + "news/" + num(n, "id") + ".html", "title", str(n, "title"),
                "view_count", num(n, "views"), "cover_img_url", BASE + "img/news/" + num(n, "id") + ".png",
                "update_time", num(n, "time"), "author_head_url", author == null ? "" : avatar(author),
                "author_name", author == null ? "" : str(author, "nickName"), "quotation", str(n, "quotation"),
                "shareUrl", BASE + "news/" + num(n, "id") + ".html", "banner_img_url", BASE + "img/banner/news-" + num(n, "id") + ".png",
                "list_style", 0);
    }

    JsonObject group(JsonObject g) {
        JsonObject leader = user(str(g, "leader"));
        int count = 0;
        int today = 0;
        JsonObject hot = null;
        for (JsonObject c : comments) {
            if ("group".equals(str(c, "target")) && num(c, "targetId") == num(g, "id")) {
                count++;
                if (System.currentTimeMillis() - num(c, "time") < 86400000L) {
                    today++;
                }
                if (!c.has("parentId") && (hot == null || arr(c, "up").size() > arr(hot, "up").size())) {
                    hot = c;
                }
            }
        }
        String icon = BASE + "img/group/" + num(g, "id") + ".png";
        return o("id", num(g, "id"), "name", str(g, "name"), "icon_url", icon, "icon_url_large", icon, "iconUrl", icon,
                "iconUrlLarge", icon, "introduction", str(g, "introduction"), "background", BASE + "img/banner/group-" + num(g, "id") + ".png",
                "leader_userName", str(g, "leader"), "hot_topic", hot == null ? "" : firstText(hot), "hot_topic_id", hot == null ? 0 : num(hot, "id"),
                "news", "", "read_num", num(g, "readNum"), "comment_num", count, "commentCount", count, "today_comment_num", today,
                "leader_name", leader == null ? "" : str(leader, "nickName"), "leader_icon_url", leader == null ? "" : avatar(leader));
    }

    static String firstText(JsonObject c) {
        String t = str(c, "title");
        return t.isEmpty() ? str(c, "content") : t;
    }

    JsonObject topicUser(JsonObject u) {
        return o("userId", str(u, "userName"), "userName", str(u, "userName"), "nickName", str(u, "nickName"), "profileImageUrl", avatar(u));
    }

    /** Special topic (Topic2.fromJson6). */
    JsonObject topic2(JsonObject t) {
        List<JsonObject> appList = new ArrayList<>();
        for (String p : strings(arr(t, "packages"))) {
            JsonObject a = app(p);
            if (a != null) {
                appList.add(appJson(a));
            }
        }
        List<JsonObject> userList = new ArrayList<>();
        for (String n : strings(arr(t, "users"))) {
            JsonObject u = user(n);
            if (u != null) {
                userList.add(topicUser(u));
            }
        }
        long id = num(t, "id");
        JsonObject g = byId(groups, num(t, "groupId"));
        JsonObject gj = g == null ? null : group(g);
        String banner = BASE + "img/banner/topic-" + id + ".png";
        return o("id", id, "title", str(t, "title"), "summary", str(t, "summary"), "views", num(t, "views"),
                "commentCount", countComments("topic", id), "bannerUrl", banner, "bannerHighUrl", banner, "disabled", 0,
                "createDate", str(t, "createDate"), "shareTitle", str(t, "title"), "shareContent", str(t, "summary"),
                "shareUrl", BASE + "topic/" + id + ".html", "shareBigImageUrl", banner, "shareSmallImageUrl", banner,
                "apps", appList, "appCount", appList.size(), "users", userList, "userCount", userList.size(),
                "app", appList.isEmpty() ? null : appList.get(0), "groupId", num(t, "groupId"),
                "group", gj == null ? null : o("id", num(gj, "id"), "name", str(gj, "name"), "introduction", str(gj, "introduction"),
                        "iconUrl", str(gj, "iconUrl"), "iconUrlLarge", str(gj, "iconUrl"), "commentCount", num(gj, "commentCount")),
                "actionType", "topicDetail", "actionProps", o("id", String.valueOf(id)));
    }

    int countComments(String target, long id) {
        int n = 0;
        for (JsonObject c : comments) {
            if (target.equals(str(c, "target")) && num(c, "targetId") == id) {
                n++;
            }
        }
        return n;
    }

    /** Comment activity (Topic.parseJson), with the Lottery keys when detail is true. */
    JsonObject activity(JsonObject t, boolean detail) {
        long id = num(t, "id");
        JsonObject a = app(str(t, "packageName"));
        long last = 0;
        List<String> joined = new ArrayList<>();
        for (JsonObject c : comments) {
            if ("activity".equals(str(c, "target")) && num(c, "targetId") == id) {
                last = Math.max(last, num(c, "time"));
                if (!joined.contains(str(c, "userName"))) {
                    joined.add(str(c, "userName"));
                }
            }
        }
        JsonObject out = o("id", id, "title", str(t, "title"), "type", 0, "appId", a == null ? 0 : num(a, "id"),
                "bannerUrl", BASE + "img/banner/act-" + id + ".png", "createTime", num(t, "createTime"),
                "lastCommentTime", last, "userCount", joined.size(), "viewCount", num(t, "viewCount"),
                "status", str(t, "status"), "statusFlag", num(t, "statusFlag"));
        if (detail) {
            List<JsonObject> winners = new ArrayList<>();
            for (String w : strings(arr(t, "winners"))) {
                JsonObject u = user(w);
                if (u != null) {
                    winners.add(o("userName", w, "nickName", str(u, "nickName"), "profileImageUrl", avatar(u)));
                }
            }
            List<JsonObject> people = new ArrayList<>();
            for (String w : joined) {
                JsonObject u = user(w);
                if (u != null) {
                    people.add(o("userName", w, "nickName", str(u, "nickName"), "profileImageUrl", avatar(u)));
                }
            }
            out = merge(out, o("summary", str(t, "summary"), "summaryActionText", "", "summaryActionType", "", "summaryActionProps", new JsonObject(),
                    "reward", str(t, "reward"), "rewardUrl", List.of(o("imgUrl", BASE + "img/reward/" + id + ".png", "mediumImgUrl", BASE + "img/reward/" + id + ".png")),
                    "rewardActionText", "", "rewardActionType", "", "rewardActionProps", new JsonObject(),
                    "result", str(t, "result"), "resultWinners", winners, "users", people, "warning", ""));
        }
        return out;
    }

    static JsonObject merge(JsonObject a, JsonObject b) {
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            a.add(e.getKey(), e.getValue());
        }
        return a;
    }

    // ---- gifts ----

    JsonObject summary(JsonObject a) {
        return a == null ? null : o("iconUrl", BASE + "img/icon/" + str(a, "packageName") + ".png", "id", num(a, "id"),
                "name", str(a, "name"), "packageName", str(a, "packageName"));
    }

    int leftCodes(JsonObject g) {
        JsonObject taken = g.has("taken") ? g.getAsJsonObject("taken") : new JsonObject();
        return arr(g, "codes").size() - taken.size();
    }

    JsonObject giftMessage(JsonObject g) {
        JsonObject a = app(str(g, "packageName"));
        return o("icon", BASE + "img/icon/" + str(g, "packageName") + ".png", "id", num(g, "id"), "message", str(g, "content"),
                "title", str(g, "title"), "appInfo", summary(a));
    }

    /** GiftCode; code fields filled when this user took one. */
    JsonObject giftCode(JsonObject g, JsonObject u) {
        JsonObject a = app(str(g, "packageName"));
        long now = System.currentTimeMillis();
        // status: -1 not started, 0 running, 1 ended; actType 1: a gift with codes to take.
        int status = now < num(g, "startTime") ? -1 : now <= num(g, "endTime") ? 0 : 1;
        JsonObject out = o("status", status, "id", num(g, "id"), "packageName", str(g, "packageName"),
                "icon", BASE + "img/icon/" + str(g, "packageName") + ".png", "title", str(g, "title"), "content", str(g, "content"),
                "startTime", num(g, "startTime"), "endTime", num(g, "endTime"), "createTime", num(g, "startTime"),
                "lastmodifiedTime", num(g, "startTime"), "serverTime", now, "actType", 1,
                "leftCount", leftCodes(g), "randomPoolSize", 0, "appInfo", summary(a), "total", arr(g, "codes").size(), "randomCount", 0);
        JsonObject taken = g.has("taken") ? g.getAsJsonObject("taken") : new JsonObject();
        List<String> codes = strings(arr(g, "codes"));
        for (Map.Entry<String, JsonElement> e : taken.entrySet()) {
            JsonObject grant = e.getValue().getAsJsonObject();
            if (u != null && str(grant, "user").equals(str(u, "userName"))) {
                merge(out, o("codeId", codes.indexOf(e.getKey()) + 1, "code", e.getKey(), "grantUserId", Math.abs(str(u, "userName").hashCode()),
                        "grantTime", num(grant, "time"), "grantchannel", "market"));
            }
        }
        return out;
    }
}
