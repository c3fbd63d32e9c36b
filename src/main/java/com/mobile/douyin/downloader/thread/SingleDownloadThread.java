/*
 * Downloads one short-video item on a worker thread, either as a single video file or as a set of
 * post images, shows progress in a progress view and writes the result to the local database.
 * run() picks the branch: video items go straight to downloadVideo, which reports through the
 * nested SingleDownloadHandler, while image items go through downloadPhoto, which fetches the item
 * JSON with downloadGallery, builds one DLFile per image URL and lets runDownloadPhoto call
 * download() on the head of mediaFileList. In the image path the main-looper handler removes each
 * finished or failed head entry, which is what moves the loop on, and once the list is empty
 * updateMediaData writes a single database record for the whole set. A static isCancel flag,
 * shared by every instance, stops the read loops of both paths.
 */
package com.mobile.douyin.downloader.thread;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;

import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.activity.BatchDownloadActivity;
import com.mobile.douyin.downloader.bean.DLFile;
import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.util.DatabaseUtil;
import com.mobile.douyin.downloader.util.HttpUtil;
import com.mobile.douyin.downloader.util.Logger;
import com.mobile.douyin.downloader.util.MD5;
import com.mobile.douyin.downloader.util.SystemUtil;
import com.mobile.douyin.downloader.view.DownloadingProgress;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one item and one list position; its messages go through two handlers that
 * share the same status codes in Message.what: handler for the image path and
 * singleDownloadHandler for the video path.
 */
public class SingleDownloadThread extends Thread {
    /**
     * The item as passed in; the video path reads and writes only this object, and the constructor
     * fixes its filePath.
     */
    private DLFile videoFile;
    /**
     * Starts as the same object as videoFile; runDownloadPhoto points it at the current image
     * entry before each download(), and updateMediaData later stores whichever entry it holds at
     * that time as the set's database record.
     */
    private DLFile mediaFile;
    private final Context context;
    private final Handler handler;
    private final DownloadingProgress mProgressBar;
    private int currentPosition;
    /**
     * Cleared by runDownloadPhoto when it finds the list empty, which ends its loop.
     */
    private boolean isRunning;
    /**
     * Makes download() fetch the avatar and the set's main cover only for the first image that
     * succeeds.
     */
    private boolean isDownloadUserAvatar;
    /**
     * Zero until downloadPhoto sets it to the number of image entries built; the handler shows it
     * as the total in the progress text.
     */
    private int totalNumber;
    /**
     * Set on the main thread at the first STATUS_DOWNLOADED so firstImagePath is computed only
     * once.
     */
    private boolean isFirstImage;
    private String thumbnailDir;
    /**
     * Cover path stored in the set's record: the main cover file for a video entry, otherwise the
     * first finished image's own file.
     */
    private String firstImagePath;
    /**
     * One entry per image that succeeded in download(); updateMediaData turns it into the
     * media_list array.
     */
    private final List<DLFile> mediaDataList;
    private String mediaDataJsonStr;
    /**
     * From the auto-save setting; when true, each finished file is handed to the media scanner.
     */
    private boolean isAutoDownloadAlbum = false;
    /**
     * Sanitised base name chosen by the constructor; image files are named from it with a 1-based
     * suffix.
     */
    private String fileName = "";
    /**
     * Queue of image entries: the worker reads index 0 and the main-looper handler removes index 0
     * after each finish or failure.
     */
    private List<DLFile> mediaFileList = new ArrayList<>();
    /**
     * Counted on the main thread per STATUS_DOWNLOADED; it numbers the progress text and becomes
     * the record's total.
     */
    private int currentDownloadingNumber = 0;
    /**
     * Counted on the worker after each download() call that reaches its final pause;
     * runDownloadPhoto stops when it reaches totalNumber.
     */
    private int currentNumber = 0;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructed this object.
     */
    private final SingleDownloadHandler singleDownloadHandler;
    /**
     * Status codes carried in Message.what by both handlers.
     */
    public static final int STATUS_DOWNLOAD_ERROR = -1;
    public static final int STATUS_DOWNLOAD_CANCEL = -2;
    public static final int NETWORK_ERROR_STATUS = -1000;
    public static final int STATUS_INIT = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOADED = 2;
    /**
     * Builds the fallback name, a 15-character yyyyMMdd-HHmmss stamp, used when filtering leaves
     * nothing.
     */
    private final SimpleDateFormat formatter;
    public BatchDownloadActivity batchDownloadActivity;
    /**
     * Static and volatile, so one flag is seen by every instance and by worker threads without
     * locking.
     */
    private static volatile boolean isCancel;
    //除去名字中的非法字符
    private static final Pattern filePattern = Pattern.compile("[\\\\/:*?\"<>|#@\n\t]");


