/*
 * A raw AsyncTask whose background step does nothing and returns null.
 */
package com.mobile.douyin.downloader.thread;

import android.os.AsyncTask;

public class DownloadAsyncTask extends AsyncTask {

    @Override
    public Object doInBackground(Object[] objects) {
        return null;
    }
}
