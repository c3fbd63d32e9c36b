/*
 * Downloads a queue of photo items one at a time on a worker thread and reports each stage to a
 * Handler on the main looper, which updates the activity's progress bar, tip text and button. The
 * worker always takes the head of the shared list. The handler removes that head on success or
 * error, so the list shrinks from the main thread and the next loop pass picks up the following
 * item. The first success also fetches the user's avatar and a cover image. When the list empties,
 * the handler packs the successes into one JSON record and inserts or updates it in the database
 * by short URL.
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleDownloadPhotoThread extends Thread{

    private final Context context;
    /**
     * Held by reference and shrunk in place by the handler, so the caller's list empties along
     * with it.
     */
    private final List<DLFile> mediaFileList;
    /**
     * One entry per successful download, in completion order, serialized as media_list once the
     * queue is empty.
     */
    private final List<DLFile> mediaDataList;
    private final MainActivity mainActivity;
    /**
     * Fixed at the list size when the thread is built; it is the denominator in every tip and the
     * upper bound for currentNumber.
     */
    private final int totalNumber;
    private final ProgressBar mProgressBar;
    private final Button mDownloadAllBtn;
    private final TextView mTips;
    private final Handler handler;
    /**
     * Cleared only when run() finds the list empty.
     */
    private boolean isRunning;

    private String thumbnailDir;
    private String downloadMediaDir;
    /**
     * Written on the main thread by the handler at the first success, so firstImagePath is set
     * once per thread.
     */
    private boolean isFirstImage;
    final private boolean isAutoDownloadAlbum; // 是否自动保存到相册
    private String mediaDataJsonStr;
    /**
     * Becomes both cover_image in the JSON and the saved row's file path.
     */
    private String firstImagePath;
    // 是否下载用户图片头像
    private boolean isDownloadUserAvatar;
    
    private DLFile mediaFile;
    /**
     * Volatile because setCancel is called from another thread while the worker reads it in its
     * loops.
     */
    private volatile boolean isCancel = false;
    /**
     * Counts successes and is changed only on the main thread; adding 1 gives the 1-based position
     * shown in the tips, e.g. (3/5) after two successes.
     */
    private int currentDownloadingNumber = 0;
    /**
     * Advanced only at the end of download(), after I/O failures and cancels as well as successes,
     * but not after the non-200 early return.
     */
    private int currentNumber = 0;

    /**
     * Status codes travel as Message.what; each message goes to the activity's
     * handleDownloadMessage before this class reacts.
     */
    public static final int STATUS_INIT = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOADED = 2;
    public static final int STATUS_DOWNLOAD_ERROR = -1; //下载错误
    public static final int NETWORK_ERROR_STATUS = -1000; //网络错误
    public static final int STATUS_DOWNLOAD_CANCEL = -2; //取消下载


    /**
     * The context must be a MainActivity or the cast throws; the auto-save setting is read once
     * here, not per item.
     */
    public SingleDownloadPhotoThread(Context context, List<DLFile> mediaFileList) {
        mainActivity = (MainActivity) context;
        this.context = context;
        mDownloadAllBtn = mainActivity.getDownloadButton();
        mProgressBar = mainActivity.getDownloadProgressBar();
        mTips = mainActivity.getDocTips();
        this.mediaFileList = mediaFileList;
        isRunning = true;
        isDownloadUserAvatar = false;
        isFirstImage = false;
        totalNumber = mediaFileList.size();
        mediaDataList = new ArrayList<>();
        isAutoDownloadAlbum = AppSetting.getAutoSaveToAlbum(context);

        // Returning false lets the Handler go on to its own handleMessage after handler(msg) has
        // run.
        Handler.Callback callback = msg -> {
            handler(msg);
            return false;
        };
        // Bound to the main looper, so every UI change runs on the main thread whichever thread
        // builds this object.
        handler = new Handler(context.getMainLooper(), callback);
    }

    private void handler(Message msg) {
        mainActivity.handleDownloadMessage(msg);
        if (msg.what == STATUS_INIT) {
            mProgressBar.setVisibility(View.VISIBLE);
            // The maximum is the server's content length, which is -1 when the response carries
            // none.
            mProgressBar.setMax(msg.arg2);
            mTips.setText(String.format(context.getString(R.string.start_downloading_photo),
                    currentDownloadingNumber + 1, totalNumber));
        } else if (msg.what == STATUS_DOWNLOADING) {
            mProgressBar.setProgress(msg.arg1);

            // 先乘以1.0f转为浮点数，避免整型相除丢失小数
            mTips.setText(String.format(context.getString(R.string.downloading_photo),
                    currentDownloadingNumber + 1, totalNumber, 1.0f * msg.arg1 / msg.arg2 * 100));

        } else if (msg.what == STATUS_DOWNLOADED) {
            mTips.setText(Html.fromHtml(
                    String.format(Locale.getDefault(), "<font color='#07c160'>(%d/%d)%s</font>",
                            (currentDownloadingNumber + 1), totalNumber, context.getString(R.string.downloaded))));
            mProgressBar.setProgress(0);
            // On the first success, a video item uses the main_cover file that download() writes
            // through downloadGalleryCoverImage (same name built from the short URL); any other
            // item uses the downloaded file itself.
            if (!isFirstImage) {
                isFirstImage = true;
                String coverImagePath =  thumbnailDir + "/main_cover_" + MD5.md5(mediaFile.getShortUrl()) + ".jpeg";
                firstImagePath = mediaFile.isVideo() ? coverImagePath : mediaFile.getFilePath();
                Logger.log("======-------===firstImagePath===" + firstImagePath);
                Logger.log("======-------===coverImagePath===" + coverImagePath);
                Logger.log("======-------===thumbnailDir===" + thumbnailDir);
            }
            int size = mediaFileList.size();
            if (size > 0) {
                // The size check keeps remove(0) off an empty list; size 1 means this removal
                // emptied it, so the final UI state is shown.
                mediaFileList.remove(0);             //每次删除第1个， 会自动把以下的提前1个
                if (size == 1) {
                    mProgressBar.setVisibility(View.GONE);
                    mDownloadAllBtn.setText(context.getString(R.string.open_file));
                }
            }

            currentDownloadingNumber++;
            // Writes the database record only once this removal has emptied the list.
            updateMediaData();
        } else if (msg.what == STATUS_DOWNLOAD_ERROR) { // 下载失败
            mTips.setText(context.getString(R.string.download_failed));
            mProgressBar.setVisibility(View.GONE);
            mDownloadAllBtn.setText(context.getString(R.string.download_btn));
            // 把当前下载失败的从地址列表中删除，以便下载下一个
            if (mediaFileList.size() > 0) {
                // Dropping the failed head lets the worker's next pass move on to the following
                // item.
                mediaFileList.remove(0);
            }
            // With no success yet there is nothing to record, so the save is attempted only after
            // at least one download finished.
            if (currentDownloadingNumber > 0) {
                updateMediaData();
            }
        } else if (msg.what == STATUS_DOWNLOAD_CANCEL) {
            mTips.setText(context.getString(R.string.download_canceled));
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 下载当前媒体文件
     */
    private void download() {
        // Streams the current item's cover image URL into its file path in 1024-byte chunks,
        // posting INIT, one DOWNLOADING per chunk and then DOWNLOADED, ERROR or CANCEL; the
        // handler, not this method, removes the item from the queue.
        URL u;
        boolean failed = false;
        // Named from the MD5 of the user id, so all files of one user share one avatar file. Set
        // before the transfer, so a record written after a failure has it too.
        String avatarPath =   AppSetting.getThumbnailDir(context) + "/avatar_" + MD5.md5(mediaFile.getUserId()) + ".jpg";
        mediaFile.setUserAvatarPath(avatarPath);
        String file_path = "";
        HttpURLConnection c;

        // This first message is reused for STATUS_INIT once the stream is open.
        Message msg = handler.obtainMessage();
        try {
            u = new URL(mediaFile.getCoverImageUrl());
            c = (HttpURLConnection) u.openConnection();
            int httpResCode = c.getResponseCode();
            // This early return skips the completion steps and the currentNumber count at the end,
            // after the same pause.
            if (httpResCode != HttpURLConnection.HTTP_OK) {
                msg = handler.obtainMessage();
                msg.what = STATUS_DOWNLOAD_ERROR;
                handler.sendMessage(msg);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return;
            }
            // getContentLength returns -1 when the length is unknown; that value is passed on as
            // arg2.
            int file_size = c.getContentLength();
            InputStream in = c.getInputStream();

            file_path = mediaFile.getFilePath();
            Logger.log("getDownloadDocName====" + file_path);

            FileOutputStream f = new FileOutputStream(file_path);

            msg.setData(new Bundle());
            msg.arg1 = 0;
            msg.arg2 = file_size;
            msg.what = STATUS_INIT;
            msg.obj = file_path;
            handler.sendMessage(msg);

            byte[] buffer = new byte[1024];
            int len1;
            int pickCount = 0;
            // Cancel is checked before each read and again after each write; a CANCEL message is
            // only sent from inside, so a cancel set before the first read sends none.
            while (!isCancel) {
                len1 = in.read(buffer);
                if (len1 == -1) {
                    break;
                }
                f.write(buffer, 0, len1);
                pickCount += len1;

                // A fresh message per chunk, since a Message already handed to the queue must not
                // be sent again; a 10240-byte file yields 10 progress messages.
                msg = handler.obtainMessage();
                msg.arg1 = pickCount;
                msg.arg2 = file_size;
                msg.what = STATUS_DOWNLOADING;
                handler.sendMessage(msg);

                if (isCancel) {
                    msg = handler.obtainMessage();
                    msg.arg1 = pickCount;
                    msg.arg2 = file_size;
                    msg.what = STATUS_DOWNLOAD_CANCEL;
                    handler.sendMessage(msg);
                    break;
                }
            }
            f.flush();
            in.close();
            f.close();
        } catch (IOException e) {
            e.printStackTrace();
            msg = handler.obtainMessage();
            msg.what = STATUS_DOWNLOAD_ERROR;
            handler.sendMessage(msg);
            failed = true;
        }

        // Completion work runs only when the transfer was neither cancelled nor ended by an
        // IOException.
        if (!isCancel && !failed) {
            msg = handler.obtainMessage();
            msg.what = STATUS_DOWNLOADED;
            msg.obj = file_path;
            handler.sendMessage(msg);

            // 保存相关数据到表中，以备查询
            DLFile video = new DLFile();
            // The thumbnail path is built from the MD5 of the file path under downloadMediaDir and
            // only recorded; this class writes no file there.
            String coverImagePath =  downloadMediaDir + "/photo_cover_" + MD5.md5(mediaFile.getFilePath()) + ".jpeg";
            video.setFilePath(mediaFile.getFilePath());
            video.setVideo(mediaFile.isVideo());
            video.setUserId(mediaFile.getUserId());

            video.setThumbnailPath(coverImagePath);
            mediaDataList.add(video);

            File f = new File(mediaFile.getFilePath());
            Logger.log("mediaFile.getFilePath()=====" + mediaFile.getFilePath());

            // Avatar and cover are fetched only for the first successful item of the run.
            if (!isDownloadUserAvatar) {
                isDownloadUserAvatar = true;
                downloadUserAvatar();

                // Same path the handler builds as coverImagePath, so a video's firstImagePath
                // points at this file.
                String imagePath = thumbnailDir + "/main_cover_" + MD5.md5(mediaFile.getShortUrl()) + ".jpeg";
                Logger.log("保存图片第一张封面===coverImagePath===" + imagePath);
                mediaFile.setCoverImagePath(imagePath);
                downloadGalleryCoverImage(imagePath);
            }
            //如果设置保存到相册，则执行
            if (isAutoDownloadAlbum) {
                Logger.log("保存到相册====" + mediaFile.getFilePath());
                // Null MIME types and callback: the scanner infers the type and no result is
                // reported back.
                MediaScannerConnection.scanFile(context, new String[]{mediaFile.getFilePath()}, null, null);
            }
        }

        try {
            Thread.sleep(500);
            // An interrupt during the pause skips this increment.
            currentNumber++;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the cover image URL again into the given path; a non-200 reply clears the item's
     * cover path, while an IOException leaves it set.
     */
    private void downloadGalleryCoverImage(String saveImagePath) {
        try {
            String avatarUrl = mediaFile.getCoverImageUrl();
            URL url = new URL(avatarUrl);

            Logger.log("coverImageUrl=====" + avatarUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            Logger.log("connection.getResponseCode()=====" + urlConnection.getResponseCode());

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = urlConnection.getInputStream();

                FileOutputStream f = new FileOutputStream(saveImagePath);

                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = in.read(buffer)) != -1) {
                    f.write(buffer, 0, len1);
                }
                f.flush();
                in.close();
                f.close();
            } else {
                mediaFile.setCoverImagePath("");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("IOException======" + e.getMessage());
        }
    }

    /**
     * Runs on the main thread and does anything only once the queue is empty; mediaFile is then
     * the last item processed, and its row stands for the whole batch.
     */
    private void updateMediaData() {
        if (mediaFileList.size() == 0) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("video_id", HttpUtil.getVideoId());
                // Example: five items with one failure give total 4 and four media_list entries.
                jsonObject.put("total", currentDownloadingNumber);
                jsonObject.put("cover_image", firstImagePath);
                JSONArray jsonArray = new JSONArray();
                for (DLFile f : mediaDataList) {
                    JSONObject json = new JSONObject();
                    json.put("thumbnail_path", f.getThumbnailPath());
                    json.put("file_path", f.getFilePath());
                    json.put("file_name", f.getFileName());
                    json.put("is_video", f.isVideo());
                    json.put("user_id", f.getUserId());
                    jsonArray.put(json);
                }
                jsonObject.put("media_list", jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failing put leaves the object partly filled, and that partial JSON is still
            // stored.
            mediaDataJsonStr = jsonObject != null ? jsonObject.toString() : "";
            Logger.log("mediaData====" + mediaDataJsonStr);
            mediaFile.setMediaData(mediaDataJsonStr);
            // The row's file path is replaced by the first image, so the record opens on that
            // image.
            mediaFile.setFilePath(firstImagePath);
            int recordID = DatabaseUtil.getInstance(context).checkItemExist(mediaFile.getShortUrl());
            // -1 means no row with this short URL yet, so a new one is inserted; otherwise the
            // found id is set and that row is updated.
            if (recordID == -1) {
                DatabaseUtil.getInstance(context).addVideoItem2(mediaFile);
                Logger.log("插入数据库");
            } else {
                mediaFile.setId(recordID);
                DatabaseUtil.getInstance(context).updateVideo2(mediaFile);
                Logger.log("更新数据库" + recordID);
            }
        }
    }

    public DLFile getMediaFile() {
        return mediaFile;
    }

    /**
     * 下载用户头像
     */
    private void downloadUserAvatar() {
        // Writes to the avatar path download() set before the transfer; a non-200 reply clears
        // that path, an IOException leaves it.
        try {
            String avatarUrl = mediaFile.getUserAvatarUrl();
            URL url = new URL(avatarUrl);

            Logger.log("avatarUrl=====" + avatarUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            Logger.log("connection.getResponseCode()=====" + urlConnection.getResponseCode());

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = urlConnection.getInputStream();

                FileOutputStream f = new FileOutputStream(mediaFile.getUserAvatarPath());

                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = in.read(buffer)) != -1) {
                    f.write(buffer, 0, len1);
                }
                f.flush();
                in.close();
                f.close();
            } else {
                mediaFile.setUserAvatarPath("");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("IOException======" + e.getMessage());
        }
    }

    @Override
    public void run() {
        // Thread.run() with no Runnable does nothing, so all work happens in the loop below.
        super.run();
        // Ends on cancel, when currentNumber reaches totalNumber or when the list becomes empty.
        while (isRunning && !isCancel && currentNumber < totalNumber) {
            if (mediaFileList.size() == 0) {
                isRunning = false;
                return;
            }
            // Read, not removed: the handler removes this head after posting, during the 500 ms
            // pause at the end of download().
            mediaFile = mediaFileList.get(0);
            download();
        }
    }

    public void setCancel(boolean cancel) {
        // May be called from any thread; the worker sees the change at its next loop check.
        this.isCancel = cancel;
    }

    public void setDownloadMediaDir(String downloadMediaDir) {
        // Must be set before start(), or the recorded thumbnail paths begin with "null".
        this.downloadMediaDir = downloadMediaDir;
    }

    public void setThumbnailDir(String thumbnailDir) {
        // Must be set before start(); the worker and the handler both build cover paths from it.
        this.thumbnailDir = thumbnailDir;
    }

}
