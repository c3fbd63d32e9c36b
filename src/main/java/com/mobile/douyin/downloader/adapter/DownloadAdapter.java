/*
 * Binds a list of DLFile download entries to RecyclerView rows inflated from the adapter_batch
 * layout. Each row shows a cover thumbnail, uploader avatar and name, upload date, duration or
 * image count, size text and a download button. The constructor keeps the caller's list by
 * reference, and outside code reports progress through refreshDownloadStatus and setFileSize using
 * row positions in that same list. onBindViewHolder reads each entry's download status to pick the
 * progress bar state, button icon and size text, so an entry change shows only after a notify call
 * causes a rebind. Loaded cover bitmaps are stored on the entry so later binds reuse them.
 */
package com.mobile.douyin.downloader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.bean.DLFile;
import com.mobile.douyin.downloader.util.ImageUtil;
import com.mobile.douyin.downloader.util.Logger;
import com.mobile.douyin.downloader.util.SystemUtil;
import com.mobile.douyin.downloader.view.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import r5.ImageDownloader;

public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final Context mContext;
    public List<DLFile> mList;
    /**
     * The Calendar and formatter are built once in the default locale and reused by every
     * formatTime call, so dates render as year/month/day separated by slashes.
     */
    private final Calendar cal;
    private final SimpleDateFormat formatter;
    private final String downloadDir;
    private static final String mFormatType = "yyyy/MM/dd";
    public HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
    private final Bitmap startBitmap;
    private final Bitmap pauseBitmap;

    public DownloadAdapter(Context context, int selection, List<DLFile> list, String downloadDir) {
        this.mContext = context;
        this.mList = list;
        cal = Calendar.getInstance(Locale.getDefault());
        formatter = new SimpleDateFormat(mFormatType, Locale.getDefault());
        this.downloadDir = downloadDir;
        startBitmap = ImageUtil.getBitmap(context, R.drawable.ic_menu_play);
        pauseBitmap = ImageUtil.getBitmap(context, R.drawable.ic_menu_renew);
    }

    /**
     * Keeps only runs of ASCII letters and digits, CJK ideographs and ASCII or full-width commas,
     * each followed by a space. For example "Hi! 你好#tag" gives "Hi 你好 tag " before
     * SystemUtil.fileNameFilter. If the filtered result is empty, the current time formatted by
     * SystemUtil is returned instead.
     */
    private String extractTitle(String title) {
        Pattern pattern = Pattern.compile("[a-zA-Z0-9\\u4e00-\\u9fa5,，]+", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(title);
        StringBuilder stringBuilder = new StringBuilder();
        while (matcher.find()) {
            stringBuilder.append(matcher.group());
            stringBuilder.append(" ");
        }
        String result = SystemUtil.fileNameFilter(stringBuilder.toString());
        return result.equals("") ? SystemUtil.formatDatetime(System.currentTimeMillis()) : result;
    }

    /**
     * Takes milliseconds and drops any fraction of a second. 3725000 gives 3725 s, which is 1 h 2
     * min 5 s, so "01:02:05". 125000 gives "02:05" because the hour field appears only when it is
     * above zero.
     */
    private String formatDuration(long duration) {
        int totalSeconds = (int) (duration / 1000);
        int second = totalSeconds % 60;
        int minute = totalSeconds / 60 % 60;
        int hour = totalSeconds / 3600;
        String formatDuration = "";
        if (hour > 0) {
            formatDuration = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
        } else {
            formatDuration = String.format(Locale.getDefault(), "%02d:%02d", minute, second);
        }
        return formatDuration;
    }

    /**
     * Uses the platform formatter, so the unit and number style follow the context's locale.
     */
    private String formatSize(long size) {
        return Formatter.formatFileSize(mContext, size);
    }

    private String formatTime(long time) {
        cal.setTimeInMillis(time);
        return formatter.format(cal.getTime());
    }

    /**
     * Counts the shared list directly, so items added or removed elsewhere need a notify call
     * before the view catches up.
     */
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Defers to the base adapter, which returns NO_ID unless overridden, so rows carry no stable
     * IDs.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        // Reads the entry at the holder's current adapter position; the position parameter is used
        // only in the progress log below.
        DLFile file = mList.get(viewHolder.getAdapterPosition());
        final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) viewHolder;
        // Registered on every bind, so it replaces the listener from the holder's previous entry
        // and always acts on the entry bound last.
        recyclerViewHolder.downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                file.setDownloadStatus(1);
                recyclerViewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
                recyclerViewHolder.downloadBtn.setImageResource(R.drawable.ic_menu_renew);
                // Rebinds every row so the status-1 branch below redraws this row with its
                // progress bar and percentage.
                notifyDataSetChanged();
            }
        });

        if (file != null) {
            // Reconfigure the avatar unless it is already loading this file's avatar, so a rebind
            // does not restart a load in progress.
            if (!recyclerViewHolder.userAvatar.isLoading() || !file.getUserAvatarUrl().equals(recyclerViewHolder.userAvatar.getTag())) {
                recyclerViewHolder.userAvatar.setFinished(false);
                recyclerViewHolder.userAvatar.setCircle(false);
                recyclerViewHolder.userAvatar.setImageURL(file.getUserAvatarUrl());
                recyclerViewHolder.userAvatar.setMode(2);
            }

            // Tagging the thumbnail with this entry's cover URL lets the download callback detect
            // that a recycled holder now shows a different entry.
            recyclerViewHolder.fileThumbnail.setTag(file.getCoverImageUrl());
            if (!file.isLoadingFinished()) {
                // Starts a cover download on every bind until a load has finished. The callback
                // sets the bitmap and caches it on the entry only if the view's tag still equals
                // this entry's cover URL, so a late result cannot land on a row rebound to another
                // file.
                new ImageDownloader() {
                    @Override
                    public void loadImage(ImageView imageView, Bitmap bitmap) {
                        if (imageView.getTag() != null && imageView.getTag().equals(file.getCoverImageUrl())) {
                            imageView.setImageBitmap(bitmap);
                            file.setLoadingFinished(true);
                            file.setThumbnail(bitmap);
                        }
                    }
                }.downloadImage(recyclerViewHolder.fileThumbnail, file.getCoverImageUrl());
            }

            // Shows the cached cover at once, or the placeholder photo icon until the download
            // callback supplies one.
            if (file.getThumbnail() != null) {
                recyclerViewHolder.fileThumbnail.setImageBitmap(file.getThumbnail());
            } else {
                recyclerViewHolder.fileThumbnail.setImageResource(R.drawable.ic_menu_photo);
            }
            recyclerViewHolder.fileName.setText(file.getFileName());
            recyclerViewHolder.uploadTime.setText(formatTime(file.getUploadTime()));
            String userName = file.getUserName();
            recyclerViewHolder.userName.setText(userName);

            // For non-video entries the duration label shows the image count instead, and the size
            // text is cleared. The status branches below may overwrite it again.
            if (file.isVideo()) {
                recyclerViewHolder.videoDuration.setText(formatDuration(file.getVideoDuration()));
                recyclerViewHolder.fileSize.setText(formatSize(file.getFileSize()));
            } else {
                recyclerViewHolder.videoDuration.setText(String.valueOf(file.getImageTotal()));
                recyclerViewHolder.fileSize.setText("");
            }
            // Status: 0 = not started, 1 = downloading, 2 = finished, anything else = failed
            recyclerViewHolder.fileSize.setVisibility(View.VISIBLE);
            if (file.getDownloadStatus() == 0) {
                recyclerViewHolder.downloadProgressBar.setVisibility(View.GONE);
                recyclerViewHolder.downloadProgressBar.setProgress(0);
                recyclerViewHolder.downloadBtn.setImageResource(R.drawable.ic_menu_play);
                recyclerViewHolder.fileSize.setText(formatSize(file.getFileSize()));
            } else if (file.getDownloadStatus() == 1) {
                recyclerViewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
                // The bar's maximum is the file size cast to int, so progress must be reported in
                // the same units as getFileSize.
                recyclerViewHolder.downloadProgressBar.setMax((int) file.getFileSize());
                recyclerViewHolder.downloadProgressBar.setProgress(file.getProgress());
                // The percentage is computed in float. Progress 512 of size 2048 gives 25.0, and a
                // size of 0 yields NaN or Infinity instead of throwing.
                recyclerViewHolder.fileSize.setText(String.format(mContext.getString(R.string.downloading), file.getProgress() * 1.0f / file.getFileSize() * 100));
                recyclerViewHolder.downloadBtn.setImageResource(R.drawable.ic_menu_renew);
                Logger.log("position===" + position + "=====" + String.format(mContext.getString(R.string.downloading), file.getProgress() * 1.0f / file.getFileSize() * 100));
            } else if (file.getDownloadStatus() == 2) {
                recyclerViewHolder.downloadProgressBar.setVisibility(View.GONE);
                recyclerViewHolder.downloadProgressBar.setProgress(0);
                recyclerViewHolder.downloadBtn.setImageResource(R.drawable.ic_menu_share);
                recyclerViewHolder.fileSize.setText("Download Finished");
            } else {
                recyclerViewHolder.downloadProgressBar.setVisibility(View.GONE);
                recyclerViewHolder.downloadProgressBar.setProgress(0);
                recyclerViewHolder.downloadBtn.setImageResource(R.drawable.ic_menu_clear);
                recyclerViewHolder.fileSize.setText("-");
                recyclerViewHolder.fileSize.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_batch, viewGroup, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    /**
     * Only updates the entry and marks it downloading; it triggers no redraw, so the caller must
     * notify the adapter for the new progress to appear.
     */
    public void refreshDownloadStatus(int position, int progress) {
        mList.get(position).setProgress(progress);
        mList.get(position).setDownloadStatus(1);
    }

    /**
     * Stores the size and rebinds every row, so the progress bar maximum and size text pick up the
     * new value.
     */
    public void setFileSize(int position, long size) {
        mList.get(position).setFileSize(size);
        notifyDataSetChanged();
        Logger.log("初始化===" + position);
    }

    /**
     * Looks up each row's child views once at creation, so binds can set them without repeated
     * searches.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public ImageView fileThumbnail;
        public ImageView more;
        public ProgressBar downloadProgressBar;
        public TextView fileName;
        public TextView uploadTime;
        public TextView fileSize;
        public TextView videoDuration;
        public TextView userName;
        public NetworkImageView userAvatar;
        public ImageView downloadBtn;


        public RecyclerViewHolder(View itemView) {
            super(itemView);
            fileThumbnail = itemView.findViewById(R.id.file_thumbnail);
            fileName = itemView.findViewById(R.id.file_name);
            fileSize = itemView.findViewById(R.id.file_size);
            uploadTime = itemView.findViewById(R.id.file_time);
            more = itemView.findViewById(R.id.file_view);
            more.setColorFilter(R.color.colorBackground);

            userAvatar = itemView.findViewById(R.id.user_avatar);
            userName = itemView.findViewById(R.id.user_name);
            videoDuration = itemView.findViewById(R.id.video_duration);
            downloadProgressBar = itemView.findViewById(R.id.download_progress_bar);
            downloadBtn = itemView.findViewById(R.id.download_button);

            // Shows the photo placeholder until the bind step sets the avatar URL.
            userAvatar.setImageResource(R.drawable.ic_menu_photo);
        }
    }

}
