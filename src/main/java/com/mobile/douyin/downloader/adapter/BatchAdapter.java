/*
 * Binds DLFile entries to list rows showing cover, avatar, name, date, duration or image count,
 * size and a per-row download state, and lets the user select rows and run one download at a time.
 * Row state lives in each DLFile, and getView redraws every field from it on each call: status 1
 * shows progress, 2 the downloaded text, -1 the failed text, 0 the idle button. A tap on the
 * download button starts a SingleDownloadThread with the row's progress view and position. The
 * public refresh, refreshDownloadStatus and setFileSize methods change the same DLFile objects by
 * position, so the next redraw shows their values.
 */
package com.mobile.douyin.downloader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.bean.DLFile;
import com.mobile.douyin.downloader.thread.SingleDownloadThread;
import com.mobile.douyin.downloader.util.ImageUtil;
import com.mobile.douyin.downloader.util.Logger;
import com.mobile.douyin.downloader.util.SystemUtil;
import com.mobile.douyin.downloader.view.DownloadingProgress;
import com.mobile.douyin.downloader.view.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import r5.ImageDownloader;

public class BatchAdapter extends ArrayAdapter<DLFile> {
    private static final String mFormatType = "yyyy/MM/dd";
    private final Context mContext;
    /**
     * One Calendar and formatter per adapter are reused by formatTime, which overwrites the
     * Calendar's time on every call.
     */
    private final Calendar cal;
    private final SimpleDateFormat formatter;
    /**
     * The same list object handed to super, so indexes in mList match getItem and changes made
     * through it show after notifyDataSetChanged.
     */
    public List<DLFile> mList;
    public HashMap<String, Integer> hashMap = new HashMap<>();
    private final Bitmap startBitmap;
    private final Bitmap pauseBitmap;
    private final String downloadDir;

