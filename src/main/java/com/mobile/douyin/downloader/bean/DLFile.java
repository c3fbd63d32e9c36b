/*
 * Mutable record for one media item. It holds where the item comes from (short URL, download,
 * cover and image list URLs, media data, author name, id and avatar URL), where its local copies
 * live (file, thumbnail, avatar, cover and bgmPath paths, size, progress) and per-item UI flags.
 * Every field has a plain getter and setter with no validation or coupling, so callers own
 * consistency: setting a path never loads its Bitmap, and setting progress never changes
 * downloadStatus. Boolean setters drop the is prefix; for example, the isFavorite field is written
 * with setFavorite and read with isFavorite.
 */
package com.mobile.douyin.downloader.bean;

import android.graphics.Bitmap;

public class DLFile {

    private String bgmPath;
    private String coverImagePath;
    private String coverImageUrl;
    private String description;
    private String downloadDir;
    private String downloadVideoUrl;
    /**
     * Explicitly starts at 0; the class attaches no meaning to particular status values and
     * accepts any int.
     */
    private int downloadStatus = 0;
    private String fileName;
    private String filePath;
    /**
     * fileSize, fileTime, sortBy and uploadTime are long, so they can hold values beyond int
     * range; this class fixes no units for them.
     */
    private long fileSize;
    private long fileTime;
    private int id;
    /**
     * imageListUrl is a single string, not a list, and nothing ties imageTotal to it; the two are
     * set independently.
     */
    private String imageListUrl;
    private int imageTotal;
    /**
     * All five flags start false by Java default until a setter changes them.
     */
    private boolean isEnable;
    private boolean isFavorite;
    private boolean isLoadingFinished;
    private boolean isSelected;
    private boolean isVideo;
    private String mediaData;
    private int progress;
    private String shortUrl;
    private long sortBy;
    /**
     * Bitmap fields hold decoded images in memory alongside their path fields, so an instance that
     * keeps one keeps that pixel data alive for as long as the object is referenced.
     */
    private Bitmap thumbnail;
    private String thumbnailPath;
    private String tips;
    private int type;
    private long uploadTime;
    /**
     * The avatar exists in three forms, Bitmap, local path and URL, with no syncing between them.
     */
    private Bitmap userAvatar;
    private String userAvatarPath;
    private String userAvatarUrl;
    private String userId;
    private String userName;
    /**
     * Stored as int, unlike the long time fields.
     */
    private int videoDuration;
    private String videoId;

    public String getBgmPath() {
        return bgmPath;
    }

    public String getCoverImagePath() {
        return coverImagePath;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    /**
     * Returns the raw int as set, or 0 if setDownloadStatus was never called.
     */
    public int getDownloadStatus() {
        return downloadStatus;
    }

    public String getDownloadVideoUrl() {
        return downloadVideoUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getFileTime() {
        return fileTime;
    }

    public int getId() {
        return id;
    }

    public String getImageListUrl() {
        return imageListUrl;
    }

    public int getImageTotal() {
        return imageTotal;
    }

    public String getMediaData() {
        return mediaData;
    }

    /**
     * Returned as stored; setProgress enforces no range such as 0 to 100.
     */
    public int getProgress() {
        return progress;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public long getSortBy() {
        return sortBy;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getTips() {
        return tips;
    }

    public int getType() {
        return type;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public Bitmap getUserAvatar() {
        return userAvatar;
    }

    public String getUserAvatarPath() {
        return userAvatarPath;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isLoadingFinished() {
        return isLoadingFinished;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setBgmPath(String bgmPath) {
        this.bgmPath = bgmPath;
    }

    public void setCoverImagePath(String coverImagePath) {
        this.coverImagePath = coverImagePath;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setDownloadVideoUrl(String downloadVideoUrl) {
        this.downloadVideoUrl = downloadVideoUrl;
    }

    /**
     * Setter for the isEnable field; like the other flag setters, its name drops the is prefix.
     */
    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileTime(long fileTime) {
        this.fileTime = fileTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageListUrl(String imageListUrl) {
        this.imageListUrl = imageListUrl;
    }

    public void setImageTotal(int imageTotal) {
        this.imageTotal = imageTotal;
    }

    public void setLoadingFinished(boolean loadingFinished) {
        isLoadingFinished = loadingFinished;
    }

    public void setMediaData(String mediaData) {
        this.mediaData = mediaData;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Selection is a plain flag; unlike the click handler in SubscribeAdapter, nothing here clears
     * other items when one is selected.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public void setSortBy(long sortBy) {
        this.sortBy = sortBy;
    }

    /**
     * Stores the reference passed in; the Bitmap is not copied or recycled here.
     */
    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * Same as setThumbnail: keeps the given reference, and the separate userAvatarPath and
     * userAvatarUrl stay as they were.
     */
    public void setUserAvatar(Bitmap userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserAvatarPath(String userAvatarPath) {
        this.userAvatarPath = userAvatarPath;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

}
