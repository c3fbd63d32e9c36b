/*
 * A vertical layout built in code, with a horizontal progress bar above a line of text; its
 * setters pass straight through to those two children.
 */
package com.mobile.douyin.downloader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A row's download progress: a bar and a line of text under it.
 */
public class DownloadingProgress extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView text;

    /**
     * XML inflation calls this two-argument constructor; the bar and text are added here rather
     * than from a layout file.
     */
    public DownloadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        text = new TextView(context);
        addView(progressBar);
        addView(text);
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    /**
     * Exposes the bar itself to callers that need more than setMax and setProgress.
     */
    public ProgressBar getDownloadProgressBar() {
        return progressBar;
    }
}
