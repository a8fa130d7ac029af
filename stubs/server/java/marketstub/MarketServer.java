/*
 * Stand-in for the app's market server (mobile.market.example and the side hosts it names: log,
 * patch and config servers). A small HTTP server on a loopback port: /market/api answers every
 * request type from the data set in stubs/server/data (see Api), and it serves the files the
 * answers point at: apk downloads (with their size, MD5 and ETag), plain PNG images, uploaded
 * images, news pages, plus the log, patch-check and network-check uploads.
 * Point the app at it with ApiUrls.hostOverride = "127.0.0.1:" + server.port().
 */
package marketstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class MarketServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    private final Data data;
    private final Api api;

    private MarketServer(HttpServer http, Data data) {
        this.http = http;
        this.data = data;
        this.api = new Api(data);
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) with the data set in stubs/server/data. */
    public static MarketServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        MarketServer server = new MarketServer(http, new Data(dataDir()));
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "market-stub");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MarketServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.port());
        System.out.println("market server stand-in on http://127.0.0.1:" + server.port() + "/market/api");
    }

    /** The data folder: system property marketstub.data, else stubs/server/data from here or a parent folder. */
    private static Path dataDir() {
        String given = System.getProperty("marketstub.data");
        if (given != null) {
            return Paths.get(given);
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path candidate = dir.resolve("stubs/server/data");
            if (Files.isDirectory(candidate)) {
                return candidate;
            }
        }
        throw new IllegalStateException("stubs/server/data not found; set -Dmarketstub.data");
    }

    private String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            boolean formBody = contentType.startsWith("application/x-www-form-urlencoded");
            if (formBody) {
                form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.endsWith("/market/api")) {
                sendJson(ex, apiCall(form, formBody ? null : body));
            } else if (path.startsWith("/basiclog/") || path.startsWith("/icu/record/") || path.startsWith("/icu/report/")
                    || path.equals("/network_debug/add")) {
                synchronized (data) {
                    data.logCount++;
                }
                sendJson(ex, Data.o("result", "success", "received", body.length));
            } else if (path.equals("/icu/patchfiles.json")) {
                sendJson(ex, patches(form.getOrDefault("paras", "")));
            } else if (data.files.containsKey(path)) {
                sendFile(ex, data.files.get(path), path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg");
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.matches("/(news|topic)/\\d+\\.html")) {
                send(ex, 200, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", ("Not served here: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, Api.status(-500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** One call, or a batch (param is an array: SelroVanRequestGroup) answered with an array of the same length. */
    private JsonElement apiCall(Map<String, String> form, byte[] upload) {
        if (form.containsKey("api") && !"market.MarketAPI".equals(form.get("api"))) {
            return Api.status(-2, "bad field api");
        }
        String param = form.get("param");
        if (param == null || param.trim().isEmpty()) {
            return Api.status(-2, "missing field param");
        }
        JsonElement parsed;
        try {
            parsed = Api.parse(param);
        } catch (RuntimeException e) {
            return Api.status(-2, "bad field param");
        }
        if (parsed.isJsonArray()) {
            JsonArray answers = new JsonArray();
            for (JsonElement one : parsed.getAsJsonArray()) {
                answers.add(one.isJsonObject() ? callOne(one.getAsJsonObject(), null) : Api.status(-2, "bad field param"));
            }
            return answers;
        }
        return parsed.isJsonObject() ? callOne(parsed.getAsJsonObject(), upload) : Api.status(-2, "bad field param");
    }

    private JsonElement callOne(JsonObject p, byte[] upload) {
        try {
            if ("accountcomment.uploadImage".equals(Api.s(p, "type"))) {
                synchronized (data) {
                    return api.uploadImage("comment", upload, "tmpFileName");
                }
            }
            return api.call(p, upload);
        } catch (Api.Bad e) {
            return Api.status(e.code, e.getMessage());
        }
    }

    /** Incremental-update check: "md5,id,md5,id,"; no patches are built, so every app gets a full download. */
    private JsonElement patches(String paras) {
        String[] parts = paras.split(",");
        if (parts.length % 2 != 0 && !paras.isEmpty()) {
            return Data.o("status", -2, "message", "bad field paras");
        }
        return Data.o("status", 0, "message", "ok", "data", Data.o("sendCrc", false, "values", new JsonArray()));
    }

    private String page(String path) {
        long id = Long.parseLong(path.replaceAll("\\D", ""));
        JsonObject item = path.startsWith("/news/") ? Data.byId(Data.list(data.news.getAsJsonArray("articles")), id)
                : Data.byId(Data.list(data.topics.getAsJsonArray("special")), id);
        if (item == null) {
            return "<html><body>Not found</body></html>";
        }
        String text = Data.str(item, item.has("quotation") ? "quotation" : "summary");
        return "<html><head><title>" + Data.str(item, "title") + "</title></head><body><h1>" + Data.str(item, "title")
                + "</h1><p>" + text + "</p></body></html>";
    }

    // ---- HTTP helpers ----

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> out = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    private void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        String text = GSON.toJson(json).replace("\"" + Data.BASE, "\"" + base());
        send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves a file with Range resume (206) and its MD5 as the ETag, as the app's download thread expects. */
    private static void sendFile(HttpExchange ex, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("ETag", Data.md5(bytes));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] r = range.substring(6).split("-", -1);
            int from = Integer.parseInt(r[0]);
            int to = r[1].isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(r[1]));
            if (from >= bytes.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            byte[] part = new byte[to - from + 1];
            System.arraycopy(bytes, from, part, 0, part.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            send(ex, 206, type, part);
            return;
        }
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // ---- plain placeholder images ----

    /** A solid-colour PNG; its size follows the kind of image the path names, its colour the path. */
    static byte[] png(String path) {
        int w = 96;
        int h = 96;
        if (path.startsWith("/img/banner/")) {
            w = 480;
            h = 200;
        } else if (path.startsWith("/img/shot/") || path.startsWith("/img/splash/")) {
            w = 240;
            h = 400;
        }
        int hash = path.hashCode();
        int rgb = (60 + (hash & 0x9f)) << 16 | (60 + (hash >> 8 & 0x9f)) << 8 | (60 + (hash >> 16 & 0x9f));
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + w * 3];
                for (int x = 0; x < w; x++) {
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                for (int y = 0; y < h; y++) {
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream i = new DataOutputStream(ihdr);
            i.writeInt(w);
            i.writeInt(h);
            i.write(new byte[]{8, 2, 0, 0, 0});
            chunk(o, "IHDR", ihdr.toByteArray());
            chunk(o, "IDAT", raw.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(body.length);
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeInt((int) crc.getValue());
    }
}
