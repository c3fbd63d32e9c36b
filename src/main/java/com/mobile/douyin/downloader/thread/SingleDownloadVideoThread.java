/*
 * Downloads one video item on its own thread and reports progress to a nested Handler that drives
 * a DownloadingProgress view and one row of the batch activity. The constructor builds a sanitized
 * target path and the Handler. run() skips disabled items, then downloadVideo() streams the URL to
 * that path, posting INIT, per-chunk progress and a final DOWNLOADED or ERROR message. After a
 * success it reads the duration, inserts or updates the database row by short URL, fetches the
 * uploader's avatar and asks the media scanner to index the file. The cancel flag is static, so
 * one call stops every running instance.
 */
package com.mobile.douyin.downloader.thread;

import android.annotation.SuppressLint;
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
import com.mobile.douyin.downloader.util.DatabaseUtil;
import com.mobile.douyin.downloader.util.Logger;
import com.mobile.douyin.downloader.util.MD5;
import com.mobile.douyin.downloader.view.DownloadingProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleDownloadVideoThread extends Thread{

    private final Context context;
    /**
     * Set in the constructor by casting the context, so the context must be a
     * BatchDownloadActivity.
     */
    public BatchDownloadActivity batchDownloadActivity;
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat formatter;
    /**
     * Matches characters to strip from names: backslash, slash, colon, star, question mark, quote,
     * angle brackets, pipe, hash, at sign, newline and tab; "my:clip#1" becomes "myclip1".
     */
    private static final Pattern filePattern =
            Pattern.compile("[\\\\/:*?\"<>|#@\n\t]");

    private DLFile videoFile;
    /**
     * Static and volatile, so it is shared by every instance; each constructor resets it to false,
     * which also clears a cancel for threads already running.
     */
    private static volatile boolean isCancel;
    private final SingleDownloadHandler singleDownloadHandler;
    /**
     * Row index handed to the handler so the activity can refresh the matching entry.
     */
    private int currentPosition;
    /**
     * Starts false and is not reassigned in this class, so the media scan after a success always
     * runs.
     */
    private boolean isAutoDownloadAlbum = false; // 是否自动保存到相册

    public static final int STATUS_INIT = 0; //开始状态
    public static final int STATUS_DOWNLOADING = 1; //下载中
    public static final int STATUS_DOWNLOADED = 2; //下载完成
    public static final int STATUS_DOWNLOAD_ERROR = -1; //下载错误
    public static final int NETWORK_ERROR_STATUS = -1000; //网络错误
    public static final int STATUS_DOWNLOAD_CANCEL = -2; //取消下载


    /**
     * Must run on a thread with a Looper, because SingleDownloadHandler uses Handler's no-argument
     * constructor and handles messages on that Looper.
     */
    public SingleDownloadVideoThread(Context context, DownloadingProgress  mProgressBar, DLFile videoFile, int currentPosition) {
        this.context = context;
        this.videoFile = videoFile;
        SingleDownloadVideoThread.isCancel = false;
        this.currentPosition = currentPosition;

        this.formatter = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
        String newFileName = fileNameFilter(this.videoFile.getFileName());
        // A name made only of stripped characters, such as "??", falls back to a timestamp of the
        // form yyyyMMdd-HHmmss.
        if ("".equals(newFileName)) {
            newFileName = this.formatter.format(System.currentTimeMillis());
        }
        // Names are capped at 80 characters before ".mp4" is added; a 100-character title keeps
        // its first 80.
        if (newFileName.length() > 80) {
            newFileName = newFileName.substring(0, 80);
        }
        Logger.log("download dir new===" + videoFile.getDownloadDir() + "/" +  newFileName + ".mp4");
        // Overwrites the item's file path, so every later read in this class sees the sanitized
        // path.
        this.videoFile.setFilePath(videoFile.getDownloadDir() + "/" + newFileName + ".mp4");
        singleDownloadHandler = new SingleDownloadHandler(context, videoFile, mProgressBar, currentPosition);
        batchDownloadActivity = (BatchDownloadActivity) context;
    }

    /**
     * 下载视频
     */
    private void downloadVideo() {

        URL u;
        String file_path;
        int file_size;
        HttpURLConnection c;
        InputStream in;
        FileOutputStream f;

        Message msg = singleDownloadHandler.obtainMessage();
        try {
            // A non-200 reply and an IOException both post one ERROR and return at once, with no
            // pause and no database write.
            u = new URL(videoFile.getDownloadVideoUrl());
            c = (HttpURLConnection) u.openConnection();

            int httpResCode = c.getResponseCode();
            if (httpResCode != HttpURLConnection.HTTP_OK) {
                msg = singleDownloadHandler.obtainMessage();
                msg.what = STATUS_DOWNLOAD_ERROR;
                singleDownloadHandler.sendMessage(msg);
                return;
            }
            // -1 when the length is unknown; stored as the file size until it is replaced by the
            // real length after the download.
            file_size = c.getContentLength();
            in = c.getInputStream();
            file_path = videoFile.getFilePath();
            Logger.log("getDownloadDocName====" + file_path);
            Logger.log("file Size====" + file_size);
            Logger.log("getDownloadStatus====" + videoFile.getDownloadStatus());
            videoFile.setFileSize(file_size);
            f = new FileOutputStream(file_path);

            msg.setData(new Bundle());
            msg.arg1 = 0;
            msg.arg2 = file_size;
            msg.what = STATUS_INIT;
            msg.obj = file_path;
            singleDownloadHandler.sendMessage(msg);

            byte[] buffer = new byte[1024];
            int len1;
            int pickCount = 0;
            // Same cancel checks as the photo thread: before each read and after each write, with
            // CANCEL posted only from inside the loop.
            while (!isCancel) {
                len1 = in.read(buffer);
                if (len1 == -1) {
                    break;
                }
                f.write(buffer, 0, len1);
                pickCount += len1;

                msg = singleDownloadHandler.obtainMessage();
                msg.arg1 = pickCount;
                msg.arg2 = file_size;
                msg.what = STATUS_DOWNLOADING;
                singleDownloadHandler.sendMessage(msg);

                if (isCancel) {
                    msg = singleDownloadHandler.obtainMessage();
                    msg.arg1 = pickCount;
                    msg.arg2 = file_size;
                    msg.what = STATUS_DOWNLOAD_CANCEL;
                    singleDownloadHandler.sendMessage(msg);
                    break;
                }
            }
            f.flush();
            in.close();
            f.close();
            // A second response-code read, used only for logging.
            int code = c.getResponseCode();
            Logger.log("connection.getResponseCode()===" + code);

        } catch (IOException e) {
            e.printStackTrace();
            msg = singleDownloadHandler.obtainMessage();
            msg.what = STATUS_DOWNLOAD_ERROR;
            singleDownloadHandler.sendMessage(msg);
            return;
        }

        if (!isCancel) {
            msg = singleDownloadHandler.obtainMessage();
            msg.what = STATUS_DOWNLOADED;
            // arg1 equals arg2, so the bar reads as full.
            msg.arg1 = file_size;
            msg.arg2 = file_size;
            msg.obj = file_path;
            singleDownloadHandler.sendMessage(msg);

            // The avatar file sits in the app's external Pictures directory, named by the MD5 of
            // the user name, so one file is shared per user.
            String avatarPath =   context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/avatar_" + MD5.md5(videoFile.getUserName()) + ".jpg";
            videoFile.setUserAvatarPath(avatarPath);
            File downloadedFile = new File(videoFile.getFilePath());
            Logger.log("videoFile.getFilePath()=====" + videoFile.getFilePath());

            if (downloadedFile.exists()) {
                Logger.log("f.getAbsolutePath()=====" + downloadedFile.getAbsolutePath());

                // 休眠500毫秒
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int fileDuration = 0;
                try {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(downloadedFile.getAbsolutePath());
                    // 如果没有读取到视频时长信息，MediaMetadataRetriever.METADATA_KEY_DURATION返回的会是null
                    String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A missing duration makes parseInt(null) throw NumberFormatException, a
                    // RuntimeException, so the duration stays 0.
                    fileDuration = Integer.parseInt(duration);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                videoFile.setVideoDuration(fileDuration);
                // The real length on disk replaces the content length, which may have been -1.
                videoFile.setFileSize(downloadedFile.length());
            }
            videoFile.setVideo(true);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("video_id", videoFile.getVideoId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            videoFile.setMediaData(jsonObject.toString());
            // 保存到数据库
            int recordID = DatabaseUtil.getInstance(context).checkItemExist(videoFile.getShortUrl());
            // -1 means no row with this short URL yet, so a new one is inserted; otherwise the
            // found id is set and that row is updated.
            if (recordID == -1) {
                DatabaseUtil.getInstance(context).addVideoItem2(videoFile);
                Logger.log("插入数据库");
            } else {
                videoFile.setId(recordID);
                DatabaseUtil.getInstance(context).updateVideo2(videoFile);
                Logger.log("更新数据库" + recordID);
            }
            // 下载用户头像
            downloadUserAvatar();
            // 未设置自动保存到相册时，扫描入媒体库
            if (!isAutoDownloadAlbum) {
                Logger.log("扫描入库===" + videoFile.getFilePath());
                MediaScannerConnection.scanFile(context, new String[]{videoFile.getFilePath()}, null, null);
            }
        }
    }

    /**
     * Returns null for null input; otherwise it deletes every character matched by filePattern.
     */
    public static String fileNameFilter(String docName) {
        if (docName == null) {
            return null;
        }
        return filePattern.matcher(docName).replaceAll("");
    }

    public static void pauseSingleThread(boolean isDownload)  {
        // Writes the shared static flag, so true stops the read loop of every running instance.
        SingleDownloadVideoThread.isCancel = isDownload;
    }

    @Override
    public void run() {
        super.run();
        // A disabled item returns without posting any message, so its row is never refreshed.
        if (!videoFile.isEnable()) {
            return;
        }
        downloadVideo();
    }

    /**
     * 下载用户头像
     */
    private void downloadUserAvatar() {
        // Runs after the row is saved, so clearing the avatar path on a non-200 reply changes only
        // the in-memory item.
        try {
            String avatarUrl = videoFile.getUserAvatarUrl();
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

                FileOutputStream f = new FileOutputStream(videoFile.getUserAvatarPath());

                byte[] buffer = new byte[1024];
                int len1;
                while ((len1 = in.read(buffer)) != -1) {
                    f.write(buffer, 0, len1);
                }
                f.flush();
                in.close();
                f.close();
            } else {
                videoFile.setUserAvatarPath("");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("IOException======" + e.getMessage());
        }
    }


    /**
     * Handles messages on the Looper of the thread that built it; position picks the row passed to
     * the activity's refresh.
     */
    static public class SingleDownloadHandler extends Handler {
        public BatchDownloadActivity batchDownloadActivity;
        private final Context mContext;
        private DLFile videoFile;
        private final DownloadingProgress mProgressBar;
        private final int position;


        public SingleDownloadHandler(Context context, DLFile video, DownloadingProgress progressBar, int position) {
            this.mContext = context;
            this.videoFile = video;
            this.position = position;
            this.mProgressBar = progressBar;
            batchDownloadActivity = (BatchDownloadActivity) context;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // STATUS_DOWNLOAD_CANCEL has no branch here, so a cancel leaves the bar and row as
            // they were.
            if (msg.what == STATUS_INIT) {
                // The maximum is the content length, -1 when the server sends none.
                mProgressBar.setMax(msg.arg2);
                mProgressBar.setText(mContext.getString(R.string.start_downloading));
            } else if (msg.what == STATUS_DOWNLOADING ) {
                mProgressBar.setProgress(msg.arg1);
            } else if (msg.what == STATUS_DOWNLOADED) {
                mProgressBar.setText(Html.fromHtml(String.format("<font color='#07c160'>%s</font>", mContext.getString(R.string.downloaded))).toString());
                mProgressBar.setProgress(0);
                // The finished row hides its bar, and the activity then refreshes that row, its
                // tips and its flags.
                mProgressBar.setVisibility(View.GONE); //完成时候不需要显示
                batchDownloadActivity.refresh(position, STATUS_DOWNLOADED);
                batchDownloadActivity.refreshTips();
                batchDownloadActivity.clearFlags();
            } else if (msg.what == STATUS_DOWNLOAD_ERROR) {
                mProgressBar.setText(Html.fromHtml(String.format("<font color='#ff0000'>%s</font>", mContext.getString(R.string.download_failed))).toString());
                mProgressBar.setProgress(0);
                // On error only the inner progress bar is hidden, while the failure text stays
                // visible.
                mProgressBar.getDownloadProgressBar().setVisibility(View.GONE);
                batchDownloadActivity.refresh(position, STATUS_DOWNLOAD_ERROR);
                batchDownloadActivity.clearFlags();
                Logger.log("download error");
            }
        }
    }
}
