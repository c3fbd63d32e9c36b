/*
 * Renders downloaded DLFile records in a list and runs each row's action menu: share, copy link,
 * save to album, rename, delete one, or delete all. getView binds a recycled row through
 * ViewHolder and opens a menu whose index picks one of the private action methods. Delete, rename
 * and delete-all change files on disk, the database through DatabaseUtil and the shared mList,
 * then call notifyDataSetChanged. saveFile copies files on a worker thread and reports each result
 * as a Message to looperHandler. The handler runs on the main looper and calls back into the
 * hosting DownloadedFileActivity, so the Context must be that activity.
 */
package com.mobile.douyin.downloader.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.activity.DownloadedFileActivity;
import com.mobile.douyin.downloader.activity.PhotoActivity;
import com.mobile.douyin.downloader.bean.DLFile;
import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.util.ClipBoardUtil;
import com.mobile.douyin.downloader.util.DatabaseUtil;
import com.mobile.douyin.downloader.util.HttpUtil;
import com.mobile.douyin.downloader.util.ImageUtil;
import com.mobile.douyin.downloader.util.Logger;
import com.mobile.douyin.downloader.util.MD5;
import com.mobile.douyin.downloader.util.SystemUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileAdapter extends ArrayAdapter<DLFile> {
    /**
     * Same list object that is passed to ArrayAdapter, so clearing, removing or setting items here
     * changes the rows shown once notifyDataSetChanged is called.
     */
    public List<DLFile> mList;
    private final Context mContext;
    /**
     * Shared by formatTime. Each call overwrites cal's time before formatting, and the shown code
     * calls it only from getView.
     */
    private final Calendar cal;
    private final SimpleDateFormat formatter;
    private final static String mFormatType = "yyyy/MM/dd";
    /**
     * Target folder for renamed videos; rename builds downloadDir + "/" + title + ".mp4".
     */
    private final String downloadDir;

    // 创建一个 handler
    private final Handler looperHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so saveFile's worker thread can report here and the activity's
        // UI is touched only on the main thread. what=0 means a file was copied into the album,
        // and what=1 means the source was outside the app's folders. The switch maps these codes
        // to the state passed to saveVideoFinished.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            String filename = message.obj.toString();
            DownloadedFileActivity activity = (DownloadedFileActivity)mContext;
            File vd = new File(filename);
            // State stays -1 when a what=0 target is missing after the copy, as well as for
            // what=-1.
            int state = -1;
            switch (message.what) {
                case 0: {
                    // For image sets, arg1 is the 1-based item index and arg2 is the declared
                    // total, so only the last item reports. With a total of 3, messages 1/3 and
                    // 2/3 return silently and 3/3 reports 0. Video messages leave both at 0, so
                    // they report 0 at once.
                    if (vd.exists()) {
                        //保存完成状态
                        if (message.arg1 == message.arg2) {
                            state = 0;
                        } else return;
                    }
                    break;
                }
                case 1: {
                    // 1 if the file outside the app folders still exists, 2 if it is gone.
                    state = vd.exists()? 1 : 2;
                    break;
                }
                // what=-1 comes from a JSON failure in saveFile and reports state -1.
                case -1:
                    break;
                // Unknown codes report nothing to the activity.
                default:
                    return;
            }

            // 更新UI
            activity.saveVideoFinished(state);
        }
    };

    /**
     * context must be a DownloadedFileActivity because the handler and saveFile cast it; dlDir is
     * where rename puts videos.
     */
    public FileAdapter(@NonNull Context context, int resource, @NonNull List<DLFile> objects, String dlDir) {
        super(context, resource, objects);

        mContext = context;
        mList = objects;
        cal = Calendar.getInstance(Locale.getDefault());
        formatter = new SimpleDateFormat(mFormatType, Locale.getDefault());
        downloadDir = dlDir;
    }

    /**
     * An empty short URL shows a toast instead of copying.
     */
    private void copyLink(final DLFile file) {
        String link = file.getShortUrl();
        if (!"".equals(link)) {
            ClipBoardUtil.copyText(mContext, link);
            Toast.makeText(mContext, mContext.getString(R.string.clipboard_copy_is_successful), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.clipboard_url_is_empty), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reuses the single-delete dialog with its delete-file checkbox hidden. On confirm it deletes
     * the direct children of the app's external Pictures folder (thumbnails) and Movies folder,
     * then every database row and every list entry. File.delete does not remove non-empty folders,
     * so only files and empty folders go.
     */
    @SuppressLint("InflateParams")
    private void deleteAllFile() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete_item, null, false);
        TextView title = v.findViewById(R.id.del_item);
        TextView dlgTitle = v.findViewById(R.id.del_title);
        dlgTitle.setText(R.string.delete_all_file);
        title.setText(mContext.getString(R.string.ask_delete_all_file));

        final Dialog dialog = new Dialog(mContext, R.style.dialogRound);
        dialog.setContentView(v);

        // cancel
        Button cancel = v.findViewById(R.id.del_cancel);
        cancel.setOnClickListener(view -> dialog.dismiss());

        // confirm
        Button ok = v.findViewById(R.id.del_confirm);
        ok.setText(mContext.getString(R.string.button_delete_all));

        CheckBox deleteFile = v.findViewById(R.id.delete_file);
        deleteFile.setVisibility(View.GONE);
        // Hidden here, but checking it would still write the shared delete-file setting that
        // deleteFile reads.
        deleteFile.setChecked(AppSetting.getDeleteFile(mContext));
        deleteFile.setOnCheckedChangeListener((buttonView, isChecked) -> AppSetting.setDeleteFile(mContext, isChecked));

        ok.setOnClickListener(view -> {
            String thumsDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            //delete thumbnail images
            File parentDir = new File(thumsDir);
            if (parentDir.isDirectory()) {
                File[] innerDirs = parentDir.listFiles();
                for (File idx : innerDirs) {
                    // A failed delete is passed over; only successes are logged.
                    if (idx.delete()) {
                        Logger.log("delete thumbnail image===" + idx.getAbsolutePath());
                    }
                }
            }

            // inner file dir
            String saveDir = mContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath();
            File innerParentDir = new File(saveDir);
            if (innerParentDir.isDirectory()) {
                File[] innerDirs = innerParentDir.listFiles();
                for (File idx : innerDirs) {
                    if (idx.delete()) {
                        Logger.log("delete innerDirs file ===" + idx.getAbsolutePath());
                    }
                }
            }

            //delete items on SQLiteDatabase
            DatabaseUtil.getInstance(mContext).delAllVideoItems();
            mList.clear();
            notifyDataSetChanged();

            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Asks for confirmation, then removes one record's media. Files on disk are deleted only when
     * the record's path contains the app package folder or /Qudouyin/. Album copies under
     * ImageUtil.getRootPath() with the same file name are deleted only when the delete-file
     * setting is on. The thumbnail named by MD5.md5 of the record path plus .jpg is removed too,
     * then the database row and the list entry.
     */
    @SuppressLint("InflateParams")
    private void deleteFile(final DLFile file) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete_item, null, false);
        TextView title = v.findViewById(R.id.del_item);
        TextView dlgTitle = v.findViewById(R.id.del_title);
        dlgTitle.setText(R.string.delete_file);
        title.setText(String.format(mContext.getString(R.string.ask_delete_file), file.getFileName()));

        CheckBox deleteFile = v.findViewById(R.id.delete_file);
        deleteFile.setVisibility(View.VISIBLE);
        // Starts from the stored setting; toggling saves it at once, before confirm or cancel.
        deleteFile.setChecked(AppSetting.getDeleteFile(mContext));
        deleteFile.setOnCheckedChangeListener((buttonView, isChecked) -> AppSetting.setDeleteFile(mContext, isChecked));

        final Dialog dialog = new Dialog(mContext, R.style.dialogRound);
        dialog.setContentView(v);

        // cancel
        Button cancel = v.findViewById(R.id.del_cancel);
        cancel.setOnClickListener(view -> dialog.dismiss());

        // confirm
        Button ok = v.findViewById(R.id.del_confirm);
        ok.setOnClickListener(view -> {
            String thumsDir = AppSetting.getThumbnailDir(mContext);
            // Read at confirm time, so it reflects the checkbox state just chosen.
            boolean deleteAlbumFile = AppSetting.getDeleteFile(mContext);
            final String md = MD5.md5(file.getFilePath());
            final String mediaData = file.getMediaData();
            File f = new File(file.getFilePath());
            // Videos, and records with empty media data, are single files. Other records are image
            // sets listed in the mediaData JSON under media_list, each item with a file_path.
            if (file.isVideo() || "".equals(mediaData)) {
                if (f.exists()) {
                    if (( file.getFilePath().contains("/com.mobile.douyin.downloader") ||
                            file.getFilePath().contains("/Qudouyin/")) && f.delete()) {
                        Logger.log("delete single video...");
                    }
                    if (deleteAlbumFile) {
                        String albumPath = ImageUtil.getRootPath() + "/" + f.getName();
                        Logger.log("delete album video file2===" + albumPath);
                        File dis = new File(albumPath);
                        if (dis.exists() && dis.delete()) {
                            Logger.log("delete album video file===" + albumPath);
                            // Tells the media scanner about the deleted path so gallery apps stop
                            // listing it.
                            MediaScannerConnection.scanFile(mContext, new String[]{albumPath}, null, null);
                        }
                    }
                }
                //delete thumb-nail
                String thumbnail = thumsDir + "/" + md + ".jpg";
                f = new File(thumbnail);
                if (f.exists()) {
                    if (f.delete()) {
                        Logger.log("delete video thumbnail...");
                    }
                }
            } else {
                //delete media_list
                try {
                    JSONObject jsonObject = new JSONObject(file.getMediaData());
                    JSONArray mediaList = jsonObject.getJSONArray("media_list");
                    int totalCount = mediaList.length();
                    Logger.log("file.getMediaData()====" + file.getMediaData());
                    for (int k=0; k<totalCount; k++) {
                        JSONObject mediaItem = mediaList.getJSONObject(k);
                        String filePath = mediaItem.getString("file_path");
                        File idx = new File(filePath);
                        if (idx.exists()) {
                            // The ownership check looks at the record's own path, while the file
                            // deleted is the item's path.
                            if (( file.getFilePath().contains("/com.mobile.douyin.downloader") ||
                                    file.getFilePath().contains("/Qudouyin/")) && idx.delete()) {
                                Logger.log("delete inner album file===" + filePath);
                            }
                            if (deleteAlbumFile) {
                                //delete album image file
                                String albumPath = ImageUtil.getRootPath() + "/" + idx.getName();
                                File dis = new File(albumPath);
                                if (dis.exists() && dis.delete()) {
                                    Logger.log("delete album file===" + albumPath);
                                    MediaScannerConnection.scanFile(mContext, new String[]{albumPath}, null, null);
                                }
                            }
                        }
                    }
                    //delete thumb-nail
                    String thumbnail = thumsDir + "/" + md + ".jpg";
                    File data = new File(thumbnail);
                    if (data.exists()) {
                        if (data.delete()) {
                            Logger.log("delete image thumbnail...");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //delete record in sqlite
            DatabaseUtil.getInstance(mContext).delVideoItem2(file);
            //refresh listView
            mList.remove(file);
            notifyDataSetChanged();

            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Caches a row's child views in the row's tag so getView can skip findViewById on recycled
     * rows; only getView creates one.
     */
    public static class ViewHolder {
        public ImageView fileThumbnail;
        public TextView fileName;
        public TextView fileSize;
        public TextView uploadTime;
        public ImageView more;
        public ImageView userAvatar;
        public TextView userName;
        public TextView videoDuration;

        private ViewHolder() {}
    }

    /**
     * Builds a title by keeping runs of ASCII letters, digits, CJK ideographs and ASCII or
     * full-width commas, each followed by one space. For example, "ab!cd" gives "ab cd " before
     * SystemUtil.fileNameFilter runs. If the filtered result is empty, the current time formatted
     * by SystemUtil.formatDatetime is used instead.
     */
    private String extractTitle(String fileName) {
        String pattern = "[a-zA-Z0-9\\u4e00-\\u9fa5,，]+";
        Pattern reg = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = reg.matcher(fileName);

        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            sb.append(matcher.group());
            sb.append(" ");
        }

        String title = SystemUtil.fileNameFilter(sb.toString());
        if (title.equals("")) {
            title =  SystemUtil.formatDatetime(System.currentTimeMillis());
        }

        return title;
    }

    /**
     * Integer division drops the milliseconds. For example, 3725000 ms gives 3725 s, which is 5 s,
     * 2 min and 1 h, so "01:02:05". 65000 ms has no hours and gives "01:05".
     */
    private String formatDuration(long milliSecond) {
        int second = (int) (milliSecond / 1000);
        int sec, min, hour;
        sec = second % 60;
        min = (second / 60) % 60;
        hour = (second / 3600);
        if (hour > 0) {
            return String.format(Locale.getDefault(),"%02d:%02d:%02d", hour, min, sec);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
        }
    }

    /**
     * Uses the platform Formatter to turn a byte count into a short human-readable size with
     * units.
     */
    private String formatSize(long fileSize) {
        return Formatter.formatFileSize(mContext, fileSize);
    }

    /**
     * Formats as yyyy/MM/dd in the default locale and time zone, reusing the shared Calendar.
     */
    private String formatTime(long millisecond) {
        cal.setTimeInMillis(millisecond);
        return formatter.format(cal.getTime());
    }

    /**
     * Only videos can be renamed; other records get a toast. The new path is downloadDir plus the
     * typed title plus .mp4, so the video ends up in downloadDir wherever it was before. Nothing
     * changes when the title is the same, the old file is missing or renameTo fails, but the
     * dialog closes in every case.
     */
    private void rename(final DLFile file) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_rename_item, null, false);

        final EditText content = v.findViewById(R.id.rename_item);
        content.setText(file.getFileName());
        content.selectAll();

        TextView dlgTitle = v.findViewById(R.id.rename_title);
        dlgTitle.setText(R.string.rename_file);

        final Dialog dialog = new Dialog(mContext, R.style.dialogRound);
        dialog.setContentView(v);

        // cancel
        TextView cancel = v.findViewById(R.id.rename_cancel);
        cancel.setOnClickListener(view -> dialog.dismiss());

        // confirm
        TextView ok = v.findViewById(R.id.rename_confirm);
        ok.setOnClickListener(view -> {
            // Position is looked up at confirm time, so the updated record replaces the one at its
            // current index.
            int position = getPosition(file);
            String newTitle = content.getText().toString();
            String oldTitle = file.getFileName();
            if (file.isVideo()) {
                String oldPath = file.getFilePath();
                String newPath = downloadDir + "/" + newTitle + ".mp4";
                if (!newTitle.equals(oldTitle)) {
                    File f = new File(oldPath);
                    boolean rs = false;
                    if (f.exists()) {
                        rs = f.renameTo(new File(newPath));
                    }
                    if (rs) {
                        //rename thumbnail
                        String thumbPath = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                        // The thumbnail is found by MD5.md5 of the old path, so this must run
                        // before setFilePath changes it. The new name uses MD5.md5 of newPath, the
                        // same key deleteFile builds from the record path.
                        File thumb = new File(thumbPath + "/" + MD5.md5(file.getFilePath()) + ".jpg");
                        if (thumb.exists()) {
                            boolean flag =
                                    thumb.renameTo(new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                                    + "/" + MD5.md5(newPath) + ".jpg"));
                            if (flag) {
                                Logger.log("renameTo thumbnail...");
                            }
                        }

                        // The record is updated in memory first, then saved through DatabaseUtil
                        // and redrawn.
                        file.setFileName(newTitle);
                        file.setFilePath(newPath);
                        //refreshDatabase
                        DatabaseUtil.getInstance(mContext).updateVideoFilePath(file);
                        //refresh listView
                        mList.set(position, file);
                        notifyDataSetChanged();
                    }
                }
            } else {
                Toast.makeText(mContext, "Not support", Toast.LENGTH_LONG).show();
            }

            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Copies a record's files into the album folder from ImageUtil.getRootPath() on a new thread
     * and reports each step to looperHandler. savingVideo runs first, on the calling thread,
     * before the thread starts. A file whose path contains neither the app package folder nor
     * /Qudouyin/ is not copied; a what=1 message with that path is sent instead.
     */
    private void saveFile(final DLFile file) {
        final DownloadedFileActivity activity = (DownloadedFileActivity) mContext;
        activity.savingVideo();

        new Thread(() -> {
            String mediaData = file.getMediaData();
            if (file.isVideo() || "".equals(mediaData)) {
                String filePath = file.getFilePath();
                Message message = looperHandler.obtainMessage();
                if (!filePath.contains("/com.mobile.douyin.downloader") &&
                        !filePath.contains("/Qudouyin/")) {
                    message.obj = filePath;
                    message.what = 1;
                    looperHandler.sendMessage(message);
                } else {
                    String title = extractTitle(file.getFileName());
                    String fileName = title + ".mp4";
                    String outPath = ImageUtil.getRootPath() + "/" + fileName;
                    File ef = new File(outPath);
                    // If title.mp4 already exists in the album, a number from HttpUtil.getNum(100,
                    // 999) is appended after an underscore.
                    if (ef.exists()) {
                        fileName = title + "_" + HttpUtil.getNum(100, 999) + ".mp4";
                    }

                    ImageUtil.saveFileToAlbum(activity, file.getFilePath(), fileName);
                    message.what = 0;
                    // obj names the album copy so the handler can check that it exists; arg1 and
                    // arg2 stay 0, which the handler treats as complete.
                    message.obj = ImageUtil.getRootPath() + "/" + fileName;

                    looperHandler.sendMessage(message);
                }
            } else {
                //save to album
                try {
                    JSONObject jsonObject = new JSONObject(file.getMediaData());
                    // total is the declared count the handler compares against; the loop itself
                    // runs over media_list's actual length.
                    int totalCount = jsonObject.getInt("total");
                    JSONArray mediaList = jsonObject.getJSONArray("media_list");
                    int loop = mediaList.length();
                    Logger.log("file.getMediaData()====" + file.getMediaData());
                    // Taken once, so any fallback name is the same for every item in the set.
                    long timestamp = System.currentTimeMillis();
                    for (int total=0; total<loop; total++) {
                        Message message = looperHandler.obtainMessage();
                        JSONObject mediaItem = mediaList.getJSONObject(total);
                        final String filePath = mediaItem.getString("file_path");
                        if (!filePath.contains("/com.mobile.douyin.downloader") &&
                                !filePath.contains("/Qudouyin/")) {
                            message.what = 1;
                            message.obj = filePath;
                            looperHandler.sendMessage(message);
                            // Stops the whole set at the first item outside the app folders; items
                            // copied before it stay in the album.
                            return;
                        }

                        String fileName = extractTitle(file.getFileName());
                        if ("".equals(fileName)) {
                            fileName = SystemUtil.formatDatetime(timestamp);
                        }
                        // Each image is saved as title_N.jpeg with N counting from 1, e.g.
                        // title_1.jpeg, title_2.jpeg.
                        ImageUtil.saveFileToAlbum(activity, filePath, fileName + "_" + (total + 1) + ".jpeg");

                        message.what = 0;
                        message.arg1 = total + 1;
                        message.arg2 = totalCount;
                        message.obj = ImageUtil.getRootPath() + "/" + fileName + "_" + (total + 1) + ".jpeg";
                        looperHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    Message message = looperHandler.obtainMessage();
                    message.what = -1;
                    message.arg1 = -1;
                    message.arg2 = 0;
                    message.obj = "";
                    looperHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Videos go to the system share flow through SystemUtil.shareVideoFile. Image sets open
     * PhotoActivity with the raw media JSON as the mediaData extra.
     */
    private void share(final DLFile file) {
        if (file.isVideo()) {
            String filePath = file.getFilePath();
            String fileName = file.getFileName();
            SystemUtil.shareVideoFile(mContext, "Share...", filePath, fileName);
        } else {
            Intent intent = new Intent(mContext, PhotoActivity.class);
            intent.putExtra("mediaData", file.getMediaData());
            mContext.startActivity(intent);
        }
    }

    /**
     * Reuses convertView and its ViewHolder when one is given. The more-button listener is set on
     * every bind because a recycled row may now show another position. Menu indexes follow the
     * R.array.opt_menu order: 0 share, 1 copy link, 2 save, 3 rename, 4 delete, 5 delete all.
     */
    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final DLFile file = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_file, parent, false);

            viewHolder.fileThumbnail = convertView.findViewById(R.id.file_thumbnail);
            viewHolder.fileName = convertView.findViewById(R.id.file_name);
            viewHolder.fileSize = convertView.findViewById(R.id.file_size);
            viewHolder.uploadTime = convertView.findViewById(R.id.file_time);
            viewHolder.more = convertView.findViewById(R.id.file_view);
            viewHolder.more.setColorFilter(R.color.colorBackground);
            viewHolder.userAvatar = convertView.findViewById(R.id.user_avatar);
            viewHolder.userName = convertView.findViewById(R.id.user_name);
            viewHolder.videoDuration = convertView.findViewById(R.id.video_duration);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.more.setOnClickListener(view -> {
            // The item is fetched again at click time, so the menu acts on whatever the adapter
            // holds at that position then.
            DLFile file1 = getItem(position);
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            String[] optMenu = mContext.getResources().getStringArray(R.array.opt_menu);
            dialog.setItems(optMenu, (dialogInterface, i) -> {
                switch (i) {
                    case 0:     //share
                        share(file1);
                        break;
                    case 1:     //copy link
                        copyLink(file1);
                        break;
                    case 2:     //save
                        saveFile(file1);
                        break;
                    case 3:     //rename
                        rename(file1);
                        break;
                    case 4:     //delete file
                        deleteFile(file1);
                        break;
                    case 5:     //delete all file
                        deleteAllFile();
                        break;
                    default:
                        break;
                }
                dialogInterface.dismiss();
            });
            dialog.show();
        });

        if (file != null) {
            viewHolder.fileThumbnail.setImageBitmap(file.getThumbnail());
            viewHolder.fileName.setText(file.getFileName());
            viewHolder.fileSize.setText(formatSize(file.getFileSize()));
            viewHolder.uploadTime.setText(formatTime(file.getUploadTime()));
            // The avatar view is hidden when no bitmap is loaded, so a recycled row does not keep
            // an old avatar.
            if (file.getUserAvatar() != null) {
                viewHolder.userAvatar.setImageBitmap(file.getUserAvatar());
                viewHolder.userAvatar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.userAvatar.setVisibility(View.GONE);
            }

            String userName = file.getUserName();
            String userid = file.getUserId();
            // Appends the id only when present; for example, name "abc" with id "123" shows "abc
            // @123".
            if (userid != null && !"".equals(userid)) {
                userName = userName + " @" + userid;
            }
            viewHolder.userName.setText(userName);

            // Videos show their duration and size. Image sets reuse the duration field for the
            // image count and leave the size blank.
            if (file.isVideo()) {
                viewHolder.videoDuration.setText(formatDuration(file.getVideoDuration()));
                viewHolder.fileSize.setText(formatSize(file.getFileSize()));
            } else {
                viewHolder.videoDuration.setText(String.valueOf(file.getImageTotal()));
                viewHolder.fileSize.setText("");
            }
        }

        return convertView;
    }
}