    /**
     * Chooses the output base name before the thread starts: the filtered file name, or a time
     * stamp when nothing is left, cut to 60 characters. The clash check tests name.mp4 for a video
     * and name_1.jpeg for images, the first file downloadPhoto would write; on a clash the video
     * id is appended, so "clip" becomes "clip_" plus the id. The context must be a
     * BatchDownloadActivity or the cast throws ClassCastException.
     */
    public SingleDownloadThread(Context context, DownloadingProgress downloadProgress, DLFile videoFile, int position) {
        this.context = context;
        this.videoFile = videoFile;
        this.mediaFile = videoFile;
        this.mProgressBar = downloadProgress;
        // Resetting the shared flag here means constructing any instance clears a cancel for every
        // running one.
        isCancel = false;
        this.currentPosition = position;
        formatter = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
        batchDownloadActivity = (BatchDownloadActivity) context;
        String name = fileNameFilter(this.videoFile.getFileName());
        Logger.log("docName====" + name + "==length==" + name.length());
        if ("".equals(name)) {
            name = formatter.format(System.currentTimeMillis());
        }
        // A 75-character name keeps its first 60 characters; the .mp4 or _1.jpeg suffix is added
        // after the cut.
        if (name.length() > 60) {
            name = name.substring(0, 60);
        }
        File firstFile = ((this.videoFile.isVideo()) ? new File(this.videoFile.getDownloadDir() + "/" + name + ".mp4") : new File(this.videoFile.getDownloadDir() + "/" + name + "_1.jpeg"));
        if (firstFile.exists()) {
            name = name + "_" + videoFile.getVideoId();
        }
        Logger.log("download dir new===" + (this.videoFile.getDownloadDir() + "/" + name + ".mp4"));
        // The .mp4 path is set for both kinds; the image path builds its own file names from
        // fileName instead.
        this.videoFile.setFilePath(this.videoFile.getDownloadDir() + "/" + name + ".mp4");
        this.fileName = name;
        singleDownloadHandler = new SingleDownloadHandler(context, videoFile, downloadProgress, position);
        isRunning = true;
        isDownloadUserAvatar = false;
        isFirstImage = false;
        // The list is still empty here, so this is 0 until downloadPhoto resets it.
        totalNumber = mediaFileList.size();
        mediaDataList = new ArrayList<>();
        isAutoDownloadAlbum = AppSetting.getAutoSaveToAlbum(context);
        thumbnailDir = AppSetting.getThumbnailDir(context);
        // The callback returns false, so Handler.handleMessage also runs after handler(msg,
        // position); all image-path UI work happens here on the main looper.
        handler = new Handler(context.getMainLooper(), msg -> {
            handler(msg, position);
            return false;
        });

    }


