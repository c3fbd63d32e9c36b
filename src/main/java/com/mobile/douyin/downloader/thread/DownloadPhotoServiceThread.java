/*
 * Downloads the images of a multi-image post on a worker thread and reports progress to a button
 * and a text view through a Handler on the main looper. run() turns the JSON list of image URLs
 * into a queue of DLFile items. download() then fetches the queue head, making a round cover
 * drawable for the button and saving the image file. Status messages drive handleDownloadMessage,
 * which updates the text and removes finished heads from the queue; once the queue is empty, it
 * writes one database row holding the album as JSON. The queue is therefore read by both threads,
 * and setDownloadMediaDir and setThumbnailDir must be called before start().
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
import android.media.MediaScannerConnection;
import android.os.Bundle;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPhotoServiceThread extends Thread {
    /**
     * Values for Message.what, posted by the worker to handleDownloadMessage; the negative ones
     * mark a cancelled or failed image.
     */
    private static final int STATUS_INIT = 0;
    private static final int STATUS_DOWNLOADING = 1;
    private static final int STATUS_DOWNLOADED = 2;

    private static final int STATUS_DOWNLOAD_ERROR = -1;
    private static final int STATUS_DOWNLOAD_CANCEL = -2;

    private final Context mContext;
    /**
     * Bound to the main looper, so every status message is handled on the UI thread, where the
     * views may be touched.
     */
    private final Handler downloadHandler;
    private final TextView mTips;
    private final Button mParseBtn;
    /**
     * Loop flag for run(); only run() clears it, when it finds the queue empty.
     */
    private boolean isRunning;
    /**
     * Static, so setCancel reaches every instance at once, and it stays set until setCancel(false)
     * is called.
     */
    private static boolean isCancel = false;

    private Drawable coverImage;
    /**
     * Limits the avatar download and the main cover download to the first image that saves without
     * error.
     */
    private boolean isDownloadUserAvatar;
    /**
     * Set by the first DOWNLOADED message, which also fixes firstImagePath.
     */
    private boolean isFirstImage;
    private final boolean isAutoDownloadAlbum;

    /**
     * Queue of images still to fetch; run() reads its head on the worker, and
     * handleDownloadMessage removes it on the main thread.
     */
    private final List<DLFile> mediaFileList;
    /**
     * One record per saved image, serialized into media_list by updateMediaData.
     */
    private final List<DLFile> mediaDataList;
    private DLFile currentMediaFile;
    /**
     * The post as passed in; its image list JSON and its metadata are copied into each queued
     * item.
     */
    private final DLFile videoFile;

    private String downloadMediaDir;
    private String thumbnailDir;
    private String firstImagePath;

    /**
     * Images saved so far, raised on each DOWNLOADED message and stored as total in the album
     * JSON.
     */
    private int currentDownloadingNumber = 0;
    /**
     * Passes of download() that reached the final sleep; run() stops once this reaches
     * totalNumber.
     */
    private int currentNumber = 0;
    /**
     * Taken from getImageTotal rather than from the parsed JSON, and bounds the passes run()
     * makes.
     */
    private final int totalNumber;
    /**
     * Set on the worker by downloadPhotoCoverImage and consumed once by the next DOWNLOADING
     * message, together with coverImage.
     */
    private boolean isDownloadedCoverImage;

    public DownloadPhotoServiceThread(Context context, Button parseButton, TextView tipsText, DLFile mediaFile) {
        mContext = context;
        mTips = tipsText;
        mParseBtn = parseButton;
        videoFile = mediaFile;
        totalNumber = mediaFile.getImageTotal();
        mediaFileList = new ArrayList<>();
        mediaDataList = new ArrayList<>();

        isRunning = true;
        isDownloadUserAvatar = false;
        isFirstImage = false;
        isAutoDownloadAlbum = AppSetting.getAutoSaveToAlbum(context);

        // Callback form of Handler: the callback returns false, so Handler.handleMessage is also
        // called, which does nothing in the base Handler.
        downloadHandler = new Handler(context.getMainLooper(), this::handleDownloadMessage);
    }

    /**
     * Runs on the main thread for each status message the worker posts, and is the only place
     * where the queue shrinks.
     */
    private boolean handleDownloadMessage(Message msg) {
        switch (msg.what) {
            case STATUS_INIT:
                mTips.setText(mContext.getString(R.string.start_downloading));
                break;

            case STATUS_DOWNLOADING:
                // Consumes a cover made by downloadPhotoCoverImage once: the button shows it, and
                // the saved file at the current item's cover path is deleted.
                if (isDownloadedCoverImage && coverImage != null) {
                    isDownloadedCoverImage = false;
                    mParseBtn.setBackground(coverImage);
                    File coverImageFile = new File(currentMediaFile.getCoverImagePath());
                    if (coverImageFile.exists() && coverImageFile.delete()) {
                        Logger.log("delete cover image");
                    }
                }

                mTips.setTextColor(mContext.getResources().getColor(R.color.colorTextTitle));
                // Percentage from arg1 bytes read over the arg2 content length; for example, 512
                // of 2048 gives 25.0.
                mTips.setText(String.format(mContext.getString(R.string.service_downloading), PasteService.getDoneCount(), PasteService.getPendingCount(), 1.0f * msg.arg1 / msg.arg2 * 100));
                break;

            case STATUS_DOWNLOADED:
                // Parsed items are all built with setVideo(false), so firstImagePath takes the
                // current item's file path, and the main cover path is only logged for them.
                if (!isFirstImage) {
                    isFirstImage = true;
                    String coverImagePath = thumbnailDir + "/main_cover_" + MD5.md5(currentMediaFile.getShortUrl()) + ".jpeg";
                    firstImagePath = currentMediaFile.isVideo() ? coverImagePath : currentMediaFile.getFilePath();
                    Logger.log("======-------===firstImagePath===" + firstImagePath);
                    Logger.log("======-------===coverImagePath===" + coverImagePath);
                    Logger.log("======-------===thumbnailDir===" + thumbnailDir);
                }

                // Removes the finished head; a size of 1 before removal means this was the last
                // queued image, so the text turns green at 100.
                int listSize = mediaFileList.size();
                if (listSize > 0) {
                    mediaFileList.remove(0);
                    if (listSize == 1) {
                        mTips.setTextColor(mContext.getResources().getColor(R.color.colorGreen));
                        mTips.setText(String.format(mContext.getString(R.string.service_downloading), PasteService.getDoneCount(), PasteService.getPendingCount(), 100f));
                    }
                }
                currentDownloadingNumber++;

                // Writes the database row only when this removal has emptied the queue.
                updateMediaData();
                break;

            case STATUS_DOWNLOAD_CANCEL:
                mTips.setText(mContext.getString(R.string.download_canceled));
                break;

            case STATUS_DOWNLOAD_ERROR:
                mTips.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                mTips.setText(mContext.getString(R.string.download_failed));
                // Drops the failed head so run() moves on; the row is written only if an image has
                // already been saved, otherwise nothing is recorded.
                if (mediaFileList.size() > 0) {
                    mediaFileList.remove(0);
                }
                if (currentDownloadingNumber > 0) {
                    updateMediaData();
                }
                break;

            // Code shared with DownloadThread; here it only clears the text and shows a toast.
            case DownloadThread.NETWORK_ERROR_STATUS:
                mTips.setText("");
                Toast.makeText(mContext, mContext.getString(R.string.network_is_invalid), Toast.LENGTH_LONG).show();
                break;
        }
        return false;
    }

    /**
     * Downloads the current head of mediaFileList to its file path, then waits 500 ms, after a
     * failure too. The head is removed asynchronously on the main thread, and the pause gives that
     * removal time before run() reads get(0) again.
     */
    private void download() {
        // Set in the catch block; the early return for a non-200 reply skips the shared tail,
        // including currentNumber++.
        boolean failed = false;
        // Set before the transfer, so a record written after a failure has it too.
        String userAvatarPath = AppSetting.getThumbnailDir(mContext) + "/avatar_" + MD5.md5(currentMediaFile.getUserId()) + ".jpg";
        currentMediaFile.setUserAvatarPath(userAvatarPath);
        int downloadFileSize;
        int fileSize = 0;
        String fileName = "";
        // The first message object, reused for INIT only once the connection answers with 200.
        Message msg = downloadHandler.obtainMessage();

        // The item's cover URL holds the image URL, so the image is fetched once here for the
        // button cover and again below for the file.
        downloadPhotoCoverImage();
        try {
            URL url = new URL(currentMediaFile.getCoverImageUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A non-200 reply ends the pass without incrementing currentNumber, so only the ERROR
            // removal lets run() move past this head.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                msg = downloadHandler.obtainMessage();
                msg.what = STATUS_DOWNLOAD_ERROR;
                downloadHandler.sendMessage(msg);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return;
            }

            // Content length from the response header; HttpURLConnection gives -1 when the server
            // sends none.
            fileSize = conn.getContentLength();
            InputStream is = conn.getInputStream();
            fileName = currentMediaFile.getFilePath();
            Logger.log("getDownloadDocName====" + fileName);
            OutputStream os = new FileOutputStream(fileName);

            msg.setData(new Bundle());
            msg.arg1 = 0;
            msg.arg2 = fileSize;
            // INIT only changes the text; the handler reads neither arg2, obj nor the empty
            // Bundle.
            msg.what = STATUS_INIT;
            msg.obj = fileName;
            downloadHandler.sendMessage(msg);

            byte[] buffer = new byte[1024];
            int oneTimeSize;
            downloadFileSize = 0;
            // Copies 1 KB at a time and posts one DOWNLOADING message per chunk; a cancel seen in
            // the loop condition ends the loop with no CANCEL message, while one seen after a
            // write sends CANCEL.
            while (!isCancel && (oneTimeSize = is.read(buffer)) != -1) {
                os.write(buffer, 0, oneTimeSize);
                downloadFileSize += oneTimeSize;

                msg = downloadHandler.obtainMessage();
                msg.arg1 = downloadFileSize;
                msg.arg2 = fileSize;
                msg.what = STATUS_DOWNLOADING;
                downloadHandler.sendMessage(msg);

                if (isCancel) {
                    msg = downloadHandler.obtainMessage();
                    msg.arg1 = downloadFileSize;
                    msg.arg2 = fileSize;
                    msg.what = STATUS_DOWNLOAD_CANCEL;
                    downloadHandler.sendMessage(msg);
                    break;
                }
            }
            os.flush();
            is.close();
            os.close();

        } catch (IOException e) {
            e.printStackTrace();
            msg = downloadHandler.obtainMessage();
            msg.what = STATUS_DOWNLOAD_ERROR;
            downloadHandler.sendMessage(msg);
            failed = true;
        }

        // A cancelled or failed download sends no STATUS_DOWNLOADED, so nothing is recorded for it.
        // After a cancel the head stays in the list; after a failure ERROR has removed it.
        if (!isCancel && !failed) {
            msg = downloadHandler.obtainMessage();
            msg.what = STATUS_DOWNLOADED;
            msg.obj = fileName;
            downloadHandler.sendMessage(msg);

            //封面图
            DLFile media = new DLFile();
            // Named from the MD5 of the image file path under downloadMediaDir; only the path is
            // stored in the record.
            String coverImagePath = downloadMediaDir + "/photo_cover_" + MD5.md5(currentMediaFile.getFilePath()) + ".jpeg";

            media.setFilePath(currentMediaFile.getFilePath());
            media.setVideo(currentMediaFile.isVideo());
            media.setUserId(currentMediaFile.getUserId());
            media.setThumbnailPath(coverImagePath);
            mediaDataList.add(media);

            Logger.log("mediaFile.getFilePath()=====" + currentMediaFile.getFilePath());

            // First saved image of the run: fetches the avatar into the path set above, then
            // points the item's cover at main_cover_ under thumbnailDir and downloads it there,
            // the same name handleDownloadMessage builds.
            if (!isDownloadUserAvatar) {
                isDownloadUserAvatar = true;
                downloadUserAvatar();

                String coverImagePath2 = thumbnailDir + "/main_cover_" + MD5.md5(currentMediaFile.getShortUrl()) + ".jpeg";
                Logger.log("保存图片第一张封面===coverImagePath===" + coverImagePath2);
                currentMediaFile.setCoverImagePath(coverImagePath2);
                downloadPhotoCoverImage();
            }

            if (isAutoDownloadAlbum) {
                Logger.log("后台执行保存相册到服务器===" + currentMediaFile.getFilePath());
                // Asks the media scanner to index the saved file so that gallery apps list it.
                MediaScannerConnection.scanFile(mContext, new String[]{currentMediaFile.getFilePath()}, null, null);
            }
        }

        // The pause gives the main thread time to remove the head; an interrupt skips the
        // increment.
        try {
            Thread.sleep(500);
            currentNumber++;

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A parse error stops adding items and keeps those already added; an empty queue ends run() on
     * its first pass.
     */
    private void parseImageList() {
        Logger.log("mediaFile.getImageListUrl()=====" + videoFile.getImageListUrl());

        try {
            JSONArray imageArr = new JSONArray(videoFile.getImageListUrl());
            int imageTotal = imageArr.length();

            for (int i = 0; i < imageTotal; i++) {
                String fileName = videoFile.getFileName();
                fileName = PasteService.buildFileName(videoFile, fileName);
                // Numbered from 1, so a built name abc with three URLs gives abc_1.jpeg,
                // abc_2.jpeg and abc_3.jpeg in downloadMediaDir.
                String filePath = downloadMediaDir + "/" + fileName + "_" + (i + 1) + ".jpeg";

                DLFile media = new DLFile();
                media.setFileName(videoFile.getFileName());
                media.setFilePath(filePath);
                media.setFileSize(0);
                media.setThumbnailPath(videoFile.getThumbnailPath());
                media.setUploadTime(videoFile.getUploadTime());
                media.setVideoDuration(0);
                media.setShortUrl(videoFile.getShortUrl());
                media.setUserId(videoFile.getUserId());
                media.setUserName(videoFile.getUserName());
                media.setUserAvatarPath(videoFile.getUserAvatarPath());
                media.setBgmPath(videoFile.getBgmPath());

                // Every item starts with the post's cover path, which downloadPhotoCoverImage
                // writes to and may clear.
                media.setCoverImagePath(videoFile.getCoverImagePath());
                media.setImageTotal(imageTotal);
                media.setVideo(false);
                media.setType(1);
                media.setFavorite(false);
                media.setUserAvatarUrl(videoFile.getUserAvatarUrl());

                String imageUrl = imageArr.getString(i);
                // download() fetches each image through the cover URL field, so the image URL is
                // stored there.
                media.setCoverImageUrl(imageUrl);
                mediaFileList.add(media);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the static flag read by download(); nothing in this class resets it, so a later thread
     * downloads only after setCancel(false).
     */
    public static void setCancel(boolean flag) {
        isCancel = flag;
    }

    /**
     * 全部图片下载完成后，将图片列表数据写入数据库
     **/
    private void updateMediaData() {
        // Called after each removal on DOWNLOADED, and on ERROR once an image is saved. It writes
        // when that removal has emptied the queue.
        if (mediaFileList.size() == 0) {
            // Assigned before any put, so an exception midway still leaves the fields added so
            // far, and mediaData gets that partial JSON.
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject();
                String videoId = HttpUtil.getVideoId();
                jsonObj.put("video_id", videoId);
                // Counts saved images only, so failed ones are left out of both total and
                // media_list.
                jsonObj.put("total", currentDownloadingNumber);
                jsonObj.put("cover_image", firstImagePath);

                JSONArray mediaArr = new JSONArray();
                for (DLFile media : mediaDataList) {
                    JSONObject obj = new JSONObject();
                    obj.put("thumbnail_path", media.getThumbnailPath());
                    obj.put("file_path", media.getFilePath());
                    obj.put("file_name", media.getFileName());
                    obj.put("is_video", media.isVideo());
                    obj.put("user_id", media.getUserId());
                    mediaArr.put(obj);
                }

                jsonObj.put("media_list", mediaArr);

            } catch (Exception e) {
                e.printStackTrace();
            }

            String mediaData = "";
            if (jsonObj != null) {
                mediaData = jsonObj.toString();
            }
            Logger.log("mediaData====" + mediaData);
            Logger.log("currentMediaFile getUserAvatarPath====" + currentMediaFile.getUserAvatarPath());

            currentMediaFile.setMediaData(mediaData);
            // The row for the whole album points its file path at the first image.
            currentMediaFile.setFilePath(firstImagePath);
            // Keyed by short URL: -1 from checkItemExist leads to an insert, and any other value
            // is the id of the row to update, so a repeated call updates instead of adding a row.
            int id = DatabaseUtil.getInstance(mContext).checkItemExist(currentMediaFile.getShortUrl());
            if (id == -1) {
                DatabaseUtil.getInstance(mContext).addVideoItem2(currentMediaFile);
                Logger.log("插入数据库");

            } else {
                currentMediaFile.setId(id);
                DatabaseUtil.getInstance(mContext).updateVideo2(currentMediaFile);
                Logger.log("更新数据库" + id);
            }
        }
    }

    /**
     * Streams the avatar to the path set in download(); a non-200 reply clears that path, while an
     * IOException leaves it set.
     */
    private void downloadUserAvatar() {
        try {
            String avatarUrl = currentMediaFile.getUserAvatarUrl();
            URL url = new URL(avatarUrl);
            Logger.log("avatarUrl=====" + avatarUrl);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setRequestMethod("GET");

            connection.connect();

            int responseCode = connection.getResponseCode();
            Logger.log("connection.getResponseCode()=====" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                OutputStream os = new FileOutputStream(currentMediaFile.getUserAvatarPath());

                byte[] buffer = new byte[1024];
                int oneTimeSize;
                while ((oneTimeSize = is.read(buffer)) != -1) {
                    os.write(buffer, 0, oneTimeSize);
                }

                os.flush();
                is.close();
                os.close();

            } else {
                currentMediaFile.setUserAvatarPath("");
            }

        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("IOException======" + e.getMessage());
        }
    }

    /**
     * Saves the cover to getCoverImagePath and turns it into a 100-pixel round drawable for the
     * button. isDownloadedCoverImage becomes true only if no IOException occurs and the cover
     * decodes.
     */
    private void downloadPhotoCoverImage() {
        isDownloadedCoverImage = false;
        try {
            String coverImageUrl = currentMediaFile.getCoverImageUrl();
            URL url = new URL(coverImageUrl);
            Logger.log("coverImageUrl=====" + coverImageUrl);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setRequestMethod("GET");

            connection.connect();

            int responseCode = connection.getResponseCode();
            Logger.log("connection.getResponseCode()=====" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                OutputStream os = new FileOutputStream(currentMediaFile.getCoverImagePath());

                byte[] buffer = new byte[1024];
                int oneTimeSize;
                while ((oneTimeSize = is.read(buffer)) != -1) {
                    os.write(buffer, 0, oneTimeSize);
                }

                os.flush();
                is.close();
                os.close();

            } else {
                currentMediaFile.setCoverImagePath("");
            }

            Bitmap squareBitmap = centerSquareScaleBitmap(fileToBitmap(currentMediaFile.getCoverImagePath()), 100);
            // no usable cover image: keep the button as it is
            if (squareBitmap != null) {
                Bitmap circleBitmap = createCircleBitmap(squareBitmap);
                coverImage = new BitmapDrawable(mContext.getResources(), circleBitmap);
                isDownloadedCoverImage = true;
            }

        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("IOException======" + e.getMessage());
        }
    }

    /**
     * inSampleSize 2 halves each side, so a 1080x1920 cover decodes as 540x960; decodeFile returns
     * null when the file cannot be decoded.
     */
    private Bitmap fileToBitmap(String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        opts.inSampleSize = 2;

        return BitmapFactory.decodeFile(filePath, opts);
    }

    /**
     * Returns null for a null bitmap, for edgeLength of zero or less, or for a failed scale or
     * crop; a bitmap with either side not above edgeLength comes back unchanged and may not be
     * square.
     */
    private Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        if (null == bitmap || edgeLength <= 0) {
            return null;
        }

        Bitmap result = bitmap;
        int widthOrg = bitmap.getWidth();
        int heightOrg = bitmap.getHeight();

        if (widthOrg > edgeLength && heightOrg > edgeLength) {
            //压缩到一个最小长度是edgeLength的bitmap
            int longerEdge = edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
            int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
            int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
            Bitmap scaledBitmap;

            try {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);

            } catch (Exception e) {
                return null;
            }

            //从图中截取正中间的正方形部分。
            int cropX = (scaledWidth - edgeLength) / 2;
            int cropY = (scaledHeight - edgeLength) / 2;

            try {
                result = Bitmap.createBitmap(scaledBitmap, cropX, cropY, edgeLength, edgeLength);
                scaledBitmap.recycle();
            } catch (Exception e) {
                return null;
            }
        }

        return result;
    }

    /**
     * Draws an opaque rounded rectangle, then draws the source with SRC_IN, so only pixels inside
     * that shape keep the image and the rest stay transparent.
     */
    private Bitmap createCircleBitmap(Bitmap source) {
        Bitmap bitmap;
        bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // 得到画布
        Canvas canvas = new Canvas(bitmap);
        // 将源图片绘制到画布上
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);// 设置画笔无锯齿
        canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas
        // 绘制圆角矩形
        int color = 0xff424242;
        paint.setColor(color);
        // 圆形图片
        float roundPx = 50;
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);

        return bitmap;
    }

    @Override
    public void run() {
        // The thread was constructed without a Runnable, so this call does nothing.
        super.run();

        parseImageList();
        // While isCancel stays set, each pass runs download() on the same head, which copies and
        // records nothing but still counts if it reaches the sleep, so the loop ends after enough
        // passes.
        while (isRunning && currentNumber < totalNumber) {
            Logger.log("mediaFileList.size()===" + mediaFileList.size());
            if (mediaFileList.size() == 0) {
                isRunning = false;
                break;
            }

            // The head is read here but removed only by the handler, which is why download()
            // pauses before returning.
            currentMediaFile = mediaFileList.get(0);
            download();
            Logger.log("download mediaFileList.size()===" + mediaFileList.size());
        }
    }

    /**
     * Must be set before start(), since parseImageList builds every file path from it.
     */
    public void setDownloadMediaDir(String downloadMediaDir) {
        this.downloadMediaDir = downloadMediaDir;
    }

    /**
     * Must be set before start(); the first saved image's cover path and the handler's main cover
     * name are built from it.
     */
    public void setThumbnailDir(String thumbnailDir) {
        this.thumbnailDir = thumbnailDir;
    }
}