    public BatchAdapter(Context context, int resource, List<DLFile> list,String downloadDir) {
        super(context, resource, list);
        mContext = context;
        mList = list;
        cal = Calendar.getInstance(Locale.getDefault());
        formatter = new SimpleDateFormat(mFormatType, Locale.getDefault());
        this.downloadDir = downloadDir;
        this.startBitmap = ImageUtil.getBitmap(mContext, R.drawable.ic_menu_download);
        this.pauseBitmap = ImageUtil.getBitmap(mContext, R.drawable.ic_menu_clear);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View v = convertView;
        // Child views are looked up only when no recycled row is given; otherwise the holder kept
        // in the tag is reused, so every field below must be reset for the new file.
        if (v == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.adapter_batch, parent, false);
            holder.fileThumbnail = v.findViewById(R.id.file_thumbnail);
            holder.fileName = v.findViewById(R.id.file_name);
            holder.fileSize = v.findViewById(R.id.file_size);
            holder.uploadTime = v.findViewById(R.id.file_time);
            holder.selectItem = v.findViewById(R.id.file_select_item);
            holder.userAvatar = v.findViewById(R.id.user_avatar);
            holder.userName = v.findViewById(R.id.user_name);
            holder.videoDuration = v.findViewById(R.id.video_duration);
            holder.downloadingProgressBar = v.findViewById(R.id.downloading_progress_bar);
            holder.downloadBtn = v.findViewById(R.id.download_button);
            // The placeholder avatar is set only on inflation; a reused row keeps its last image
            // until the URL check below decides to reload.
            holder.userAvatar.setImageResource(R.drawable.ic_menu_photo);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final DLFile file = getItem(position);

        // Listeners are set anew on each bind so they capture this call's file and position, not
        // those of an earlier file the view showed.
        holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file.isEnable()) {
                    //开始下载
                    boolean isDownloading = false;
                    // Finds the first row with status 1; i ends as its index, or as the list size
                    // when none is downloading. Example: statuses [0, 1, 0], a tap on row 1 gives
                    // i = 1 and cancels it, while a tap on row 2 shows the busy toast.
                    int i = 0;
                    for (DLFile tmp : mList) {
                        if (tmp.getDownloadStatus() == 1) {
                            isDownloading = true;
                            break;
                        }
                        i++;
                    }
                    if (isDownloading) {
                        // Only the row that is downloading can be tapped to reset to status 0,
                        // which redraws it as idle.
                        if (i == position) {
                            holder.downloadBtn.setImageResource(R.drawable.ic_menu_download);
                            file.setDownloadStatus(0);
                            mList.set(position, file);
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.batch_downloading_now), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Status 1 is set and the list redrawn before the thread starts, so a
                        // second tap on any row already finds a running download.
                        file.setDownloadStatus(1);
                        holder.downloadingProgressBar.setVisibility(View.VISIBLE);
                        holder.downloadBtn.setImageResource(R.drawable.ic_menu_clear);
                        mList.set(position, file);
                        notifyDataSetChanged();
                        Logger.log("downloading===position=="+position+"==url=="+file.getDownloadVideoUrl());
                        // The thread gets this row's progress view and position; position is also
                        // the key refresh, refreshDownloadStatus and setFileSize use to find the
                        // file.
                        SingleDownloadThread backThread = new SingleDownloadThread(mContext, holder.downloadingProgressBar, file, position);
                        backThread.start();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.batch_unable_now), Toast.LENGTH_LONG).show();
                }
            }
        });

        holder.selectItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the selection, but a disabled file always ends unselected because the new
                // value also requires isEnable().
                file.setSelected(!file.isSelected() && file.isEnable());
                notifyDataSetChanged();
            }
        });

        if (file != null) {
            // Skips reloading only when the view is still loading and its tag equals this file's
            // avatar URL; a recycled row that switches files always reloads.
            if (!holder.userAvatar.isLoading() || !file.getUserAvatarUrl().equals(holder.userAvatar.getTag())) {
                holder.userAvatar.setFinished(false);
                holder.userAvatar.setCircle(false);
                holder.userAvatar.setImageURL(file.getUserAvatarUrl());
                holder.userAvatar.setMode(2);
            }

            if (file.isEnable() && file.isSelected()) {
                // Selected, enabled rows get a fully transparent filter, leaving the icon as
                // drawn; all others get an opaque gray (204, 204, 204) tint.
                holder.selectItem.setColorFilter(Color.argb(0, 0, 0, 0));
            } else {
                holder.selectItem.setColorFilter(Color.argb(255, 204, 204, 204));
            }

            //封面
            holder.fileThumbnail.setTag(file.getCoverImageUrl());
            // The tag holds the cover URL this row wants now; the callback draws only while the
            // tag still matches, so a download that finishes after the view was reused for another
            // file is dropped. A successful load caches the bitmap in the file and marks it
            // finished, so later binds draw the cache and skip the download.
            if (!file.isLoadingFinished()) {
                new ImageDownloader() {
                    @Override
                    public void loadImage(ImageView imageView, Bitmap bitmap) {
                        if (imageView.getTag() != null && imageView.getTag().equals(file.getCoverImageUrl())) {
                            imageView.setImageBitmap(bitmap);
                            file.setLoadingFinished(true);
                            file.setThumbnail(bitmap);
                        }
                    }
                }.downloadImage(holder.fileThumbnail, file.getCoverImageUrl());
            }
            // Shows the cached cover if there is one, else a placeholder until the download above
            // finishes.
            if (file.getThumbnail() != null) {
                holder.fileThumbnail.setImageBitmap(file.getThumbnail());
            } else {
                holder.fileThumbnail.setImageResource(R.drawable.ic_menu_photo);
            }

            holder.fileName.setText(file.getFileName());
            holder.uploadTime.setText(formatTime(file.getUploadTime()));

            String desc = file.getUserName();
            holder.userName.setText(desc);
            // Videos show duration and size; other entries show their image count in the duration
            // field and an empty size.
            if (file.isVideo()) {
                holder.videoDuration.setText(formatDuration(file.getVideoDuration()));
                holder.fileSize.setText(formatSize(file.getFileSize()));
            } else {
                holder.videoDuration.setText(String.valueOf(file.getImageTotal()));
                holder.fileSize.setText("");
            }
            // Statuses 1, 2 and -1 return early, so only status 0 and unlisted values reach the
            // tips text and the hidden size line after this chain.
            if (file.getDownloadStatus() == 0) {
                holder.downloadingProgressBar.setVisibility(View.GONE);
                holder.downloadingProgressBar.setProgress(0);
                holder.downloadBtn.setImageResource(R.drawable.ic_menu_download);
            } else if (file.getDownloadStatus() == 1) {
                holder.downloadingProgressBar.setVisibility(View.VISIBLE);
                // The bar's max is the file size and its progress is in the same unit, and the
                // label gets the percentage; example: progress 512000 of size 1024000 gives 0.5 ×
                // 100 = 50.
                holder.downloadingProgressBar.setMax((int) file.getFileSize());
                holder.downloadingProgressBar.setProgress(file.getProgress());
                holder.downloadingProgressBar.setText(String.format(mContext.getString(R.string.batch_downloading), (file.getProgress() * 1f / file.getFileSize()) * 100));
                holder.fileSize.setVisibility(View.GONE);
                holder.downloadBtn.setImageResource(R.drawable.ic_menu_clear);
                Logger.log("position===" + position + "====="+String.format(mContext.getString(R.string.batch_downloading), (file.getProgress() * 1f / file.getFileSize()) * 100));
                return v;
            } else if (file.getDownloadStatus() == 2) {
                holder.downloadingProgressBar.setVisibility(View.GONE);
                holder.downloadingProgressBar.setProgress(0);
                holder.downloadBtn.setImageResource(R.drawable.ic_menu_finished);
                // The size line is reused to show the downloaded text.
                holder.fileSize.setText(mContext.getString(R.string.batch_downloaded));
                holder.fileSize.setVisibility(View.VISIBLE);
                return v;
            } else if (file.getDownloadStatus() == -1) {
                holder.downloadingProgressBar.setVisibility(View.GONE);
                holder.downloadingProgressBar.setProgress(0);
                holder.downloadBtn.setImageResource(R.drawable.ic_menu_download);
                holder.fileSize.setText(mContext.getString(R.string.batch_download_failed));
                holder.fileSize.setVisibility(View.VISIBLE);
                return v;
            } else {
                // Any other status value shows the clear icon with an empty bar.
                holder.downloadingProgressBar.setVisibility(View.GONE);
                holder.downloadingProgressBar.setProgress(0);
                holder.downloadBtn.setImageResource(R.drawable.ic_menu_clear);
            }
            holder.downloadingProgressBar.setText(file.getTips());
            holder.fileSize.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Sets a row's status by position and redraws the list; notifyDataSetChanged has to run on the
     * main thread.
     */
    public void refresh(int position, int status) {
        DLFile file = mList.get(position);
        file.setDownloadStatus(status);
        notifyDataSetChanged();
        Logger.log("refresh position=="+ position+"==status=="+status);
    }

    /**
     * Stores progress and forces status 1 without redrawing, so the row shows the new value only
     * on the next getView, for example after refresh or setFileSize.
     */
    public void refreshDownloadStatus(int position, int progress) {
        DLFile file = mList.get(position);
        file.setProgress(progress);
        file.setDownloadStatus(1);
    }

    /**
     * Passing true clears every row's selection and false selects every row, disabled ones
     * included; then the list redraws.
     */
    public void selectAll(boolean checked) {
        if (checked) {
            for (DLFile file : mList) {
                file.setSelected(false);
            }
            Logger.log("all false");
        } else {
            for (DLFile file : mList) {
                file.setSelected(true);
            }
            Logger.log("all true");
        }
        notifyDataSetChanged();
    }

    private String extractTitle(String input) {
        String pattern = "[a-zA-Z0-9\\u4e00-\\u9fa5,，]+";
        Matcher matcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(input);
        StringBuilder builder = new StringBuilder();
        while (matcher.find()) {
            builder.append(matcher.group());
            builder.append(" ");
        }
        String out = SystemUtil.fileNameFilter(builder.toString());
        if (out.equals("")){
            out = SystemUtil.formatDatetime(System.currentTimeMillis());
        }
        return out;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and drops the hour field when it is
     * zero. Example: 3725000 ms is 3725 s, giving "01:02:05"; 125000 ms gives "02:05".
     */
    private String formatDuration(long timestamp) {
        int secondTotal = (int) (timestamp / 1000);
        int second = secondTotal % 60;
        int minute = (secondTotal / 60) % 60;
        int hour = secondTotal / 3600;
        if (hour > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
        }
    }

    /**
     * The platform formatter picks the unit and locale-specific text from the context.
     */
    private String formatSize(long size) {
        return Formatter.formatFileSize(mContext, size);
    }

    /**
     * Formats the millisecond time as yyyy/MM/dd in the default time zone.
     */
    private String formatTime(long time) {
        cal.setTimeInMillis(time);
        return formatter.format(cal.getTime());
    }

    public DLFile getVideoFile(int index) {
        return mList.get(index);
    }

    /**
     * The new size is also the progress bar's max while the row's status is 1.
     */
    public void setFileSize(int position, long fileSize) {
        DLFile file = mList.get(position);
        file.setFileSize(fileSize);
        notifyDataSetChanged();
        Logger.log("初始化===" + position + "===filesize===" + fileSize);
    }

    /**
     * Holds the row's child views and is stored as the row view's tag in getView; the private
     * constructor leaves creation to BatchAdapter.
     */
    public static class ViewHolder {
        public ImageView fileThumbnail;
        public TextView fileSize;
        public ImageView selectItem;
        public TextView fileName;
        public DownloadingProgress downloadingProgressBar;
        public ImageView downloadBtn;
        public TextView uploadTime;
        public NetworkImageView userAvatar;
        public TextView userName;
        public TextView videoDuration;

        private ViewHolder() {}
    }
}
