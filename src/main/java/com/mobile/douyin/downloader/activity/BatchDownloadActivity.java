/*
 * Shows a creator's posts as a selectable list and drives their batch download. The first page
 * comes from cache.json in the app's external Movies directory. createData turns each entry of
 * "aweme_list" into a DLFile, and mList is shared with BatchAdapter. A BatchDownloadThread starts
 * paused, and the download button toggles it together with SingleDownloadThread's pause flag. When
 * the intent's vip extra is true, a background loop fetches more pages by putting maxCursor into
 * the request URL while isLoading is set, then posts each page to a main-looper Handler, which
 * appends the records and stores the next cursor. The threads receive this activity and use its
 * public methods.
 */
package com.mobile.douyin.downloader.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.adapter.BatchAdapter;
import com.mobile.douyin.downloader.bean.DLFile;
import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.thread.BatchDownloadThread;
import com.mobile.douyin.downloader.thread.SingleDownloadThread;
import com.mobile.douyin.downloader.util.Logger;
import com.mobile.douyin.downloader.util.SystemUtil;
import com.mobile.douyin.downloader.view.DownloadingProgress;
import com.mobile.douyin.downloader.view.template.NativeTemplateStyle;
import com.mobile.douyin.downloader.view.template.TemplateView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchDownloadActivity extends AppCompatActivity {

    private ListView listView;
    private String downloadDir;
    private BatchAdapter adapter;
    /**
     * Created paused in initView before refreshTips first reads it; shared by the download button,
     * refreshTips, clearFlags and finish.
     */
    private BatchDownloadThread batchDownloadThread;
    private int thumbnailSize;
    private int currentPage;
    private final int pageSize = 15;

    /**
     * Toggled by the title icon; passed to adapter.selectAll and used to pick the icon tint.
     */
    private boolean isSelectAll = false;
    /**
     * Paging cursor put into the request URL. onCreate replaces the "0" here with the intent's
     * max_cursor extra, and the Handler replaces it with each page's response value.
     */
    private String maxCursor = "0";
    /**
     * Volatile because the loader thread reads these while the UI thread writes them. isRun keeps
     * the loader alive until finish, and isLoading gates requests. isLoadingFinished, once set,
     * makes the load button show a toast instead of restarting.
     */
    private volatile boolean isRun = true, isLoading = false, isLoadingFinished = false;
    /**
     * Ensures the per-author folder step runs at most once, on the first page that has items.
     */
    private boolean isCreatedDir = false;

    /**
     * The same list instance is handed to the adapter, so addAll plus notifyDataSetChanged shows
     * new pages. Positions passed to startSingleDownloading index into it.
     */
    private List<DLFile> mList;

    /**
     * Read from the intent's vip extra. It decides whether every record is enabled or only the
     * first five per page, and whether the loader thread starts.
     */
    private boolean isVip;

    private ProgressBar savingProgressBar;

    /**
     * Parses one feed page into records. If a JSONException occurs, the records built before it
     * are returned, so an empty or malformed body (for example the empty string readFile returns
     * when the file is missing) gives an empty list.
     */
    private List<DLFile> createData(String jsonData) {
        List<DLFile> list = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(jsonData);
            JSONArray jsonArray = json.getJSONArray("aweme_list");
            int len = jsonArray.length();
            Logger.log("length===" + len);
            Logger.log("max_cursor==" + json.getString("max_cursor"));
            Logger.log("min_cursor==" + json.getString("min_cursor"));

            // On the first non-empty page, the download folder becomes a subfolder named after the
            // first item's author nickname after fileNameFilter cleans it. For example, media dir
            // /m and nickname abc give /m/abc. Later records in this and following pages carry
            // that path.
            if (!isCreatedDir && len > 0) {
                isCreatedDir = true;
                JSONObject tmp = jsonArray.getJSONObject(0);
                String nickname = SingleDownloadThread.fileNameFilter(tmp.getJSONObject("author").getString("nickname"));
                Logger.log("nickname===>>>>" + nickname);
                String dirName = downloadDir + "/" + nickname;
                File dir = new File(dirName);
                // The field switches to the subfolder only if it already exists or mkdir succeeds;
                // otherwise the base media directory is kept. mkdir creates only the last path
                // segment.
                if (!dir.isDirectory()) {
                    String info = "mkdir failed";
                    if (dir.mkdir()) {
                        downloadDir = dirName;
                        info = "mkdir success";
                    }
                    Logger.log(info);
                } else {
                    downloadDir = dirName;
                }
            }

            // Each item reads its fields by fixed keys and takes the first entry of each url_list.
            for (int i = 0; i < len; i++) {
                String avatar = jsonArray.getJSONObject(i).getJSONObject("author").getJSONObject("avatar_thumb").getJSONArray("url_list").get(0).toString();
                String uniqueId = jsonArray.getJSONObject(i).getJSONObject("author").getString("short_id");
                String nickname = jsonArray.getJSONObject(i).getJSONObject("author").getString("nickname");
                String uri = jsonArray.getJSONObject(i).getJSONObject("video").getJSONObject("origin_cover").getString("uri");
                Logger.log("uri===" + uri);
                long createTimestamps = 0L;
                // The upload time is the segment after the first underscore of the cover uri, in
                // seconds. For example, "a_1700_b" gives 1700, which becomes 1,700,000 ms below.
                // Without an underscore it stays 0.
                if (uri.contains("_")) createTimestamps = Long.parseLong(uri.split("_")[1]);

                String desc = jsonArray.getJSONObject(i).getString("desc");
                String coverImageUrl = jsonArray.getJSONObject(i).getJSONObject("video").getJSONObject("cover").getJSONArray("url_list").get(0).toString();
                String realVideoUrl = jsonArray.getJSONObject(i).getJSONObject("video").getJSONObject("play_addr").getJSONArray("url_list").get(0).toString();

                String id = jsonArray.getJSONObject(i).getString("aweme_id");
                String awemeType = jsonArray.getJSONObject(i).getString("aweme_type");
                int duration = jsonArray.getJSONObject(i).getJSONObject("video").getInt("duration");

                Logger.log("avatar===" + avatar);
                Logger.log("uniqueId===" + uniqueId);
                Logger.log("nickname===" + nickname);
                Logger.log("desc===" + desc);
                Logger.log("coverImageUrl===" + coverImageUrl);
                Logger.log("createTimestamps===" + createTimestamps);
                Logger.log("realVideoUrl===" + realVideoUrl);
                Logger.log("awemeType===" + awemeType);
                Logger.log("duration===" + duration);
                Logger.log("downloadDir===" + downloadDir);

                DLFile downloadFile = new DLFile();
                downloadFile.setId(0);
                downloadFile.setVideoId(id);
                downloadFile.setFileName(desc);
                downloadFile.setDownloadDir(downloadDir);
                downloadFile.setFilePath("downloadDir");
                downloadFile.setFileSize(1L);
                downloadFile.setDownloadVideoUrl(realVideoUrl);
                downloadFile.setThumbnailPath(coverImageUrl);
                downloadFile.setUserAvatarUrl(avatar);
                downloadFile.setUploadTime(createTimestamps * 1000L);
                downloadFile.setVideoDuration(duration);
                downloadFile.setShortUrl(id);
                downloadFile.setUserId(uniqueId);
                downloadFile.setUserName(nickname);
                downloadFile.setUserAvatarPath(avatar);
                downloadFile.setBgmPath(coverImageUrl);
                downloadFile.setCoverImagePath(coverImageUrl);
                downloadFile.setCoverImageUrl(coverImageUrl);
                downloadFile.setType(0);
                // Only aweme_type "4" is flagged as a video; every other type is flagged as
                // non-video.
                downloadFile.setVideo("4".equals(awemeType));
                downloadFile.setFavorite(false);
                downloadFile.setMediaData("");
                downloadFile.setImageTotal(0);
                downloadFile.setSortBy(0L);
                downloadFile.setDownloadStatus(0);
                downloadFile.setTips("Waiting download");
                // New rows start selected, so a fresh page is already queued.
                downloadFile.setSelected(true);
                // For non-VIP users, i restarts at 0 on every page, so each page enables its
                // indexes 0 to 4. A page of 15 enables 5 rows and disables 10.
                if (isVip) downloadFile.setEnable(true);
                else downloadFile.setEnable(i < 5);

                list.add(downloadFile);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_download);

        downloadDir = AppSetting.getMediaDir(this);
        isVip = getIntent().getBooleanExtra("vip", false);
        maxCursor = getIntent().getStringExtra("max_cursor");
        // Resets the loader flags so a new instance starts idle, with loading allowed.
        isRun = true;
        isLoading = false;
        isLoadingFinished = false;
        initView();

        // Ads depend on the stored VIP setting, not on the intent's vip extra used for paging.
        if (!AppSetting.getVIP(this)) {
            MobileAds.initialize(this);
            TemplateView template = findViewById(R.id.ad);
            AdLoader adLoader = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // The template view stays hidden until an ad arrives; it then becomes
                            // visible with a style whose background is a default ColorDrawable.
                            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable()).build();
                            template.setVisibility(View.VISIBLE);
                            template.setStyles(styles);
                            template.setNativeAd(nativeAd);
                        }
                    }).build();
            AdRequest adRequest = new AdRequest.Builder().build();
            adLoader.loadAd(adRequest);
        }
    }

    /**
     * Returns false whatever the state; the rest of the class reads the isVip field instead.
     */
    private boolean isVip() {
        return false;
    }

    /**
     * Reads cache.json and builds records much like createData. It skips the folder step, sets no
     * download directory, uses id 1 and size 100000, marks every item as a video, and uses the tip
     * "Waiting...". JSON errors return the records parsed so far.
     */
    private List<DLFile> parseHtml() {
        List<DLFile> list = new ArrayList<>();
        String str = readFile(getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/cache.json");
        try {
            JSONObject json = new JSONObject(str);
            JSONArray jsonArray = json.getJSONArray("aweme_list");
            int len = jsonArray.length();
            Logger.log("length===" + len);
            Logger.log("max_cursor==" + json.getString("max_cursor"));
            Logger.log("min_cursor==" + json.getString("min_cursor"));
            for (int i = 0; i < len; i++) {
                String avatar = jsonArray.getJSONObject(i).getJSONObject("author").getJSONObject("avatar_thumb").getJSONArray("url_list").get(0).toString();
                String uniqueId = jsonArray.getJSONObject(i).getJSONObject("author").getString("short_id");
                String nickname = jsonArray.getJSONObject(i).getJSONObject("author").getString("nickname");

                String uri = jsonArray.getJSONObject(i).getJSONObject("video").getJSONObject("origin_cover").getString("uri");
                Logger.log("uri===" + uri);
                long createTimestamps = 0L;
                if (uri.contains("_")) createTimestamps = Long.parseLong(uri.split("_")[1]);

                String desc = jsonArray.getJSONObject(i).getString("desc");
                String coverImageUrl = jsonArray.getJSONObject(i).getJSONObject("video").getJSONObject("cover").getJSONArray("url_list").get(0).toString();
                String realVideoUrl = jsonArray.getJSONObject(i).getJSONObject("video").getJSONObject("play_addr").getJSONArray("url_list").get(0).toString();

                String id = jsonArray.getJSONObject(i).getString("aweme_id");
                String awemeType = jsonArray.getJSONObject(i).getString("aweme_type");
                int duration = jsonArray.getJSONObject(i).getJSONObject("video").getInt("duration");

                Logger.log("avatar===" + avatar);
                Logger.log("uniqueId===" + uniqueId);
                Logger.log("nickname===" + nickname);
                Logger.log("desc===" + desc);
                Logger.log("coverImageUrl===" + coverImageUrl);
                Logger.log("createTimestamps===" + createTimestamps);
                Logger.log("realVideoUrl===" + realVideoUrl);
                Logger.log("awemeType===" + awemeType);
                Logger.log("duration===" + duration);

                JSONObject data = new JSONObject();
                data.put("unique_id", uniqueId);
                data.put("nickname", nickname);
                data.put("avatar", avatar);
                data.put("desc", desc);
                data.put("size", 0);
                data.put("image_url", coverImageUrl);
                data.put("bgm_url", "");
                // The same millisecond value is stored both as a formatted date and as a raw
                // number.
                data.put("created_time", SystemUtil.formatDate(createTimestamps * 1000L));
                data.put("created_timestamps", createTimestamps * 1000L);
                data.put("download_url", realVideoUrl);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", 0);
                jsonObject.put("info", data);

                DLFile downloadFile = new DLFile();
                downloadFile.setId(1);
                downloadFile.setVideoId(id);
                downloadFile.setFileName(desc);
                downloadFile.setFilePath("downloadDir");
                downloadFile.setFileSize(100000L);
                downloadFile.setDownloadVideoUrl(realVideoUrl);
                downloadFile.setThumbnailPath(coverImageUrl);
                downloadFile.setUserAvatarUrl(avatar);
                downloadFile.setUploadTime(createTimestamps * 1000L);
                downloadFile.setVideoDuration(duration);
                downloadFile.setShortUrl(id);
                downloadFile.setUserId(uniqueId);
                downloadFile.setUserName(nickname);
                downloadFile.setUserAvatarPath(avatar);
                downloadFile.setBgmPath(coverImageUrl);
                downloadFile.setCoverImagePath(coverImageUrl);
                downloadFile.setCoverImageUrl(coverImageUrl);
                downloadFile.setType(0);
                downloadFile.setVideo(true);
                downloadFile.setFavorite(false);
                downloadFile.setMediaData("");
                downloadFile.setImageTotal(0);
                downloadFile.setSortBy(0L);
                downloadFile.setDownloadStatus(0);
                downloadFile.setTips("Waiting...");
                downloadFile.setSelected(true);
                if (isVip) downloadFile.setEnable(true);
                else downloadFile.setEnable(i < 5);

                list.add(downloadFile);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Joins lines with no separator, which leaves a single-line JSON body intact. On IOException,
     * such as a missing file, it returns whatever was read, which is the empty string when opening
     * fails.
     */
    public static String readFile(String pathName) {
        StringBuilder data = new StringBuilder();
        try {
            FileInputStream fis = new FileInputStream(pathName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    private void initView() {
        // This local shadows the field, so the adapter gets the base media directory, while
        // records from createData carry the field's possibly per-author path.
        String downloadDir = AppSetting.getMediaDir(this);
        AppSetting.getThumbnailDir(this);

        ImageView backButton = findViewById(R.id.title_back);
        backButton.setOnClickListener(v -> finish());

        ImageView titleSelectAll = findViewById(R.id.title_select_all);
        titleSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSelectAll = !isSelectAll;
                adapter.selectAll(isSelectAll);
                // Grey tint while everything is selected, white otherwise.
                if (isSelectAll) titleSelectAll.setColorFilter(Color.argb(255, 204, 204, 204));
                else titleSelectAll.setColorFilter(Color.argb(255, 255, 255, 255));
            }
        });

        // The first page is loaded before the adapter and Handler are built, because both work on
        // this same mList.
        mList = createData(readFile(getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/cache.json"));
        adapter = new BatchAdapter(this, R.layout.adapter_file, mList, downloadDir);
        listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        batchDownloadThread = new BatchDownloadThread(this);
        batchDownloadThread.setPause(true);
        // Started paused, so nothing downloads until the download button is pressed.
        batchDownloadThread.start();

        TextView startLoadingButton = findViewById(R.id.start_loading);
        // The loading state is tracked by comparing the button text with string resources. Non-VIP
        // users only get a toast, since no loader thread runs for them.
        startLoadingButton.setOnClickListener(v -> {
            if (isVip) {
                String text = startLoadingButton.getText().toString();
                if (text.equals(getString(R.string.batch_loading_all))) {
                    // Once a load has reached its end, pressing again only shows a toast.
                    if (isLoadingFinished) {
                        Toast.makeText(this, getString(R.string.batch_is_loading_finished), Toast.LENGTH_LONG).show();
                    } else {
                        startLoadingButton.setText(R.string.batch_stopping_all);
                        isLoading = true;
                    }
                } else if (text.equals(getString(R.string.batch_stopping_all))) {
                    startLoadingButton.setText(R.string.batch_loading_all);
                    isLoading = false;
                }
            } else {
                Toast.makeText(BatchDownloadActivity.this, getString(R.string.batch_is_not_vip), Toast.LENGTH_LONG).show();
            }
        });

        TextView startDownloadButton = findViewById(R.id.start_download);
        startDownloadButton.setOnClickListener(v -> {
            // Pauses or resumes the queue and any running single download together, then flips the
            // label to match.
            if (batchDownloadThread.isPause()) {
                batchDownloadThread.setPause(false);
                SingleDownloadThread.pauseSingleThread(false);
                startDownloadButton.setText(getString(R.string.batch_cancel_download_btn));
            } else {
                batchDownloadThread.setPause(true);
                SingleDownloadThread.pauseSingleThread(true);
                startDownloadButton.setText(getString(R.string.batch_download_btn));
            }
        });

        // Rebuilds the URL as a format pattern. Any parameter containing max_cursor becomes
        // max_cursor=%s, and % in the others is doubled so String.format keeps it. For example,
        // "h?a=1&max_cursor=0&s=%2F" becomes "h?a=1&max_cursor=%s&s=%%2F", and formatting with
        // "99" gives "h?a=1&max_cursor=99&s=%2F". If no parameter matches, the extra argument is
        // ignored and every request is the same.
        String url = getIntent().getStringExtra("url");
        String[] queryList = url.split("&");
        int len = queryList.length;
        StringBuilder queryStr = new StringBuilder();
        for (String s : queryList) {
            if (s.contains("max_cursor")) {
                queryStr.append("max_cursor=%s&");
            } else {
                queryStr.append(s.replace("%", "%%")).append("&");
            }
        }
        String query = queryStr.toString();
        // Drops the trailing & that the loop adds after the last parameter.
        String newUrl = query.substring(0, query.length() - 1);
        Logger.log("final old url===" + url);
        Logger.log("final url===" + newUrl);
        Logger.log("final request url ===" + String.format(Locale.getDefault(), newUrl, maxCursor));

        // Runs on the main looper. A what 0 message carries the page body in obj and the next
        // cursor in its Bundle; arg1 is only logged. The order matters: records are appended, the
        // adapter is notified, the cursor is stored for the next request, and then the tips are
        // refreshed.
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    Logger.log("msg.what===" + msg.arg1);
                    String content = (String) msg.obj;
                    mList.addAll(createData(content));
                    adapter.notifyDataSetChanged();
                    // The loader does not wait for this update; it only sleeps 2 s before building
                    // its next request from maxCursor.
                    maxCursor = msg.getData().getString("max_cursor");

                    refreshTips();
                }
                return false;
            }
        };
        Handler handler = new Handler(getMainLooper(), callback);
        // The outer loop keeps the thread alive until finish clears isRun. The inner loop sends
        // one request per pass while isLoading is true.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String content;
                int responseCode;
                StringBuilder post_result;
                while (isRun) {
                    while (isLoading) {
                        try {
                            String url = String.format(Locale.getDefault(), newUrl, maxCursor);
                            Logger.log("new url===" + url);
                            URL _url = new URL(url);
                            post_result = new StringBuilder();
                            HttpURLConnection httpURLConnection = (HttpURLConnection) _url.openConnection();
                            // 请求方法
                            httpURLConnection.setRequestMethod("GET");
                            //连接
                            httpURLConnection.connect();
                            responseCode = httpURLConnection.getResponseCode();
                            Logger.log("ResponseCode=" + responseCode);
                            // A non-200 response leaves the body empty, so the JSONObject parse
                            // below throws and the catch ends loading.
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                InputStream inputStream = httpURLConnection.getInputStream();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                                String line = "";
                                while ((line = reader.readLine()) != null) {
                                    post_result.append(line);
                                }
                                Logger.log("post_result=" + post_result);
                                reader.close();
                            }
                            content = post_result.toString();

                            JSONObject jsonObject = new JSONObject(content);
                            String newMaxCursor = jsonObject.getString("max_cursor");
                            boolean hasMore = jsonObject.getBoolean("has_more");
                            Bundle bundle = new Bundle();
                            bundle.putString("max_cursor", newMaxCursor);
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            // arg1 is 0 when more pages exist and -1 on the last page.
                            msg.arg1 = hasMore ? 0 : -1;
                            msg.obj = content;
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                            Logger.log("maxCursor====" + newMaxCursor + "==hasMore==" + hasMore);

                            Thread.sleep(2000);

                            // Loading stops after this page when there are no more pages or the
                            // user is not VIP. isLoadingFinished then blocks the button from
                            // restarting it.
                            if (!hasMore || !isVip) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startLoadingButton.setText(R.string.batch_loading_all);
                                    }
                                });
                                isLoadingFinished = true;
                                isLoading = false;
                                break;
                            }
                        } catch (IOException | InterruptedException | JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(() -> startLoadingButton.setText(R.string.batch_loading_all));
                            isLoading = false;
                        }
                    }
                }
            }
        };
        // The loader thread runs only for VIP intents; without it, isLoading has no effect.
        if (isVip) {
            new Thread(runnable).start();
        }
        refreshTips();
    }

    /**
     * Touches a view, so it must run on the main thread; it is called from initView and the
     * Handler callback.
     */
    public void refreshTips() {
        ((TextView) findViewById(R.id.downloading_tips)).setText(batchDownloadThread.getTotalDownloaded());
    }

    /**
     * Releases the keep-screen-on flag set in startSingleDownloading, but only when the batch
     * thread reports its last item.
     */
    public void clearFlags() {
        if (batchDownloadThread.isLastItem()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Passes a row's status change to the adapter.
     */
    public void refresh(int position, int downloadStatus) {
        adapter.refresh(position, downloadStatus);
    }

    /**
     * Everything is posted to the UI thread because it sets window flags and looks up list rows.
     * It marks the record as status 1, finds that row's progress view and starts a
     * SingleDownloadThread bound to it. The screen is kept on while downloads run.
     */
    public void startSingleDownloading(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                DLFile downloadFile = mList.get(position);
                downloadFile.setDownloadStatus(1);
                mList.set(position, downloadFile);
                // For a row that is off screen, getViewByPosition builds a detached view through
                // the adapter, so that download's progress is drawn on a view that is not shown.
                View view = getViewByPosition(position, listView);
                Logger.log("view child===" + view);
                DownloadingProgress progressBar = view.findViewById(R.id.downloading_progress_bar);
                SingleDownloadThread singleDownloadThread = new SingleDownloadThread(BatchDownloadActivity.this, progressBar, downloadFile, position);
                singleDownloadThread.start();
                adapter.notifyDataSetChanged();
                Logger.log("downloading===position==" + position + "==url==" + downloadFile.getDownloadVideoUrl());
            }
        });
    }

    // 在给定的ListView 中，获取指定位置position 的View
    public View getViewByPosition(int position, ListView listView) {
        // For example, with first visible position 10 and 6 children, last is 15, so position 12
        // maps to child index 2.
        final int first = listView.getFirstVisiblePosition();
        final int last = first + listView.getChildCount() - 1;
        if (position >= first && position <= last)
            return listView.getChildAt(position - first); // 如果该项部份或全部可见
        else
            return listView.getAdapter().getView(position, null, listView);
    }

    /**
     * Clearing isLoading exits the inner request loop and clearing isRun ends the outer one; the
     * batch thread is told to stop as well.
     */
    @Override
    public void finish() {
        super.finish();
        isRun = false;
        isLoading = false;
        batchDownloadThread.setStop(true);
    }

    /**
     * Returns the live list shared with the adapter, so changes made through it affect the
     * displayed rows.
     */
    public List<DLFile> getVideoList() {
        return mList;
    }
}
