/*
 * Extracts post details from the HTML of a Douyin share page. It finds the RENDER_DATA element,
 * URL-decodes its text as JSON, takes the second top-level key, and reads the aweme detail under
 * that key into a flat string map. The map holds the author, description, cover, download URL,
 * image URLs and creation time, plus the byte size for videos. parse returns null on empty input,
 * a missing element, or a JSON or IO failure. The constructor's context must be a MainActivity.
 */
package com.mobile.douyin.downloader.thread;

import android.content.Context;

import com.mobile.douyin.downloader.MainActivity;
import com.mobile.douyin.downloader.util.HttpUtil;
import com.mobile.douyin.downloader.util.Logger;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.jsoup.Jsoup;

import org.jsoup.nodes.Element;

public class DouyinParser {
    private MainActivity mainActivity;
    private Context context;

    public DouyinParser(Context context) {
        mainActivity = (MainActivity) context;
    }


    public HashMap<String, String> parse(String input) {
        // Null or empty input skips parsing and returns null.
        if ((input != null) && (!"".equals(input))) {
            try {
                // the page embeds its data URL-encoded inside the RENDER_DATA element
                Element element = Jsoup.parse(input).getElementById("RENDER_DATA");
                if (element == null)
                    return null;
                input = element.data();
                // An element with empty data falls through to the final return of null.
                if (!"".equals(input)) {
                    input = URLDecoder.decode(input, "utf-8");
                    JSONObject jsonObject = new JSONObject(input);
                    Iterator<String> it = jsonObject.keys();

                    String keyName = "";
                    int i = 0;
                    // Stops at the second key, so the choice depends on the key order that keys()
                    // returns; with one key that key is used, and with none keyName stays "" and
                    // the lookup below throws JSONException, which returns null.
                    while (it.hasNext()) {
                        i++;
                        keyName = it.next();
                        Logger.log("key===" + keyName);
                        if (i == 2) {
                            break;
                        }
                    }

                    Logger.log("keyValue===" + keyName);

                    String aweme_id = jsonObject.getJSONObject(keyName).getString("awemeId");
                    JSONArray imagesJsonArray = jsonObject.getJSONObject(keyName).getJSONObject("aweme").getJSONObject("detail").getJSONArray("images");
                    int imageSize = imagesJsonArray.length();
                    JSONArray imageArray = new JSONArray();
                    for (int i1 = 0; i1 < imageSize; i1++) {
                        // Only the first URL in each image's urlList is kept.
                        String imageUrl = imagesJsonArray.getJSONObject(i1).getJSONArray("urlList").getString(0);
                        Logger.log("imageUrl===i==" + i1 + "====" + imageUrl);
                        imageArray.put(imageUrl);
                    }
                    Logger.log("imageSize===" + imageSize);

                    String uniqueId = jsonObject.getJSONObject(keyName).getJSONObject("aweme").getJSONObject("detail").getJSONObject("authorInfo").getString("uid");
                    String nickname = jsonObject.getJSONObject(keyName).getJSONObject("aweme").getJSONObject("detail").getJSONObject("authorInfo").getString("nickname");
                    String avatarUri = jsonObject.getJSONObject(keyName).getJSONObject("aweme").getJSONObject("detail").getJSONObject("authorInfo").getString("avatarUri");
                    String desc = jsonObject.getJSONObject(keyName).getJSONObject("aweme").getJSONObject("detail").getString("desc");
                    String coverImageUrl = jsonObject.getJSONObject(keyName).getJSONObject("aweme").getJSONObject("detail").getJSONObject("video").getString("cover");
                    // The first playAddr entry is taken as the video source; like the cover and
                    // avatar, it is prefixed with "https:" when stored.
                    String realDownloadUrl = jsonObject.getJSONObject(keyName).getJSONObject("aweme").getJSONObject("detail").getJSONObject("video").getJSONArray("playAddr").getJSONObject(0).getString("src");
                    long createTimestamps = jsonObject.getJSONObject(keyName).getJSONObject("aweme").getJSONObject("detail").getLong("createTime");
                    long videoLength = 0;
                    // An empty images array marks a video post, and only then is the remote size
                    // fetched; image posts report size 0.
                    if (imageSize == 0) {
                        videoLength = HttpUtil.getDouyinVideoSize("https:" + realDownloadUrl);
                    }

                    Logger.log("json awemeId====" + aweme_id);
                    Logger.log("json uniqueId====" + uniqueId);
                    Logger.log("json nickname====" + nickname);
                    Logger.log("json avatar====" + avatarUri);
                    Logger.log("json desc====" + desc);
                    Logger.log("json videoLength====" + videoLength);
                    Logger.log("json coverImageUrl====" + coverImageUrl);
                    Logger.log("json bgm====" + "");

                    Logger.log("json realDownloadUrl====" + realDownloadUrl);
                    Logger.log("json createTimestamps====" + createTimestamps);

                    HashMap<String, String> map = new HashMap<>();
                    map.put("aweme_id", aweme_id);
                    // vid is the aweme id for videos and empty for image posts.
                    map.put("vid", imageSize != 0 ? "" : aweme_id);
                    map.put("image_list", imageArray.toString());
                    map.put("image_size", "" + imageSize);
                    map.put("unique_id", uniqueId);
                    map.put("nickname", nickname);
                    map.put("avatar", "https:" + avatarUri);
                    map.put("desc", desc);
                    map.put("size", videoLength + "");
                    map.put("image_url", "https:" + coverImageUrl);
                    map.put("bgm_url", "");

                    // createTime is in seconds and both keys store milliseconds, for example
                    // 1600000000 becomes 1600000000000.
                    map.put("created_time", "" + (createTimestamps * 1000));
                    map.put("created_timestamps", "" + (createTimestamps * 1000));

                    map.put("download_url", "https:" + realDownloadUrl);

                    // This wrapper is built only for the log line below; the caller gets the bare
                    // map.
                    JSONObject json = new JSONObject();
                    json.put("result", 0);
                    json.put("info", map);

                    Logger.log("json===" + json.toString());
                    return map;
                }
            } catch (JSONException | IOException jsonException) {
                // A parse or IO failure is printed and falls through to return null.
                jsonException.printStackTrace();
            }
        }
        return null;
    }
}
