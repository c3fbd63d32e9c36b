/*
 * Downloads one video from a given URL on a worker thread and reports its progress to a progress
 * bar, a button and a TextView through DownloadHandler. run() streams the response into the
 * DLFile's path in 1 KB chunks. It posts STATUS_INIT with the total size, then one
 * STATUS_DOWNLOADING message per chunk, and ends with a done, cancel or error message. After an
 * uncancelled download it records the duration, size and media data, then inserts or updates the
 * database row. It then fetches the uploader's avatar and, if the auto-save setting is on, passes
 * the file to the media scanner. Cancellation goes through the per-instance volatile flag set by
 * setCancel.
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
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadThread extends Thread {

    /**
     * Public so that other classes share the same message codes; DownloadServiceThread uses
     * NETWORK_ERROR_STATUS.
     */
    public static final int STATUS_INIT = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOADED = 2;
    public static final int STATUS_DOWNLOAD_CANCEL = -2;
    public static final int STATUS_DOWNLOAD_ERROR = -1;
    public static final int NETWORK_ERROR_STATUS = -1000;
    private final DownloadHandler mDownloadHandler;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates it. This
     * must therefore be built on the UI thread for its view updates to be allowed.
     */
    public static class DownloadHandler extends Handler {
        private final Context mContext;
        private final ProgressBar mProgressBar;
        private final Button mDownloadBtn;
        private final TextView mTips;

        public DownloadHandler(Context context, Button downloadBt, ProgressBar progressBar, TextView tipsTextView) {
            super();
            mContext = context;
            mProgressBar = progressBar;
            mTips = tipsTextView;
            mDownloadBtn = downloadBt;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case DownloadThread.STATUS_INIT:
                    // The progress bar's range is the byte count from the content length, so later
                    // arg1 values map straight onto it.
                    mProgressBar.setMax(msg.arg2);
                    mTips.setText(mContext.getString(R.string.start_downloading));
                    break;
                case DownloadThread.STATUS_DOWNLOADING:
                    mProgressBar.setProgress(msg.arg1);
                    // Uses a float percentage, so 1536 of 3072 bytes shows 50.0.
                    mTips.setText(String.format(mContext.getString(R.string.downloading), 1.0f * msg.arg1 / msg.arg2 * 100));
                    break;
                case DownloadThread.STATUS_DOWNLOADED:
                    // Shows green text through an HTML font tag. The button then switches to the
                    // open-file label and the bar is hidden.
                    mTips.setText(Html.fromHtml(String.format("<font color='#07c160'>%s</font>", mContext.getString(R.string.downloaded))));
                    mDownloadBtn.setText(mContext.getString(R.string.open_file));
                    mProgressBar.setProgress(0);
                    mProgressBar.setVisibility(View.GONE);
                    break;
                case DownloadThread.STATUS_DOWNLOAD_ERROR:
                    mTips.setText(mContext.getString(R.string.download_failed));
                    mProgressBar.setVisibility(View.GONE);
                    mDownloadBtn.setText(mContext.getString(R.string.download_btn));
                    // Resolves the theme's buttonPrimary attribute to a resource id so the button
                    // returns to its primary style after a failure.
                    TypedValue typedValue = new TypedValue();
                    mContext.getTheme().resolveAttribute(R.attr.buttonPrimary, typedValue, true);
                    int primary_color = typedValue.resourceId;
                    mDownloadBtn.setBackgroundResource(primary_color);
                    break;
                case DownloadThread.STATUS_DOWNLOAD_CANCEL:
                    mTips.setText(mContext.getString(R.string.download_canceled));
                    mProgressBar.setVisibility(View.GONE);
                    break;
                case DownloadThread.NETWORK_ERROR_STATUS:
                    mTips.setText("");
                    mDownloadBtn.setText(mContext.getString(R.string.download_btn));
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(mContext, mContext.getString(R.string.network_is_invalid), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    private final Context mContext;
    private String downloadMediaDir;
    private String thumbnailDir;
    /**
     * volatile so that a setCancel call from the UI thread is seen by the read loop in run().
     */
    private volatile boolean isCancel = false;
    /**
     * The URL that run() actually fetches; the video is still written to videoFile's file path.
     */
    private final String mUrl;
    private final boolean isAutoDownloadAlbum;
    private final DLFile videoFile;

    public DownloadThread(Context context, DLFile file, String url, DownloadHandler downloadHandler) {
        super();
        mContext = context;
        videoFile = file;
        mUrl = url;
        mDownloadHandler = downloadHandler;
        // Read once here, so a later setting change doesn't affect the media scan of this
        // download.
        isAutoDownloadAlbum = AppSetting.getAutoSaveToAlbum(mContext);
    }

    /**
     * Writes the avatar to the path that run() sets just before the call. A non-200 reply clears
     * that path, and an IOException is logged without stopping run().
     */
    private void downloadUserAvatar() {

        try {
            String avatarUrl = videoFile.getUserAvatarUrl();
            URL url = new URL(avatarUrl);

            Logger.log("avatarUrl=====" + avatarUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setRequestMethod("GET");
            conn.connect();
            Logger.log("connection.getResponseCode()=====" + conn.getResponseCode());
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                InputStream is = conn.getInputStream();

                OutputStream output = new FileOutputStream(videoFile.getUserAvatarPath());

                byte buffer[] = new byte[1024]; // downloaded file data in bytes
                int byteRead = 0;
                while ((byteRead = is.read(buffer)) != -1) { // read till statisfied

                    output.write(buffer, 0, byteRead); // then write bytes

                }

                output.flush();
                // close the streams
                is.close();
                output.close();

            } else {
                videoFile.setUserAvatarPath("");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("IOException======" + e.getMessage());
        }
    }

    /**
     * Unlike DownloadServiceThread's static setter, this affects only this instance.
     */
    public void setCancel(boolean status) {
        isCancel = status;
    }

    @Override
    public void run() {
        super.run();
        String targetFilePath = "";
        // Used for STATUS_INIT only. A sent Message can't be reused, so the completion step
        // obtains a new one.
        Message msg = mDownloadHandler.obtainMessage();
        try {
            URL url = new URL(mUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Any status other than 200 posts an error before the target file is created.
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Message message = mDownloadHandler.obtainMessage();
                message.what = STATUS_DOWNLOAD_ERROR;
                mDownloadHandler.sendMessage(message);
                return;
            }

            // -1 when the server sends no length. The value becomes the bar's maximum and the
            // percentage divisor.
            int fileSize = conn.getContentLength();
            InputStream is = conn.getInputStream();
            targetFilePath = videoFile.getFilePath();
            Logger.log("getDownloadDocName====" + targetFilePath);
            OutputStream os = new FileOutputStream(targetFilePath);

            msg.setData(new Bundle());
            msg.arg1 = 0;
            msg.arg2 = fileSize;
            msg.what = STATUS_INIT;
            msg.obj = targetFilePath;
            mDownloadHandler.sendMessage(msg);

            byte[] bytes = new byte[1024];
            int length;
            int downloadedCount = 0;
            // The flag is checked before each read and after each chunk. A cancel leaves the
            // partial file on disk and skips every step after the loop.
            while (!isCancel && (length = is.read(bytes)) != -1) {
                os.write(bytes, 0, length);
                downloadedCount += length;

                Message messageDownloading = mDownloadHandler.obtainMessage();
                messageDownloading.arg1 = downloadedCount;
                messageDownloading.arg2 = fileSize;
                messageDownloading.what = STATUS_DOWNLOADING;
                mDownloadHandler.sendMessage(messageDownloading);

                if (isCancel) {
                    Message messageCancel = mDownloadHandler.obtainMessage();
                    messageCancel.arg1 = downloadedCount;
                    messageCancel.arg2 = fileSize;
                    messageCancel.what = STATUS_DOWNLOAD_CANCEL;
                    mDownloadHandler.sendMessage(messageCancel);
                    break;
                }
            }
            os.flush();
            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
            Message message = mDownloadHandler.obtainMessage();
            message.what = STATUS_DOWNLOAD_ERROR;
            mDownloadHandler.sendMessage(message);
            return;
        }
        if (!isCancel) {
            msg = mDownloadHandler.obtainMessage();
            msg.what = STATUS_DOWNLOADED;
            msg.obj = targetFilePath;
            mDownloadHandler.sendMessage(msg);
            // Named from the MD5 of the user name, so all of one user's videos share a single
            // avatar file in the app's external pictures directory.
            String userAvatarPath = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/avatar_" + MD5.md5(videoFile.getUserName()) + ".jpg";
            videoFile.setUserAvatarPath(userAvatarPath);

            File file = new File(videoFile.getFilePath());
            Logger.log("videoFile.getFilePath()=====" + videoFile.getFilePath());
            if(file.exists()) {
                Logger.log("f.getAbsolutePath()=====" + file.getAbsolutePath());
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Stays 0 if the metadata can't be read. A null duration makes Integer.parseInt
                // throw NumberFormatException, which is caught as IllegalArgumentException.
                int durationInMilliSec = 0;
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(file.getAbsolutePath());
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    durationInMilliSec = Integer.parseInt(duration);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

                videoFile.setVideoDuration(durationInMilliSec);
                videoFile.setFileSize(file.length());
            }
            videoFile.setVideo(true);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("video_id", HttpUtil.getVideoId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            videoFile.setMediaData(jsonObject.toString());
            // -1 means no row has this short URL, so a new row is added. Otherwise the returned
            // value is the row id, and that row is updated.
            int hasData = DatabaseUtil.getInstance(mContext).checkItemExist(videoFile.getShortUrl());
            if(hasData == -1) {
                DatabaseUtil.getInstance(mContext).addVideoItem2(videoFile);
                Logger.log("插入数据库");
            }else {
                videoFile.setId(hasData);
                DatabaseUtil.getInstance(mContext).updateVideo2(videoFile);
                Logger.log("更新数据库" + hasData);
            }

            downloadUserAvatar();

            if(isAutoDownloadAlbum) {
                // Makes the file visible to the gallery. No callback is passed, so the scan result
                // isn't observed.
                MediaScannerConnection.scanFile(mContext, new String[]{videoFile.getFilePath()}, null, null);
            }
        }
    }

    public void setDownloadMediaDir(String dir) {
        downloadMediaDir = dir;
    }

    public void setThumbnailDir(String dir) {
        thumbnailDir = dir;
    }
}
