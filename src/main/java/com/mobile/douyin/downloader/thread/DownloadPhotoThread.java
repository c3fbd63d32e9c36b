/*
 * Downloads a queue of photo items one at a time on a background thread and reports progress to
 * the main thread. run() keeps taking the head of the shared mediaFileList and calls download(),
 * which streams the item to its file path. download() posts status messages through a Handler
 * bound to the main looper. handler() updates the progress bar, tip text and button, and removes
 * the list head after DOWNLOADED or ERROR. Once the list is empty, updateMediaData() stores a JSON
 * summary of the successful items in the database, inserting or updating the row keyed by the
 * item's short URL.
 */
package com.mobile.douyin.downloader.thread;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile.douyin.downloader.MainActivity;
import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.bean.DLFile;
import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.util.DatabaseUtil;
import com.mobile.douyin.downloader.util.HttpUtil;
import com.mobile.douyin.downloader.util.Logger;
import com.mobile.douyin.downloader.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadPhotoThread extends Thread {

    private final MainActivity mainActivity;
    private final Context context;
    private final Button mDownloadAllBtn;
    private final ProgressBar mProgressBar;
    private final TextView mTips;
    /**
     * Cleared by run() when the queue is found empty; nothing in the class sets it back to true.
     */
    private boolean isRunning;

    private DLFile mediaFile;
    private final List<DLFile> mediaFileList;
    private String mediaDataJsonStr;

    /**
     * Written by setCancel from another thread and polled by the worker between chunks, hence
     * volatile; once true, run() stops and no later item is recorded.
     */
    private volatile boolean isCancel = false;

    private final Handler handler;
    private String downloadMediaDir;
    /**
     * One record per successfully downloaded item, appended by the worker in download() and read
     * on the main thread by updateMediaData() to build media_list.
     */
    private final List<DLFile> mediaDataList;
    /**
     * Queue size at construction; it stays fixed while handler() removes items from the list.
     */
    private final int totalNumber;
    /**
     * Count of items that reached DOWNLOADED, advanced only on the main thread; adding one gives
     * the 1-based index shown in the tips, and its final value becomes the JSON total.
     */
    private int currentDownloadingNumber = 0;
    /**
     * Count of items the worker has finished attempting, whether they succeeded or failed; run()
     * stops when it reaches totalNumber.
     */
    private int currentNumber = 0;
    private String thumbnailDir;
    /**
     * Set once, on the first DOWNLOADED message, and used both as cover_image and as the file path
     * of the saved row.
     */
    private String firstImagePath;
    private final boolean isAutoDownloadAlbum;
    /**
     * Makes the avatar and gallery cover fetches happen only for the first successful item.
     */
    private boolean isDownloadUserAvatar;
    private boolean isFirstImage;

    public static final int STATUS_INIT = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOADED = 2;
    public static final int STATUS_DOWNLOAD_ERROR = -1;
    public static final int STATUS_DOWNLOAD_CANCEL = -2;
    public static final int NETWORK_ERROR_STATUS = -1000;


    /**
     * The context must be a MainActivity, since it is cast and its widgets are captured here. The
     * callback runs handler() on the main looper and returns false, so the Handler also calls its
     * own handleMessage, which does nothing by default.
     */
    public DownloadPhotoThread(Context context, List<DLFile> mediaFileList) {
        this.mainActivity = (MainActivity) context;
        this.context = context;
        this.mDownloadAllBtn = mainActivity.getDownloadButton();
        this.mProgressBar = mainActivity.getDownloadProgressBar();
        this.mTips = mainActivity.getDocTips();
        this.mediaFileList = mediaFileList;
        this.isRunning = true;
        this.isDownloadUserAvatar = false;
        this.isFirstImage = false;
        this.totalNumber = this.mediaFileList.size();
        this.mediaDataList = new ArrayList<>();
        this.isAutoDownloadAlbum = AppSetting.getAutoSaveToAlbum(context);
        this.handler = new Handler(context.getMainLooper(), msg -> {
            handler(msg);
            return false;
        });
    }

    /**
     * Saves mediaFile's cover image URL to mediaFile's file path, posting INIT, DOWNLOADING, then
     * DOWNLOADED, CANCEL or ERROR. A failed item posts ERROR alone and, like every other item, ends
     * with the pause and the currentNumber increment.
     */
    private void download() {
        String docName = "";
        boolean failed = false;
        // 保存用户头像
        // Set before the transfer, so a record written after a failure has it too.
        String userAvatarPath = AppSetting.getThumbnailDir(context) + "/avatar_" + MD5.md5(mediaFile.getUserId()) + ".jpg";
        mediaFile.setUserAvatarPath(userAvatarPath);
        // Obtained before the request; it is sent as INIT only when the server answers 200.
        Message msg = handler.obtainMessage();
        try {
            URL url = new URL(mediaFile.getCoverImageUrl());
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Only a 200 response creates and writes the file; any other code posts ERROR and
            // marks the item failed.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // getContentLength() returns -1 when the server sends no length, and that value
                // then becomes the progress bar maximum.
                int total = con.getContentLength();
                InputStream is = con.getInputStream();

                docName = mediaFile.getFilePath();
                Logger.log("getDownloadDocName====" + docName);
                // Creates the target file or truncates an existing one.
                OutputStream os = new FileOutputStream(docName);
                msg.setData(new Bundle());
                msg.arg1 = 0;
                msg.arg2 = total;
                msg.what = STATUS_INIT;
                msg.obj = docName;
                handler.sendMessage(msg);

                byte[] buf = new byte[1024];
                int len;
                int tempLen = 0;
                // The cancel flag is checked before each read and again after each write, so a
                // cancel stops the copy within one 1024-byte chunk; only the second check posts
                // CANCEL.
                while (!isCancel && (len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                    tempLen += len;

                    // One DOWNLOADING message per chunk: a 10240-byte image posts ten of them, and
                    // the last carries arg1 10240.
                    msg = handler.obtainMessage();
                    msg.arg1 = tempLen;
                    msg.arg2 = total;
                    msg.what = STATUS_DOWNLOADING;
                    handler.sendMessage(msg);

                    if (isCancel) {
                        msg = handler.obtainMessage();
                        msg.arg1 = tempLen;
                        msg.arg2 = total;
                        msg.what = STATUS_DOWNLOAD_CANCEL;
                        handler.sendMessage(msg);
                        break;
                    }
                }
                os.flush();

                is.close();
                os.close();
            } else {
                msg = handler.obtainMessage();
                msg.what = STATUS_DOWNLOAD_ERROR;
                handler.sendMessage(msg);
                failed = true;
            }
        } catch (IOException e) {
            e.printStackTrace();

            msg = handler.obtainMessage();
            msg.what = STATUS_DOWNLOAD_ERROR;
            handler.sendMessage(msg);
            failed = true;
        }
        // Any run that was neither cancelled nor failed records the item and posts DOWNLOADED,
        // which makes the handler drop the list head.
        if (!isCancel && !failed) {

            // 记录已下载图片的信息，用于生成 mediaData
            DLFile dlFile = new DLFile();
            // The thumbnail path is built from the MD5 of the item's file path under
            // downloadMediaDir; download() itself writes no file there.
            String coverSimpleImagePath = downloadMediaDir + "/photo_cover_" + MD5.md5(mediaFile.getFilePath()) + ".jpeg";
            dlFile.setFilePath(mediaFile.getFilePath());
            dlFile.setVideo(mediaFile.isVideo());
            dlFile.setUserId(mediaFile.getUserId());
            dlFile.setThumbnailPath(coverSimpleImagePath);
            mediaDataList.add(dlFile);

            File file = new File(mediaFile.getFilePath());
            Logger.log("mediaFile.getFilePath()=====" + mediaFile.getFilePath());
            if (!isDownloadUserAvatar) {
                isDownloadUserAvatar = true;
                downloadUserAvatar();

                // Same formula handler() uses for a video's firstImagePath, so both refer to the
                // same main_cover file.
                String coverImagePath = thumbnailDir + "/main_cover_" + MD5.md5(mediaFile.getShortUrl()) + ".jpeg";
                Logger.log("保存图片第一张封面===coverImagePath===" + coverImagePath);
                mediaFile.setCoverImagePath(coverImagePath);
                downloadGalleryCoverImage(coverImagePath);
            }
            if (isAutoDownloadAlbum) {
                Logger.log("保存到相册====" + mediaFile.getFilePath());
                // Asks the media scanner to index the new file so the gallery can show it.
                MediaScannerConnection.scanFile(context, new String[]{mediaFile.getFilePath()}, null, null);
            }
            msg = handler.obtainMessage();
            msg.what = STATUS_DOWNLOADED;
            // Carries the saved path to MainActivity along with the status.
            msg.obj = docName;
            handler.sendMessage(msg);
        }

        // The pause gives the main thread time to handle DOWNLOADED or ERROR and remove the head
        // before run() reads get(0) again. If interrupted, currentNumber is not advanced.
        try {
            Thread.sleep(500);
            currentNumber++;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the item's cover image URL again, this time into gcImagePath, and only for the first
     * successful item. A non-200 response clears the item's cover path to an empty string; an
     * IOException leaves the path as it was set.
     */
    private void downloadGalleryCoverImage(String gcImagePath) {
        try {
            String coverImageUrl = mediaFile.getCoverImageUrl();

            URL url = new URL(coverImageUrl);
            Logger.log("coverImageUrl=====" + coverImageUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(false);
            con.setRequestMethod("GET");
            con.connect();

            Logger.log("connection.getResponseCode()=====" + con.getResponseCode());
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                OutputStream os = new FileOutputStream(gcImagePath);
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
                os.flush();
                is.close();
                os.close();
            } else {
                mediaFile.setCoverImagePath("");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("IOException======" + e.getMessage());
        }
    }

    /**
     * Writes the avatar to the path download() set on the item before its transfer. A non-200
     * response clears that path to an empty string; an IOException leaves it as set.
     */
    private void downloadUserAvatar() {
        try {
            String avatarUrl = mediaFile.getUserAvatarUrl();

            URL url = new URL(avatarUrl);
            Logger.log("avatarUrl=====" + avatarUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setRequestMethod("GET");
            connection.connect();

            Logger.log("connection.getResponseCode()=====" + connection.getResponseCode());
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                InputStream is = connection.getInputStream();
                OutputStream os = new FileOutputStream(mediaFile.getUserAvatarPath());
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
                os.flush();
                is.close();
                os.close();
            } else {
                mediaFile.setUserAvatarPath("");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("IOException======" + e.getMessage());
        }
    }

    /**
     * Runs on the main thread for every posted message; MainActivity receives each message first,
     * and then the widgets are updated according to the status.
     */
    private void handler(Message msg) {
        mainActivity.handleDownloadMessage(msg);
        switch (msg.what) {
            case STATUS_INIT:
                mProgressBar.setVisibility(View.VISIBLE);
                // arg2 is the content length sent with INIT.
                mProgressBar.setMax(msg.arg2);
                mTips.setText(String.format(context.getString(R.string.start_downloading_photo), (currentDownloadingNumber + 1), totalNumber));
                break;
            case STATUS_DOWNLOADING:
                int document_size = msg.arg1;
                int total_document_size = msg.arg2;
                mProgressBar.setProgress(document_size);

                // Percentage of bytes received so far: 512 of 2048 gives 25.0.
                float progress = 1.0f * document_size / total_document_size * 100;
                mTips.setText(String.format(context.getString(R.string.downloading_photo), (currentDownloadingNumber + 1), totalNumber, progress));
                break;
            case STATUS_DOWNLOADED:
                mTips.setText(Html.fromHtml(String.format(Locale.getDefault(), "<font color='#07c160'>(%d/%d)%s</font>", (currentDownloadingNumber + 1), totalNumber, context.getString(R.string.downloaded))));
                mProgressBar.setProgress(0);

                // Only the first success sets firstImagePath: a video uses the main_cover path
                // built in download(), while a photo uses its own file path.
                if (!isFirstImage) {
                    isFirstImage = true;
                    String coverImagePath = thumbnailDir + "/main_cover_" + MD5.md5(mediaFile.getShortUrl()) + ".jpeg";
                    firstImagePath = mediaFile.isVideo() ? coverImagePath : mediaFile.getFilePath();
                    Logger.log("======-------===firstImagePath===" + firstImagePath);
                    Logger.log("======-------===coverImagePath===" + coverImagePath);
                    Logger.log("======-------===thumbnailDir===" + thumbnailDir);
                }

                // The size is read before the removal, so a value of 1 means the item just
                // finished was the last one, and the button switches to open_file.
                int mediaFileListSize = mediaFileList.size();
                if (mediaFileListSize > 0) {
                    mediaFileList.remove(0);
                    if (mediaFileListSize == 1) {
                        mProgressBar.setVisibility(View.GONE);
                        mDownloadAllBtn.setText(context.getString(R.string.open_file));
                    }
                }
                // Incremented before updateMediaData(), so the JSON total includes this item.
                currentDownloadingNumber++;

                // 保存数据库信息
                updateMediaData();

                break;
            // A failed item is dropped from the queue and the tip and button reset. If an earlier
            // item succeeded and this failure emptied the queue, the summary of the successful
            // items is still saved.
            case STATUS_DOWNLOAD_ERROR:
                mTips.setText(context.getString(R.string.download_failed));
                mProgressBar.setVisibility(View.GONE);
                mDownloadAllBtn.setText(context.getString(R.string.download_btn));
                if (mediaFileList.size() > 0) {
                    mediaFileList.remove(0);
                }
                if (currentDownloadingNumber > 0) {
                    updateMediaData();
                }
                break;
            // Cancel leaves the queue untouched; run() sees isCancel and stops without removing
            // the head.
            case STATUS_DOWNLOAD_CANCEL:
                mTips.setText(context.getString(R.string.download_canceled));
                mProgressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Does nothing until the queue is empty, so it saves only after the last item has been
     * removed. Example: three items with one failure give a total of 2, and media_list holds two
     * records.
     */
    private void updateMediaData() {
        final int size = mediaFileList.size();
        if (size == 0) {
            JSONObject mediaData = null;
            try {
                mediaData = new JSONObject();
                mediaData.put("video_id", HttpUtil.getVideoId());
                mediaData.put("total", currentDownloadingNumber);
                mediaData.put("cover_image", firstImagePath);

                JSONArray array = new JSONArray();
                for (DLFile v : mediaDataList) {
                    JSONObject one = new JSONObject();
                    one.put("thumbnail_path", v.getThumbnailPath());
                    one.put("file_path", v.getFilePath());
                    one.put("file_name", v.getFileName());
                    one.put("is_video", v.isVideo());
                    one.put("user_id", v.getUserId());
                    array.put(one);
                }
                mediaData.put("media_list", array);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            String s = "";
            if (mediaData != null) {
                s = mediaData.toString();
            }
            mediaDataJsonStr = s;

            Logger.log("mediaData====" + mediaDataJsonStr);

            // 保存到数据库
            mediaFile.setMediaData(mediaDataJsonStr);
            // The saved row points at firstImagePath rather than at the current item's own file.
            mediaFile.setFilePath(firstImagePath);
            // checkItemExist returns -1 when no row has this short URL, which leads to an insert;
            // otherwise it returns that row's id, which is set on mediaFile so updateVideo2
            // overwrites the row. The write runs on the main thread.
            int nextId = DatabaseUtil.getInstance(context).checkItemExist(mediaFile.getShortUrl());
            String msg = "";
            if (nextId == -1) {
                DatabaseUtil.getInstance(context).addVideoItem2(mediaFile);
                msg = "插入数据库";
            } else {
                mediaFile.setId(nextId);
                DatabaseUtil.getInstance(context).updateVideo2(mediaFile);
                msg = "更新数据库" + nextId;
            }
            Logger.log(msg);
        }
    }

    /**
     * Returns the item the worker is currently on, or null before run() has taken one.
     */
    public DLFile getMediaFile() {
        return mediaFile;
    }

    @Override
    public void run() {
        super.run();
        // Ends when isRunning is cleared, on cancel, when currentNumber reaches the starting count,
        // or when the list is empty.
        while (isRunning && !isCancel && currentNumber < totalNumber) {
            // The head is read, not removed; handler() removes it on the main thread after
            // DOWNLOADED or ERROR, and the pause in download() gives it time to do so.
            int size = this.mediaFileList.size();
            if (size == 0) {
                isRunning = false;
                break;
            }

            mediaFile = this.mediaFileList.get(0);
            download();
        }
    }

    /**
     * Takes effect at the next chunk or loop check, and the item in progress is then not recorded.
     */
    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }

    /**
     * Must be set before start(), since download() builds each item's thumbnail path from it.
     */
    public void setDownloadMediaDir(String mediaDir) {
        this.downloadMediaDir = mediaDir;
    }

    /**
     * Must be set before start(); download() and handler() both build the main_cover path from it.
     */
    public void setThumbnailDir(String thumbnailDir) {
        this.thumbnailDir = thumbnailDir;
    }
}
