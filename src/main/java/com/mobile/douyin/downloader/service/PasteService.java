/*
 * Runs a floating overlay button that reads a share link from the clipboard and queues it for
 * download. A tap pulls a link out of the clipboard text, rejects it if it is already pending or
 * already dispatched, and appends a DLFile to pendingFiles. A background thread started in
 * onCreate takes the head of that queue, resolves it through HttpUtil into JSON, fills in metadata
 * and file paths, and posts the result to a main-thread Handler. That Handler either starts a
 * video or photo download thread and moves the link to finishedUrls, or shows the error and drops
 * the link. The static flags and counters are shared between the UI, the worker thread and other
 * classes, and onCreate must run before the static queue helpers because it creates both lists.
 */
package com.mobile.douyin.downloader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.bean.DLFile;
import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.thread.DownloadPhotoServiceThread;
import com.mobile.douyin.downloader.thread.DownloadServiceThread;
import com.mobile.douyin.downloader.thread.LoggerThread;
import com.mobile.douyin.downloader.util.ClipBoardUtil;
import com.mobile.douyin.downloader.util.HttpUtil;
import com.mobile.douyin.downloader.util.Logger;
import com.mobile.douyin.downloader.util.MD5;
import com.mobile.douyin.downloader.util.SystemUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PasteService extends Service {
    View floatView;
    Button pasteButton;
    TextView tipsView;
    /**
     * Time of the last ACTION_UP in milliseconds, zero until the first tap; used for double-tap
     * detection, delayed-tip suppression and the idle timeout in processQueue.
     */
    long lastClickTime = 0;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    /**
     * Link of the most recently dispatched file; cancelDownload uses it to know which link to
     * drop.
     */
    String shortUrl;
    String mediaDir;
    String thumbnailDir;
    private Handler handler;

    private static List<String> finishedUrls; // 已提交下载的url集合，防止重复下载
    private static List<DLFile> pendingFiles; // 等待下载的 dlfile 集合

    public static boolean running; // 服务是否已经启动
    public static volatile boolean exited; // 服务是否已退出
    public static volatile boolean downloading; // 是否正在下载
    public static int pendingCount; // 总的下载数
    public static int doneCount; // 已下载数

    /**
     * Runs on the main looper. what 0 carries a resolved DLFile; any other value (the worker sends
     * -1 for a server-side error and -2 for unparsable JSON) carries a DLFile plus a "msg" string
     * in the data Bundle.
     */
    private final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                final DLFile dlFile = (DLFile) msg.obj;
                shortUrl = dlFile.getShortUrl();
                // Directories are read again from settings here, so a change made after onCreate
                // applies to the next download.
                mediaDir = AppSetting.getMediaDir(getApplicationContext());
                thumbnailDir = AppSetting.getThumbnailDir(getApplicationContext());
                Thread thread;
                // isVideo was set by the worker from a non-empty "vid" field, so an empty vid
                // routes to the photo thread.
                if (dlFile.isVideo()) {
                    DownloadServiceThread serviceThread = new DownloadServiceThread(PasteService.this.getApplicationContext(),
                            pasteButton, tipsView, dlFile);
                    serviceThread.setDownloadMediaDir(mediaDir);
                    serviceThread.setThumbnailDir(thumbnailDir);
                    thread = serviceThread;
                } else {
                    DownloadPhotoServiceThread serviceThread = new DownloadPhotoServiceThread(PasteService.this.getApplicationContext(),
                            pasteButton, tipsView, dlFile);
                    serviceThread.setDownloadMediaDir(mediaDir);
                    serviceThread.setThumbnailDir(thumbnailDir);
                    thread = serviceThread;
                }
                thread.start();
                // Removing the link from pendingFiles here is what lets the worker move on to the
                // next head of the queue.
                onDownloadFinished(dlFile);
            } else {
                String message = msg.getData().getString("msg");
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                DLFile badFileInfo = (DLFile) msg.obj;
                // Dropping the failed link lets the same link be pasted again, because it was
                // never added to finishedUrls.
                removePendingByUrl(badFileInfo.getShortUrl());
            }
            return false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A synchronized list, because the worker thread reads it while the main thread adds and
        // removes entries.
        pendingFiles = Collections.synchronizedList(new ArrayList<DLFile>());
        finishedUrls = new ArrayList<String>();
        running = true;
        exited = false;
        downloading = false;
        pendingCount = 0;
        doneCount = 0;
        pendingFiles.clear();

        mediaDir = AppSetting.getMediaDir(PasteService.this);
        thumbnailDir = AppSetting.getThumbnailDir(PasteService.this);

        // Pixel size depends on density; at density 3.0 the window is 300 by 390 pixels.
        int clickButtonWidth = dpToPx(getApplicationContext(), 100);
        int clickButtonHeight = dpToPx(getApplicationContext(), 130);
        int screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        int ltX = AppSetting.getFloatingX(getApplicationContext());
        int ltY = AppSetting.getFloatingY(getApplicationContext());

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;// 此处设置位图效果为透明
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 设置window宽、高、坐标
        layoutParams.width = clickButtonWidth;
        layoutParams.height = clickButtonHeight;
        // A saved coordinate of 0 counts as unset. With a 1080-pixel-wide screen and a 300-pixel
        // button, the default x is 780, which puts the button on the right edge.
        if (ltX != 0) {
            layoutParams.x = ltX;
        } else {
            layoutParams.x = screenWidth - clickButtonWidth;
        }
        if (ltY != 0) {
            layoutParams.y = ltY;
        } else {
            // Centers vertically: on a 2340-pixel screen with a 390-pixel button, y = 1170 - 195 =
            // 975.
            layoutParams.y = screenHeight / 2 - clickButtonHeight / 2;
        }
        // Bound to the main looper so messageCallback can update the views and show toasts even
        // though the messages come from the worker thread.
        handler = new Handler(getApplicationContext().getMainLooper(), messageCallback);
        // 后台线程处理下载队列
        new Thread(() -> {
            processQueue();
        }).start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting exited ends both loops in processQueue, and clearing the cancel flag leaves
        // DownloadServiceThread ready for a later start.
        running = false;
        exited = true;
        downloading = false;
        pendingCount = 0;
        doneCount = 0;
        finishedUrls.clear();
        pendingFiles.clear();
        DownloadServiceThread.setCancel(false);
        Logger.log("onDestroy now!!!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The overlay is inflated and added on each start command, not in onCreate, so the
        // permission check runs each time.
        showFloatView();
        return super.onStartCommand(intent, flags, startId);
    }

    private void showFloatView() {
        // 1. 先做个检测
        boolean floatPermission = hasOverlayPermission(this);
        if (floatPermission)  {
            // 显示一个悬浮窗
            floatView = LayoutInflater.from(this).inflate(R.layout.service_paste, null);
            pasteButton = floatView.findViewById(R.id.paste); // 按钮
            tipsView = floatView.findViewById(R.id.download_tips); // 提示框

            tipsView.setOnClickListener(this::onTipClick);
            // The view is added with the layoutParams built in onCreate, and the touch listener
            // below moves the same params object.
            windowManager.addView(floatView, layoutParams);
            pasteButton.setOnTouchListener(new FloatingTouchListener());
            floatView.setFocusableInTouchMode(true);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_permission_denied),
                    Toast.LENGTH_LONG).show();
            // Stopping here leads to onDestroy, which sets exited and ends the worker thread
            // started in onCreate.
            stopSelf();
        }
    }

    /**
     * Tells drags, single taps and double taps apart using raw screen coordinates, so moving the
     * window does not shift the reference point.
     */
    private class FloatingTouchListener implements View.OnTouchListener {

        private int downX;// 手指第一次落点的X坐标
        private int downY;// 手指第一次落点的Y坐标
        private int lastX;// 移动式动态更新手指的X坐标
        private int lastY;// 移动式动态更新手指的Y坐标

        private boolean doubleTapped = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            long currentMS;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // 判断拖动还是点击
                    //记录按下时各个位置
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    downX = lastX;
                    downY = lastY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int preLX = lastX, preLY = lastY; // 前一个位置
                    int dx = (int) event.getRawX(); // 当前手指位置
                    int dy = (int) event.getRawY();

                    // The window moves by the finger's delta since the last event. A finger going
                    // from x 500 to 520 adds 20 to layoutParams.x.
                    layoutParams.x += dx - preLX; // 改变位置
                    layoutParams.y += dy - preLY;

                    lastX = dx;
                    lastY = dy;
                    windowManager.updateViewLayout(floatView, layoutParams);    //更新视图位置
                    break;
                case MotionEvent.ACTION_UP:
                    // 双击关闭悬浮窗，单击粘贴
                    currentMS = System.currentTimeMillis();
                    // Two releases less than 300 ms apart close the overlay. lastClickTime is
                    // updated on every release, so a drag followed quickly by a tap also counts.
                    if (currentMS - lastClickTime < 300) { // 双击事件
                        removeFloatView();
                        doubleTapped = true;
                    } else if (!doubleTapped && Math.abs(downX - lastX) <= 10 && Math.abs(
                            downY - lastY) <= 10) {
                        lastClickTime = currentMS;
                        handlePaste();
                    }
                    lastClickTime = currentMS;
                    // The position is saved on every release, and onCreate reads it back for the
                    // next start.
                    AppSetting.setFloatingX(getApplicationContext(), layoutParams.x);
                    AppSetting.setFloatingY(getApplicationContext(), layoutParams.y);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    pasteButton.performClick();
                    break;
            }
            // Returning false leaves the event unconsumed for the button's own handling.
            return false;
        }
    }

    /**
     * Below API 23, overlay permission is granted at install time, so no check is needed.
     */
    public static boolean hasOverlayPermission(Context context) {
        int sdkVer = Build.VERSION.SDK_INT;
        // 23 是 6.0 的版本
        if (sdkVer < 23) {
            return true;
        }
        // From API 27 on, canDrawOverlays is relied on alone. On API 23 to 26, a false result
        // falls through to the probe below.
        if (sdkVer >= 27) {
            return Settings.canDrawOverlays(context);
        } else {
            if (Settings.canDrawOverlays(context)) return true;
            // Probes by adding and removing a zero-size, untouchable view. If the window manager
            // accepts it, permission is treated as granted, and any exception counts as denied.
            try {
                WindowManager mgr = (WindowManager) context.getSystemService(WINDOW_SERVICE);
                if (mgr == null) return false;
                View viewToAdd = new View(context);
                WindowManager.LayoutParams params;
                // API 26 requires TYPE_APPLICATION_OVERLAY, while API 23 to 25 use
                // TYPE_SYSTEM_ALERT.
                if (Build.VERSION.SDK_INT >= 26) {
                    params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            PixelFormat.TRANSPARENT);
                } else {
                    params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            PixelFormat.TRANSPARENT);
                }
                viewToAdd.setLayoutParams(params);
                mgr.addView(viewToAdd, params);
                mgr.removeView(viewToAdd);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

    }

    /**
     * Extracts one link from the clipboard and queues it. Every outcome is reported through a
     * message posted 600 ms later, which a further tap in between can suppress.
     */
    private void handlePaste() {
        String string = ClipBoardUtil.paste(getApplicationContext());
        String dyUrl = string.trim();
        String matchedDyUrl = "";
        Handler handler;
        // An empty clipboard also leaves matchedDyUrl empty, so the prefix check below queues the
        // invalid-URL toast as well.
        if ("".equals(dyUrl)) {
            // 剪切板里面为空，显示提示.
            handler = new Handler();
            handler.postDelayed(this::showEmptyClipboardToast, 600);
        } else {
            // 从剪切板里面筛选url

            Pattern urlPattern = Pattern.compile("https://v.douyin.com/[a-zA-Z0-9]+",
                    Pattern.CASE_INSENSITIVE);
            Matcher urlMatcher = urlPattern.matcher(string);
            // Only the first short link found in the text is used; any further links are ignored.
            if (urlMatcher.find()) {
                matchedDyUrl = urlMatcher.group();
            }
            // The generic pattern is tried only when no short link was found. The prefix check
            // below accepts only the two short-link hosts.
            Pattern urlPatternGeneric = Pattern.compile(
                    "https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]",
                    Pattern.CASE_INSENSITIVE);
            Matcher urlMatcherGeneric = urlPatternGeneric.matcher(string);
            if ("".equals(matchedDyUrl) && urlMatcherGeneric.find()) {
                matchedDyUrl = urlMatcherGeneric.group();
            }
        }
        // The check runs on the matched text rather than the whole clipboard, so a share message
        // with surrounding words still passes when it contains a short link.
        if (!matchedDyUrl.startsWith("https://v.douyin.com/") && !matchedDyUrl.startsWith(
                        "https://www.iesdouyin.com/")) {
            handler = new Handler();
            handler.postDelayed(this::showInvalidUrlToast, 600);
        }else if (!addPendingUrl(matchedDyUrl)) {
            handler = new Handler();
            handler.postDelayed(this::showDuplicateToast, 600);
        }else {
            handler = new Handler();
            handler.postDelayed(this::showDownloadingTip, 600);
        }
    }

    private void removeFloatView() {
        // stopSelf leads to onDestroy, which sets exited and lets the worker thread end.
        stopSelf();
        windowManager.removeView(floatView);
    }

    private void onTipClick(View view) {
        cancelDownload();
    }

    private void showInvalidUrlToast() {
        // Shown only if no tap came after the one that scheduled it. A tap at 0 ms and another at
        // 200 ms leave 400 ms by 600 ms, so only the later tap's message can appear.
        if (System.currentTimeMillis() - lastClickTime > 600) {
            Toast.makeText(getApplicationContext(),
                    getApplicationContext().getString(R.string.invalid_url), Toast.LENGTH_LONG).show();
        }
    }

    private void showDownloadingTip() {
        if (System.currentTimeMillis() - lastClickTime > 600) {
            tipsView.setText(R.string.start_downloading);
        }
    }

    private void showDuplicateToast() {
        if (System.currentTimeMillis() - lastClickTime > 600) {
            Toast.makeText(getApplicationContext(),
                    getApplicationContext().getString(R.string.duplicate_url), Toast.LENGTH_LONG).show();
        }
    }

    private void showEmptyClipboardToast() {
        if (System.currentTimeMillis() - lastClickTime > 600) {
            Toast.makeText(getApplicationContext(),
                    getApplicationContext().getString(R.string.clipboard_is_empty), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns false if the link is already waiting in pendingFiles or was already dispatched
     * (finishedUrls). A new link is appended with only its URL set; the worker fills in the rest.
     */
    private boolean addPendingUrl(String matchedDyUrl) {
        boolean fin = true;

        for (DLFile df : pendingFiles) {
            if (df.getShortUrl().equals(matchedDyUrl)) {
                fin = false;
                break;
            }
        }
        for (String url : finishedUrls) {
            if (url.equals(matchedDyUrl)) {
                fin = false;
                break;
            }
        }
        if (fin) {
            // 未下载过的，添加它
            DLFile dlFile = new DLFile();
            dlFile.setShortUrl(matchedDyUrl);
            pendingFiles.add(dlFile);

            // Setting downloading wakes the worker's inner loop, and clearing the cancel flag
            // undoes an earlier cancelDownload.
            pendingCount++;
            downloading = true;
            DownloadServiceThread.setCancel(false);
        }
        return fin;
    }

    // 线程--处理队列
    private void processQueue() {
        // Runs on its own thread until onDestroy sets exited, or until it hands the idle removal
        // of the float view to the main thread. The inner loop only works while
        // downloading is set, which addPendingUrl sets and cancelDownload clears.
        while (!exited) {

            // The head of the queue is not removed here. The main-thread callback removes it
            // through onDownloadFinished or removePendingByUrl.
            while (!exited && downloading) {
                DLFile fileInfo = null;
                // The lock keeps the size check and the get atomic against removals made on the
                // main thread.
                synchronized (pendingFiles) {
                    if (pendingFiles.size() > 0) {
                        fileInfo = pendingFiles.get(0);
                    }
                }
                if (fileInfo != null) {
                    String dyUrl = fileInfo.getShortUrl();
                    Message message = handler.obtainMessage();
                    // Network resolution happens on this thread, never on the main looper.
                    String result = HttpUtil.parseShortUrlByLocalhost(dyUrl);
                    Bundle data = new Bundle();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("result");
                        // A nonzero "result" is an error whose "msg" is shown to the user
                        // unchanged.
                        if (code != 0) {
                            message.what = -1;
                            message.obj = fileInfo;
                            data.putString("msg", jsonObject.getString("msg"));
                            message.setData(data);
                        } else {
                            JSONObject info = jsonObject.getJSONObject("info");
                            Map<String, String> videoInfo = new HashMap<>();
                            videoInfo.put("aweme_id", info.getString("aweme_id")); // 视频Id
                            videoInfo.put("image_size", info.getInt("image_size") + "");
                            videoInfo.put("image_list", info.getString("image_list"));
                            videoInfo.put("unique_id", info.getString("unique_id"));
                            videoInfo.put("nickname", info.getString("nickname"));
                            videoInfo.put("avatar", info.getString("avatar")); // 用户头像
                            videoInfo.put("desc", info.getString("desc"));
                            videoInfo.put("size", "" + info.getInt("size")); // 视频大小
                            videoInfo.put("image_url", info.getString("image_url"));
                            videoInfo.put("bgm_url", info.getString("bgm_url"));
                            videoInfo.put("created_time", info.getString("created_time"));
                            videoInfo.put("created_timestamps", info.getString("created_timestamps"));
                            videoInfo.put("download_url", info.getString("download_url"));
                            videoInfo.put("vid", info.getString("vid"));
                            String userId = videoInfo.get("unique_id"); // 用户唯一id
                            fileInfo.setUserId(userId);
                            fileInfo.setUserName(videoInfo.get("nickname")); // 用户昵称
                            fileInfo.setUserAvatarUrl(videoInfo.get("avatar")); // 用户头像
                            fileInfo.setDescription(videoInfo.get("desc")); // 视频描述
                            // The size and timestamp strings are parsed as long; a non-numeric
                            // timestamp throws NumberFormatException, which the JSONException
                            // handler below does not catch.
                            fileInfo.setFileSize(Long.parseLong(Objects.requireNonNull(videoInfo.get("size"))));
                            fileInfo.setCoverImageUrl(videoInfo.get("image_url")); // 视频封面url
                            fileInfo.setBgmPath(videoInfo.get("bgm_url")); // 背景音频url
                            fileInfo.setUploadTime(
                                    Long.parseLong(Objects.requireNonNull(videoInfo.get("created_timestamps"))));
                            fileInfo.setDownloadVideoUrl(
                                    videoInfo.get("download_url")); // 视频下载url
                            // An empty "vid" marks a photo post, and image_size and image_list
                            // then describe its images.
                            fileInfo.setVideo(!"".equals(info.getString("vid")));
                            fileInfo.setImageTotal(info.getInt("image_size"));
                            fileInfo.setImageListUrl(info.getString("image_list"));

                            // The raw description is kept as the display name, while the sanitized
                            // version built next is used only in paths.
                            String fileName = fileInfo.getDescription();
                            fileInfo.setFileName(fileName);
                            fileName = buildFileName(fileInfo, fileName);
                            // Both media kinds get a .mp4 path. The thumbnail and cover names are
                            // the MD5 of this path, so the same save path always maps to the same
                            // image files.
                            String savePath = mediaDir + "/" + fileName + ".mp4";
                            fileInfo.setFilePath(savePath);
                            fileInfo.setThumbnailPath(
                                    thumbnailDir + "/" + MD5.md5(savePath) + ".jpg");
                            fileInfo.setCoverImagePath(
                                    thumbnailDir + "/cover_" + MD5.md5(savePath) + ".jpg");

                            data.putString("msg", "success");
                            message.setData(data);
                            message.what = 0;
                            message.obj = fileInfo;
                        }
                        handler.sendMessage(message);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        message.what = -2;
                        message.obj = fileInfo;
                        data.putString("msg",
                                getApplicationContext().getString(R.string.network_unable_download_error));
                        message.setData(data);
                        handler.sendMessage(message);
                    }
                    // The pause gives the main-thread callback time to remove the head before the
                    // next pass reads pendingFiles again.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs only when the inner loop is idle. After 120 minutes with no tap (7,200,000 ms),
            // the overlay is removed on the main thread and this thread ends.
            if (lastClickTime > 0) {
                long currentMS = System.currentTimeMillis();
                if (currentMS - lastClickTime > 120 * 60 * 1000) {// 120分钟后停止
                    handler.post(this::removeFloatView);
                    return;
                }
            }
        }
    }

    /**
     * Acts only while downloading is set. It clears that flag to idle the worker, signals the
     * running download thread to cancel, and rolls back the last dispatched link.
     */
    private void cancelDownload() {
        if (downloading) {
            downloading = false;
            DownloadServiceThread.setCancel(true);
            tipsView.setText(getApplicationContext().getString(R.string.service_download_canceled));
            // Removing the link from finishedUrls lets the same link be pasted and downloaded
            // again.
            removePendingByUrl(shortUrl);
            finishedUrls.remove(shortUrl);
            // Both counters are floored at zero, so repeated cancels never make them negative.
            if (pendingCount > 0) {
                pendingCount--;
            }
            if (doneCount > 0) {
                doneCount--;
            }
        }
    }

    /**
     * Removes every entry with the given link, not just the first, and needs pendingFiles to have
     * been created by onCreate.
     */
    public static void removePendingByUrl(String shortUrl) {
        // 倒序遍历，删除元素后不会越界
        for (int i = pendingFiles.size() - 1; i >= 0; i--) {
            DLFile df = pendingFiles.get(i);
            if (df.getShortUrl().equals(shortUrl)) {
                pendingFiles.remove(df);
            }
        }
    }

    public static int dpToPx(Context ctx, float dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 100 dp at density 2.75 gives
        // 275.5, which becomes 275.
        return (int) (dp * density + 0.5f);
    }

    public static int getDoneCount() {
        return doneCount;
    }

    public static int getPendingCount() {
        return pendingCount;
    }

    /**
     * Keeps runs of letters, digits, CJK ideographs and commas, joined by spaces. "Hello! 世界 #tag"
     * becomes "Hello 世界 tag " before SystemUtil.fileNameFilter runs.
     */
    public static String buildFileName(DLFile dlFile, String description) {
        Pattern pat = Pattern.compile("[a-zA-Z0-9\\u4e00-\\u9fa5,，]+", Pattern.CASE_INSENSITIVE);
        Matcher mat = pat.matcher(description);
        StringBuilder splitWords = new StringBuilder();
        while(mat.find()) {
            splitWords.append(mat.group()).append(" ");
        }
        String allWords = splitWords.toString();
        String fileName = SystemUtil.fileNameFilter(allWords);
        // If nothing usable remains, falls back to the user name plus the formatted upload time,
        // so the worker must set both before calling this.
        if (fileName.equals("")) {
            fileName = dlFile.getUserName()+"_"+SystemUtil.formatDatetime(dlFile.getUploadTime());
        }
        return fileName;
    }

    /**
     * 下载线程启动后，将文件移出等待队列并保存下载记录
     */
    public void onDownloadFinished(DLFile dlFile) {
        // Called when the download thread starts, so doneCount counts dispatched files, and adding
        // the link to finishedUrls blocks pasting it again.
        doneCount++;
        removePendingByUrl(dlFile.getShortUrl()); // 从下载队列中删除
        finishedUrls.add(dlFile.getShortUrl());
        new LoggerThread(getApplicationContext(), dlFile.getShortUrl(), "*" +dlFile.getFileName()).start();
    }
}
