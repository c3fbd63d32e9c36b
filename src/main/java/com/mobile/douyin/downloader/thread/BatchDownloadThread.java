/*
 * Drives a batch download one item at a time over the video list owned by the activity. Every
 * three seconds run() checks whether any item is downloading; if none is, it marks the item at the
 * current position as downloading, asks the activity to start it, and advances the position. The
 * flags isPause and isStop are volatile so that changes made from the UI thread reach the loop.
 * Pausing ends the inner loop, and stopping ends both loops. The context must be a
 * BatchDownloadActivity.
 */
package com.mobile.douyin.downloader.thread;

import android.content.Context;

import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.activity.BatchDownloadActivity;
import com.mobile.douyin.downloader.bean.DLFile;
import com.mobile.douyin.downloader.util.Logger;

import java.util.List;
import java.util.Locale;

public class BatchDownloadThread extends Thread {
    private volatile boolean isPause = false;
    private volatile boolean isStop = false;
    private BatchDownloadActivity batchDownloadActivity;
    private static int totalDownloaded;
    /**
     * True before the first step, and whenever the position has been held on the final item.
     */
    private boolean isLastItem = true;
    private Context context;

    public BatchDownloadThread(Context context) {
        this.context = context;
        batchDownloadActivity = (BatchDownloadActivity) context;
    }

    /**
     * Counts items in STATUS_DOWNLOADED and formats that count with the list size, for example 3
     * and 10 for three finished out of ten.
     */
    public String getTotalDownloaded() {
        List<DLFile> list = batchDownloadActivity.getVideoList();
        int total = 0;
        for (DLFile file : list) {
            if (file.getDownloadStatus() == SingleDownloadThread.STATUS_DOWNLOADED) {
                total++;
            }
        }
        return String.format(Locale.getDefault(), context.getString(R.string.batch_downloaded_count), total, list.size());
    }

    public boolean isLastItem() {
        return isLastItem;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    @Override
    public void run() {
        super.run();
        List<DLFile> videoList;
        // While paused, the outer loop repeats without sleeping until resumed or stopped; each
        // pass resets position to 0, so a resumed run scans again from the first item and skips
        // those already downloaded.
        do {
            int position = 0;
            while (!isPause && !isStop) {
                boolean isDownloading = false;
                videoList = batchDownloadActivity.getVideoList();
                for (DLFile file : videoList) {
                    if (file.getDownloadStatus() == SingleDownloadThread.STATUS_DOWNLOADING) {
                        isDownloading = true;
                        break;
                    }
                }

                Logger.log("check downloading position===" + position + "===isDownloading===" + isDownloading + "==size==" + videoList.size());
                // Only one download runs at a time: a new item is started only when no item is in
                // STATUS_DOWNLOADING.
                if (!isDownloading) {
                    Logger.log("downloading...");
                    DLFile file = videoList.get(position);
                    // Items that are downloaded, unselected or disabled are skipped, but the
                    // position still advances past them.
                    if (file.getDownloadStatus() != SingleDownloadThread.STATUS_DOWNLOADED) {
                        if (file.isSelected()) {
                            if (file.isEnable()) {
                                // The status is set before starting so that the next check already
                                // sees a download in progress.
                                file.setDownloadStatus(SingleDownloadThread.STATUS_DOWNLOADING);
                                batchDownloadActivity.startSingleDownloading(position);
                            }
                        }
                    }
                    position++;
                    // stay on the last item once the end of the list is reached
                    int totalCount = videoList.size();
                    // With 5 items, handling index 4 makes position 5, which is held at 4 with
                    // isLastItem true; the last item is then rechecked on each pass and starts
                    // nothing further once it is downloaded or skipped.
                    if (position == totalCount) {
                        position = totalCount - 1;
                        isLastItem = true;
                    } else {
                        isLastItem = false;
                    }
                }

                try {
                    // An interrupt is only logged; the loop carries on with the next check.
                    Thread.sleep(3000);
                    Logger.log("downloading now...");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } while (!isStop);
    }

    /**
     * On pause, the first item found downloading is passed to the activity's refresh with 0.
     */
    public void setPause(boolean pause) {
        isPause = pause;
        if (pause) {
            List<DLFile> videoList = batchDownloadActivity.getVideoList();
            int index = 0;
            for (DLFile file : videoList) {
                if (file.getDownloadStatus() == SingleDownloadThread.STATUS_DOWNLOADING) {
                    batchDownloadActivity.refresh(index, 0);
                    break;
                }
                index++;
            }
        }
    }
}
