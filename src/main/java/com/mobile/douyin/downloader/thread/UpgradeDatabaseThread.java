/*
 * Runs off the main thread. It copies the old video rows into the media table, then calls
 * MainActivity.onUpgradeDatabaseFinished on the UI thread.
 */
package com.mobile.douyin.downloader.thread;

import com.mobile.douyin.downloader.MainActivity;
import com.mobile.douyin.downloader.bean.DLFile;
import com.mobile.douyin.downloader.util.DatabaseUtil;

import java.util.List;

/**
 * Copies the rows of the old video table into the media table, then tells the main screen.
 */
public class UpgradeDatabaseThread extends Thread {
    private final MainActivity activity;
    private final List<DLFile> videoList;

    public UpgradeDatabaseThread(MainActivity activity, List<DLFile> videoList) {
        this.activity = activity;
        this.videoList = videoList;
    }

    @Override
    public void run() {
        DatabaseUtil db = DatabaseUtil.getInstance(activity);
        for (DLFile file : videoList) {
            // A row is added when its short URL is not in the table yet, or is empty and so cannot
            // be looked up. It goes in as a video with an empty video_id.
            if (db.checkItemExist(file.getShortUrl()) == -1 || "".equals(file.getShortUrl())) {
                file.setVideo(true);
                file.setMediaData("{\"video_id\":\"\"}");
                db.addVideoItem2(file);
            }
        }
        // Runs once after the whole list, whether or not any row was added.
        activity.runOnUiThread(activity::onUpgradeDatabaseFinished);
    }
}
