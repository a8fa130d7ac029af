/*
 * Stand-in for the app's market server (mobile.market.example and the side hosts it names: log,
 * patch and config servers). A small HTTP server on a loopback port: /market/api answers every
 * request type from the data set in stubs/server/data (see Api), and it serves the files the
 * answers point at: apk downloads (with their size, MD5 and ETag), plain PNG images, uploaded
 * images, news pages, plus the log, patch-check and network-check uploads.
 * Point the app at it with ApiUrls.hostOverride = server.host() ("127.0.0.1:<port>").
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
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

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

    /** The last verification code sent to a phone or e-mail address (a test reads it as the user reads an SMS). */
    public String captcha(String receiver) {
        return data.captchas.get(receiver);
    }

    /** Paths of the files whose download finish report (the file's URL with finish=true) came in, in order. */
    public List<String> finishReports() {
        synchronized (data) {
            return new ArrayList<>(data.finishReports);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MarketServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.port());
        System.out.println("market server stand-in on " + server.base() + "market/api");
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

    /** This server as the app reaches it: loopback address and port, as in ApiUrls.hostOverride. */
    public String host() {
        return InetAddress.getLoopbackAddress().getHostAddress() + ":" + port();
    }

    private String base() {
        return "http://" + host() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (Boolean.getBoolean("marketstub.trace")) {
                System.out.println("[marketstub] " + ex.getRequestMethod() + " " + ex.getRequestURI());
            }
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            boolean formBody = contentType.startsWith("application/x-www-form-urlencoded");
            if (formBody) {
                form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            if ("true".equals(form.get("finish"))) {
                synchronized (data) {
                    data.finishReports.add(path);
                }
            }
            if (path.endsWith("/market/api")) {
                sendJson(ex, apiCall(form, formBody ? null : body));
            } else if (path.startsWith("/basiclog/") || path.startsWith("/icu/record/") || path.startsWith("/icu/report/")
                    || path.equals("/network_debug/add")) {
                synchronized (data) {
                    data.logCount++;
                }
                sendJson(ex, Data.o("result", "success", "received", body.length));
            } else if (path.equals("/config/api/v1/hosts")) {
                String answer = dnsConfig(form.getOrDefault("key", ""));
                send(ex, answer == null ? HttpURLConnection.HTTP_BAD_REQUEST : HttpURLConnection.HTTP_OK, "text/plain", String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/icu/patchfiles.json")) {
                sendJson(ex, patches(form.getOrDefault("paras", "")));
            } else if (data.files.containsKey(path)) {
                sendFile(ex, data.files.get(path), path.endsWith(".apk") ? "application/vnd.android.package-archive"
                        : path.endsWith(".patch") ? "application/octet-stream" : "image/jpeg");
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, HttpURLConnection.HTTP_OK, "image/png", png(path));
            } else if (path.matches("/(news|topic)/\\d+\\.html")) {
                send(ex, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", ("Not served here: " + path).getBytes(StandardCharsets.UTF_8));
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

    /**
     * DNS config: key is Base64 of the client's DES key under RSA-OAEP with the public key that the
     * app ships as the asset rsa_public_key.der (data/rsa_public_key.der; its private half is
     * data/dns_private_key.der). The answer is Base64 of DES(JSON {validity, hosts}) under that key,
     * mapping each host in misc.json dnsHosts to this server. Null for a key that does not decrypt.
     */
    private String dnsConfig(String key) {
        try {
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Files.readAllBytes(data.dir.resolve("dns_private_key.der"))));
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] desKey = rsa.doFinal(Base64.getMimeDecoder().decode(key));
            JsonObject hosts = new JsonObject();
            for (String host : Data.strings(data.misc.getAsJsonArray("dnsHosts"))) {
                hosts.addProperty(host, host());
            }
            String json = GSON.toJson(Data.o("validity", 86400000L, "hosts", hosts));
            Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
            des.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(desKey)));
            return Base64.getEncoder().encodeToString(des.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Incremental-update check: paras is "md5,id,md5,id," (installed apk MD5, app id). An installed
     * apk that is one of the served versions of that app gets a patch to the current version.
     */
    private JsonElement patches(String paras) {
        String[] parts = paras.isEmpty() ? new String[0] : paras.split(",");
        if (parts.length % 2 != 0) {
            return Data.o("status", -2, "message", "bad field paras");
        }
        JsonArray values = new JsonArray();
        synchronized (data) {
            for (int i = 0; i + 1 < parts.length; i += 2) {
                JsonObject app = parts[i + 1].matches("\\d+") ? data.appById(Long.parseLong(parts[i + 1])) : null;
                if (app == null) {
                    continue;
                }
                for (JsonElement h : Data.arr(app, "history")) {
                    JsonObject old = h.getAsJsonObject();
                    if (Data.str(old, "md5").equalsIgnoreCase(parts[i])) {
                        String path = "/patch/" + Data.str(app, "packageName") + "-" + Data.num(old, "versionCode") + "-"
                                + Data.num(app, "versionCode") + ".patch";
                        byte[] patch = data.files.computeIfAbsent(path, k -> patch(data.files.get(Data.str(app, "apkPath").substring(1))));
                        values.add(Data.o("id", Data.num(app, "id"), "size", patch.length, "url", Data.BASE + path.substring(1),
                                "md5", Data.str(app, "md5")));
                    }
                }
            }
        }
        return Data.o("status", 0, "message", "ok", "data", Data.o("sendCrc", false, "values", values));
    }

    /**
     * A patch in the layout the app's PatchApplier reads: int record-text size, int offset of the
     * data stream, gzip(record text), gzip(data). The served versions share no zip entry, so its one
     * record takes nothing from the old file and the data stream holds the whole new apk.
     */
    private static byte[] patch(byte[] newApk) {
        try {
            byte[] records = "-^v^0^v^0^v^0^v^1^v^".getBytes(StandardCharsets.UTF_8);
            byte[] head = gzip(records);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.writeInt(records.length);
            o.writeInt(8 + head.length);
            o.write(head);
            o.write(gzip(newApk));
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] gzip(byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(out)) {
            z.write(bytes);
        }
        return out.toByteArray();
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
        send(ex, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Serves a file with Range resume (206). An apk carries its MD5 as the ETag, the etag that the
     * app's answers give and its download thread compares; a patch carries none, as the patch
     * answer gives the app no etag of its own to compare.
     */
    private static void sendFile(HttpExchange ex, byte[] bytes, String type) throws IOException {
        if (!type.equals("application/octet-stream")) {
            ex.getResponseHeaders().set("ETag", Data.md5(bytes));
        }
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
            send(ex, HttpURLConnection.HTTP_PARTIAL, type, part);
            return;
        }
        send(ex, HttpURLConnection.HTTP_OK, type, bytes);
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
