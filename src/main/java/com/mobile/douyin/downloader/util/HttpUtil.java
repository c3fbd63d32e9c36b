/*
 * Sends signed requests to the app server and parses share links against the video site. For a
 * server call, the parameters start from getAuthParameters plus the values for that call, get a
 * "sign" from createSign over all of them, and go to doPost, which answers the body or a short
 * error code. Parsing runs open, read and getDouyinVideoSize, and leaves the post's id in a static
 * field that getVideoId reads; every thread shares that field, so it holds the last value written.
 */
package com.mobile.douyin.downloader.util;

import android.content.Context;
import android.net.Uri;

import com.mobile.douyin.downloader.config.AppSetting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls to the app server and to the video site.
 */
public class HttpUtil {
    private static final String MOBILE_UA = "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.108 Mobile Safari/537.36";
    /**
     * Matches the numeric id after /video/ or /note/; for ".../video/7012345/?x=1", group 1 is
     * "7012345".
     */
    private static final Pattern AWEME_ID = Pattern.compile("/(?:video|note)/(\\d+)");
    /**
     * Written by parseShortUrlByLocalhost and getDouyinVideoSize and read by getVideoId; it stays
     * empty until one of them stores an id.
     */
    private static String videoId = "";

    /**
     * Posts the parameters in the query string and in the form body, with the ts and xs headers.
     * The body is read only on HTTP 200; a timeout, protocol or IO failure gives "-1", "-2" or "-3".
     */
    public static String doPost(String url, HashMap<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys go in as they are and only values are URL-encoded. HashMap order is not
                // fixed, which leaves the sign unaffected because createSign sorts the keys
                // itself.
                body.append(body.length() == 0 ? "" : "&").append(entry.getKey()).append("=")
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            long ts = System.currentTimeMillis();
            // The same encoded string serves as the query string here and as the form body below.
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "?" + body).openConnection();
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("ts", ts + "");
            // xs is the MD5 of ts written in decimal, so both headers must come from the same ts
            // value.
            connection.setRequestProperty("xs", MD5.md5(String.valueOf(ts)));
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream(), "UTF-8")) {
                osw.write(body.toString());
            }
            // A non-200 answer gives an empty string rather than an error code, so callers that
            // parse it as JSON, such as VIPThread, get a JSONException.
            String result = connection.getResponseCode() == HttpURLConnection.HTTP_OK ? read(connection) : "";
            connection.disconnect();
            return result;
        } catch (SocketTimeoutException e) {
            return "-1";
        } catch (ProtocolException e) {
            return "-2";
        } catch (IOException e) {
            return "-3";
        }
    }

    /**
     * The stored uid and access token, which the server checks with the sign.
     */
    public static HashMap<String, String> getAuthParameters(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppSetting.getUID(context));
        params.put("access_token", AppSetting.getAccessToken(context));
        return params;
    }

    /**
     * MD5 of the parameters as key=value pairs sorted by key and joined by "&", followed by
     * "&key=" and the access key.
     */
    public static String createSign(String accessKey, HashMap<String, String> params) {
        StringBuilder text = new StringBuilder();
        // TreeMap orders keys by String.compareTo, which is case-sensitive, and values are used
        // raw. Example: {uid=7, access_token=ab} with key K hashes "access_token=ab&uid=7&key=K".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            text.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        return MD5.md5(text.append("key=").append(accessKey).toString());
    }

    public static JSONObject getJsonParameters(Context context) throws JSONException {
        // Device fields from DeviceInfo, with the uid added; an existing "uid" there would be
        // replaced.
        JSONObject params = DeviceInfo.getDeviceAccessKeyParameters(context);
        params.put("uid", AppSetting.getUID(context));
        return params;
    }

    /**
     * Parses a share link on the device: follows its redirect to the post page, reads the post
     * from the site's item API and answers {"result":0,"info":{...}}, or a non-zero result with
     * "msg".
     */
    public static String parseShortUrlByLocalhost(String url) {
        try {
            // If the link does not redirect, the link itself is searched for the post id.
            String page = url;
            HttpURLConnection redirect = open(url);
            // Redirects are turned off so the Location of the first answer can be read. Any code
            // from 300 to 399 counts, since integer division maps them all to 3.
            redirect.setInstanceFollowRedirects(false);
            if (redirect.getResponseCode() / 100 == 3) {
                page = redirect.getHeaderField("Location");
            }
            redirect.disconnect();
            Matcher matcher = AWEME_ID.matcher(page);
            if (!matcher.find()) {
                return error("No post in " + url);
            }
            String awemeId = matcher.group(1);
            HttpURLConnection api = open("https://www.iesdouyin.com/web/api/v2/aweme/iteminfo/?item_ids=" + awemeId);
            if (api.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return error("The post " + awemeId + " is not available");
            }
            // Only the first entry of item_list is read; an empty list throws JSONException and
            // ends in the error answer.
            JSONObject item = new JSONObject(read(api)).getJSONArray("item_list").getJSONObject(0);
            JSONObject video = item.getJSONObject("video");
            JSONObject author = item.getJSONObject("author");
            JSONArray bgm = item.getJSONObject("music").getJSONObject("play_url").getJSONArray("url_list");
            String vid = video.getString("vid");
            String downloadUrl = "";
            long size = 0;
            JSONArray imageList = new JSONArray();
            JSONArray images = item.optJSONArray("images");
            // An empty vid marks an image post. It gets no download URL or size, and the first URL
            // of each image goes into image_list instead.
            if (!"".equals(vid)) {
                // Every "playwm" in the first play address becomes "play" before the size is
                // fetched.
                downloadUrl = video.getJSONObject("play_addr").getJSONArray("url_list").getString(0).replace("playwm", "play");
                size = getDouyinVideoSize(downloadUrl);
            } else {
                for (int i = 0; images != null && i < images.length(); i++) {
                    imageList.put(images.getJSONObject(i).getJSONArray("url_list").getString(0));
                }
            }
            // This overwrites the id getDouyinVideoSize just stored, so after a parse getVideoId
            // gives vid, or the post id for an image post.
            videoId = "".equals(vid) ? awemeId : vid;
            // create_time is in seconds; 5 becomes 5000 ms for both the formatted date and the
            // timestamp field.
            long createTime = item.getLong("create_time") * 1000;
            JSONObject info = new JSONObject();
            info.put("aweme_id", awemeId);
            info.put("vid", vid);
            // image_list is stored as JSON text inside a string, not as a nested array. image_size
            // counts the images whenever the field exists, even when vid is set.
            info.put("image_list", imageList.toString());
            info.put("image_size", images == null ? 0 : images.length());
            info.put("unique_id", author.getString("unique_id"));
            info.put("nickname", author.getString("nickname"));
            info.put("avatar", author.getJSONObject("avatar_thumb").getJSONArray("url_list").getString(0));
            info.put("desc", item.getString("desc"));
            info.put("size", size);
            info.put("image_url", video.getJSONObject("cover").getJSONArray("url_list").getString(0));
            // An empty music URL list gives an empty bgm_url rather than an error.
            info.put("bgm_url", bgm.length() > 0 ? bgm.getString(0) : "");
            info.put("created_time", SystemUtil.formatDate(createTime));
            info.put("created_timestamps", createTime);
            info.put("download_url", downloadUrl);
            return new JSONObject().put("result", 0).put("info", info).toString();
        } catch (IOException | JSONException e) {
            return error(e.toString());
        }
    }

    /**
     * The Content-Length of a video; the video's id is kept for getVideoId.
     */
    public static long getDouyinVideoSize(String url) throws IOException {
        HttpURLConnection connection = open(url);
        connection.setRequestProperty("Content-Type", "video/mp4");
        // identity asks for an uncompressed body, so Content-Length is the file's own size; the
        // result is -1 when the header is missing.
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setRequestProperty("Referer", url);
        // Reading the length sends the request; no body is read before the connection is closed.
        long size = connection.getContentLengthLong();
        connection.disconnect();
        // A video_id query parameter replaces the stored id only when it is present.
        String id = Uri.parse(url).getQueryParameter("video_id");
        if (id != null) {
            videoId = id;
        }
        return size;
    }

    /**
     * The id of the post last parsed, or of the video last sized.
     */
    public static String getVideoId() {
        return videoId;
    }

    /**
     * A random number from min to max, both included.
     */
    public static int getNum(int min, int max) {
        // max must be at least min, or nextInt throws. For min 3 and max 5, nextInt(3) gives 0 to
        // 2, so the result is 3 to 5.
        return min + new Random().nextInt(max - min + 1);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Site requests use 30 s timeouts, half of doPost's, and all carry the same mobile
        // User-Agent.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("User-Agent", MOBILE_UA);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        StringBuilder result = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            // Lines are joined without their line breaks, which keeps JSON intact but merges
            // multi-line text.
            for (String line; (line = in.readLine()) != null; ) {
                result.append(line);
            }
        }
        return result.toString();
    }

    private static String error(String msg) {
        try {
            return new JSONObject().put("result", 1).put("msg", msg).toString();
        } catch (JSONException e) {
            // A fixed answer in case building the JSON fails.
            return "{\"result\":1}";
        }
    }
}
