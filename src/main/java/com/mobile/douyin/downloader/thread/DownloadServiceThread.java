/*
 * Downloads one video on a worker thread and reports progress to a TextView and a Button through a
 * Handler bound to the main looper. run() first fetches the cover image and turns it into a round
 * 100-pixel drawable. It then streams the video to the DLFile's path in 1 KB chunks and posts a
 * status message for each chunk. The first progress message after a cover is ready installs it as
 * the button background and deletes the cover file; the coverImage and isDownloadedCoverImage
 * fields are shared by the two threads for this. After an uncancelled download it reads the
 * duration and size, saves the record to the database, fetches the uploader's avatar and, if the
 * setting is on, passes the file to the media scanner.
 */
package com.mobile.douyin.downloader.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.bean.DLFile;
import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.service.PasteService;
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

public class DownloadServiceThread extends Thread {

    private final Context mContext;
    private final TextView mTips;
    private final Button mParseBtn;

    /**
     * Message codes sent from run() to the handler; the negative codes are failure outcomes. The
     * network-error code is taken from DownloadThread, so both classes share that value.
     */
    private static final int STATUS_INIT = 0;
    private static final int STATUS_DOWNLOADING = 1;
    private static final int STATUS_DOWNLOADED = 2;
    private static final int STATUS_DOWNLOAD_CANCEL = -2;
    private static final int STATUS_DOWNLOAD_ERROR = -1;

    private final Handler downloadHandler;
    private String downloadMediaDir;
    private String thumbnailDir;
    /**
     * Static, so setCancel reaches every instance at once. run() never resets it, so after a
     * cancel it stays true until setCancel(false) is called, and any later thread would stop
     * before its first read.
     */
    private static boolean isCancel = false;
    /**
     * Written by the worker in downloadVideoCoverImage and read by the handler on the main thread.
     * isDownloadedCoverImage marks it as ready to be installed once.
     */
    private Drawable coverImage;
    private final boolean isAutoDownloadAlbum;
    private final DLFile videoFile;
    private String downloadDocName;
    private boolean isDownloadedCoverImage;

    public DownloadServiceThread(Context context, Button parseBtn, TextView tipsTextView, DLFile file) {

        mContext = context;
        mTips = tipsTextView;
        mParseBtn = parseBtn;
        videoFile = file;
        // Read once here, so a setting change after construction doesn't affect whether this file
        // is passed to the media scanner.
        isAutoDownloadAlbum = AppSetting.getAutoSaveToAlbum(mContext);

        // Runs on the main looper, so every view update happens on the UI thread even though the
        // messages come from run().
        Handler.Callback callback = msg -> {

            switch (msg.what) {
                case STATUS_INIT:
                    mTips.setText(mContext.getString(R.string.start_downloading));
                    break;
                case STATUS_DOWNLOADING:

                    // Consumes the ready flag so the cover is applied only on the first progress
                    // message. The cover file on disk is deleted because the drawable already
                    // holds the decoded bitmap.
                    if(isDownloadedCoverImage && coverImage != null) {
                        isDownloadedCoverImage = false;
                        mParseBtn.setBackground(coverImage);
                        File coverImageFile = new File(videoFile.getCoverImagePath());
                        if(coverImageFile.exists() && coverImageFile.delete()) {
                            Logger.log("delete cover image");
                        }
                    }

                    mTips.setTextColor(mContext.getResources().getColor(R.color.colorTextTitle));

                    int doneCount = PasteService.getDoneCount();
                    int pendingCount = PasteService.getPendingCount();

                    // Multiplying by 1.0f first makes the division floating point. With arg1 512
                    // and arg2 2048 this gives 25.0, where integer division would give 0.
                    mTips.setText(String.format(mContext.getString(R.string.service_downloading), doneCount, pendingCount, 1.0f * msg.arg1 / msg.arg2 * 100));
                    break;
                case STATUS_DOWNLOADED:
                    // Only the color changes here; the text keeps the last progress line.
                    mTips.setTextColor(mContext.getResources().getColor(R.color.colorGreen));
                    break;
                case STATUS_DOWNLOAD_ERROR:
                    mTips.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                    mTips.setText(mContext.getString(R.string.download_failed));
                    break;
                case STATUS_DOWNLOAD_CANCEL:
                    mTips.setText(mContext.getString(R.string.download_canceled));
                    break;
                case DownloadThread.NETWORK_ERROR_STATUS:
                    mTips.setText("");
                    Toast.makeText(mContext, mContext.getString(R.string.network_is_invalid), Toast.LENGTH_LONG).show();
                    break;
            }
            // Returning false lets the Handler also call its own handleMessage after this
            // callback.
            return false;
        };
        downloadHandler = new Handler(context.getMainLooper(), callback);
    }

