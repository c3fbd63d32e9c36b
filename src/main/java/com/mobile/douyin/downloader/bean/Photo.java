/*
 * Mutable holder for one media item: its file name and path, whether it is a video, and its
 * thumbnail both as an in-memory Bitmap and as a path.
 */
package com.mobile.douyin.downloader.bean;

import android.graphics.Bitmap;

public class Photo {

    private String fileName;
    private String filePath;
    private boolean isVideo;
    /**
     * The Bitmap and the path are set separately; setting one leaves the other unchanged, so they
     * can disagree.
     */
    private Bitmap thumbnailBitmap;
    private String thumbnailPath;

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public Bitmap getThumbnailBitmap() {
        return thumbnailBitmap;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setThumbnailBitmap(Bitmap thumbnailBitmap) {
        this.thumbnailBitmap = thumbnailBitmap;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

}
