/*
 * Stand-in for the market server's API (mobile.market.example/market/api): answers each `type` that
 * the app's request classes (com.syrimex.market.net.request) send, computed from the data set in
 * Data, in the JSON that each request's parseResponse reads. Writes (comments, likes, favorites,
 * app set edits, gift codes, account changes) change the data in memory, so later lists show them.
 */
package marketstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import static marketstub.Data.BASE;
import static marketstub.Data.arr;
import static marketstub.Data.bool;
import static marketstub.Data.byId;
import static marketstub.Data.num;
import static marketstub.Data.o;
import static marketstub.Data.str;
import static marketstub.Data.strings;

final class Api {
    /** Raised for a missing or bad field; answered with the error shape. */
    static final class Bad extends RuntimeException {
        final int code;

        Bad(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Data d;
    private final SecureRandom random = new SecureRandom();

    Api(Data d) {
        this.d = d;
    }

    static JsonObject status(int code, String message) {
        return o("resultid", code, "message", message);
    }

    static JsonObject ok() {
        return status(0, "ok");
    }

    static JsonObject data(Object data) {
        return Data.merge(ok(), o("data", data));
    }

    // ---- request fields: top level first, then the nested "params" object ----

    private static JsonElement field(JsonObject p, String k) {
        JsonElement e = p.get(k);
        if ((e == null || e.isJsonNull()) && p.get("params") instanceof JsonObject) {
            e = p.getAsJsonObject("params").get(k);
        }
        return e == null || e.isJsonNull() ? null : e;
    }

    static String s(JsonObject p, String k) {
        JsonElement e = field(p, k);
        return e == null ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long n(JsonObject p, String k, long def) {
        String v = s(p, k);
        try {
            return v.isEmpty() ? def : (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Bad(-2, "bad field " + k);
        }
    }

    static long need(JsonObject p, String k) {
        long v = n(p, k, 0);
        if (v <= 0) {
            throw new Bad(-2, "missing field " + k);
        }
        return v;
    }

    static JsonArray a(JsonObject p, String k) {
        JsonElement e = field(p, k);
        JsonObject holder = new JsonObject();
        if (e != null) {
            holder.add(k, e);
        }
        return arr(holder, k);
    }

    static int start(JsonObject p) {
        JsonElement start = field(p, "start");
        return (int) Math.max(0, start != null ? n(p, "start", 0) : n(p, "indexStart", 0));
    }

    static int size(JsonObject p, int def) {
        long size = n(p, "size", def);
        return (int) (size <= 0 ? def : size);
    }

    /** The list envelope that AppListResponse and its kin read. */
    static JsonObject page(List<? extends JsonElement> all, JsonObject p, int defSize) {
        int start = start(p);
        int end = Math.min(all.size(), start + size(p, defSize));
        JsonArray list = new JsonArray();
        for (int i = start; i < end; i++) {
            list.add(all.get(i));
        }
        return o("resultid", 0, "message", "ok", "list", list, "total", all.size(),
                "nextIndexStart", Math.max(start, end), "end", end >= all.size());
    }

    private JsonObject signedIn(JsonObject p) {
        JsonObject u = d.byTicket(s(p, "ticket"));
        if (u == null) {
            // 4024: the ticket is not (or no longer) valid; TicketVerifier signs the user out on it
            throw new Bad(4024, "Please sign in again");
        }
        u.addProperty("ticket", s(p, "ticket"));
        return u;
    }

    private JsonObject viewer(JsonObject p) {
        JsonObject u = d.byTicket(s(p, "visitorTicket"));
        return u != null ? u : d.byTicket(s(p, "ticket"));
    }

    private JsonObject needUser(String userName) {
        JsonObject u = d.user(userName);
        if (u == null) {
            throw new Bad(-4, "No such user");
        }
        return u;
    }

    private List<JsonObject> appJsons(List<JsonObject> apps) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : apps) {
            out.add(d.appJson(a));
        }
        return out;
    }

    // ---- dispatch ----

    JsonElement call(JsonObject p, byte[] upload) {
        String type = s(p, "type");
        synchronized (d) {
            switch (type) {
                // catalog, show lists, ranks
                case "showlist": case "showlist.find": return showList(p);
                case "showlist.div.info": return divInfo(p);
                case "recommendlist": return recommend(p);
                case "tab.jump.recommend": return data(new JsonArray());
                case "tab.config.main": return tabs();
                case "tab.second.list": return data(d.misc.get("secondTabs"));
                case "category.tag": return categoryList(s(p, "categoryType"));
                case "category.tag.find": return categoryJson(d.category(need(p, "categoryId")));
                case "category.tag.jump": return categoryJump(n(p, "jump_type", 0));
                case "category.condition": return tagGroups(n(p, "categoryId", 0));
                case "category.banner": return categoryBanners(n(p, "categoryId", 0));
                case "category.list": return oldCategories();
                case "app.list.category": return page(appJsons(d.apps("", need(p, "id"), "downloads")), p, 20);
                case "category.tag.list": return page(appJsons(byTags(a(p, "tagIds"), s(p, "order"), null)), p, 20);
                case "tag.app.list.recommend": return page(appJsons(byTags(a(p, "tagIds"), "downloads", s(p, "packageName"))), p, 20);
                case "tag.sixDegrees": return sixDegrees(p);
                case "tag.search": return tagSearch(s(p, "query"));
                case "tag.account.packagename.add": case "tag.account.packagename.delete": return userTag(p, type.endsWith("add"));
                case "app.games": return games(a(p, "packageNames"));
                case "account.wantplay.count.list": return page(appJsons(d.apps("", 0, "wantplayCount")), p, 20);
                // app detail, search
                case "app.detailInfo": case "app.detail.download": return detail(p);
                case "app.pastdetails": return history(p);
                case "app.same.developer": return developer(p);
                case "app.list.relative": return related(s(p, "package"), p);
                case "app.blankpage.recommend": return page(appJsons(d.apps("", 0, "downloads")), p, 20);
                case "client.currentApk": return updates(a(p, "packages"), p);
                case "app.list.search": return search(p);
                case "app.autocomplete": return suggest(p);
                case "app.hotSearchWords": return hotWords(p);
                case "search.appnum": return o("result", 0, "num", d.apps.size());
                case "search.tips": return d.misc.get("searchTips");
                // comments, likes, ranks
                case "accountcomment.list": case "accountcomment.list.overview": case "accountcomment.list.byactivityid": return commentList(p);
                case "accountcomment": return replies(p);
                case "accountcomment.add": return postComment(p);
                case "accountcomment.replyme": return replyMe(p);
                case "accountcomment.list.byuserid": case "accountcomment.sendUp": case "accountcomment.upme": return userComments(p, type);
                case "accountcomment.unReadUpmeCount": return o("count", praisesOf(signedIn(p)).size());
                case "accountcomment.unReadReplymeCount": return o("count", repliesTo(signedIn(p)).size());
                case "accountcomment.amazingrank": case "accountcomment.squarerank": case "accountcomment.commentUpRank": case "appset.fav.rank":
                    return honorRank(p, type);
                case "like.app": return likeApp(p);
                case "like.apps.list": return likedApps(p);
                // accounts
                case "account.login": return loginAnswer(p);
                case "new.account.fastLogin": return fastLogin(p);
                case "account.ticket.login": return data(d.account(signedIn(p), true));
                case "account.phoneEmailRegister": return register(p);
                case "account.reset_password": return resetPassword(p);
                case "new.account.changePassword": return changePassword(p);
                case "new.account.setPassword": signedIn(p).addProperty("password", decrypt(s(p, "password"))); return ok();
                case "new.account.sendCaptcha": return sendCaptcha(s(p, "receiver"));
                case "new.account.verifyCaptcha": return checkCaptcha(s(p, "receiver"), s(p, "code")) ? ok() : status(-5, "Wrong code");
                case "account.phone.bind": return bindPhone(p);
                case "account.changeNickname": return changeAccount(p, "nickName", s(p, "nickname"));
                case "account.changeGender": return changeAccount(p, "gender", s(p, "gender"));
                case "account.changeSignature": return changeAccount(p, "signature", s(p, "signature"));
                case "account.changePicture": return changePicture(p);
                case "account.changeBackground": return changeBackground(p, upload);
                case "account.overview.byuserid": return d.account(needUser(s(p, "userName")), false);
                case "account.get.titles.list": return titles(signedIn(p));
                case "account.get.titles.others": return titles(needUser(s(p, "userName")));
                case "account.title.show.set": return showTitle(p);
                case "favorites.list": return favorites(p);
                case "favorites.add": case "favorites.del": return editFavorites(p, type.endsWith("add"));
                case "favorites.valid": return data(hasFavorite(signedIn(p), s(p, "package")));
                case "account.wantplay.list": return page(appJsons(appsOf(signedIn(p), "wantplay")), p, 20);
                case "account.update.wantplay": return wantPlay(p);
                case "app.install.add": return recordInstall(p);
                case "app.myinstall.list": return data(page(appJsons(appsOf(signedIn(p), "installs")), p, 20));
                // app sets
                case "appset": return appSet(p);
                case "appset.background": return uploadImage("appset", upload, "fileName");
                // news, topics, activities, groups, gifts, messages
                case "article.list": case "article.list.app": case "article.list.bycategoryId": case "news.article.list.byuserid":
                    return articles(p);
                case "article.category.detail": return newsSet(p);
                case "account.article.category.update": return concernNewsSet(p);
                case "topic.list": return page(topicList(), p, 20);
                case "topic.detail": return d.topic2(need(d.topics.getAsJsonArray("special"), need(p, "id")));
                case "topic.apps": return page(d.topic2(need(d.topics.getAsJsonArray("special"), need(p, "id"))).getAsJsonArray("apps").asList(), p, 20);
                case "topic.users": return page(d.topic2(need(d.topics.getAsJsonArray("special"), need(p, "id"))).getAsJsonArray("users").asList(), p, 20);
                case "comment.activity.list": case "comment.activity.list.byapp": return activities(p);
                case "comment.activity.detail": return d.activity(need(d.topics.getAsJsonArray("activities"), need(p, "id")), true);
                case "group.list": return page(groupList(), p, 20);
                case "group.detail": return groupDetail(need(p, "group_id"));
                case "group.app.list": return page(appJsons(groupApps(need(p, "group_id"))), p, 20);
                case "activity.list.new": case "activity.list.hot": case "activity.list.installed": return giftList(p, type);
                case "activity.list.byapps": return giftsByApps(a(p, "packages"));
                case "activity.list": return giftDetail(p);
                case "activity.get": return takeGift(p);
                case "activity.list.grant.byuser": return myGifts(p);
                case "message.new": return messages(p);
                case "message.read": case "message.delete": case "message.deleteAll": return markMessages(p, type);
                // client config, tasks, tools
                case "client.splash": return splash();
                case "custom.update": return selfUpdate(p);
                case "client.dumb": return Data.merge(ok(), o("tasks", d.misc.get("tasks")));
                case "client.task": return task(p);
                case "redenvelope.task.status.update.auth": return doTask(p);
                case "tool.recommend": return tool(s(p, "toolType"));
                case "log.block": d.logCount++; return o("result", "success");
                default: throw new Bad(-1, "Unknown type: " + type);
            }
        }
    }

    private static JsonObject need(JsonArray list, long id) {
        JsonObject x = byId(Data.list(list), id);
        if (x == null) {
            throw new Bad(-4, "Not found: " + id);
        }
        return x;
    }

    // ---- show lists ----

    private JsonElement showList(JsonObject p) {
        String place = s(p, "showPlace");
        long distinctId = n(p, "distinctId", 0);
        if ("banner_img".equals(place)) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : d.banners) {
                if (strings(arr(b, "places")).contains(String.valueOf(distinctId))) {
                    list.add(banner(b));
                }
            }
            if (list.isEmpty()) {
                for (JsonObject b : d.banners) {
                    list.add(banner(b));
                }
            }
            return page(list, p, 20);
        }
        if ("rank".equals(place)) {
            JsonObject rank = byId(rankList(), distinctId);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : d.apps(rank == null ? "" : str(rank, "kind"), 0, rank == null ? "downloads" : str(rank, "order"))) {
                list.add(d.appShowProps(a, list.size() + 1));
            }
            JsonObject out = page(list, p, 20);
            if (rank != null) {
                out.addProperty("description", str(rank, "description"));
                if (rank.has("showProps")) {
                    out.add("showProps", rank.get("showProps"));
                }
            }
            return out;
        }
        if ("search".equals(place)) {
            List<JsonObject> list = appJsons(d.apps("", 0, "downloads"));
            if ("true".equals(s(p, "random"))) {
                Collections.shuffle(list, random);
            }
            return page(list, p, 4);
        }
        return page(showItems(place, distinctId, n(p, "parentId", 0)), p, 20);
    }

    private List<JsonObject> rankList() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : d.ranks) {
            JsonObject c = r.deepCopy();
            c.addProperty("id", num(r, "distinctId"));
            out.add(c);
        }
        return out;
    }

    private JsonObject banner(JsonObject b) {
        String img = BASE + "img/banner/" + num(b, "id") + ".png";
        return o("showType", "Banner", "id", num(b, "id"), "name", str(b, "name"),
                "showProps", o("img_url", img, "img_url_high", img, "description", str(b, "description")),
                "actionType", str(b, "actionType"), "actionProps", b.get("actionProps"));
    }

    private JsonObject showSpec(String place, long distinctId) {
        for (JsonObject s : d.showlists) {
            if (str(s, "showPlace").equals(place) && num(s, "distinctId") == distinctId) {
                return s;
            }
        }
        return null;
    }

    /** Items of a show list: its spec in showlists.json, else the apps of the category it names, else all apps. */
    private List<JsonObject> showItems(String place, long distinctId, long parentId) {
        JsonObject spec = showSpec(place, parentId != 0 ? parentId : distinctId);
        if (spec == null && parentId != 0) {
            spec = showSpec(place, distinctId);
        }
        if (spec == null && distinctId == 0) {
            spec = showSpec("recommend", 0);
        }
        List<JsonObject> out = new ArrayList<>();
        if (spec == null) {
            long category = d.category(distinctId) != null ? distinctId : 0;
            int rank = 1;
            for (JsonObject a : d.apps("", category, "downloads")) {
                out.add(d.appShow(a, rank++));
            }
            return out;
        }
        int divId = 1;
        for (JsonElement e : arr(spec, "items")) {
            if (e.isJsonPrimitive()) {
                int rank = 1;
                for (JsonObject a : specApps(e.getAsString().split(":"))) {
                    out.add(d.appShow(a, rank++));
                }
                continue;
            }
            JsonObject div = e.getAsJsonObject();
            JsonArray list = new JsonArray();
            if ("banner".equals(str(div, "div"))) {
                for (JsonElement id : arr(div, "banners")) {
                    JsonObject b = byId(d.banners, id.getAsLong());
                    if (b != null) {
                        list.add(banner(b));
                    }
                }
            } else {
                List<JsonObject> apps = d.apps(str(div, "kind"), 0, str(div, "order"));
                for (int i = 0; i < apps.size() && i < Math.max(1, num(div, "count")); i++) {
                    list.add(d.appShow(apps.get(i), i + 1));
                }
            }
            int rank = divId++;
            out.add(o("showType", "Div", "id", distinctId * 100 + rank, "listid", distinctId, "rank", rank, "actionType", div.get("actionType"),
                    "showProps", o("description", str(div, "subtitle"), "view", str(div, "div"), "type", str(div, "div"),
                            "row_count", 1, "expect_count", list.size(), "title", str(div, "title"),
                            "banner", "normal_bg".equals(str(div, "div")) ? BASE + "img/banner/div-" + distinctId + "-" + rank + ".png" : "",
                            "list", list)));
        }
        return out;
    }

    /** "apps[:game|soft][:catN][:order]" from showlists.json. */
    private List<JsonObject> specApps(String[] parts) {
        String kind = "";
        long category = 0;
        String order = "downloads";
        for (int i = 1; i < parts.length; i++) {
            if ("game".equals(parts[i]) || "soft".equals(parts[i])) {
                kind = parts[i];
            } else if (parts[i].startsWith("cat")) {
                category = Long.parseLong(parts[i].substring(3));
            } else {
                order = parts[i];
            }
        }
        return d.apps(kind, category, order);
    }

    private JsonElement divInfo(JsonObject p) {
        JsonObject spec = showSpec(s(p, "showPlace"), n(p, "distinctId", 0));
        if (spec == null || !spec.has("parentId")) {
            return status(-4, "No such list");
        }
        return o("listId", num(spec, "distinctId"), "parentId", num(spec, "parentId"));
    }

    private JsonElement recommend(JsonObject p) {
        List<String> installed = strings(a(p, "packages"));
        List<JsonObject> list = new ArrayList<>();
        int rank = 1;
        for (JsonObject a : d.apps("", 0, "likeTimes")) {
            if (!installed.contains(str(a, "name")) && !installed.contains(str(a, "packageName"))) {
                list.add(d.appShow(a, rank++));
            }
        }
        return page(list, p, 20);
    }

    private JsonElement tabs() {
        JsonObject tabs = d.misc.getAsJsonObject("tabs").deepCopy();
        for (JsonElement t : arr(tabs, "tabs")) {
            JsonObject tab = t.getAsJsonObject();
            tab.addProperty("icon", BASE + "img/tab/" + str(tab, "type") + ".png");
            tab.addProperty("iconChecked", BASE + "img/tab/" + str(tab, "type") + "-on.png");
        }
        return data(tabs);
    }

    // ---- categories and tags ----

    private JsonObject categoryJson(JsonObject c) {
        if (c == null) {
            throw new Bad(-4, "No such category");
        }
        long id = num(c, "id");
        List<JsonObject> sub = new ArrayList<>();
        for (JsonElement child : arr(c, "children")) {
            sub.add(categoryJson(child.getAsJsonObject()));
        }
        List<JsonObject> tags = new ArrayList<>();
        for (JsonObject t : tagsOf(id)) {
            tags.add(o("id", num(t, "id"), "name", str(t, "name"), "description", str(t, "name"), "count", 1));
        }
        // category.tag.list keeps the apps with every tag it is sent (the page's property tags, then the
        // chosen filter tags); a category's property tag is the category itself, its id negated, which
        // each of its apps carries (byTags), so its page lists its own apps whatever their tags
        JsonObject property = o("id", -id, "name", str(c, "name"), "description", str(c, "description"), "count", 1);
        return o("category", o("id", id, "name", str(c, "name"), "description", str(c, "description"),
                        "iconUrl", BASE + "img/category/" + id + ".png", "backgroundUrl", BASE + "img/banner/category-" + id + ".png"),
                "propertyTags", Collections.singletonList(property), "ownTags", tags, "list", sub,
                "showlist", o("showPlace", "category", "distinctId", id, "version", 1, "name", str(c, "name")));
    }

    private List<JsonObject> tagsOf(long categoryId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : d.apps("", categoryId, "name")) {
            for (JsonElement t : arr(a, "tagIds")) {
                JsonObject tag = d.tag(t.getAsLong());
                if (tag != null && !out.contains(tag)) {
                    out.add(tag);
                }
            }
        }
        return out;
    }

    private JsonElement categoryList(String type) {
        JsonArray out = new JsonArray();
        for (JsonElement top : d.categories.getAsJsonArray("tree")) {
            JsonObject t = top.getAsJsonObject();
            String kind = str(t, "kind");
            if (type.endsWith("_game") && "game".equals(kind) || type.endsWith("_software") && "soft".equals(kind)) {
                for (JsonElement c : arr(t, "children")) {
                    out.add(categoryJson(c.getAsJsonObject()));
                }
            } else if (type.startsWith("SIX_DEGREES")) {
                JsonObject cat = categoryJson(t);
                if (type.endsWith("_HOT")) {
                    JsonArray tags = cat.getAsJsonArray("propertyTags");
                    while (tags.size() > 4) {
                        tags.remove(tags.size() - 1);
                    }
                }
                out.add(cat);
            } else if ("category_v2".equals(type)) {
                out.add(categoryJson(t));
            }
        }
        return out;
    }

    private JsonElement categoryJump(long id) {
        JsonObject c = d.category(id);
        JsonArray tree = d.categories.getAsJsonArray("tree");
        if (c == null) {
            // the tabs pass 0 (games) and 1 (software) rather than a category id
            c = tree.get(id > 0 && id < tree.size() ? (int) id : 0).getAsJsonObject();
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement child : arr(c, "children")) {
            list.add(nav(child.getAsJsonObject()));
        }
        JsonArray out = new JsonArray();
        out.add(o("hot", List.of(nav(c)), "list", list));
        return out;
    }

    private JsonObject nav(JsonObject c) {
        long id = num(c, "id");
        long parent = d.parentOf(id);
        return o("id", id, "name", str(c, "name"), "description", str(c, "description"), "iconUrl", BASE + "img/category/" + id + ".png",
                "type", 0, "actionType", "tagCategoryDetail", "actionProps", parent > 0
                        ? o("id", String.valueOf(parent), "subId", String.valueOf(id)) : o("id", String.valueOf(id)));
    }

    private JsonElement tagGroups(long categoryId) {
        List<JsonObject> tags = new ArrayList<>();
        for (JsonObject t : tagsOf(categoryId)) {
            tags.add(o("name", str(t, "name"), "tagIds", str(t, "id")));
        }
        JsonArray out = new JsonArray();
        out.add(o("id", categoryId, "name", "Tags", "tags", tags));
        return out;
    }

    private JsonElement categoryBanners(long categoryId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : d.categories.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (num(b, "categoryId") == categoryId || d.parentOf(categoryId) == num(b, "categoryId")) {
                out.add(o("id", num(b, "id"), "banner", BASE + "img/banner/category-" + num(b, "id") + ".png",
                        "actionType", str(b, "actionType"), "actionProps", b.get("actionProps")));
            }
        }
        return out;
    }

    private JsonElement oldCategories() {
        JsonArray cats = new JsonArray();
        JsonArray game = new JsonArray();
        JsonArray soft = new JsonArray();
        JsonArray books = new JsonArray();
        for (JsonElement top : d.categories.getAsJsonArray("tree")) {
            for (JsonElement c : arr(top.getAsJsonObject(), "children")) {
                JsonObject cat = c.getAsJsonObject();
                JsonObject json = o("id", num(cat, "id"), "name", str(cat, "name"), "description", str(cat, "description"),
                        "iconUrl", BASE + "img/category/" + num(cat, "id") + ".png", "backgroundUrl", "");
                ("game".equals(str(top.getAsJsonObject(), "kind")) ? game : soft).add(json);
                // the book list groups its genres by the part of the name before '-' ("Novel-Romance")
                for (JsonElement g : arr(cat, "genres")) {
                    JsonObject genre = g.getAsJsonObject();
                    books.add(o("id", num(genre, "id"), "name", str(genre, "name"), "description", str(cat, "description"),
                            "iconUrl", BASE + "img/category/" + num(genre, "id") + ".png", "backgroundUrl", ""));
                }
            }
        }
        cats.add(o("children", game));
        cats.add(o("children", soft));
        cats.add(o("children", books));
        return o("cats", cats);
    }

    /** Apps carrying every given tag (none given: all apps), optionally without one package. */
    private List<JsonObject> byTags(JsonArray tagIds, String order, String except) {
        List<String> want = strings(tagIds);
        List<JsonObject> out = new ArrayList<>();
        String by = order == null || order.isEmpty() ? "downloads" : order;
        for (JsonObject a : d.apps("", 0, by)) {
            List<String> has = strings(arr(a, "tagIds"));
            for (String tag : want) {
                // a category's property tag (categoryJson): carried by the category's apps
                if (tag.startsWith("-") && d.apps("", -Long.parseLong(tag), by).contains(a)) {
                    has.add(tag);
                }
            }
            boolean match = except == null ? has.containsAll(want) : !Collections.disjoint(has, want) || want.isEmpty();
            if (match && (except == null || (!except.equals(str(a, "packageName")) && !except.equals(str(a, "name"))))) {
                out.add(a);
            }
        }
        return out;
    }

    private JsonElement sixDegrees(JsonObject p) {
        List<String> chosen = strings(a(p, "tagIds"));
        List<String> excluded = strings(a(p, "excludeTags"));
        // tags that appear together with the chosen ones on some app come first
        List<JsonObject> near = new ArrayList<>();
        List<JsonObject> rest = new ArrayList<>();
        for (JsonObject t : Data.list(d.categories.getAsJsonArray("tags"))) {
            String id = str(t, "id");
            if (chosen.contains(id) || excluded.contains(id)) {
                continue;
            }
            boolean together = false;
            for (JsonObject a : d.apps) {
                List<String> has = strings(arr(a, "tagIds"));
                together |= has.contains(id) && !Collections.disjoint(has, chosen);
            }
            (together ? near : rest).add(o("id", num(t, "id"), "name", str(t, "name"), "description", str(t, "name"), "category", str(t, "kind")));
        }
        near.addAll(rest);
        JsonArray out = new JsonArray();
        for (int i = 0; i < near.size() && i < n(p, "expectCount", 30); i++) {
            out.add(near.get(i));
        }
        return out;
    }

    private JsonElement tagSearch(String query) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : Data.list(d.categories.getAsJsonArray("tags"))) {
            if (str(t, "name").toLowerCase().contains(query.toLowerCase())) {
                out.add(o("id", num(t, "id"), "name", str(t, "name"), "status", 0, "description", str(t, "name"), "count", 1));
            }
        }
        return data(out);
    }

    private JsonElement userTag(JsonObject p, boolean add) {
        JsonObject u = signedIn(p);
        JsonObject a = d.app(s(p, "packagename"));
        String name = s(p, "tagName").trim();
        if (a == null || name.isEmpty()) {
            throw new Bad(-2, "bad field packagename or tagName");
        }
        JsonObject tag = null;
        for (JsonObject t : Data.list(d.categories.getAsJsonArray("tags"))) {
            if (str(t, "name").equalsIgnoreCase(name)) {
                tag = t;
            }
        }
        if (tag == null && add) {
            tag = o("id", Data.nextId(Data.list(d.categories.getAsJsonArray("tags"))), "name", name, "kind", str(a, "kind"), "by", str(u, "userName"));
            d.categories.getAsJsonArray("tags").add(tag);
        }
        if (tag == null) {
            return status(-4, "No such tag");
        }
        JsonArray ids = a.getAsJsonArray("tagIds");
        JsonElement id = tag.get("id");
        if (add && !ids.contains(id)) {
            ids.add(id);
        } else if (!add) {
            ids.remove(id);
        }
        return ok();
    }

    private JsonElement games(JsonArray names) {
        JsonArray out = new JsonArray();
        for (String name : strings(names)) {
            JsonObject a = d.app(name);
            if (a != null && "game".equals(str(a, "kind"))) {
                out.add(name);
            }
        }
        return out;
    }

    // ---- app detail, search ----

    private JsonElement detail(JsonObject p) {
        long id = n(p, "id", 0);
        JsonObject a = id > 0 ? d.appById(id) : d.app(s(p, "packagename"));
        return a == null ? new JsonObject() : d.appJson(a);
    }

    private JsonElement history(JsonObject p) {
        long id = n(p, "id", 0);
        JsonObject a = id > 0 ? d.appById(id) : d.app(s(p, "packagename"));
        if (a == null) {
            throw new Bad(-4, "No such app");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement h : arr(a, "history")) {
            list.add(d.appJson(a, h.getAsJsonObject()));
        }
        return page(list, p, 20);
    }

    private JsonElement developer(JsonObject p) {
        JsonObject a = d.app(s(p, "packageName"));
        if (a == null) {
            throw new Bad(-4, "No such app");
        }
        List<JsonObject> same = new ArrayList<>();
        for (JsonObject x : d.apps("", 0, "downloads")) {
            if (str(x, "developer").equals(str(a, "developer"))) {
                same.add(d.appJson(x));
            }
        }
        return data(o("developer", str(a, "developer"), "icon", BASE + "img/dev/" + str(a, "developer").replace(' ', '_') + ".png",
                "background", BASE + "img/banner/dev.png", "description", "Apps by " + str(a, "developer"), "appSize", same.size(),
                "appInfos", page(same, p, 20)));
    }

    private JsonElement related(String pkg, JsonObject p) {
        JsonObject a = d.app(pkg);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject x : d.apps(a == null ? "" : str(a, "kind"), 0, "downloads")) {
            if (x != a) {
                list.add(d.appJson(x));
            }
        }
        return page(list, p, 20);
    }

    /** Apps whose version on the server is newer than the one sent. */
    private JsonElement updates(JsonArray packages, JsonObject p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : packages) {
            JsonObject sent = e.getAsJsonObject();
            JsonObject a = d.app(str(sent, "package"));
            if (a != null && !bool(a, "prePublish") && num(a, "versionCode") > num(sent, "versionCode")) {
                list.add(d.appJson(a));
            }
        }
        return page(list, p, 100);
    }

    private List<JsonObject> matching(String query) {
        String q = query.trim().toLowerCase();
        List<JsonObject> out = new ArrayList<>();
        if (q.isEmpty()) {
            return out;
        }
        for (JsonObject a : d.apps("", 0, "downloads")) {
            StringBuilder text = new StringBuilder();
            for (String k : new String[]{"name", "packageName", "developer", "shorDesc"}) {
                text.append(str(a, k).toLowerCase()).append('\n');
            }
            text.append(d.categoryName(num(a, "categoryId")).toLowerCase());
            for (JsonElement t : arr(a, "tagIds")) {
                JsonObject tag = d.tag(t.getAsLong());
                text.append('\n').append(tag == null ? "" : str(tag, "name").toLowerCase());
            }
            if (text.toString().contains(q)) {
                out.add(a);
            }
        }
        return out;
    }

    private JsonElement search(JsonObject p) {
        String query = s(p, "query").trim();
        if (query.isEmpty()) {
            throw new Bad(-2, "missing field query");
        }
        d.searchCounts.merge(query.toLowerCase(), 1, Integer::sum);
        List<JsonObject> found = matching(query);
        JsonObject filter = field(p, "filter") instanceof JsonObject ? (JsonObject) field(p, "filter") : new JsonObject();
        if (filter.has("isOfficial") || filter.has("ad")) {
            found.removeIf(a -> bool(a, "prePublish"));
        }
        // categories: "Game", "Software" or "Other" (SearchResultAppListRequest's filter labels)
        List<String> kinds = strings(arr(filter, "categories"));
        if (!kinds.isEmpty()) {
            found.removeIf(a -> !kinds.contains("game".equals(str(a, "kind")) ? "Game" : "soft".equals(str(a, "kind")) ? "Software" : "Other"));
        }
        JsonObject out = page(appJsons(found), p, 20);
        return Data.merge(out, o("searchWord", query, "name", query, "type", "app", "useQiuqiu", false, "transferred", false,
                "optInfo", o("showInfo", o("comment", ""), "isBanned", false)));
    }

    private JsonElement suggest(JsonObject p) {
        String query = s(p, "query").trim();
        List<JsonObject> found = matching(query);
        List<String> words = new ArrayList<>();
        for (JsonObject a : found) {
            words.add(str(a, "name"));
        }
        for (String w : hotWordList()) {
            if (w.contains(query.toLowerCase()) && !words.contains(w) && !query.isEmpty()) {
                words.add(w);
            }
        }
        List<JsonObject> apps = appJsons(found.subList(0, Math.min(2, found.size())));
        return o("searchWord", query, "searchTotal", found.size(), "apps", apps,
                "list", words.subList(0, (int) Math.min(words.size(), size(p, 10))));
    }

    /** Hot words: the data's list, then the keywords searched most on this server. */
    private List<String> hotWordList() {
        List<String> base = strings(d.misc.getAsJsonArray("hotWords"));
        Map<String, Integer> score = new LinkedHashMap<>();
        for (int i = 0; i < base.size(); i++) {
            score.put(base.get(i), (base.size() - i) * 100);
        }
        for (Map.Entry<String, Integer> e : d.searchCounts.entrySet()) {
            score.merge(e.getKey(), e.getValue() * 100, Integer::sum);
        }
        List<String> words = new ArrayList<>(score.keySet());
        words.sort(Comparator.comparing((String w) -> -score.get(w)));
        return words;
    }

    private JsonElement hotWords(JsonObject p) {
        List<String> base = strings(d.misc.getAsJsonArray("hotWords"));
        List<JsonObject> list = new ArrayList<>();
        List<String> words = hotWordList();
        for (int i = 0; i < words.size(); i++) {
            String w = words.get(i);
            int before = base.indexOf(w);
            list.add(o("rank", i + 1, "searchText", w, "searchCount", d.searchCounts.getOrDefault(w, 0) + (base.size() - Math.max(0, before)) * 100,
                    "id", i + 1, "catid", 0, "lastRankChange", before < 0 ? 0 : before - i, "inPreviousList", before >= 0));
        }
        return page(list, p, 32);
    }

    // ---- comments ----

    private JsonObject comment(JsonObject c, JsonObject viewer, boolean withReplies) {
        JsonObject u = d.user(str(c, "userName"));
        List<JsonObject> images = new ArrayList<>();
        for (String img : strings(arr(c, "images"))) {
            images.add(o("imgUrl", img, "mediumImgUrl", img));
        }
        List<String> up = strings(arr(c, "up"));
        List<JsonObject> upUsers = new ArrayList<>();
        for (String name : up) {
            JsonObject x = d.user(name);
            if (x != null) {
                upUsers.add(o("user", d.account(x, false), "time", Data.date(num(c, "time"))));
            }
        }
        List<JsonObject> replies = repliesOf(num(c, "id"));
        long last = 0;
        for (JsonObject r : replies) {
            last = Math.max(last, num(r, "time"));
        }
        JsonObject parent = c.has("parentId") ? byId(d.comments, num(c, "parentId")) : null;
        JsonObject out = o("id", num(c, "id"), "time", Data.date(num(c, "time")),
                "type", Math.max(0, List.of("app", "article", "group", "topic", "appset").indexOf(str(c, "target"))), "accountInfo", d.account(u, false),
                "deviceInfo", o("popDeviceName", u == null ? "" : str(u, "deviceName")).toString(),
                "title", str(c, "title"), "commentContent", str(c, "content"), "url", str(c, "url"), "images", images,
                "up", up.size(), "upStatus", viewer != null && up.contains(str(viewer, "userName")) ? 1 : 0, "upUsers", upUsers,
                "replyCount", replies.size(), "lastReplyTime", last == 0 ? "" : Data.date(last), "closed", false,
                "inSquare", num(c, "inSquare"), "stickyIcon", num(c, "sticky"), "groupSticky", num(c, "sticky"),
                "position", position(c), "rootId", root(c), "parent", parent == null ? null : comment(parent, viewer, false),
                "replyAppInfos", c.has("mentionApp") ? List.of(d.appSmall(d.app(str(c, "mentionApp")))) : null);
        if (withReplies) {
            List<JsonObject> shown = new ArrayList<>();
            for (int i = 0; i < replies.size() && i < 3; i++) {
                shown.add(comment(replies.get(i), viewer, false));
            }
            out.add("replys", Data.el(shown));
        }
        Data.merge(out, targetInfo(c));
        return out;
    }

    /** The object a comment is about, under the key Comment.fromJson reads for it. */
    private JsonObject targetInfo(JsonObject c) {
        long id = num(c, "targetId");
        switch (str(c, "target")) {
            case "app": return o("appInfo", d.appSmall(d.appById(id)));
            case "group": JsonObject g = byId(d.groups, id); return g == null ? new JsonObject() : o("groupInfo", d.group(g));
            case "appset": JsonObject s = byId(d.appsets, id); return s == null ? new JsonObject() : o("appSet", d.appSet(s));
            case "article": JsonObject n = byId(Data.list(d.news.getAsJsonArray("articles")), id); return n == null ? new JsonObject() : o("articleInfo", d.article(n));
            case "activity": JsonObject t = byId(Data.list(d.topics.getAsJsonArray("activities")), id); return t == null ? new JsonObject() : o("activityInfo", d.activity(t, false));
            case "topic": JsonObject sp = byId(Data.list(d.topics.getAsJsonArray("special")), id); return sp == null ? new JsonObject() : o("topic", o("id", id, "title", str(sp, "title")));
            default: return new JsonObject();
        }
    }

    private long root(JsonObject c) {
        JsonObject x = c;
        while (x.has("parentId")) {
            JsonObject parent = byId(d.comments, num(x, "parentId"));
            if (parent == null) {
                break;
            }
            x = parent;
        }
        return x == c ? 0 : num(x, "id");
    }

    private int position(JsonObject c) {
        if (!c.has("parentId")) {
            return 0;
        }
        List<JsonObject> siblings = repliesOf(root(c));
        return siblings.indexOf(c) + 1;
    }

    /** Replies under a root comment, oldest first (replies to replies included). */
    private List<JsonObject> repliesOf(long rootId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : d.comments) {
            if (c.has("parentId") && root(c) == rootId) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong(c -> num(c, "time")));
        return out;
    }

    private JsonElement commentList(JsonObject p) {
        String target;
        long id;
        String type = s(p, "type");
        String commentType = s(p, "commentType");
        if (type.endsWith("byactivityid")) {
            target = "activity";
            id = need(p, "activityId");
        } else if ("1".equals(commentType)) {
            target = "article";
            id = need(p, "articleId");
        } else if ("2".equals(commentType)) {
            target = "group";
            id = need(p, "groupId");
        } else if ("3".equals(commentType)) {
            target = "topic";
            id = need(p, "topicId");
        } else if ("4".equals(commentType)) {
            target = "appset";
            id = need(p, "appSetId");
        } else {
            target = "app";
            id = n(p, "appid", 0);
            if (id <= 0) {
                JsonObject a = d.app(s(p, "packagename"));
                if (a == null) {
                    throw new Bad(-2, "missing field appid");
                }
                id = num(a, "id");
            }
        }
        String filter = s(p, "filter");
        boolean squareOnly = "true".equals(s(p, "squareOnly"));
        boolean sticky = "1".equals(s(p, "groupSticky"));
        long days = n(p, "days", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : d.comments) {
            if (!target.equals(str(c, "target")) || num(c, "targetId") != id || c.has("parentId")
                    || "4".equals(filter) && arr(c, "images").size() == 0
                    || "6".equals(filter) && arr(c, "up").size() == 0
                    || squareOnly && num(c, "inSquare") == 0 || sticky && num(c, "sticky") == 0
                    || days > 0 && System.currentTimeMillis() - num(c, "time") > days * 86400000L && num(c, "sticky") == 0) {
                continue;
            }
            list.add(c);
        }
        if ("0".equals(s(p, "order")) || "0".equals(filter)) {
            list.sort(Comparator.comparingLong((JsonObject c) -> num(c, "time")).reversed());
        } else {
            list.sort(Comparator.comparingLong((JsonObject c) -> num(c, "sticky") * 1000 + arr(c, "up").size()).reversed()
                    .thenComparing(Comparator.comparingLong((JsonObject c) -> num(c, "time")).reversed()));
        }
        JsonObject viewer = viewer(p);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list) {
            out.add(comment(c, viewer, true));
        }
        return Data.merge(page(out, p, 20), o("compatLevel", 1));
    }

    private JsonElement replies(JsonObject p) {
        JsonObject c = byId(d.comments, need(p, "commentid"));
        if (c == null) {
            throw new Bad(-4, "No such comment");
        }
        JsonObject viewer = viewer(p);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject r : repliesOf(num(c, "id"))) {
            all.add(comment(r, viewer, false));
        }
        JsonObject paging = o("start", n(p, "replyStart", 0), "size", n(p, "replySize", 10));
        JsonObject out = page(all, paging, 10);
        return Data.merge(out, o("comment", comment(c, viewer, false), "replys", out.get("list")));
    }

    private JsonElement postComment(JsonObject p) {
        if (d.byTicket(s(p, "ticket")) == null) {
            // the comment composer signs the user out on -1002
            return status(-1002, "Please sign in again");
        }
        JsonObject u = signedIn(p);
        String content = s(p, "commentContent").trim();
        if (content.isEmpty() && a(p, "images").size() == 0) {
            return status(-2, "Empty comment");
        }
        JsonObject c = o("id", Data.nextId(d.comments), "userName", str(u, "userName"), "time", System.currentTimeMillis(),
                "title", s(p, "title"), "content", content, "url", s(p, "url"), "up", new JsonArray());
        List<String> images = new ArrayList<>();
        for (String name : strings(a(p, "images"))) {
            images.add(name.startsWith("http") || name.startsWith(BASE) ? name : BASE + "upload/" + name);
        }
        c.add("images", Data.el(images));
        if (!s(p, "mention_app").isEmpty()) {
            c.addProperty("mentionApp", s(p, "mention_app"));
        }
        long parentId = n(p, "parentId", 0);
        if (parentId > 0) {
            JsonObject parent = byId(d.comments, parentId);
            if (parent == null) {
                return status(-4, "No such comment");
            }
            c.addProperty("parentId", parentId);
            c.addProperty("target", str(parent, "target"));
            c.addProperty("targetId", num(parent, "targetId"));
        } else if (n(p, "activityId", 0) > 0) {
            c.addProperty("target", "activity");
            c.addProperty("targetId", n(p, "activityId", 0));
        } else if (n(p, "topicId", 0) > 0) {
            c.addProperty("target", "topic");
            c.addProperty("targetId", n(p, "topicId", 0));
        } else if (n(p, "groupId", 0) > 0 && n(p, "commentType", 0) == 2) {
            c.addProperty("target", "group");
            c.addProperty("targetId", n(p, "groupId", 0));
            c.addProperty("inSquare", 1);
        } else if (n(p, "appSetId", 0) > 0) {
            c.addProperty("target", "appset");
            c.addProperty("targetId", n(p, "appSetId", 0));
        } else if (n(p, "appid", 0) > 0) {
            c.addProperty("target", "app");
            c.addProperty("targetId", n(p, "appid", 0));
            c.addProperty("versionName", s(p, "versionName"));
        } else {
            return status(-2, "missing field appid");
        }
        d.comments.add(c);
        return Data.merge(status(1, "ok"), o("id", num(c, "id")));
    }

    private List<JsonObject> repliesTo(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : d.comments) {
            JsonObject parent = c.has("parentId") ? byId(d.comments, num(c, "parentId")) : null;
            if (parent != null && str(parent, "userName").equals(str(u, "userName")) && !str(c, "userName").equals(str(u, "userName"))) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong((JsonObject c) -> num(c, "time")).reversed());
        return out;
    }

    private List<JsonObject> praisesOf(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : d.comments) {
            if (str(c, "userName").equals(str(u, "userName")) && arr(c, "up").size() > 0) {
                out.add(c);
            }
        }
        return out;
    }

    private JsonObject wrap(JsonObject c, JsonObject viewer) {
        JsonObject out = o("comment", comment(c, viewer, false), "upTime", Data.date(num(c, "time")));
        Data.merge(out, targetInfo(c));
        JsonObject parent = c.has("parentId") ? byId(d.comments, num(c, "parentId")) : null;
        if (parent != null) {
            out.add("parent", comment(parent, viewer, false));
        }
        return out;
    }

    private JsonElement replyMe(JsonObject p) {
        JsonObject u = signedIn(p);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : repliesTo(u)) {
            out.add(wrap(c, u));
        }
        return page(out, p, 20);
    }

    private JsonElement userComments(JsonObject p, String type) {
        JsonObject self = d.byTicket(s(p, "ticket"));
        JsonObject u = self != null ? self : needUser(s(p, "userName"));
        String name = str(u, "userName");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : d.comments) {
            boolean mine = str(c, "userName").equals(name);
            long kind = num(p, "commenttype");
            if ("accountcomment.list.byuserid".equals(type) ? mine && (kind == 3 ? num(c, "inSquare") != 0
                    : kind == 2 ? arr(c, "up").size() >= 2 : true)
                    : "accountcomment.sendUp".equals(type) ? strings(arr(c, "up")).contains(name)
                    : mine && arr(c, "up").size() > 0) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingLong((JsonObject c) -> num(c, "time")).reversed());
        JsonObject viewer = viewer(p);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list) {
            out.add(wrap(c, viewer));
        }
        return Data.merge(page(out, p, 20), o("accountInfo", d.account(u, u == self)));
    }

    private JsonElement honorRank(JsonObject p, String type) {
        Map<String, Integer> score = new LinkedHashMap<>();
        for (JsonObject u : d.users) {
            score.put(str(u, "userName"), 0);
        }
        if ("appset.fav.rank".equals(type)) {
            for (JsonObject s : d.appsets) {
                score.merge(str(s, "owner"), arr(s, "favoritedBy").size(), Integer::sum);
            }
        } else {
            for (JsonObject c : d.comments) {
                int v = "accountcomment.squarerank".equals(type) ? (int) num(c, "inSquare")
                        : "accountcomment.amazingrank".equals(type) ? (arr(c, "up").size() >= 2 ? 1 : 0) : arr(c, "up").size();
                score.merge(str(c, "userName"), v, Integer::sum);
            }
        }
        List<String> names = new ArrayList<>(score.keySet());
        names.sort(Comparator.comparing((String x) -> -score.get(x)));
        JsonObject self = d.byTicket(s(p, "ticket"));
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            JsonObject u = d.user(names.get(i));
            if (u != null) {
                list.add(o("amazingCount", score.get(names.get(i)), "rank", i + 1, "accountInfo", o("userName", str(u, "userName"),
                        "nickName", str(u, "nickName"), "profileImgUrl", d.avatar(u), "accountType", "YYH_ACCOUNT",
                        "roleName", str(u, "roleName"), "roleType", 0, "popDeviceName", str(u, "deviceName"), "gender", num(u, "gender"))));
            }
        }
        return Data.merge(page(list, p, 20), o("userRank", self == null ? 0 : names.indexOf(str(self, "userName")) + 1));
    }

    private JsonElement likeApp(JsonObject p) {
        JsonObject u = signedIn(p);
        JsonObject a = d.app(s(p, "packagename"));
        if (a == null) {
            return status(-4, "No such app");
        }
        long action = n(p, "actiontype", 2);
        JsonArray likes = u.has("likes") ? u.getAsJsonArray("likes") : new JsonArray();
        u.add("likes", likes);
        for (int i = likes.size() - 1; i >= 0; i--) {
            JsonObject l = likes.get(i).getAsJsonObject();
            if (str(l, "packageName").equals(str(a, "packageName"))) {
                a.addProperty(num(l, "action") == 1 ? "likeTimes" : "dislikeTimes", Math.max(0, num(a, num(l, "action") == 1 ? "likeTimes" : "dislikeTimes") - 1));
                likes.remove(i);
            }
        }
        // actiontype 1 likes, 0 dislikes, 2 takes the earlier choice back
        if (action == 1 || action == 0) {
            likes.add(o("packageName", str(a, "packageName"), "action", action, "time", System.currentTimeMillis()));
            String key = action == 1 ? "likeTimes" : "dislikeTimes";
            a.addProperty(key, num(a, key) + 1);
        }
        return status(1, "ok");
    }

    private JsonElement likedApps(JsonObject p) {
        JsonObject u = needUser(s(p, "userName"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(u, "likes")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject a = d.app(str(l, "packageName"));
            if (a == null || num(l, "action") != 1) {
                continue;
            }
            int both = 0;
            for (JsonObject other : d.users) {
                for (JsonElement x : arr(other, "likes")) {
                    if (other != u && str(x.getAsJsonObject(), "packageName").equals(str(a, "packageName"))) {
                        both++;
                    }
                }
            }
            list.add(o("id", num(a, "id"), "block_id", 0, "name", str(a, "name"), "packageName", str(a, "packageName"),
                    "likeTime", num(l, "time"), "userId", str(u, "userName"), "iconUrl", BASE + "img/icon/" + str(a, "packageName") + ".png",
                    "apkUrl", str(a, "apkPath"), "categoryName", d.categoryName(num(a, "categoryId")), "bothLike", both,
                    "apkSize", num(a, "size"), "appLikeTimes", num(a, "likeTimes")));
        }
        return page(list, p, 20);
    }

    // ---- accounts (a plain sign-in stand-in: accounts live in the data, codes stay on this machine) ----

    private JsonObject signIn(JsonObject u) {
        String ticket = "T" + UUID.randomUUID().toString().replace("-", "");
        d.tickets.put(ticket, str(u, "userName"));
        u.addProperty("ticket", ticket);
        return data(d.account(u, true));
    }

    private JsonElement loginAnswer(JsonObject p) {
        JsonObject u = d.login(s(p, "login"));
        if (u == null || !str(u, "password").equals(s(p, "password"))) {
            return status(-6, "Wrong account or password");
        }
        return signIn(u);
    }

    private JsonElement fastLogin(JsonObject p) {
        String phone = s(p, "phone");
        if (!checkCaptcha(phone, s(p, "code"))) {
            return status(-5, "Wrong code");
        }
        JsonObject u = d.login(phone);
        if (u == null) {
            u = o("userName", "u" + phone, "password", "", "nickName", "User " + phone.substring(Math.max(0, phone.length() - 4)),
                    "phone", phone, "titles", List.of(1), "shownTitle", 1);
            d.users.add(u);
        }
        return signIn(u);
    }

    private JsonElement register(JsonObject p) {
        String login = s(p, "login").trim();
        if (login.isEmpty() || s(p, "password").length() < 6) {
            return status(-2, "Account and a password of six or more characters are needed");
        }
        if (d.login(login) != null) {
            return status(-7, "This account exists already");
        }
        if (d.captchas.containsKey(login) && !checkCaptcha(login, s(p, "captcha"))) {
            return status(-5, "Wrong code");
        }
        String name = login.contains("@") ? login.substring(0, login.indexOf('@')) : login;
        while (d.user(name) != null) {
            name = name + "1";
        }
        String nick = s(p, "nickname").isEmpty() ? name : s(p, "nickname");
        JsonObject u = o("userName", name, "password", s(p, "password"), "nickName", nick, login.contains("@") ? "email" : "phone", login,
                "gender", 0, "signature", "", "titles", List.of(1), "shownTitle", 1);
        d.users.add(u);
        return signIn(u);
    }

    private JsonElement resetPassword(JsonObject p) {
        JsonObject u = d.login(s(p, "login"));
        if (u == null) {
            return status(-4, "No such account");
        }
        if (!checkCaptcha(s(p, "login"), s(p, "code"))) {
            return status(-5, "Wrong code");
        }
        if (s(p, "password").length() < 6) {
            return status(-2, "The password needs six or more characters");
        }
        u.addProperty("password", s(p, "password"));
        return signIn(u);
    }

    /** @Encrypted fields travel as Base64 of DES under the app's key (CryptoUtils); plain text passes as is. */
    static String decrypt(String value) {
        try {
            byte[] key = new StringBuilder("KEY_HERE").reverse().toString().getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return value;
        }
    }

    private JsonElement changePassword(JsonObject p) {
        JsonObject u = signedIn(p);
        if (!str(u, "password").equals(decrypt(s(p, "oldPassword")))) {
            return status(-6, "Wrong password");
        }
        String next = decrypt(s(p, "newPassword"));
        if (next.length() < 6) {
            return status(-2, "The password needs six or more characters");
        }
        u.addProperty("password", next);
        return ok();
    }

    private JsonElement sendCaptcha(String receiver) {
        if (receiver.trim().isEmpty()) {
            return status(-2, "missing field receiver");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        d.captchas.put(receiver, code);
        // The stand-in sends nothing: the code is only shown on this server's console.
        System.out.println("[market stub] verification code for " + receiver + ": " + code);
        return ok();
    }

    private boolean checkCaptcha(String receiver, String code) {
        String sent = d.captchas.get(receiver);
        return sent != null && sent.equals(code);
    }

    private JsonElement bindPhone(JsonObject p) {
        JsonObject u = needUser(s(p, "userName"));
        String phone = s(p, "phone");
        if (!checkCaptcha(phone, s(p, "code"))) {
            return status(-5, "Wrong code");
        }
        JsonObject other = d.login(phone);
        if (other != null && other != u) {
            return status(-7, "This phone is bound to another account");
        }
        u.addProperty("phone", phone);
        d.captchas.remove(phone);
        return ok();
    }

    private JsonElement changeAccount(JsonObject p, String key, String value) {
        JsonObject u = signedIn(p);
        if ("nickName".equals(key) && value.trim().isEmpty()) {
            return status(-2, "missing field nickname");
        }
        if ("gender".equals(key)) {
            u.addProperty(key, Long.parseLong(value.isEmpty() ? "0" : value));
        } else {
            u.addProperty(key, value);
        }
        return data(d.account(u, true));
    }

    private JsonElement changePicture(JsonObject p) {
        JsonObject u = signedIn(p);
        try {
            byte[] big = Base64.getMimeDecoder().decode(s(p, "picture"));
            byte[] small = Base64.getMimeDecoder().decode(s(p, "small_picture").isEmpty() ? s(p, "picture") : s(p, "small_picture"));
            String path = "upload/avatar-" + str(u, "userName") + "-" + System.currentTimeMillis();
            d.files.put("/" + path + ".jpg", big);
            d.files.put("/" + path + "-small.jpg", small);
            u.addProperty("avatarUrl", BASE + path + ".jpg");
            return Data.merge(status(1, "ok"), o("picture_path", BASE + path + ".jpg", "small_picture_path", BASE + path + "-small.jpg"));
        } catch (IllegalArgumentException e) {
            return status(-2, "bad field picture");
        }
    }

    private JsonElement changeBackground(JsonObject p, byte[] upload) {
        JsonObject u = signedIn(p);
        if (upload == null || upload.length == 0) {
            return status(-2, "No image");
        }
        String path = "upload/bg-" + str(u, "userName") + "-" + System.currentTimeMillis() + ".jpg";
        d.files.put("/" + path, upload);
        u.addProperty("background", BASE + path);
        return Data.merge(ok(), o("background", BASE + path));
    }

    /** Image uploads (comment images, app set backgrounds): stored and served under /upload/. */
    JsonObject uploadImage(String kind, byte[] upload, String key) {
        if (upload == null || upload.length == 0) {
            return o("result", "failure", "message", "No image");
        }
        String name = kind + "-" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
        d.files.put("/upload/" + name, upload);
        return o("result", "success", key, name);
    }

    private JsonElement titles(JsonObject u) {
        List<String> owned = strings(arr(u, "titles"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject l : d.levels()) {
            boolean has = owned.contains(str(l, "levelId"));
            list.add(o("levelId", num(l, "levelId"), "levelName", str(l, "levelName"), "status", has ? 0 : 2,
                    "iconUrl", BASE + "img/title/" + num(l, "levelId") + ".png", "description", str(l, "description"),
                    "completed", has ? num(l, "threshold") : 0, "threshold", num(l, "threshold"), "progressBar", has ? 100 : 0,
                    "isLastedTitle", num(u, "shownTitle") == num(l, "levelId") ? 1 : 0, "lastedTitleIconUrl", ""));
        }
        return o("total", owned.size(), "warn", 0, "notice", "", "isOffical", 0, "titles", list);
    }

    private JsonElement showTitle(JsonObject p) {
        JsonObject u = signedIn(p);
        long level = n(p, "level_id", 0);
        if (!strings(arr(u, "titles")).contains(String.valueOf(level))) {
            return status(-4, "Title not acquired");
        }
        u.addProperty("shownTitle", level);
        return ok();
    }

    private List<JsonObject> appsOf(JsonObject u, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (String name : strings(arr(u, key))) {
            JsonObject a = d.app(name);
            if (a != null) {
                out.add(a);
            }
        }
        return out;
    }

    private JsonElement favorites(JsonObject p) {
        JsonObject u = signedIn(p);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(u, "favorites")) {
            JsonObject f = e.getAsJsonObject();
            JsonObject a = d.app(str(f, "packageName"));
            if (a != null) {
                list.add(Data.merge(d.appJson(a), o("time", num(f, "time"), "msg", str(f, "msg"))));
            }
        }
        return page(list, p, 20);
    }

    private boolean hasFavorite(JsonObject u, String name) {
        JsonObject a = d.app(name);
        for (JsonElement e : arr(u, "favorites")) {
            if (a != null && a == d.app(str(e.getAsJsonObject(), "packageName"))) {
                return true;
            }
        }
        return false;
    }

    private JsonElement editFavorites(JsonObject p, boolean add) {
        JsonObject u = signedIn(p);
        JsonArray favorites = arr(u, "favorites");
        u.add("favorites", favorites);
        for (JsonElement e : a(p, "packages")) {
            JsonObject sent = e.getAsJsonObject();
            JsonObject a = d.app(str(sent, "packageName"));
            // a package this market doesn't list (the market itself is among the installed apps) is passed over
            if (a == null) {
                continue;
            }
            for (int i = favorites.size() - 1; i >= 0; i--) {
                if (a == d.app(str(favorites.get(i).getAsJsonObject(), "packageName"))) {
                    favorites.remove(i);
                }
            }
            if (add) {
                favorites.add(o("packageName", str(a, "packageName"), "time", num(sent, "time") > 0 ? num(sent, "time") : System.currentTimeMillis(),
                        "msg", str(sent, "msg")));
            }
        }
        return ok();
    }

    private JsonElement wantPlay(JsonObject p) {
        JsonObject u = signedIn(p);
        JsonArray list = arr(u, "wantplay");
        u.add("wantplay", list);
        boolean play = "true".equals(s(p, "play"));
        for (String name : strings(a(p, "packagenames"))) {
            JsonObject a = d.app(name);
            if (a == null) {
                continue;
            }
            boolean had = list.remove(new com.google.gson.JsonPrimitive(str(a, "packageName")));
            if (play) {
                list.add(str(a, "packageName"));
            }
            a.addProperty("wantplayCount", Math.max(0, num(a, "wantplayCount") + (play ? 1 : 0) - (had ? 1 : 0)));
        }
        return ok();
    }

    private JsonElement recordInstall(JsonObject p) {
        JsonObject u = d.user(s(p, "userName"));
        JsonObject a = d.app(s(p, "packagename"));
        if (a == null) {
            return status(-4, "No such app");
        }
        a.addProperty("downloads", num(a, "downloads") + 1);
        if (u != null) {
            JsonArray installs = arr(u, "installs");
            installs.remove(new com.google.gson.JsonPrimitive(str(a, "packageName")));
            installs.add(str(a, "packageName"));
            u.add("installs", installs);
        }
        return ok();
    }

    // ---- app sets ----

    private JsonObject ownSet(JsonObject p) {
        JsonObject u = signedIn(p);
        JsonObject set = byId(d.appsets, need(p, "id"));
        if (set == null) {
            throw new Bad(-4, "No such app set");
        }
        if (!str(set, "owner").equals(str(u, "userName"))) {
            throw new Bad(-8, "Not your app set");
        }
        set.addProperty("lastTime", System.currentTimeMillis());
        return set;
    }

    private List<JsonObject> setJsons(List<JsonObject> sets) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : sets) {
            out.add(d.appSet(s));
        }
        return out;
    }

    private JsonElement appSet(JsonObject p) {
        String sub = s(p, "subType");
        List<JsonObject> sets = new ArrayList<>(d.appsets);
        switch (sub) {
            case "set.list.recommend": sets.removeIf(x -> !bool(x, "recommend")); return data(page(setJsons(sets), p, 20));
            case "set.list.news": sets.sort(Comparator.comparingLong((JsonObject x) -> num(x, "cdate")).reversed()); return data(page(setJsons(sets), p, 20));
            case "set.list.top": sets.sort(Comparator.comparingInt((JsonObject x) -> -arr(x, "favoritedBy").size())); return data(page(setJsons(sets), p, 20));
            case "set.app.contains": {
                JsonObject a = d.app(s(p, "packageName"));
                sets.removeIf(x -> a == null || !containsApp(x, a));
                return data(page(setJsons(sets), p, 20));
            }
            case "set.list.search": {
                String q = s(p, "query").toLowerCase();
                sets.removeIf(x -> q.isEmpty() || !(str(x, "name") + "\n" + str(x, "description")).toLowerCase().contains(q));
                return data(page(setJsons(sets), p, 20));
            }
            case "set.list.byusername": case "set.favorites.byusername": {
                String name = str(needUser(s(p, "userName")), "userName");
                sets.removeIf(x -> sub.equals("set.list.byusername") ? !str(x, "owner").equals(name) : !strings(arr(x, "favoritedBy")).contains(name));
                return data(page(setJsons(sets), o("start", 0, "size", 1000), 1000));
            }
            case "set.details": {
                JsonObject set = byId(d.appsets, need(p, "id"));
                if (set == null) {
                    return status(-4, "No such app set");
                }
                set.addProperty("viewCount", num(set, "viewCount") + 1);
                return data(d.appSet(set));
            }
            case "set.items.list": {
                JsonObject set = byId(d.appsets, need(p, "id"));
                List<JsonObject> apps = new ArrayList<>();
                for (JsonElement e : set == null ? new JsonArray() : arr(set, "apps")) {
                    JsonObject a = d.app(str(e.getAsJsonObject(), "packageName"));
                    if (a != null) {
                        apps.add(Data.merge(d.appJson(a), o("itemDescription", str(e.getAsJsonObject(), "description"))));
                    }
                }
                return data(page(apps, p, 20));
            }
            case "set.favorite.users": {
                JsonObject set = byId(d.appsets, need(p, "id"));
                List<JsonObject> users = new ArrayList<>();
                for (String name : set == null ? List.<String>of() : strings(arr(set, "favoritedBy"))) {
                    users.add(d.account(d.user(name), false));
                }
                users.removeIf(x -> x == null);
                return data(page(users, p, 20));
            }
            case "set.related.list": {
                JsonObject set = byId(d.appsets, need(p, "appSetId"));
                List<JsonObject> related = new ArrayList<>();
                for (JsonObject x : d.appsets) {
                    if (x != set && set != null) {
                        related.add(o("ad", false, "title", str(x, "name"), "relatedAppSetInfo", d.appSet(x)));
                    }
                }
                return data(page(related, p, 20));
            }
            case "set.items.validate": {
                JsonObject set = byId(d.appsets, need(p, "id"));
                JsonObject a = d.app(s(p, "packageName"));
                return data(o("exist", set != null && a != null && containsApp(set, a)));
            }
            case "set.create": {
                JsonObject u = signedIn(p);
                if (s(p, "name").trim().isEmpty()) {
                    return status(-2, "missing field name");
                }
                JsonObject set = o("id", Data.nextId(d.appsets), "name", s(p, "name").trim(), "description", s(p, "description"),
                        "owner", str(u, "userName"), "cdate", System.currentTimeMillis(), "lastTime", System.currentTimeMillis(),
                        "viewCount", 0, "apps", new JsonArray(), "favoritedBy", new JsonArray(), "recommend", false);
                d.appsets.add(set);
                return data(d.appSet(set));
            }
            case "set.update": {
                JsonObject set = ownSet(p);
                if (field(p, "backgroundUrl") != null) {
                    String bg = s(p, "backgroundUrl");
                    set.addProperty("backgroundUrl", bg.startsWith("http") || bg.startsWith(BASE) ? bg : BASE + "upload/" + bg);
                    return data(o("backgroundUrl", str(set, "backgroundUrl")));
                }
                if (field(p, "name") != null) {
                    if (s(p, "name").trim().isEmpty()) {
                        return status(-2, "missing field name");
                    }
                    set.addProperty("name", s(p, "name"));
                }
                if (field(p, "description") != null) {
                    set.addProperty("description", s(p, "description"));
                }
                return data(d.appSet(set));
            }
            case "set.delete": case "set.favorite.deletes": {
                JsonObject u = signedIn(p);
                List<String> ids = strings(a(p, "ids"));
                if (sub.equals("set.delete")) {
                    d.appsets.removeIf(x -> ids.contains(str(x, "id")) && str(x, "owner").equals(str(u, "userName")));
                } else {
                    for (JsonObject x : d.appsets) {
                        if (ids.contains(str(x, "id"))) {
                            x.getAsJsonArray("favoritedBy").remove(new com.google.gson.JsonPrimitive(str(u, "userName")));
                        }
                    }
                }
                return ok();
            }
            case "set.items.add": case "set.items.update": {
                JsonObject set = ownSet(p);
                JsonArray apps = set.getAsJsonArray("apps");
                int added = 0;
                for (JsonElement e : a(p, "apps")) {
                    JsonObject sent = e.getAsJsonObject();
                    JsonObject a = d.app(str(sent, "packageName"));
                    if (a == null) {
                        continue;
                    }
                    JsonObject item = null;
                    for (JsonElement x : apps) {
                        if (d.app(str(x.getAsJsonObject(), "packageName")) == a) {
                            item = x.getAsJsonObject();
                        }
                    }
                    if (item == null && sub.equals("set.items.add")) {
                        apps.add(o("packageName", str(a, "packageName"), "description", str(sent, "description")));
                        added++;
                    } else if (item != null) {
                        item.addProperty("description", str(sent, "description"));
                    }
                }
                return Data.merge(ok(), o("data", added));
            }
            case "set.items.delete": {
                JsonObject set = ownSet(p);
                List<String> names = strings(a(p, "packageNames"));
                JsonArray apps = set.getAsJsonArray("apps");
                for (int i = apps.size() - 1; i >= 0; i--) {
                    JsonObject a = d.app(str(apps.get(i).getAsJsonObject(), "packageName"));
                    if (a != null && (names.contains(str(a, "packageName")) || names.contains(str(a, "name")))) {
                        apps.remove(i);
                    }
                }
                return ok();
            }
            case "set.items.order": {
                JsonObject set = ownSet(p);
                JsonArray apps = set.getAsJsonArray("apps");
                JsonArray ordered = new JsonArray();
                for (JsonElement e : a(p, "apps")) {
                    JsonObject a = d.app(str(e.getAsJsonObject(), "packageName"));
                    for (JsonElement x : apps) {
                        if (a != null && d.app(str(x.getAsJsonObject(), "packageName")) == a && !ordered.contains(x)) {
                            ordered.add(x);
                        }
                    }
                }
                for (JsonElement x : apps) {
                    if (!ordered.contains(x)) {
                        ordered.add(x);
                    }
                }
                set.add("apps", ordered);
                return ok();
            }
            default: throw new Bad(-1, "Unknown subType: " + sub);
        }
    }

    private boolean containsApp(JsonObject set, JsonObject a) {
        for (JsonElement e : arr(set, "apps")) {
            if (d.app(str(e.getAsJsonObject(), "packageName")) == a) {
                return true;
            }
        }
        return false;
    }

    // ---- news, topics, groups ----

    private JsonElement articles(JsonObject p) {
        String type = s(p, "type");
        List<JsonObject> list = Data.list(d.news.getAsJsonArray("articles"));
        JsonObject app = d.app(s(p, "packagename"));
        long set = n(p, "category_id", 0);
        String author = s(p, "userName");
        list.removeIf(x -> type.equals("article.list.app") && (app == null || !str(x, "packageName").equals(str(app, "packageName")))
                || type.equals("article.list.bycategoryId") && num(x, "setId") != set
                || type.equals("news.article.list.byuserid") && !str(x, "author").equalsIgnoreCase(author));
        list.sort(Comparator.comparingLong((JsonObject x) -> num(x, "time")).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : list) {
            out.add(d.article(x));
        }
        return page(out, p, 20);
    }

    private JsonElement newsSet(JsonObject p) {
        JsonObject set = need(d.news.getAsJsonArray("sets"), need(p, "category_id"));
        JsonObject u = d.byTicket(s(p, "ticket"));
        long id = num(set, "id");
        return o("category", o("id", id, "title", str(set, "title"), "description", str(set, "description"),
                "iconUrl", BASE + "img/newsset/" + id + ".png", "bannerUrl", BASE + "img/banner/newsset-" + id + ".png",
                "concerned", u != null && strings(arr(u, "newsSets")).contains(String.valueOf(id))));
    }

    private JsonElement concernNewsSet(JsonObject p) {
        JsonObject u = signedIn(p);
        JsonObject set = need(d.news.getAsJsonArray("sets"), need(p, "category_id"));
        JsonArray mine = arr(u, "newsSets");
        u.add("newsSets", mine);
        if (!mine.remove(set.get("id"))) {
            mine.add(set.get("id"));
        }
        return ok();
    }

    private List<JsonObject> topicList() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : Data.list(d.topics.getAsJsonArray("special"))) {
            out.add(d.topic2(t));
        }
        return out;
    }

    private JsonElement activities(JsonObject p) {
        JsonObject app = d.app(s(p, "packagename"));
        boolean byApp = s(p, "type").endsWith("byapp");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : Data.list(d.topics.getAsJsonArray("activities"))) {
            if (!byApp || app != null && str(t, "packageName").equals(str(app, "packageName"))) {
                out.add(d.activity(t, false));
            }
        }
        return page(out, p, 20);
    }

    private List<JsonObject> groupList() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : d.groups) {
            out.add(d.group(g));
        }
        return out;
    }

    private List<JsonObject> groupApps(long id) {
        JsonObject g = byId(d.groups, id);
        if (g == null) {
            throw new Bad(-4, "No such group");
        }
        List<JsonObject> out = new ArrayList<>();
        for (String pkg : strings(arr(g, "packages"))) {
            JsonObject a = d.app(pkg);
            if (a != null) {
                out.add(a);
            }
        }
        return out;
    }

    private JsonElement groupDetail(long id) {
        JsonObject g = byId(d.groups, id);
        if (g == null) {
            return new JsonObject();
        }
        List<JsonObject> members = new ArrayList<>();
        for (String name : strings(arr(g, "members"))) {
            JsonObject u = d.user(name);
            if (u != null) {
                members.add(o("userName", name, "nick_name", str(u, "nickName"), "user_icon_url", d.avatar(u)));
            }
        }
        return o("group", d.group(g), "app_list", appJsons(groupApps(id)), "user_list", members);
    }

    // ---- gifts ----

    private JsonElement giftList(JsonObject p, String type) {
        List<JsonObject> gifts = new ArrayList<>(d.gifts);
        if (type.endsWith("installed")) {
            List<String> installed = strings(a(p, "packages"));
            gifts.removeIf(g -> {
                JsonObject a = d.app(str(g, "packageName"));
                return a == null || !installed.contains(str(a, "packageName")) && !installed.contains(str(a, "name"));
            });
        }
        gifts.sort(type.endsWith("hot") ? Comparator.comparingLong((JsonObject g) -> -num(g, "hot"))
                : Comparator.comparingLong((JsonObject g) -> -num(g, "startTime")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : gifts) {
            out.add(d.giftMessage(g));
        }
        return page(out, p, 20);
    }

    private JsonElement giftsByApps(JsonArray names) {
        JsonObject out = new JsonObject();
        for (String name : strings(names)) {
            JsonArray ids = new JsonArray();
            JsonObject a = d.app(name);
            for (JsonObject g : d.gifts) {
                if (a != null && str(g, "packageName").equals(str(a, "packageName")) && d.leftCodes(g) > 0) {
                    ids.add(num(g, "id"));
                }
            }
            out.add(name, ids);
        }
        return out;
    }

    private JsonElement giftDetail(JsonObject p) {
        JsonObject a = d.app(s(p, "packageName"));
        if (a == null) {
            return status(-4, "No such app");
        }
        JsonObject u = d.byTicket(s(p, "ticket"));
        List<JsonObject> codes = new ArrayList<>();
        for (JsonObject g : d.gifts) {
            if (str(g, "packageName").equals(str(a, "packageName"))) {
                codes.add(d.giftCode(g, u));
            }
        }
        return Data.merge(page(codes, o(), 100), o("appInfo", d.appJson(a), "giftList", codes));
    }

    private JsonElement takeGift(JsonObject p) {
        JsonObject u = signedIn(p);
        JsonObject g = byId(d.gifts, need(p, "activityId"));
        if (g == null) {
            return status(-4, "No such gift");
        }
        JsonObject taken = g.has("taken") ? g.getAsJsonObject("taken") : new JsonObject();
        g.add("taken", taken);
        for (Map.Entry<String, JsonElement> e : taken.entrySet()) {
            if (str(e.getValue().getAsJsonObject(), "user").equals(str(u, "userName"))) {
                return Data.merge(status(0, "You took this gift already"), grant(g, e.getKey(), e.getValue().getAsJsonObject(), u));
            }
        }
        for (String code : strings(arr(g, "codes"))) {
            if (!taken.has(code)) {
                JsonObject grant = o("user", str(u, "userName"), "time", System.currentTimeMillis());
                taken.add(code, grant);
                return Data.merge(ok(), grant(g, code, grant, u));
            }
        }
        return status(-9, "No codes left");
    }

    private JsonObject grant(JsonObject g, String code, JsonObject grant, JsonObject u) {
        return o("giftId", num(g, "id"), "code", code, "codeId", strings(arr(g, "codes")).indexOf(code) + 1,
                "grantchannel", "market", "grantChannel", "market", "grantTime", num(grant, "time"),
                "grantUserId", Math.abs(str(u, "userName").hashCode()));
    }

    private JsonElement myGifts(JsonObject p) {
        JsonObject u = signedIn(p);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : d.gifts) {
            JsonObject code = d.giftCode(g, u);
            if (code.has("code")) {
                out.add(code);
            }
        }
        return page(out, p, 20);
    }

    // ---- messages ----

    private JsonElement messages(JsonObject p) {
        JsonObject u = d.byTicket(s(p, "ticket"));
        String me = u == null ? "" : str(u, "userName");
        long lastId = n(p, "lastId", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : d.misc.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            String to = str(m, "receiver");
            if (num(m, "id") > lastId && (to.isEmpty() || to.equals(me)) && !strings(arr(m, "deletedBy")).contains(me)) {
                out.add(o("id", num(m, "id"), "type", num(m, "type"), "receiver", to, "statusRead", strings(arr(m, "readBy")).contains(me) ? 1 : 0,
                        "statusDelete", 0, "title", str(m, "title"), "content", str(m, "content"), "createTime", num(m, "createTime"),
                        "sender", d.sender(d.user(str(m, "sender"))), "showProps", m.has("showProps") ? m.get("showProps") : new JsonObject(),
                        "actionType", str(m, "actionType"), "actionProps", m.has("actionProps") ? m.get("actionProps") : new JsonObject()));
            }
        }
        return page(out, o(), 100);
    }

    private JsonElement markMessages(JsonObject p, String type) {
        JsonObject u = d.byTicket(s(p, "ticket"));
        if (u == null) {
            return o("result", 0, "message", "Please sign in again");
        }
        long id = n(p, "id", 0);
        boolean found = false;
        for (JsonElement e : d.misc.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            String to = str(m, "receiver");
            if ((type.endsWith("deleteAll") || num(m, "id") == id) && (to.isEmpty() || to.equals(str(u, "userName")))) {
                String key = type.endsWith("read") ? "readBy" : "deletedBy";
                JsonArray who = arr(m, key);
                if (!strings(who).contains(str(u, "userName"))) {
                    who.add(str(u, "userName"));
                }
                m.add(key, who);
                found = true;
            }
        }
        return o("result", found || type.endsWith("deleteAll") ? 1 : 0);
    }

    // ---- client config, tasks ----

    private JsonElement splash() {
        long now = System.currentTimeMillis();
        for (JsonElement e : d.misc.getAsJsonArray("splash")) {
            JsonObject s = e.getAsJsonObject();
            if (num(s, "startTime") <= now && now <= num(s, "endTime")) {
                return o("id", num(s, "id"), "imgUrl", BASE + "img/splash/" + num(s, "id") + ".png", "text", str(s, "text"),
                        "startTime", num(s, "startTime"), "endTime", num(s, "endTime"), "duration", num(s, "duration"),
                        "animation", false, "closable", true, "actionType", str(s, "actionType"), "actionProps", s.get("actionProps"));
            }
        }
        return o("id", 0, "imgUrl", "");
    }

    private JsonElement selfUpdate(JsonObject p) {
        JsonObject self = d.misc.getAsJsonObject("selfUpdate");
        long client = n(p, "clientVersionCode", 0);
        boolean newer = num(self, "versionCode") > client;
        return data(o("downloadPath", newer ? str(self, "apkPath") : "", "fileSize", newer ? num(self, "size") : 0,
                "forceUpdate", num(self, "forceUpdate"), "updateMsg", str(self, "updateMsg"),
                "versionCode", num(self, "versionCode"), "versionName", str(self, "versionName")));
    }

    private JsonElement task(JsonObject p) {
        if (n(p, "taskType", 0) != 1) {
            return o("result", -1, "id", n(p, "id", -1));
        }
        List<JsonObject> apps = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (JsonElement e : a(p, "packages")) {
            JsonObject sent = e.getAsJsonObject();
            JsonObject a = d.app(str(sent, "package"));
            if (a != null && !bool(a, "prePublish") && num(a, "versionCode") > num(sent, "versionCode")) {
                apps.add(d.appJson(a));
                names.add(str(a, "packageName"));
            }
        }
        if (apps.isEmpty()) {
            return o("result", -1, "id", n(p, "id", -1));
        }
        return o("result", 0, "id", n(p, "id", -1), "notifyTitle", apps.size() + " apps can be updated",
                "notifyDescription", str(apps.get(0), "name") + (apps.size() > 1 ? " and more" : ""), "subType", 1, "showType", 0,
                "iconUrl", str(apps.get(0), "iconUrl"), "conditions", o("packages", names), "updateAppList", apps,
                "actionType", "updateList", "actionProps", new JsonObject());
    }

    private JsonElement doTask(JsonObject p) {
        String expected = Data.md5((s(p, "status") + s(p, "task_id") + s(p, "uid")).getBytes(StandardCharsets.UTF_8));
        if (!expected.equalsIgnoreCase(s(p, "auth_code"))) {
            return status(-10, "Bad auth_code");
        }
        if (!strings(d.misc.getAsJsonArray("redEnvelopeTasks")).contains(s(p, "task_id"))) {
            return status(-4, "No such task");
        }
        return ok();
    }

    private JsonElement tool(String toolType) {
        JsonObject tools = d.misc.getAsJsonObject("tools");
        if (!tools.has(toolType)) {
            return status(-4, "No such tool");
        }
        JsonObject t = tools.getAsJsonObject(toolType);
        JsonObject a = d.app(str(t, "packageName"));
        return data(o("id", num(t, "id"), "imgUrl", BASE + "img/tool/" + toolType + ".png", "title", str(t, "title"),
                "content", str(t, "content"), "appInfo", a == null ? null : d.appJson(a)));
    }

    static JsonElement parse(String text) {
        return JsonParser.parseString(text);
    }
}