    // 按正方形裁切图片
    private Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength)
    {
        // A missing bitmap or a non-positive edge yields null, which downloadVideoCoverImage
        // treats as having no cover.
        if(null == bitmap || edgeLength <= 0)
        {
            return null;
        }

        Bitmap result = bitmap;
        int widthOrg = bitmap.getWidth();
        int heightOrg = bitmap.getHeight();

        // When either side is already at most edgeLength, no scaling or cropping happens, and the
        // original bitmap is returned even if it is not square.
        if(widthOrg > edgeLength && heightOrg > edgeLength)
        {
            //压缩到一个最小长度是edgeLength的bitmap
            int longerEdge = (int)(edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg));
            int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
            int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
            Bitmap scaledBitmap;

            try{
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            }
            catch(Exception e){
                return null;
            }

            //从图中截取正中间的正方形部分。
            int xTopLeft = (scaledWidth - edgeLength) / 2;
            int yTopLeft = (scaledHeight - edgeLength) / 2;

            try{
                result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength);
                // The scaled copy is released once the crop exists, since only the crop is
                // returned.
                scaledBitmap.recycle();
            }
            catch(Exception e){
                return null;
            }
        }

        return result;
    }

    /**
     * Draws an opaque rounded rectangle with a 50-pixel corner radius. SRC_IN then keeps the
     * source bitmap only where that shape was drawn and leaves the rest transparent. For the
     * 100x100 crop made in downloadVideoCoverImage, radius 50 is half the side, so the result is a
     * full circle.
     */
    private Bitmap createCircleBitmap(Bitmap bitmap) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xFF424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 50;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Saves the avatar to the path already set on videoFile; run() assigns that path just before
     * calling this. A non-200 reply clears the path. An IOException is only logged, so the rest of
     * run() continues.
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
     * Downloads the cover to videoFile's cover path, decodes it at half size, center-crops it to
     * 100x100 and rounds it into coverImage. The flag is reset first so that a stale drawable is
     * never installed when this attempt fails.
     */
    private void downloadVideoCoverImage() {

        isDownloadedCoverImage = false;

        try {
            String coverImageUrl = videoFile.getCoverImageUrl();
            URL url = new URL(coverImageUrl);

            Logger.log("coverImageUrl=====" + coverImageUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setRequestMethod("GET");
            conn.connect();
            Logger.log("connection.getResponseCode()=====" + conn.getResponseCode());
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                InputStream is = conn.getInputStream();

                OutputStream output = new FileOutputStream(videoFile.getCoverImagePath());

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
                videoFile.setCoverImagePath("");
            }

            // The 100 is the square's side in pixels, which pairs with createCircleBitmap's
            // 50-pixel corner radius to give a circle.
            Bitmap centerCrop = centerSquareScaleBitmap(fileToBitmap(videoFile.getCoverImagePath()), 100);
            // no usable cover image: keep the button as it is
            if (centerCrop != null) {
                Bitmap coverBitmap = createCircleBitmap(centerCrop);
                coverImage = new BitmapDrawable(mContext.getResources(), coverBitmap);

                isDownloadedCoverImage = true;
            }

        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("IOException======" + e.getMessage());
        }
    }

    /**
     * inSampleSize 2 halves each dimension, so a 720x1280 image decodes as 360x640. decodeFile
     * returns null when the file can't be decoded, and the caller's null check absorbs that.
     */
    private Bitmap fileToBitmap(String file) {
        BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
        bfoOptions.inPurgeable = true;
        bfoOptions.inSampleSize = 2;
        Bitmap bitmapPicture = BitmapFactory.decodeFile(file, bfoOptions);
        return bitmapPicture;
    }

    /**
     * Sets the shared static flag that every running instance's read loop checks.
     */
    public static void setCancel(boolean status) {
        isCancel = status;
    }

    @Override
    public void run() {
        super.run();

        // The cover is fetched before the video so the drawable is ready when the first progress
        // message reaches the handler.
        downloadVideoCoverImage();

        String targetFilePath = "";
        // This Message carries STATUS_INIT. A sent Message can't be sent again, so the completion
        // message later obtains a new one.
        Message msg = downloadHandler.obtainMessage();
        try {
            URL url = new URL(videoFile.getDownloadVideoUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // getResponseCode opens the connection. Any status other than 200 is reported as an
            // error before the target file is created.
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Message message = downloadHandler.obtainMessage();
                message.what = STATUS_DOWNLOAD_ERROR;
                downloadHandler.sendMessage(message);
                return;
            }

            // Content length, or -1 when the server doesn't send one. It becomes arg2, the divisor
            // of the handler's percentage.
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
            downloadHandler.sendMessage(msg);

            byte[] bytes = new byte[1024];
            int length;
            int downloadedCount = 0;
            // The flag is checked before every read and again after each chunk, so a cancel stops
            // within one 1 KB chunk and leaves the partial file on disk.
            while (!isCancel && (length = is.read(bytes)) != -1) {
                os.write(bytes, 0, length);
                downloadedCount += length;

                // One progress message is posted per chunk, so a 2 MB video posts at least 2048 of
                // them.
                Message messageDownloading = downloadHandler.obtainMessage();
                messageDownloading.arg1 = downloadedCount;
                messageDownloading.arg2 = fileSize;
                messageDownloading.what = STATUS_DOWNLOADING;
                downloadHandler.sendMessage(messageDownloading);

                if (isCancel) {
                    Message messageCancel = downloadHandler.obtainMessage();
                    messageCancel.arg1 = downloadedCount;
                    messageCancel.arg2 = fileSize;
                    messageCancel.what = STATUS_DOWNLOAD_CANCEL;
                    downloadHandler.sendMessage(messageCancel);
                    break;
                }
            }
            os.flush();
            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
            Message message = downloadHandler.obtainMessage();
            message.what = STATUS_DOWNLOAD_ERROR;
            downloadHandler.sendMessage(message);
            return;
        }
        // Everything below runs only for a completed, uncancelled download.
        if (!isCancel) {
            msg = downloadHandler.obtainMessage();
            msg.what = STATUS_DOWNLOADED;
            msg.obj = targetFilePath;
            downloadHandler.sendMessage(msg);

            // The avatar file name comes from the MD5 of the user name, so every video by the same
            // user reuses one avatar file in the app's external pictures directory.
            String userAvatarPath = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/avatar_" + MD5.md5(videoFile.getUserName()) + ".jpg";
            videoFile.setUserAvatarPath(userAvatarPath);

            File f = new File(videoFile.getFilePath());
            if(f.exists()) {

                Logger.log("f.getAbsolutePath()=====" + f.getAbsolutePath());
                // Pauses 500 ms before reading metadata from the file that was just closed.
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Stays 0 when the metadata can't be read. A missing duration makes
                // Integer.parseInt throw NumberFormatException, which the IllegalArgumentException
                // handler catches.
                int durationInMilliSec = 0;
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(f.getAbsolutePath());
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    durationInMilliSec = Integer.parseInt(duration);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

                videoFile.setVideoDuration(durationInMilliSec);
                videoFile.setFileSize(f.length());
            }
            videoFile.setVideo(true);
            JSONObject jsonObject = new JSONObject();
            try {
                // Stores the id returned by HttpUtil.getVideoId() as JSON in the media data field.
                jsonObject.put("video_id", HttpUtil.getVideoId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            videoFile.setMediaData(jsonObject.toString());
            // checkItemExist returns -1 when no row has this short URL. Otherwise its value is
            // used as the row id, so the same link is updated rather than inserted twice.
            int hasData = DatabaseUtil.getInstance(mContext).checkItemExist(videoFile.getShortUrl());
            if(hasData == -1) {
                DatabaseUtil.getInstance(mContext).addVideoItem2(videoFile);
                Logger.log("插入数据库");
            }else {
                videoFile.setId(hasData);
                DatabaseUtil.getInstance(mContext).updateVideo2(videoFile);
                Logger.log("更新数据库" + hasData);
            }

            // Runs after the database write and on this worker thread, so a slow avatar fetch
            // delays only the media scan.
            downloadUserAvatar();

            if(isAutoDownloadAlbum) {
                // Makes the file visible to the system gallery. No callback is passed, so the scan
                // result isn't observed.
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