    /**
     * Downloads the current image entry (mediaFile) from its cover image URL into its filePath,
     * posting STATUS_INIT, one STATUS_DOWNLOADING per 1024-byte read and then STATUS_DOWNLOADED,
     * STATUS_DOWNLOAD_CANCEL or STATUS_DOWNLOAD_ERROR to the main-looper handler. On success it
     * also records the entry in mediaDataList and, for the first success only, fetches the avatar
     * and writes the set's main cover.
     */
    private void download() {
        String docName = "";
        boolean failed = false;
        Message msg = handler.obtainMessage();
        try {
            URL u = new URL(mediaFile.getCoverImageUrl());
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();

            // A non-200 reply posts an error and returns before currentNumber is incremented; the
            // handler still removes the head entry, so the loop in runDownloadPhoto then ends
            // through the list emptying rather than through the count.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Message errorMsg = handler.obtainMessage();
                errorMsg.what = STATUS_DOWNLOAD_ERROR;
                handler.sendMessage(errorMsg);
                try {
                    // Gives the main thread time to handle the error, which removes the head
                    // entry, before the loop reads index 0 again.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return;
            }
            // May be -1 when the server sends no length; it is passed through as the progress bar
            // maximum.
            int contentLength = conn.getContentLength();
            InputStream in = conn.getInputStream();
            docName = mediaFile.getFilePath();
            Logger.log("getDownloadDocName====" + docName);
            OutputStream out = new FileOutputStream(docName);
            msg.setData(new Bundle());
            msg.arg1 = 0;
            msg.arg2 = contentLength;
            msg.what = STATUS_INIT;
            msg.obj = docName;
            handler.sendMessage(msg);

            //start
            byte[] buffer = new byte[1024];
            // Running byte total; for a 2500-byte image the reads report progress 1024, 2048 and
            // 2500.
            int count = 0;
            int offset;
            // Checked before and after each read, so a cancel stops the copy within one chunk and
            // leaves the partial file on disk.
            while (!isCancel) {
                if ((offset = in.read(buffer)) == -1) {
                    break;
                }

                out.write(buffer, 0, offset);
                count += offset;

                Message progressMsg = handler.obtainMessage();
                progressMsg.arg1 = count;
                progressMsg.arg2 = contentLength;
                progressMsg.what = STATUS_DOWNLOADING;
                handler.sendMessage(progressMsg);

                // Only this inner check posts STATUS_DOWNLOAD_CANCEL; a cancel seen by the loop
                // condition ends the copy with no message.
                if (isCancel) {
                    Message cancelMsg = handler.obtainMessage();
                    cancelMsg.arg1 = count;
                    cancelMsg.arg2 = contentLength;
                    cancelMsg.what = STATUS_DOWNLOAD_CANCEL;
                    handler.sendMessage(cancelMsg);
                    break;
                }
            }
            out.flush();

            in.close();
            out.close();
            //end

        } catch (IOException e) {
            // Any IO failure, from connecting to writing, posts one error and skips the success
            // branch below.
            e.printStackTrace();
            Message errorMsg = handler.obtainMessage();
            errorMsg.what = STATUS_DOWNLOAD_ERROR;
            handler.sendMessage(errorMsg);
            failed = true;
        }
        // A cancelled copy is neither reported as finished nor recorded in mediaDataList.
        if (!isCancel && !failed) {
            Message message = handler.obtainMessage();
            message.what = STATUS_DOWNLOADED;
            message.obj = docName;
            handler.sendMessage(message);
            // The thumbnail path is keyed by the MD5 of the file path; this method stores the path
            // without writing that file.
            String thumbnailPath = videoFile.getDownloadDir()
                + "/photo_cover_" + MD5.md5(mediaFile.getFilePath()) + ".jpeg";

            DLFile dlFile = new DLFile();
            dlFile.setFilePath(mediaFile.getFilePath());
            dlFile.setVideo(mediaFile.isVideo());
            dlFile.setUserId(mediaFile.getUserId());
            dlFile.setThumbnailPath(thumbnailPath);
            mediaDataList.add(dlFile);
            // Kept in the thumbnail directory and keyed by the MD5 of the user id; it is set on
            // both objects because downloadUserAvatar writes to videoFile's path.
            String avatarPath = AppSetting.getThumbnailDir(context)
                + "/avatar_" + MD5.md5(mediaFile.getUserId()) + ".jpg";
            mediaFile.setUserAvatarPath(avatarPath);
            videoFile.setUserAvatarPath(avatarPath);


            Logger.log("mediaFile.getFilePath()=====" + mediaFile.getFilePath());

            // downloadGalleryCoverImage reads mediaFile's cover image URL, which for an image
            // entry is the image itself, so the main cover is a second copy of the first image
            // that succeeds.
            if (!isDownloadUserAvatar) {
                isDownloadUserAvatar = true;
                downloadUserAvatar();

                // Named from the MD5 of the short URL, the same path handler() rebuilds for video
                // entries.
                String coverImagePath = thumbnailDir + "/main_cover_" + MD5.md5(mediaFile.getShortUrl()) + ".jpeg";
                Logger.log("保存图片第一张封面===coverImagePath===" + coverImagePath);
                mediaFile.setCoverImagePath(coverImagePath);
                downloadGalleryCoverImage(coverImagePath);
            }

            if (isAutoDownloadAlbum) {
                Logger.log("保存到相册====" + mediaFile.getFilePath());
                // Null callbacks mean the scan result is not awaited.
                MediaScannerConnection.scanFile(context, new String[]{mediaFile.getFilePath()}, null, null);
            }

        }

        try {
            // currentNumber is counted after a completed pause even when the copy was cancelled or
            // hit an IOException, so each call that reaches here moves the loop one step towards
            // totalNumber.
            Thread.sleep(500);
            currentNumber++;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the item-info JSON for awemeId and reshapes it into an object with result 0 and an
     * info object holding ids, image URLs, author, text, times, sizes and media URLs. A non-empty
     * vid marks a video, whose play address is resolved and probed for its length; an empty vid
     * marks an image post, whose image URLs are gathered instead. Returns "" on a non-200 reply or
     * any IO or JSON failure.
     */
    private String downloadGallery(String awemeId) {
        String downloadUrl = "";
        String apiURL = "https://www.iesdouyin.com/web/api/v2/aweme/iteminfo/?item_ids=" + awemeId;
        StringBuilder result = new StringBuilder();
        String newJsonObject = "";
        try {
            URL url = new URL(apiURL);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setDoInput(true);
            //设置是否允许输出，此时这里只能设为false
            conn.setDoOutput(false);
            //设置是否使用缓存
            conn.setUseCaches(false);
            //设置超时时间
            conn.setConnectTimeout(30000);
            //读取数据超时时间
            conn.setReadTimeout(30000);
            //设置请求的方法为"GET"
            conn.setRequestMethod("GET");
            //设置通用的请求属性
            conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,a" +
                "pplication/signed-exchange;v=b3");
            conn.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like " +
                "Gecko) Chrome/78.0.3904.108 Mobile Safari/537.36");
            conn.setRequestProperty("Host", "www.iesdouyin.com");
            conn.setRequestProperty("Referer", "v.douyin.com");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            //进行连接
            conn.connect();
            Logger.log("conn.getResponseCode() ===>" + conn.getResponseCode());
            // Any status other than 200 leaves newJsonObject empty, which downloadPhoto treats as
            // an error.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader content = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = content.readLine()) != null) {
                    result.append(line);
                }
                content.close();
                Logger.log("result.toString()=====" + result.toString());
                // Every read below indexes item_list[0]; a missing key throws JSONException, which
                // makes the method return "".
                JSONObject jsonObject = new JSONObject(result.toString());

                //json get video content
                String vid = jsonObject.getJSONArray("item_list")
                    .getJSONObject(0).getJSONObject("video")
                    .getString("vid");
                downloadUrl = "";
                int videoLength = 0;
                // The cover URL is read before the vid check, so both kinds need a video.cover
                // entry.
                String dynamicUrl = jsonObject.getJSONArray("item_list")
                    .getJSONObject(0).getJSONObject("video")
                    .getJSONObject("cover").getJSONArray("url_list")
                    .get(0).toString();

                JSONArray imageListUrl = new JSONArray();
                int imageTotalSize = 0;
                if (!"".equals(vid)) {
                    downloadUrl = jsonObject.getJSONArray("item_list")
                        .getJSONObject(0).getJSONObject("video")
                        .getJSONObject("play_addr")
                        .getJSONArray("url_list")
                        .get(0).toString();
                    Logger.log("downloadUrl===" + downloadUrl);
                    Logger.log("coverImageUrl====" + dynamicUrl);

                    if (downloadUrl.contains("playwm")) {
                        downloadUrl = downloadUrl.replace("playwm", "play");
                    }
                    // get302Url returns "" for any status other than 302; new URL("") below then
                    // throws MalformedURLException, an IOException, so the whole result becomes
                    // "".
                    if (downloadUrl.contains("aweme.snssdk.com")) {
                        downloadUrl = get302Url(downloadUrl, "aweme.snssdk.com");
                    }
                    Logger.log("realDownloadUrl====" + downloadUrl);

                    String videoHost = "www.douyinvod.com";
                    if (downloadUrl.startsWith("http")) {
                        videoHost = downloadUrl.substring(downloadUrl.indexOf("//") + 2, downloadUrl.indexOf(".com") + 4);
                    }
                    Logger.log("videoHost====" + videoHost);
                    URL videoUrl = new URL(downloadUrl);
                    HttpURLConnection videoConn = (HttpURLConnection) videoUrl.openConnection();
                    videoConn.setDoInput(true);
                    //设置是否允许输出，此时这里只能设为false
                    videoConn.setDoOutput(false);
                    //设置是否使用缓存
                    videoConn.setUseCaches(false);
                    //设置超时时间
                    videoConn.setConnectTimeout(60000);
                    //读取数据超时时间
                    videoConn.setReadTimeout(60000);
                    //设置请求的方法为"GET"
                    videoConn.setRequestMethod("GET");
                    //设置通用的请求属性
                    videoConn.setRequestProperty("Content-Type", "video/mp4");
                    videoConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; U; Android 8.1.0; zh-cn; BLA-AL00 Build" +
                        "/HUAWEIBLA-AL00) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.132 MQQBrowser/8.9 Mobile" +
                        " Safari/537.36");
                    videoConn.setRequestProperty("Accept-Encoding", "identity");
                    videoConn.setRequestProperty("accept", "*/*");
                    videoConn.setRequestProperty("Host", videoHost);
                    videoConn.setRequestProperty("Referer", downloadUrl);
                    //进行连接
                    videoLength = videoConn.getContentLength();
                    Logger.log("videoLength====" + videoLength);
                    videoConn.disconnect();
                } else {

                    // Every url_list of every image is scanned and only URLs containing ".jpeg?"
                    // are kept, so three images with two such URLs each give six URLs, while
                    // image_size still counts three images.
                    JSONArray images = jsonObject.getJSONArray("item_list")
                        .getJSONObject(0).getJSONArray("images");
                    imageTotalSize = images.length();
                    for (int i = 0; i < imageTotalSize; i++) {
                        JSONArray urlList = images.getJSONObject(i).getJSONArray("url_list");
                        int tmpListSize = urlList.length();
                        for (int j = 0; j < tmpListSize; j++) {
                            String imageUrl = urlList.getString(j);
                            if (imageUrl.contains(".jpeg?")) {
                                Logger.log(".jpeg?=====" + imageUrl);
                                imageListUrl.put(imageUrl);
                            }
                        }
                    }
                }


