// Stand-in for the two servers the app talks to, which can't be had here: the app server
// (register, log, ad, pay, vip, renew, install, check, parser) and the video site (share links,
// post pages, the item and post-list APIs, media files, the help page). It answers both over
// HTTPS on 127.0.0.1:443 from the data files beside it; the JVM reaches it through the hosts file
// and trusts its certificate through the trust store given on the command line.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReplacementServer {
    /** The app's device-parameter key and IV (util.AES), shared with the server. */
    private static final byte[] KEY = "wdy-device-key16".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "wdy-device-iv-16".getBytes(StandardCharsets.US_ASCII);
    private static final int PAGE = 6;

    /** Registered devices by uid: {access_key, access_token, device json}. */
    public static final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    /** What each signed call received, as "call params". */
    public static final List<String> records = new CopyOnWriteArrayList<>();
    private static final Set<String> captchaShown = ConcurrentHashMap.newKeySet();
    private static final SecureRandom random = new SecureRandom();
    private static File dir;
    private static JSONObject catalogue;
    private static HttpsServer server;

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "stubs/server"));
        System.out.println("Replacement server on https://127.0.0.1:443");
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start(File dataDir) throws Exception {
        if (System.getProperty("stubs.server.running") != null) {
            return;
        }
        dir = dataDir;
        catalogue = new JSONObject(read("catalogue.json"));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "replacement-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", ReplacementServer::handle);
        server.start();
        System.setProperty("stubs.server.running", "true");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (host.equals("m.app-server.example")) {
                appServer(exchange, path, params);
            } else if (host.equals("v.douyin.com")) {
                shareLink(exchange, path.replace("/", ""));
            } else if (host.equals("www.iesdouyin.com") || host.equals("m.douyin.com")) {
                site(exchange, path, params);
            } else if (host.equals("apps.example")) {
                send(exchange, 200, "text/html", "<html><head><title>Help</title></head><body><h1>Help</h1><p>Paste a share link and tap Parse.</p></body></html>".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".mp4")) {
                JSONObject post = post("aweme_id", path.replaceAll(".*/(\\d+)\\.mp4", "$1"));
                if (post == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    // The body is random bytes of the post's catalogue size, not encoded media as
                    // the real video site sends, so a saved file has the expected length but does
                    // not play.
                    byte[] video = new byte[post.getInt("size")];
                    random.nextBytes(video);
                    send(exchange, 200, "video/mp4", video);
                }
            } else {
                send(exchange, 200, "image/jpeg", image(path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void appServer(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
        String call = path.substring(path.lastIndexOf('/') + 1);
        JSONObject answer = new JSONObject();
        if (path.startsWith("/icons/")) {
            send(exchange, 200, "image/png", image(path));
            return;
        }
        if (path.equals("/apps/wudouyin/install")) {
            JSONObject device = new JSONObject(decrypt(params.get("i")));
            String uid = String.valueOf(10000 + accounts.size() + 1);
            String[] account = {hex(16), hex(16), device.toString()};
            accounts.put(uid, account);
            answer.put("result", 0).put("data", new JSONObject().put("uid", uid).put("access_key", account[0]).put("access_token", account[1]));
        } else if (!signed(params)) {
            answer.put("result", 2).put("msg", "bad sign");
        } else if (records.add(call + " " + params) && call.equals("ad")) {
            answer.put("result", 0).put("rows", new JSONArray(read("ads.json")));
        } else if (call.equals("vip") || call.equals("renew")) {
            answer.put("result", 0).put("vip", 0).put("msg", "no active subscription");
        } else if (call.equals("parser")) {
            JSONObject post = post("share_code", params.getOrDefault("url", "").replaceAll(".*/", ""));
            answer = post == null ? answer.put("result", 1).put("msg", "no such post") : new JSONObject().put("result", 0).put("info", info(post));
        } else {
            answer.put("result", 0).put("msg", "ok");
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A share link redirects to its post page, or to its author's profile. */
    private static void shareLink(HttpExchange exchange, String code) throws Exception {
        JSONObject post = post("share_code", code);
        JSONObject author = find("authors", "share_code", code);
        String location = post != null ? "https://www.iesdouyin.com/share/video/" + post.getString("aweme_id") + "/"
                : author != null ? "https://www.iesdouyin.com/share/user/" + author.getString("uid") + "?sec_uid=" + author.getString("sec_uid") : null;
        if (location == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "text/html", new byte[0]);
    }

    private static void site(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
        if (path.startsWith("/share/video/")) {
            JSONObject post = post("aweme_id", path.replaceAll("\\D", ""));
            String html;
            if (post.optBoolean("captcha") && captchaShown.add(post.getString("aweme_id"))) {
                html = "<html><head><title>验证码中间页</title></head><body>captcha</body></html>";
            } else {
                JSONObject data = new JSONObject().put("app", new JSONObject())
                        .put(post.getString("aweme_id"), new JSONObject().put("awemeId", post.getString("aweme_id"))
                                .put("aweme", new JSONObject().put("detail", detail(post))));
                html = "<html><head><title>" + post.getString("desc") + "</title></head><body><script id=\"RENDER_DATA\" type=\"application/json\">"
                        + URLEncoder.encode(data.toString(), "UTF-8") + "</script></body></html>";
            }
            send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/share/user/")) {
            JSONObject author = find("authors", "uid", path.replaceAll("\\D", ""));
            String api = "https://www.iesdouyin.com/web/api/v2/aweme/post/?sec_uid=" + author.getString("sec_uid") + "&count=" + PAGE + "&max_cursor=0";
            String html = "<html><head><title>" + author.getString("nickname") + "</title></head><body data-post-api=\"" + api + "\"></body></html>";
            send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/web/api/v2/aweme/iteminfo/")) {
            JSONObject post = post("aweme_id", params.getOrDefault("item_ids", ""));
            JSONObject answer = new JSONObject().put("item_list", post == null ? new JSONArray() : new JSONArray().put(item(post)));
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/web/api/v2/aweme/post/")) {
            JSONObject author = find("authors", "sec_uid", params.getOrDefault("sec_uid", ""));
            List<JSONObject> posts = new ArrayList<>();
            JSONArray all = catalogue.getJSONArray("posts");
            for (int i = 0; i < all.length(); i++) {
                if (author != null && all.getJSONObject(i).getString("author").equals(author.getString("uid"))) {
                    posts.add(all.getJSONObject(i));
                }
            }
            int start = Integer.parseInt(params.getOrDefault("max_cursor", "0"));
            JSONArray list = new JSONArray();
            for (int i = start; i < Math.min(start + PAGE, posts.size()); i++) {
                list.put(item(posts.get(i)).put("aweme_type", posts.get(i).has("images") ? "2" : "4"));
            }
            int next = Math.min(start + PAGE, posts.size());
            JSONObject answer = new JSONObject().put("max_cursor", String.valueOf(next)).put("min_cursor", String.valueOf(start))
                    .put("has_more", next < posts.size()).put("aweme_list", list);
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The post as the post page's RENDER_DATA holds it: images with full URLs, the rest scheme-relative. */
    private static JSONObject detail(JSONObject post) throws JSONException {
        JSONObject author = find("authors", "uid", post.getString("author"));
        JSONArray images = new JSONArray();
        for (String url : images(post)) {
            images.put(new JSONObject().put("urlList", new JSONArray().put(url)));
        }
        return new JSONObject().put("desc", post.getString("desc")).put("createTime", post.getLong("create_time")).put("images", images)
                .put("authorInfo", new JSONObject().put("uid", author.getString("unique_id")).put("nickname", author.getString("nickname"))
                        .put("avatarUri", avatar(author).substring(6)))
                .put("video", new JSONObject().put("cover", cover(post).substring(6))
                        .put("playAddr", new JSONArray().put(new JSONObject().put("src", play(post).substring(6)))));
    }

    /** The post as the item and post-list APIs give it. */
    private static JSONObject item(JSONObject post) throws JSONException {
        JSONObject author = find("authors", "uid", post.getString("author"));
        boolean video = !post.has("images");
        JSONArray images = new JSONArray();
        for (String url : images(post)) {
            images.put(new JSONObject().put("url_list", new JSONArray().put(url)));
        }
        return new JSONObject().put("aweme_id", post.getString("aweme_id")).put("desc", post.getString("desc"))
                .put("create_time", post.getLong("create_time")).put("images", video ? JSONObject.NULL : images)
                .put("author", new JSONObject().put("unique_id", author.getString("unique_id")).put("nickname", author.getString("nickname"))
                        .put("short_id", author.getString("short_id")).put("avatar_thumb", urls(avatar(author))))
                .put("music", new JSONObject().put("play_url", new JSONObject().put("url_list", new JSONArray())))
                .put("video", new JSONObject().put("vid", video ? "v0" + post.getString("aweme_id") : "").put("duration", post.optInt("duration"))
                        .put("cover", urls(cover(post))).put("play_addr", urls(video ? play(post) : ""))
                        .put("origin_cover", new JSONObject().put("uri", "cover_" + post.getLong("create_time"))));
    }

    private static JSONObject info(JSONObject post) throws JSONException {
        JSONObject item = item(post);
        JSONArray images = new JSONArray(images(post));
        return new JSONObject().put("aweme_id", post.getString("aweme_id")).put("vid", item.getJSONObject("video").getString("vid"))
                .put("image_list", images.toString()).put("image_size", images.length())
                .put("unique_id", item.getJSONObject("author").getString("unique_id")).put("nickname", item.getJSONObject("author").getString("nickname"))
                .put("avatar", avatar(find("authors", "uid", post.getString("author")))).put("desc", post.getString("desc"))
                .put("size", post.optInt("size")).put("image_url", cover(post)).put("bgm_url", "")
                .put("created_time", String.valueOf(post.getLong("create_time") * 1000)).put("created_timestamps", post.getLong("create_time") * 1000)
                .put("download_url", post.has("images") ? "" : play(post));
    }

    private static List<String> images(JSONObject post) throws JSONException {
        List<String> urls = new ArrayList<>();
        for (int i = 1; i <= post.optInt("images"); i++) {
            urls.add("https://p3-sign.douyinpic.com/img/" + post.getString("aweme_id") + "_" + i + ".jpeg?from=share");
        }
        return urls;
    }

    private static String avatar(JSONObject author) throws JSONException {
        return "https://p3.douyinpic.com/avatar/" + author.getString("uid") + ".jpeg?from=share";
    }

    private static String cover(JSONObject post) throws JSONException {
        return "https://p3.douyinpic.com/cover/" + post.getString("aweme_id") + ".jpeg?from=share";
    }

    private static String play(JSONObject post) throws JSONException {
        return "https://www.douyinvod.com/video/" + post.getString("aweme_id") + ".mp4?video_id=v0" + post.getString("aweme_id");
    }

    private static JSONObject urls(String url) throws JSONException {
        return new JSONObject().put("url_list", new JSONArray().put(url));
    }

    private static JSONObject post(String key, String value) throws JSONException {
        return find("posts", key, value);
    }

    private static JSONObject find(String list, String key, String value) throws JSONException {
        JSONArray all = catalogue.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString(key).equals(value)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** A signed call: known uid and token, and the sign made with that device's access key. */
    private static boolean signed(Map<String, String> params) throws Exception {
        String[] account = accounts.get(params.getOrDefault("uid", ""));
        if (account == null || !account[1].equals(params.get("access_token"))) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                text.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.append("key=").append(account[0]).toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder sign = new StringBuilder();
        for (byte b : digest) {
            sign.append(String.format("%02x", b));
        }
        return sign.toString().equals(params.get("sign"));
    }

    private static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** A plain picture of one colour, chosen by the path. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, path.endsWith(".png") ? "png" : "jpeg", out);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new TreeMap<>();
        for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, Math.max(eq, 0)), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder text = new StringBuilder();
        for (byte b : value) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Media goes out in pieces over a little time, as over a real network. */
    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try {
            for (int off = 0; off < body.length; off += 8192) {
                exchange.getResponseBody().write(body, off, Math.min(8192, body.length - off));
                if (type.startsWith("video")) {
                    Thread.sleep(10);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        exchange.close();
    }
}
