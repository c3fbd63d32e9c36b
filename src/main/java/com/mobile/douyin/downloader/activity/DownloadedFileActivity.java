/*
 * Lists downloaded media page by page from the database, attaching to each entry a square
 * thumbnail and, when present, a rounded avatar before the entries reach the list adapter.
 * initView loads the first page and wires up the list, and the scroll listener fetches the next
 * page each time the last row becomes visible. isLoadingFinished gates those fetches and is
 * reopened 300 ms after a non-empty page is added. Thumbnails are cached as JPEG files named by
 * the MD5 of the media path and rebuilt when missing or empty. savingVideo and saveVideoFinished
 * are public so a caller can show a progress bar and then report a save result code as a toast.
 */
package com.mobile.douyin.downloader.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.flurry.android.FlurryAgent;
import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.adapter.FileAdapter;
import com.mobile.douyin.downloader.bean.DLFile;
import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.util.DatabaseUtil;
import com.mobile.douyin.downloader.util.ImageUtil;
import com.mobile.douyin.downloader.util.Logger;
import com.mobile.douyin.downloader.util.MD5;
import com.mobile.douyin.downloader.util.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DownloadedFileActivity extends AppCompatActivity {

    /**
     * Edge length in pixels of the square thumbnails; onCreate sets it before initView, which
     * depends on it.
     */
    private int thumbnailSize;
    private List<DLFile> mList;
    private FileAdapter adapter;
    /**
     * Starts at 1 in onCreate and is incremented before every further query, including one that
     * comes back empty.
     */
    private int currentPage;
    private final int pageSize = 15;
    private ProgressBar savingProgressBar;
    /**
     * True when another page may be fetched. If a fetched page is empty it stays false, so
     * scrolling requests nothing more.
     */
    private boolean isLoadingFinished;

    /**
     * Writes the bitmap as JPEG at quality 100. Any exception, including one from a null bitmap,
     * is caught and printed, so the caller carries on. The output file may already exist by then
     * with length 0, and the loaders treat such a file as missing.
     */
    private void createBitmapFile(Bitmap bitmap, String filePath) {
        try {
            File file = new File(filePath);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the name, this draws a rounded rectangle the same size as the input, with 50-pixel
     * corner radii. A null input gives null.
     */
    private Bitmap createCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (output == null) {
            return null;
        }

        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);//设背景色透明
        paint.setColor(0xff424242); //色
        // The gray fill matters only for its opaque alpha, which marks where the bitmap may show.
        canvas.drawRoundRect(rectF, 50.0F, 50.0F, paint);
        //在画布上绘制圆角矩形

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//设置显示的交集模式：设置SRC_IN模式

        canvas.drawBitmap(bitmap, rect, rect, paint);//在画布上画图

        return output;
    }

    /**
     * Takes a small frame from the video and then scales and crops it to width by height,
     * recycling the intermediate frame. Any exception is printed and whatever bitmap was reached,
     * possibly null, is returned.
     */
    private static Bitmap getVideoThumbnail(String videoPath, int width, int height) {
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails
                    .MINI_KIND);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils
                    .OPTIONS_RECYCLE_INPUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void initView() {
        mList = new ArrayList<>();
        String mediaDir = AppSetting.getMediaDir(this);
        String thumbnailDir = AppSetting.getThumbnailDir(this);
        List<DLFile> videoList = DatabaseUtil.getInstance(this).queryVideoList2(currentPage, pageSize);
        Logger.log("videoList=====size===" + videoList.size());
        for (DLFile file : videoList) {
            // Hashing the path gives the same media the same cache file across launches.
            String thumbnailName = MD5.md5(file.getFilePath());
            File thumbnail = new File(thumbnailDir + "/" + thumbnailName + ".jpg");
            // A zero-length file, such as one left by a failed write, counts as missing, and the
            // thumbnail is generated again.
            if (!thumbnail.exists() || thumbnail.length() == 0) {
                Bitmap bitmap;
                if (file.isVideo()) {
                    bitmap = getVideoThumbnail(file.getFilePath(), thumbnailSize, thumbnailSize);
                } else {
                    Bitmap src = BitmapFactory.decodeFile(file.getFilePath());
                    // Still images are cropped from their top-left corner to a thumbnailSize
                    // square.
                    bitmap = ImageUtil.leftTopSquareScaleBitmap(src, thumbnailSize);
                }
                file.setThumbnail(bitmap);
                createBitmapFile(bitmap, thumbnail.getAbsolutePath());
            } else {
                file.setThumbnail(BitmapFactory.decodeFile(thumbnail.getAbsolutePath()));
            }
            if (file.getUserAvatarPath() != null) {
                File avatar = new File(file.getUserAvatarPath());
                if (avatar.exists()) {
                    // An empty avatar file is deleted and the entry gets no avatar.
                    if (avatar.length() == 0) {
                        if (avatar.delete()) Logger.log("delete avatarFile");
                    } else {
                        file.setUserAvatar(createCircleBitmap(BitmapFactory.decodeFile(file.getUserAvatarPath())));
                    }
                }
            }
            mList.add(file);
        }
        TextView filePath = findViewById(R.id.file_path);
        filePath.setText(String.format(getString(R.string.file_path), mediaDir));
        // The adapter shares mList, so later additions appear only after notifyDataSetChanged.
        adapter = new FileAdapter(this, R.layout.adapter_file, mList, mediaDir);
        ImageView back = findViewById(R.id.title_back);
        back.setOnClickListener((v) -> finish());
        ImageView about = findViewById(R.id.title_about);
        about.setOnClickListener((v) -> startActivity(new Intent(this, AboutActivity.class)));
        ListView list = findViewById(R.id.list_view);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Logger.log("position==" + position);
            DLFile file = adapter.getItem(position);
            Intent intent;
            if (file.isVideo()) {
                intent = new Intent(Intent.ACTION_VIEW);
                String videoPath = file.getFilePath();
                File vFile = new File(videoPath);
                Uri uri;
                // From API 24 on, a file URI handed to another app is refused. A FileProvider
                // content URI with a read grant is used instead, and its authority must be the
                // package name plus ".fileprovider".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", vFile);
                } else {
                    uri = Uri.fromFile(vFile);
                }
                intent.setDataAndType(uri, "video/*");
            } else {
                intent = new Intent(this, PhotoActivity.class);
                // Non-video entries open in PhotoActivity with their media data as an extra.
                intent.putExtra("mediaData", file.getMediaData());
            }
            startActivity(intent);
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 判断视图是否滚动到底部
                if (list.getLastVisiblePosition() + 1 == totalItemCount) {
                    if (isLoadingFinished) {
                        isLoadingFinished = false;
                        currentPage++;
                        // Runs on the UI thread inside the scroll callback, so the database query
                        // and any thumbnail generation block scrolling.
                        List<DLFile> files = DatabaseUtil.getInstance(DownloadedFileActivity.this).queryVideoList2(currentPage, pageSize);
                        if (files.size() > 0) {
                            // Same per-entry thumbnail and avatar handling as the first page in
                            // initView.
                            for (DLFile file : files) {
                                String thumbnailName = MD5.md5(file.getFilePath());
                                File thumbnail = new File(thumbnailDir + "/" + thumbnailName + ".jpg");
                                if (!thumbnail.exists() || thumbnail.length() == 0) {
                                    Bitmap bitmap;
                                    if (file.isVideo()) {
                                        bitmap = getVideoThumbnail(file.getFilePath(), thumbnailSize, thumbnailSize);
                                    } else {
                                        Bitmap src = BitmapFactory.decodeFile(file.getFilePath());
                                        bitmap = ImageUtil.leftTopSquareScaleBitmap(src, thumbnailSize);
                                    }
                                    file.setThumbnail(bitmap);
                                    createBitmapFile(bitmap, thumbnail.getAbsolutePath());
                                } else {
                                    file.setThumbnail(BitmapFactory.decodeFile(thumbnail.getAbsolutePath()));
                                }
                                if (file.getUserAvatarPath() != null) {
                                    File avatar = new File(file.getUserAvatarPath());
                                    if (avatar.exists()) {
                                        if (avatar.length() == 0) {
                                            if (avatar.delete()) Logger.log("delete avatarFile");
                                        } else {
                                            Bitmap bitmap = BitmapFactory.decodeFile(file.getUserAvatarPath());
                                            file.setUserAvatar(createCircleBitmap(bitmap));
                                        }
                                    }
                                }
                                mList.add(file);
                            }
                            adapter.notifyDataSetChanged();
                            // The gate stays closed for 300 ms after the adapter refreshes, so
                            // onScroll calls during the relayout cannot start another page at
                            // once.
                            new Handler().postDelayed(() -> isLoadingFinished = true, 300);
                        }
                    }
                }
            }
        });
        // Looked up last, so savingVideo and saveVideoFinished work only after onCreate has run
        // initView.
        savingProgressBar = findViewById(R.id.saving_progress_bar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_file);
        // Converts 96 dp to pixels, for example 288 px at density 3.0.
        thumbnailSize = SystemUtil.dp2px(this, 96.0F);
        // Pages are numbered from 1 for queryVideoList2.
        currentPage = 1;
        isLoadingFinished = true;
        initView();
        FlurryAgent.logEvent("download_file");
    }

    public void savingVideo() {
        savingProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Maps result codes to messages: 0 success, 1 file already exists, 2 file not found, -1
     * failure, and any other value shows the literal "error".
     */
    public void saveVideoFinished(int result) {
        savingProgressBar.setVisibility(View.GONE);
        String msg;
        if (result == 0) {
            msg = getString(R.string.save_success);
        } else if (result == 1) {
            msg = getString(R.string.save_exist_file);
        } else if (result == 2) {
            msg = getString(R.string.save_not_exist);
        } else if (result == -1) {
            msg = getString(R.string.save_failed);
        } else {
            msg = "error";
        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