                String avatar = jsonObject.getJSONArray("item_list")
                    .getJSONObject(0).getJSONObject("author")
                    .getJSONObject("avatar_thumb")
                    .getJSONArray("url_list")
                    .get(0).toString();

                String uniqueId = jsonObject.getJSONArray("item_list")
                    .getJSONObject(0).getJSONObject("author")
                    .getString("unique_id");

                String nickname = jsonObject.getJSONArray("item_list")
                    .getJSONObject(0).getJSONObject("author")
                    .getString("nickname");

                String desc = jsonObject.getJSONArray("item_list")
                    .getJSONObject(0)
                    .getString("desc");

                long timestamps = jsonObject.getJSONArray("item_list")
                    .getJSONObject(0)
                    .getLong("create_time");
                String bgmUrl = "";
                // An empty music url_list leaves bgmUrl as "".
                int length = jsonObject.getJSONArray("item_list")
                    .getJSONObject(0).getJSONObject("music")
                    .getJSONObject("play_url").getJSONArray("url_list").length();

                if (length != 0) {
                    bgmUrl = jsonObject.getJSONArray("item_list")
                        .getJSONObject(0).getJSONObject("music")
                        .getJSONObject("play_url")
                        .getJSONArray("url_list")
                        .get(0).toString();
                }
                // create_time is in seconds; multiplying by 1000 gives milliseconds, so 5 becomes
                // 5000, both here and in the info object.
                mediaFile.setUploadTime(timestamps * 1000);
                JSONObject info = new JSONObject();

                info.put("aweme_id", awemeId);
                info.put("vid", vid);
                info.put("image_list", imageListUrl);
                info.put("image_size", imageTotalSize);
                info.put("unique_id", uniqueId);
                info.put("nickname", nickname);
                info.put("avatar", avatar);
                info.put("desc", desc);
                info.put("size", videoLength);
                info.put("image_url", dynamicUrl);
                info.put("bgm_url", bgmUrl);
                info.put("created_time", SystemUtil.formatDate(timestamps * 1000));
                info.put("created_timestamps", timestamps * 1000);
                info.put("download_url", downloadUrl);

                JSONObject response = new JSONObject();
                response.put("result", 0);
                response.put("info", info);
                newJsonObject = response.toString();
                Logger.log("newJsonObject=======" + newJsonObject);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // newJsonObject is only filled at the end of the 200 branch, so a failure anywhere above
        // returns "".
        return newJsonObject;
    }


    /**
     * Copies mediaFile's cover image URL to coverImagePath in 1024-byte reads. A non-200 reply
     * clears the entry's cover path; an IOException only logs and leaves the path set.
     */
    private void downloadGalleryCoverImage(String coverImagePath) {
        try {
            //构造URL
            String apiUrl = mediaFile.getCoverImageUrl();
            URL url = new URL(apiUrl);
            Logger.log("coverImageUrl=====" + apiUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            //设置是否允许输出，此时这里只能设为false
            conn.setDoInput(true);
            conn.setDoOutput(false);
            //设置请求的方法为"GET"
            conn.setRequestMethod("GET");
            //进行连接
            conn.connect();
            Logger.log("connection.getResponseCode()=====" + conn.getResponseCode());
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //如果返回数据存在就开始读取
                //c.获取远程输入流
                InputStream is = conn.getInputStream();
                //d.获取一个本地的文件输出流对象

                FileOutputStream fos = new FileOutputStream(coverImagePath);
                //e.每次读写1024字节
                byte[] b = new byte[1024];
                int len = 0;
                //循环读取
                while ((len = is.read(b)) != -1) {
                    //f-1.写入本地文件中
                    fos.write(b, 0, len);
                }
                fos.flush();
                is.close();
                fos.close();
            } else {
                //h.处理出现错误的情况，比如404
                mediaFile.setCoverImagePath("");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("IOException======" + e.getMessage());
        }
    }


    /**
     * Builds one DLFile per image URL and then downloads them in order on this thread. If
     * downloadGallery returns "", the method posts an error and returns. A JSON failure
     * partway keeps the entries added so far.
     */
    private void downloadPhoto() {

        // The error posted here goes to singleDownloadHandler, not the main-looper handler, so the
        // list logic in handler() does not run for it.
        String result = downloadGallery(videoFile.getVideoId());
        if ("".equals(result)) {
            singleDownloadHandler.sendEmptyMessage(STATUS_DOWNLOAD_ERROR);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // The URL array is stored on videoFile as a string and parsed back, so the loop reads
            // exactly what was saved.
            videoFile.setImageListUrl(jsonObject.getJSONObject("info").getJSONArray("image_list").toString());
            Logger.log("videoFile.getImageListUrl()===" + videoFile.getImageListUrl());
            JSONArray imageListUrl = new JSONArray(videoFile.getImageListUrl());

            int imageTotal = imageListUrl.length();
            for (int i = 0; i < imageTotal; i++) {
                // Entries are numbered from 1: with fileName "trip" and two URLs the files are
                // trip_1.jpeg and trip_2.jpeg, matching the name the constructor checked for a
                // clash.
                String filePath = videoFile.getDownloadDir() + "/"
                    + fileName + "_" + (i + 1) + ".jpeg";
                DLFile dlFile = new DLFile();
                dlFile.setFileName(videoFile.getFileName());
                dlFile.setFilePath(filePath);
                dlFile.setFileSize(0);
                dlFile.setThumbnailPath(videoFile.getThumbnailPath());

                // Upload time comes from mediaFile, which downloadGallery set while mediaFile
                // still pointed at videoFile.
                dlFile.setUploadTime(mediaFile.getUploadTime());
                dlFile.setVideoDuration(0);
                dlFile.setShortUrl(videoFile.getShortUrl());
                dlFile.setUserId(videoFile.getUserId());
                dlFile.setUserName(videoFile.getUserName());
                dlFile.setUserAvatarPath(videoFile.getUserAvatarPath());
                dlFile.setBgmPath(videoFile.getBgmPath());
                dlFile.setCoverImagePath(videoFile.getCoverImagePath());
                dlFile.setImageTotal(imageTotal);
                dlFile.setVideo(false);
                dlFile.setType(1);
                dlFile.setFavorite(false);
                dlFile.setUserAvatarUrl(videoFile.getUserAvatarUrl());
                // download() reads this field as its source URL, so each entry's cover image URL
                // is its own image.
                dlFile.setCoverImageUrl(imageListUrl.getString(i));
                mediaFileList.add(dlFile);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set before the loop so the handler's progress text and the loop's stop count use the
        // real total; zero entries end the loop at once.
        totalNumber = mediaFileList.size();
        runDownloadPhoto();
    }


    /**
     * Copies videoFile's avatar URL to videoFile's avatar path, which the caller must set first; a
     * non-200 reply clears that path and an IOException only logs.
     */
    private void downloadUserAvatar() {
        try {
            //构造URL
            String apiUrl = videoFile.getUserAvatarUrl();
            URL url = new URL(apiUrl);
            Logger.log("avatarUrl=====" + apiUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            //设置是否允许输出，此时这里只能设为false
            conn.setDoInput(true);
            conn.setDoOutput(false);
            //设置请求的方法为"GET"
            conn.setRequestMethod("GET");
            //进行连接
            conn.connect();
            Logger.log("connection.getResponseCode()=====" + conn.getResponseCode());
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //如果返回数据存在就开始读取
                //c.获取远程输入流
                InputStream is = conn.getInputStream();
                //d.获取一个本地的文件输出流对象

                FileOutputStream fos = new FileOutputStream(videoFile.getUserAvatarPath());

                //e.每次读写1024字节
                byte[] b = new byte[1024];
                int len = 0;
                //循环读取
                while ((len = is.read(b)) != -1) {
                    //f-1.写入本地文件中
                    fos.write(b, 0, len);
                }
                fos.flush();
                is.close();
                fos.close();
            } else {
                //h.处理出现错误的情况，比如404
                videoFile.setUserAvatarPath("");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("IOException======" + e.getMessage());
        }
    }


    /**
     * Streams videoFile's download URL into its filePath through singleDownloadHandler, then on
     * success reads duration and size from the saved file, inserts or updates the database row
     * keyed by short URL, fetches the avatar and optionally scans the file. A non-200 reply or an
     * IOException returns straight away, so none of the success work runs.
     */
    private void downloadVideo() {
        String docName = "";
        int totalSize = 0;
        Message msg = singleDownloadHandler.obtainMessage();
        try {
            URL u = new URL(videoFile.getDownloadVideoUrl());
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Message errorMsg = singleDownloadHandler.obtainMessage();
                errorMsg.what = STATUS_DOWNLOAD_ERROR;
                singleDownloadHandler.sendMessage(errorMsg);
                return;
            }
            // The header length, possibly -1, is stored as the size first; the length on disk
            // replaces it after the copy.
            totalSize = conn.getContentLength();
            InputStream in = conn.getInputStream();
            docName = videoFile.getFilePath();
            Logger.log("getDownloadDocName====" + docName);
            Logger.log("file Size====" + totalSize);
            Logger.log("getDownloadStatus====" + videoFile.getDownloadStatus());

            videoFile.setFileSize(totalSize);

            OutputStream out = new FileOutputStream(docName);
            msg.setData(new Bundle());
            msg.arg1 = 0;
            msg.arg2 = totalSize;
            msg.what = STATUS_INIT;
            msg.obj = docName;
            singleDownloadHandler.sendMessage(msg);

            //start
            byte[] buffer = new byte[1024];
            int count = 0;
            int offset;
            // Same cancel checks as download(): before and after each 1024-byte read, with the
            // cancel message only from the inner check.
            while (!isCancel) {
                if ((offset = in.read(buffer)) == -1) {
                    break;
                }

                out.write(buffer, 0, offset);
                count += offset;

                Message progressMsg = singleDownloadHandler.obtainMessage();
                progressMsg.arg1 = count;
                progressMsg.arg2 = totalSize;
                progressMsg.what = STATUS_DOWNLOADING;
                singleDownloadHandler.sendMessage(progressMsg);

                if (isCancel) {
                    Message cancelMsg = singleDownloadHandler.obtainMessage();
                    cancelMsg.arg1 = count;
                    cancelMsg.arg2 = totalSize;
                    cancelMsg.what = STATUS_DOWNLOAD_CANCEL;
                    singleDownloadHandler.sendMessage(cancelMsg);
                    break;
                }
            }
            out.flush();

            in.close();
            out.close();

            //end
            int code = conn.getResponseCode();
            Logger.log("connection.getResponseCode()===" + code);
        } catch (IOException e) {
            e.printStackTrace();
            Message errorMsg = singleDownloadHandler.obtainMessage();
            errorMsg.what = STATUS_DOWNLOAD_ERROR;
            singleDownloadHandler.sendMessage(errorMsg);
            return;
        }
        // A cancel reaches here without an error, and this check keeps the partial file from being
        // reported or saved.
        if (!isCancel) {
            Message message = singleDownloadHandler.obtainMessage();
            message.what = STATUS_DOWNLOADED;
            message.arg1 = totalSize;
            message.arg2 = totalSize;
            message.obj = docName;
            singleDownloadHandler.sendMessage(message);

            // Unlike the image path, the avatar goes under the app's external Pictures directory
            // and is keyed by the MD5 of the user name.
            String avatarPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + "/avatar_" + MD5.md5(videoFile.getUserName()) + ".jpg";

            videoFile.setUserAvatarPath(avatarPath);

            int duration = 0;
            File downloadedFile = new File(videoFile.getFilePath());
            Logger.log("videoFile.getFilePath()=====" + videoFile.getFilePath());
            if (downloadedFile.exists()) {
                Logger.log("f.getAbsolutePath()=====" + downloadedFile.getAbsolutePath());

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // If the retriever cannot read the file or returns no duration, the resulting
                // runtime exception is caught and duration stays 0.
                try {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(downloadedFile.getAbsolutePath());
                    duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                videoFile.setVideoDuration(duration);
                // The on-disk length replaces the header length stored earlier, so a missing
                // Content-Length of -1 is corrected here.
                videoFile.setFileSize(downloadedFile.length());

            }
            videoFile.setVideo(true);


            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("video_id", videoFile.getVideoId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A video record's media data holds only the video id, unlike the aggregated JSON
            // written for image sets.
            videoFile.setMediaData(jsonObject.toString());
            // A result of -1 leads to an insert and any other id to an update of that row, so
            // downloading the same short URL again updates one row.
            int id = DatabaseUtil.getInstance(context).checkItemExist(videoFile.getShortUrl());
            if (id == -1) {
                DatabaseUtil.getInstance(context).addVideoItem2(videoFile);
                Logger.log("插入数据库");
            } else {
                videoFile.setId(id);
                DatabaseUtil.getInstance(context).updateVideo2(videoFile);
                Logger.log("更新数据库" + id);
            }

            // The avatar is fetched after the row is written, so the row keeps the computed path
            // even if this fetch then clears it on videoFile.
            downloadUserAvatar();


            if (isAutoDownloadAlbum) {
                Logger.log("扫描入库===" + videoFile.getFilePath());
                MediaScannerConnection.scanFile(context, new String[]{videoFile.getFilePath()}, null, null);
            }
        }

    }

    /**
     * Removes every character matched by filePattern rather than replacing it: "a/b:c#d" becomes
     * "abcd", and a null name stays null.
     */
    public static String fileNameFilter(String str) {
        return str == null ? null : filePattern.matcher(str).replaceAll("");
    }


    /**
     * Makes one GET with redirects turned off so the 302 reply itself can be read, and returns its
     * Location header; any other status, including 301 or 307, gives "". The timeouts are set
     * twice, and the later 30-second values are the ones in effect; the referer argument is sent
     * as Host and the URL itself as Referer.
     */
    private static String get302Url(String urlStr, String referer) throws IOException {
        //构造URL
        URL url = new URL(urlStr);
        //打开连接
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        //请求头“Location”为重定向目标链接
        //设置连接主机超时（单位：毫秒）
        con.setConnectTimeout(15 * 1000);
        //设置从主机读取数据超时（单位：毫秒）
        con.setReadTimeout(15 * 1000);
        //设置此 HttpURLConnection 实例是否应该自动执行 HTTP 重定向，默认为true。
        con.setInstanceFollowRedirects(false);
        //设置是否从httpUrlConnection读入，默认情况下是true;
        con.setDoInput(true);
        //设置是否向httpUrlConnection输出
        con.setDoOutput(false);
        //设置是否使用缓存
        con.setUseCaches(false);
        //设置超时时间
        con.setConnectTimeout(30000);
        //读取数据超时时间
        con.setReadTimeout(30000);
        //设置请求的方法为"GET"
        con.setRequestMethod("GET");
        //设置通用的请求属性
        con.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,a" +
            "pplication/signed-exchange;v=b3");
        con.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
        con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like " +
            "Gecko) Chrome/78.0.3904.108 Mobile Safari/537.36");
        con.setRequestProperty("Host", referer);
        con.setRequestProperty("Referer", urlStr); //302的请求网址
        con.setRequestProperty("accept", "*/*");
        con.setRequestProperty("connection", "Keep-Alive");

        int status = con.getResponseCode();
        Logger.log("status==1==" + status);
        if (status == HttpURLConnection.HTTP_MOVED_TEMP) {
            return con.getHeaderField("Location");
        } else {
            return "";
        }
    }

    /**
     * Main-looper side of the image path. STATUS_DOWNLOADED and STATUS_DOWNLOAD_ERROR both remove
     * the head of mediaFileList, which is what advances runDownloadPhoto, and may trigger
     * updateMediaData; STATUS_DOWNLOAD_CANCEL only hides the bar.
     */
    private void handler(Message msg, int position) {
        int what = msg.what;
        if (what == STATUS_INIT) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setMax(msg.arg2);
            // currentDownloadingNumber counts only successes, so after one success the next image
            // shows 2 of totalNumber, and after a failure the next image shows the same number
            // again.
            mProgressBar.setText(String.format(context.getString(R.string.start_downloading_photo), (currentDownloadingNumber + 1), totalNumber));
        } else if (what == STATUS_DOWNLOADING) {
            mProgressBar.setProgress(msg.arg1);
        } else if (what == STATUS_DOWNLOADED) {
            String colorEnd = Html.fromHtml(
                String.format("<font color='#07c160'>%s</font>",
                    context.getString(R.string.downloaded))).toString();
            mProgressBar.setText(colorEnd);
            mProgressBar.setProgress(0);
            mProgressBar.setVisibility(View.GONE);


            // Each image success refreshes the activity's row at this position and its tips.
            batchDownloadActivity.refresh(position, STATUS_DOWNLOADED);
            batchDownloadActivity.refreshTips();
            batchDownloadActivity.clearFlags();

            // Computed from the entry that finished first; for an image entry firstImagePath is
            // that image's own file.
            if (!isFirstImage) {
                isFirstImage = true;
                String coverImagePath = thumbnailDir + "/main_cover_" + MD5.md5(mediaFile.getShortUrl()) + ".jpeg";
                firstImagePath = mediaFile.isVideo() ? coverImagePath : mediaFile.getFilePath();
                Logger.log("======-------===firstImagePath===" + firstImagePath);
                Logger.log("======-------===coverImagePath===" + coverImagePath);
                Logger.log("======-------===thumbnailDir===" + thumbnailDir);
            }

            // size is taken before removal, so size 1 means this was the last entry.
            int size = mediaFileList.size();
            if (size > 0) {
                mediaFileList.remove(0);
                if (size == 1) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
            currentDownloadingNumber++;
            // updateMediaData acts only once the list is empty, so for three images the record is
            // written after the third success with total 3.
            updateMediaData();

        } else if (what == STATUS_DOWNLOAD_ERROR) {
            mProgressBar.setVisibility(View.GONE);
            if (mediaFileList.size() > 0) {
                mediaFileList.remove(0);
            }
            // On error the record is written only if an image already succeeded and this removal
            // emptied the list; if every image failed, no record is written.
            if (currentDownloadingNumber > 0) {
                updateMediaData();
            }

            String colorEnd = Html.fromHtml(
                String.format("<font color='#ff0000'>%s</font>",
                    context.getString(R.string.download_failed))).toString();
            mProgressBar.setText(colorEnd);
            mProgressBar.setProgress(0);
            mProgressBar.getDownloadProgressBar().setVisibility(View.GONE);

            batchDownloadActivity.refresh(position, STATUS_DOWNLOAD_ERROR);
            batchDownloadActivity.clearFlags();
        } else if (what == STATUS_DOWNLOAD_CANCEL) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Static: the value reaches every instance, and the read loops see it through the volatile
     * field.
     */
    public static void pauseSingleThread(boolean isCancel) {
        SingleDownloadThread.isCancel = isCancel;
    }

    /**
     * Stops on cancel, when currentNumber reaches totalNumber or when the main thread has emptied
     * the list.
     */
    private void runDownloadPhoto() {
        while (isRunning && !isCancel && currentNumber < totalNumber) {
            if (mediaFileList.size() == 0) {
                isRunning = false;
                break;
            }
            // Always takes index 0; the main-looper handler's removal after each finish or failure
            // is what makes the next call pick a new entry.
            mediaFile = mediaFileList.get(0);
            download();
        }
    }

    /**
     * Runs on the main thread and does nothing until mediaFileList is empty; then it builds one
     * JSON for the whole set from mediaDataList and writes it, with firstImagePath as the file
     * path, onto mediaFile, which is then the entry the worker set last.
     */
    private void updateMediaData() {
        if (mediaFileList.size() == 0) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                // video_id comes from HttpUtil.getVideoId(), not from videoFile.
                jsonObject.put("video_id", HttpUtil.getVideoId());
                jsonObject.put("total", currentDownloadingNumber);
                jsonObject.put("cover_image", firstImagePath);

                JSONArray jsonArray = new JSONArray();
                for (DLFile dlFile : mediaDataList) {
                    JSONObject mediaJson = new JSONObject();
                    mediaJson.put("thumbnail_path", dlFile.getThumbnailPath());
                    mediaJson.put("file_path", dlFile.getFilePath());
                    mediaJson.put("file_name", dlFile.getFileName());
                    mediaJson.put("is_video", dlFile.isVideo());
                    mediaJson.put("user_id", dlFile.getUserId());
                    jsonArray.put(mediaJson);
                }
                jsonObject.put("media_list", jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An exception after creation still stores the partly filled object.
            mediaDataJsonStr = jsonObject != null ? jsonObject.toString() : "";
            Logger.log("mediaData====" + mediaDataJsonStr);
            mediaFile.setMediaData(mediaDataJsonStr);
            mediaFile.setFilePath(firstImagePath);

            Logger.log("timestamps===" + mediaFile.getUploadTime());
            // Insert or update by short URL, as in downloadVideo.
            int id = DatabaseUtil.getInstance(context).checkItemExist(mediaFile.getShortUrl());
            if (id == -1) {
                DatabaseUtil.getInstance(context).addVideoItem2(mediaFile);
                Logger.log("插入数据库");
            } else {
                mediaFile.setId(id);
                DatabaseUtil.getInstance(context).updateVideo2(mediaFile);
                Logger.log("更新数据库" + id);
            }
        }
    }


    @Override
    public void run() {
        super.run();
        if (!videoFile.isEnable()) {
            return;
        }
        if (videoFile.isVideo()) {
            downloadVideo();
        } else {
            downloadPhoto();
        }
    }


    /**
     * Video-path counterpart of handler(), with the same status codes but a fixed start text and
     * no list bookkeeping; STATUS_DOWNLOAD_CANCEL is not handled, so a cancelled video leaves the
     * bar as it was. It also receives the error downloadPhoto posts when the item JSON cannot be
     * fetched. Being static, it holds no reference to the thread object.
     */
    public static class SingleDownloadHandler extends Handler {
        private final Context mContext;
        public BatchDownloadActivity batchDownloadActivity;
        private DLFile videoFile;
        private final int position;
        private final DownloadingProgress mProgressBar;

        public SingleDownloadHandler(Context context, DLFile videoFile, DownloadingProgress downloadProgress, int position) {
            mContext = context;
            this.videoFile = videoFile;
            this.position = position;
            mProgressBar = downloadProgress;
            // The cast requires the context to be a BatchDownloadActivity.
            batchDownloadActivity = (BatchDownloadActivity) context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Unlike the image path, STATUS_INIT does not make the bar visible; it only sets the
            // maximum and the start text.
            if (msg.what == STATUS_INIT) {
                mProgressBar.setMax(msg.arg2);
                mProgressBar.setText(mContext.getString(R.string.start_downloading));
            } else if (msg.what == STATUS_DOWNLOADING) {
                mProgressBar.setProgress(msg.arg1);
            } else if (msg.what == STATUS_DOWNLOADED) {
                String colorEnd = Html.fromHtml(String.format("<font color='#07c160'>%s</font>",
                    mContext.getString(R.string.downloaded))).toString();
                mProgressBar.setText(colorEnd);
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);

                // On success the activity's row at this position, its tips and its flags are
                // refreshed.
                batchDownloadActivity.refresh(position, STATUS_DOWNLOADED);

                batchDownloadActivity.refreshTips();
                batchDownloadActivity.clearFlags();
            } else if (msg.what == STATUS_DOWNLOAD_ERROR) {
                String colorEnd = Html.fromHtml(
                    String.format("<font color='#ff0000'>%s</font>",
                        mContext.getString(R.string.download_failed))).toString();
                mProgressBar.setText(colorEnd);
                mProgressBar.setProgress(0);
                mProgressBar.getDownloadProgressBar().setVisibility(View.GONE);

                batchDownloadActivity.refresh(position, STATUS_DOWNLOAD_ERROR);
                batchDownloadActivity.clearFlags();
                Logger.log("download error");

            }
        }
    }
}
