/*
 * Turns a pasted share link into a downloadable post: the link is loaded in a WebView, the
 * rendered HTML is pushed back through a JavaScript bridge into DouyinParser, and a non-null
 * result map fills the result card and the shared videoFile record. The download button then
 * starts either DownloadThread or DownloadPhotoThread, and progress codes come back through
 * handleDownloadMessage. Fields such as videoFile, downloadUrl, parseDone, loading and
 * autoDownloaded carry state between the bridge callbacks, the UI handlers and the download step.
 * On the first start in a process it may register the install and convert or upgrade the local
 * video database, and non-VIP users get a banner ad.
 */
package com.mobile.douyin.downloader;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.Activity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.mobile.douyin.downloader.activity.AboutActivity;
import com.mobile.douyin.downloader.activity.AdsActivity;
import com.mobile.douyin.downloader.activity.CheckIPActivity;
import com.mobile.douyin.downloader.activity.DownloadedFileActivity;
import com.mobile.douyin.downloader.activity.HelpActivity;
import com.mobile.douyin.downloader.activity.NotInstalledActivity;
import com.mobile.douyin.downloader.activity.PaymentActivity;
import com.mobile.douyin.downloader.activity.PhotoActivity;
import com.mobile.douyin.downloader.activity.SettingsActivity;
import com.mobile.douyin.downloader.activity.VipActivity;
import com.mobile.douyin.downloader.bean.DLFile;
import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.thread.DouyinParser;
import com.mobile.douyin.downloader.thread.DownloadPhotoThread;
import com.mobile.douyin.downloader.thread.DownloadThread;
import com.mobile.douyin.downloader.thread.LoggerThread;
import com.mobile.douyin.downloader.thread.RegisterThread;
import com.mobile.douyin.downloader.thread.UpgradeDatabaseThread;
import com.mobile.douyin.downloader.util.ClipBoardUtil;
import com.mobile.douyin.downloader.util.DatabaseUtil;
import com.mobile.douyin.downloader.util.Logger;
import com.mobile.douyin.downloader.util.MD5;
import com.mobile.douyin.downloader.util.SystemUtil;
import com.mobile.douyin.downloader.view.NetworkImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity {

    /**
     * Exposed to page JavaScript as htmlSourceObj. Its methods run on the WebView's bridge thread
     * rather than the UI thread, which is why every view change inside them is posted with
     * runOnUiThread.
     */
    public class HtmlSourceInterface {
        @JavascriptInterface
        public void getHtmlSource(final String html) {
            // The HTML is kept in a field and parsed right here, off the UI thread. Only the
            // result is handed to the UI thread.
            htmlSource = html;
            final HashMap<String, String> map = parser.parse(htmlSource);
            // A non-null map means the page held the post data. This branch does not check
            // parseDone, so a second successful capture during the same load shows the info again;
            // autoDownloaded stops that from starting a second automatic download.
            if (map != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showVideoInfo(map);
                        // Replacing the page with about:blank fires onPageFinished once more,
                        // which injects the capture script again. If that pass yields no map,
                        // parseDone keeps it out of the failure branch below.
                        browserView.loadUrl("about:blank");
                        parseDone = true;
                    }
                });
            } else {
                // A null result before any success is acted on only when the page title equals the
                // fixed title string checked below. Any other null result is ignored, so a later
                // callback from the same load can still succeed.
                if (!parseDone) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String title = browserView.getTitle();
                            Logger.log("title===" + title);
                            String url = browserView.getUrl();
                            Logger.log("title url===" + url);
                            Logger.log("title videoFile.getShortUrl()===" + videoFile.getShortUrl());
                            // On a title match, the short URL and title go to CheckIPActivity.
                            // parseDone blocks further failure handling, and the spinner and parse
                            // button are reset because showVideoInfo will not run for this load.
                            // onResume re-clicks the parse button if CheckIPActivity.isPass is set
                            // on return.
                            if ("验证码中间页".equals(title)) {
                                Intent it = new Intent(MainActivity.this, CheckIPActivity.class);
                                it.putExtra("url", videoFile.getShortUrl());
                                it.putExtra("title", title);
                                startActivity(it);
                                parseDone = true;
                                loadingProgressBar.setVisibility(View.GONE);
                                parserButton.setEnabled(true);
                                // Records the raw input text together with the page title.
                                new LoggerThread(MainActivity.this, parserInput.getText().toString(), title).start();
                            }
                        }
                    });
                }
            }

        }

        @JavascriptInterface
        public void getHtmlVideo(final String html) {

        }
    }

    public EditText parserInput;
    public ImageView searchClear;
    public Button parserButton;
    public WebView browserView;
    public TextView urlTips;
    public ProgressBar loadingProgressBar;
    public ProgressBar downloadProgressBar;
    public Button downloadButton;
    public LinearLayout contentLayout;
    public NetworkImageView avatarView;
    public TextView nicknameView;
    public TextView uidView;
    public TextView uploadTimeView;
    public TextView fileSizeView;
    public TextView descriptionView;
    public NetworkImageView videoImage;
    public TextView downloadStatusText;

    /**
     * Set true by startParse and false in finish. showVideoInfo loads the avatar and cover images
     * only while this is true.
     */
    public boolean loading = false;

    public String downloadUrl;   //视频的下载地址

    /**
     * Last HTML received from the bridge; it is overwritten on every capture.
     */
    public String htmlSource;

    public DouyinParser parser;

    public TextView getDocTips() {
        return downloadStatusText;
    }

    /**
     * Only one of these two threads is created per download, chosen by videoFile.isVideo(). The
     * cancel and open branches of onDownloadClick use the one that matches the same flag.
     */
    public DownloadThread downloadThread;
    public DownloadPhotoThread downloadPhotoThread;

    /**
     * The URL extracted by startParse. showVideoInfo copies it into videoFile once parsing
     * succeeds.
     */
    public String inputUrl;    //输入的URL
    /**
     * Reset to false on every parse. Set true once the post is shown or the title branch has
     * handled the page.
     */
    public boolean parseDone = false;
    /**
     * Lets the auto-download setting fire at most once per parse.
     */
    public boolean autoDownloaded = false;

    /**
     * Read from AppSetting in onCreate and read again in onResume when SettingsActivity.isRefresh
     * is set. Both directories are passed to the download threads.
     */
    public String mediaDir;
    public String thumbnailDir;

    /**
     * Replaced by a fresh DLFile on every parse. showVideoInfo and then startDownload fill it, and
     * it is handed to the download threads.
     */
    public DLFile videoFile;

    /**
     * Both permissions are always requested together. onRequestPermissionsResult expects their
     * results at indices 0 and 1 in this order.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Static, so the one-time setup in onCreate runs once per process even when the activity is
     * recreated.
     */
    public static boolean initialized;

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
     * the return below means it is present.
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        try {
            context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Empty listener handed to MobileAds.initialize; the initialization status is not used.
     */
    public static void onAdCallback(InitializationStatus config) {
    }

    /**
     * Looks up every view, wires the click and text listeners to the private handlers below, and
     * configures the WebView and its bridge. It ends by logging only the names of cookies held for
     * three domains. onCreate calls it after the media directories, videoFile and parser are set.
     */
    public final void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOverflowIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_more, null));
        toolbar.inflateMenu(R.menu.menu_main);
        // All toolbar menu items go through handleMenuItem.
        toolbar.setOnMenuItemClickListener(this::handleMenuItem);

        parserInput = findViewById(R.id.parserInput);
        searchClear = findViewById(R.id.search_clear);
        parserButton = findViewById(R.id.parserBtn);

        findViewById(R.id.pro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MainActivity.this, PaymentActivity.class);
                startActivity(it);
            }
        });

        ((ImageView) findViewById(R.id.vip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MainActivity.this, VipActivity.class);
                startActivity(it);
            }
        });

        ((ImageView) findViewById(R.id.ad)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MainActivity.this, AdsActivity.class);
                // AdsActivity is started with an empty url extra.
                it.putExtra("url", "");
                startActivity(it);
            }
        });

        urlTips = findViewById(R.id.url_tips);
        // Tapping the tips text fills in a sample link.
        urlTips.setOnClickListener(this::fillSampleUrl);

        loadingProgressBar = findViewById(R.id.loading_progress_bar);
        downloadStatusText = findViewById(R.id.doc_tips);

        final Button closeBtn = findViewById(R.id.closeBtn);

        downloadButton = findViewById(R.id.downloadBtn);
        downloadProgressBar = findViewById(R.id.downloading_progress_bar);

        contentLayout = findViewById(R.id.content_layout);
        avatarView = findViewById(R.id.avatar);
        nicknameView = findViewById(R.id.nickname);
        uidView = findViewById(R.id.uid);
        uploadTimeView = findViewById(R.id.upload_time);
        fileSizeView = findViewById(R.id.file_size);
        descriptionView = findViewById(R.id.description);
        videoImage = findViewById(R.id.video_image);

        final Button fileBtn = findViewById(R.id.file_btn);

        parserInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so input made only of spaces counts as empty and hides the clear icon.
                String input = parserInput.getText().toString().trim();
                if (input.equals("")) {
                    searchClear.setVisibility(View.GONE);
                } else {
                    searchClear.setVisibility(View.VISIBLE);
                }
            }
        });
        searchClear.setOnClickListener(this::clearInput);

        parserButton.setOnClickListener(this::startParse);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the clear icon just left of the parse button and centred vertically in the
        // RelativeLayout.
        lp.addRule(RelativeLayout.LEFT_OF, parserButton.getId());
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.rightMargin = parserButton.getWidth();
        searchClear.setLayoutParams(lp);

        //点击closeBtn，隐藏搜索结果
        closeBtn.setOnClickListener(this::hideResult);

        downloadButton.setOnClickListener(this::onDownloadClick);

        fileBtn.setOnClickListener(this::onFileButtonClick);

        // Web view
        browserView = findViewById(R.id.browser_view);
        // Keeps the screen on while the WebView is showing.
        browserView.setKeepScreenOn(true);

        WebSettings webSettings = browserView.getSettings();

        // Fixed desktop browser user agent. The HTML handed to the parser is whatever the site
        // serves to this agent.
        String ua = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/535.1 (KHTML, like Gecko) Chrome/14.0.835.163 Safari/535.1";
        webSettings.setUserAgentString(ua);

        // 设置是否支持缩放
        webSettings.setSupportZoom(true);
        // 缩放控制
        webSettings.setBuiltInZoomControls(true);
        // 显示缩放控件
        webSettings.setDisplayZoomControls(true);
        // 设置网络图像
        webSettings.setBlockNetworkImage(false);
        // 设置是否加载图像
        webSettings.setLoadsImagesAutomatically(true);
        // 设置默认编码
        webSettings.setDefaultTextEncodingName("utf-8");
        // 设置布局方式
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 适应内容大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);//支持保存密码
        webSettings.setSaveFormData(true);//设置为 true 表明支持保存表单数据
        webSettings.setGeolocationEnabled(true);//启用地理定位
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);//允许访问文件
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setLoadWithOverviewMode(true);
        // Caching is off, so every parse fetches the page fresh.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不加载缓存内容
        // Picks the geolocation database path by API level: before 19 the download cache
        // directory, otherwise the string form of the app's external download directories.
        if(Build.VERSION.SDK_INT < 19){
            webSettings.setGeolocationDatabasePath(Environment.getDownloadCacheDirectory().getAbsolutePath());
        }else {
            webSettings.setGeolocationDatabasePath(Arrays.toString(getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS)));
        }

        webSettings.setDomStorageEnabled(true);  //开启 DOM storage API 功能
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // JavaScript must stay enabled, because both the onPageFinished and the interception paths
        // capture the HTML by running a javascript: URL.
        webSettings.setJavaScriptEnabled(true);

        // From Lollipop on, mixed content and third-party cookies are enabled for this view. Older
        // versions only have the global cookie switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 允许混合内容
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

            CookieManager.getInstance().setAcceptThirdPartyCookies(browserView, true);

        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        webSettings.setMediaPlaybackRequiresUserGesture(false); // web音视频播放初始化
        // The name htmlSourceObj must match the window.htmlSourceObj references in the injected
        // scripts, or the capture calls do nothing.
        browserView.addJavascriptInterface(new HtmlSourceInterface(), "htmlSourceObj");

        browserView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, including redirect targets and about:blank. It
                // sends the html element's innerHTML, wrapped in head tags, to getHtmlSource.
                view.loadUrl("javascript:window.htmlSourceObj.getHtmlSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");

                // Writes the cookies to persistent storage: flush on Lollipop and later,
                // CookieSyncManager before that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().flush();
                } else {
                    CookieSyncManager.getInstance().sync();
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Called on a background thread for every resource. A request to the privacy host,
                // or one whose URL contains mp4 or .webp, triggers an early capture: loading is
                // stopped and the current DOM is sent to the bridge on the UI thread.
                if(url.startsWith("https://privacy.zijieapi.com/") ||  url.contains("mp4") || url.contains(".webp")) {
                    Logger.log("拦截的请求MP4====>" + url);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            browserView.stopLoading();
                            browserView.loadUrl("javascript:window.htmlSourceObj.getHtmlSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                        }
                    });
                }
                // The default implementation returns null, so the matched request itself still
                // loads normally.
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                // Returning false keeps redirects inside this WebView instead of handing them to
                // another app.
                return false;
            }
        });

        browserView.setWebChromeClient(new WebChromeClient() {
            // Page progress is ignored; the spinner is driven by the parse flow instead.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

		CookieManager instance = CookieManager.getInstance();

		// 只记录 cookie 名称，不记录其值
		String cookieStr = instance.getCookie("www.douyin.com");
		if (cookieStr != null) {
			String[] cookies = cookieStr.split(";");
			for (String cookie : cookies) {
				// The split limit of 2 keeps only the part before the first '=', so " sid=a=b"
				// logs " sid". The leading space from splitting on ';' stays in the name.
				Logger.log("cookie==1==" + cookie.split("=", 2)[0]);
			}
		}

		cookieStr = instance.getCookie(".douyin.com");
		if (cookieStr != null) {
			String[] cookies = cookieStr.split(";");
			for (String cookie : cookies) {
				Logger.log("cookie==2==" + cookie.split("=", 2)[0]);
			}
		}

        // Third domain whose cookie names are logged.
        String domain = ".bytedance.com";
		cookieStr = instance.getCookie(domain);
		if (cookieStr != null) {
			String[] cookies = cookieStr.split(";");
			for (String cookie : cookies) {
				Logger.log("cookie==3==" + cookie.split("=", 2)[0]);
			}
		}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

	    // The directories are read before initView, so they are already set if a download starts
	    // straight after a parse.
	    mediaDir = AppSetting.getMediaDir(this);
	    thumbnailDir = AppSetting.getThumbnailDir(this);
	    // Placeholder record, so the bridge's failure branch can call getShortUrl before the first
	    // parse.
	    videoFile = new DLFile();
	    // Keeps the keyboard hidden when the screen opens and pans the window instead of resizing
	    // it.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The bridge calls parser.parse on every capture, so it must exist before initView starts
        // any page load.
        parser = new DouyinParser(this);

        initView();

        if(!initialized) {
            initialized = true;

            // A fresh install marks both the conversion and the upgrade as done, so neither runs
            // for it, and starts registration.
            if(!AppSetting.getInstall(this)) {
                AppSetting.setConvertDatabase(this, true);
                AppSetting.setUpgradeDatabase(this, true);
                new RegisterThread(this).start();
            }

            // The conversion runs on a plain thread because it scans files and writes the
            // database. The upgrade check sits in the else branch, so it waits for a later process
            // start.
            if(!AppSetting.getConvertDatabase(this)) {
                new Thread(this::convertLegacyRecords).start();
            } else if(!AppSetting.getUpgradeDatabase(this)) {
                // Not in the launch that converts: that thread is still filling the old table.
                List<DLFile> ls = DatabaseUtil.getInstance(this).queryVideoList(1, 1000);
                Logger.log("ls.size====" + ls.size());
                // With no rows, the upgrade flag stays false, so this check runs again on every
                // new process until rows exist and onUpgradeDatabaseFinished sets it.
                if (ls.size() > 0) {
                    ((ProgressBar) findViewById(R.id.loading_progress_bar)).setVisibility(View.VISIBLE);
                    // The spinner and tips text stay visible until onUpgradeDatabaseFinished hides
                    // them.
                    urlTips.setVisibility(View.VISIBLE);
                    urlTips.setText(getString(R.string.upgrading_database));
                    new UpgradeDatabaseThread(this, ls).start();
                }
            }

        }

        // For non-VIP users, a banner AdView is built in code, added to ad_layout and given one ad
        // request, and an analytics event is logged.
        if(!AppSetting.getVIP(this)) {
            MobileAds.initialize(this, MainActivity::onAdCallback);
            LinearLayout adLayout = findViewById(R.id.ad_layout);
            BaseAdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adLayout.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            FlurryAgent.logEvent("main_ads");
        }
    }

    private void autoFillClipboardUrl() {
        if(AppSetting.getPasteAction(MainActivity.this)) {
            String clipboard = ClipBoardUtil.paste(MainActivity.this);
            String regex1 = "https://v.douyin.com/[a-zA-Z0-9]+";
            Pattern pattern1 = Pattern.compile(regex1, Pattern.CASE_INSENSITIVE);
            Matcher matcher1 = pattern1.matcher(clipboard);
            if (matcher1.find()) {
                parserInput.setText(clipboard);
            } else {
                String regex2 = "https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
                Pattern pattern2 = Pattern.compile(regex2, Pattern.CASE_INSENSITIVE);
                Matcher matcher2 = pattern2.matcher(clipboard);
                if (matcher2.find()) {
                    if (clipboard.contains("https://www.iesdouyin.com/")) {
                        parserInput.setText(clipboard);
                    }
                }
            }
        }
    }

    public final void getClipboardData() {
        // Posted to the decor view, so the clipboard is read on a later turn of the UI message
        // loop rather than inside onResume itself.
        getWindow().getDecorView().post(this::autoFillClipboardUrl);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The clipboard is checked again on every resume, so returning from another app can refill
        // the input.
        getClipboardData();

        Activity.onCreate(MainActivity.this);

        //刷新扫描标记
        if (SettingsActivity.isRefresh) {
	        // Picks up directory changes made in SettingsActivity. The flag is cleared so the
	        // change is read only once.
	        mediaDir = AppSetting.getMediaDir(this);
	        thumbnailDir = AppSetting.getThumbnailDir(this);
            SettingsActivity.isRefresh = false;
        }

        if(CheckIPActivity.isPass) {
            // The flag is cleared before the click, so the retry happens once. The click re-runs
            // startParse on whatever the input holds now.
            CheckIPActivity.isPass = false;
            parserButton.performClick();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 comes from the file button and code 2 from the download button. Each
        // continues its action only if both permissions were granted. An interrupted request
        // delivers empty arrays, which the length check treats as a refusal.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    openDownloadedFiles();
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.refuse), Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // Resumes the download the user asked for before the permission dialog
                    // appeared.
                    startDownload(downloadButton, downloadProgressBar, downloadStatusText);
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.refuse), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }




    private void fillSampleUrl(View view) {
        parserInput.setText(String.format("%s", "https://v.douyin.com/Ju8mMpA"));
    }

    private void clearInput(View view) {
        parserInput.setText("");
        searchClear.setVisibility(View.GONE);
    }

    private void startParse(View view) {
        // extractUrl returns "" when the input holds no URL. "" fails every prefix test, so the
        // tips are shown and nothing loads.
        String input = parserInput.getText().toString().trim();
        String url = extractUrl(input);
        inputUrl = url;             //保存用户输入的URL

        Logger.log("url====" + url);

        // The last test accepts any URL beginning with http, so in practice every URL extractUrl
        // finds gets through.
        if (!url.startsWith("https://v.douyin.com/") && !url.startsWith("https://www.iesdouyin.com/") &&
                !url.startsWith("https://vm.tiktok.com/") && !url.startsWith("https://www.tiktok.com/") &&
                !url.startsWith("http")) {
            urlTips.setVisibility(View.VISIBLE);
            urlTips.setText(getString(R.string.text_search_input_tips));
            return;
        } else {
            urlTips.setText("");
            urlTips.setVisibility(View.GONE);
        }

        loadingProgressBar.setVisibility(View.VISIBLE);
        downloadButton.setText(getString(R.string.download_btn));
        downloadStatusText.setText("");

        // Disabled until showVideoInfo, showParseError or the title branch in the bridge turns it
        // back on.
        parserButton.setEnabled(false);

        // loadUrl returns at once. Page and bridge callbacks arrive later, after the flags below
        // are reset.
        browserView.loadUrl(url);

        // A fresh record per parse, so nothing from the previous post leaks into the new one.
        videoFile = new DLFile();
        videoFile.setShortUrl(url);
        loading = true;
        parseDone = false;
        autoDownloaded = false;

        final ScrollView scrollView = findViewById(R.id.scrollview);
        // Scrolls back to the top so the spinner and the new result are in view.
        scrollView.scrollTo(0, 0);
    }

    private void hideResult(View view) {
        contentLayout.setVisibility(View.GONE);
        nicknameView.setText("");
        uploadTimeView.setText("");
        descriptionView.setText("");
        // Resetting the text returns the download button to its starting state.
        downloadButton.setText(getString(R.string.download_btn));
    }

    /**
     * 下载、取消下载或打开已下载的文件
     */
    private void onDownloadClick(View view) {
        // The button text works as the state: download starts a download, cancel stops the running
        // thread, and open file opens the result. startDownload and handleDownloadMessage move the
        // text between these states.
        String buttonText = downloadButton.getText().toString();

        if (buttonText.equals(getString(R.string.download_btn))) {

            // When permission is missing, checkPermission starts the request and returns false.
            // The download then starts from onRequestPermissionsResult with code 2 if the user
            // grants it.
            if(checkPermission(2)) {
                startDownload(downloadButton, downloadProgressBar, downloadStatusText);
            } else {
                Toast.makeText(this, getString(R.string.refuse), Toast.LENGTH_LONG).show();
            }
        } else if (buttonText.equals(getString(R.string.download_cancel_btn))) {
            // Only sets the thread's cancel flag. The UI is reset at once, without waiting for the
            // thread to stop.
            if (videoFile.isVideo()) {
                downloadThread.setCancel(true);
            } else {
                downloadPhotoThread.setCancel(true);
            }
            downloadStatusText.setText(getString(R.string.download_canceled));
            downloadProgressBar.setVisibility(View.GONE);
            downloadButton.setText(getString(R.string.download_btn));
        } else if (buttonText.equals(getString(R.string.open_file))) {
            Intent intent;
            if (videoFile.isVideo()) {
                intent = new Intent(Intent.ACTION_VIEW);
                String path = videoFile.getFilePath();
                File file = new File(path);
                Uri contentUri = null;
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    contentUri = FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".fileprovider", file);
                } else {
                    contentUri = Uri.fromFile(file);
                }

                intent.setDataAndType(contentUri, "video/*");
            } else {
                // Image posts open PhotoActivity with the media data held by the photo download
                // thread.
                intent = new Intent(this, PhotoActivity.class);
                intent.putExtra("mediaData", downloadPhotoThread.getMediaFile().getMediaData());
            }
            startActivity(intent);
        }
    }

    /**
     * Settings, help and about open through the shared intent at the end. Share, rating and
     * opening the app return straight away. Every path returns true, so every click counts as
     * handled.
     */
    private boolean handleMenuItem(MenuItem item) {
        Intent intent = null;
        int id = item.getItemId();
        if (id == R.id.action_setting) {
            intent = new Intent(this, SettingsActivity.class);
        } else if (id == R.id.action_howto) {
            intent = new Intent(this, HelpActivity.class);
        } else if (id == R.id.action_about) {
            intent = new Intent(this, AboutActivity.class);
        } else if (id == R.id.action_share) {
            SystemUtil.shareApp(this);
            return true;
        } else if(id == R.id.action_stars) {
            // Opens the app's Play Store page with a plain ACTION_VIEW intent.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.mobile.douyin.downloader&share=app_stars");
            Intent viewIntent = new Intent();
            viewIntent.setAction(Intent.ACTION_VIEW);
            viewIntent.setData(uri);
            startActivity(viewIntent);
            return true;
        } else if (id == R.id.action_douyin) {
            openDouyin();
            return true;
        }

        if (intent != null) {
            startActivity(intent);
        }

        return true;
    }

    /**
     * 如果本机已经安装了抖音，则打开抖音，否则打开未安装提示页面
     */
    public final void openDouyin() {
        Intent intent;
        String pkg = "com.ss.android.ugc.aweme";
        if (isAppInstalled(this, pkg)) {
            intent = getPackageManager().getLaunchIntentForPackage(pkg);
            // An installed package with no launchable activity yields a null intent, and then
            // nothing is opened.
            if (intent == null) {
                return;
            }
        } else {
            intent = new Intent(this, NotInstalledActivity.class);
        }

        startActivity(intent);
    }

    private void onFileButtonClick(View view) {
        // If permission is missing, the request is made here, and the file list opens from
        // onRequestPermissionsResult with code 1.
        if(checkPermission(1)) {
            openDownloadedFiles();
        }
    }


    public final void openDownloadedFiles() {
        Intent intent = new Intent(this, DownloadedFileActivity.class);
        startActivity(intent);
    }

    public void showParseError(String message) {
        // Shows the message in the tips area and re-enables the parse button that startParse
        // disabled.
        urlTips.setVisibility(View.VISIBLE);
        urlTips.setText(message);
        parserButton.setEnabled(true);
    }

    //解析完成，开始初始化各项界面数据
    public void showVideoInfo(HashMap<String, String> map) {
        // The WebView is hidden once the post data is in hand.
        browserView.setVisibility(View.INVISIBLE);
        loadingProgressBar.setVisibility(View.GONE);

        String nickname = map.get("nickname") == null ? "" : map.get("nickname");
        String uid = map.get("unique_id") == null ? "" : map.get("unique_id");
        String createdTime = map.get("created_time") == null ? "0" : SystemUtil.formatDate(Long.parseLong(map.get("created_time")));
        String createdTimestamps = map.get("created_timestamps") == null ? "0" : map.get("created_timestamps");
        String description = map.get("desc") == null ? "" : map.get("desc");
        String length = map.get("size") == null ? "0" : map.get("size");
        String imageNumber = map.get("image_size") == null ? "0" : map.get("image_size");
        String imageList = map.get("image_list") == null ? "" : map.get("image_list");

        downloadUrl = map.get("download_url") == null ? "" : map.get("download_url");
        String cover = map.get("image_url") == null ? "" : map.get("image_url");
        String bgmUrl = map.get("bgm_url") == null ? "" : map.get("bgm_url");
        String avatarUrl = map.get("avatar") == null ? "" : map.get("avatar");

        // vid gets no default. An empty vid marks the post as an image set, which selects the
        // image branches here, in startDownload and in onDownloadClick.
        String videoId = map.get("vid");

        videoFile.setUploadTime(Long.parseLong(createdTimestamps));
        videoFile.setShortUrl(inputUrl);

        videoFile.setUserId(uid);
        videoFile.setUserName(nickname);
        videoFile.setUserAvatarUrl(avatarUrl);
        videoFile.setBgmPath(bgmUrl);
        videoFile.setCoverImagePath(cover);

        videoFile.setVideoId(videoId);
        videoFile.setVideo(!"".equals(videoId));
        videoFile.setDownloadVideoUrl(downloadUrl);

        Logger.log("downloadUrl===" + downloadUrl);

        // Image count, e.g. "4", is stored with the JSON list that startDownload later splits into
        // one file per entry.
        videoFile.setImageTotal(Integer.parseInt(imageNumber));
        videoFile.setImageListUrl(imageList);

        contentLayout.setVisibility(View.VISIBLE);
        nicknameView.setText(nickname);
        // The uid row is hidden when unique_id is missing or empty.
        if (!"".equals(uid)) {
            uidView.setText(String.format(getString(R.string.douyin_id), uid));
            uidView.setVisibility(View.VISIBLE);
        } else {
            uidView.setVisibility(View.GONE);
        }

        if (!"".equals(createdTime)) {
            uploadTimeView.setText(String.format(getString(R.string.douyin_upload_time), createdTime));
            uploadTimeView.setVisibility(View.VISIBLE);
        } else {
            uploadTimeView.setVisibility(View.GONE);
        }
        descriptionView.setText(description);
        // Video posts show their byte size, formatted by Formatter.formatFileSize. Image posts
        // show how many images they hold.
        if (!"".equals(videoId)) {
            fileSizeView.setText(String.format(getString(R.string.douyin_video_size), Formatter.formatFileSize(this, Long.parseLong(length))));
        } else {
            fileSizeView.setText(String.format(getString(R.string.douyin_image_number), imageNumber));
        }

        // The image views get their URLs only while loading is true. The mode values passed are
        // specific to NetworkImageView.
        if (loading) {
            avatarView.setAnimated(false);
            avatarView.setImageURL(avatarUrl);
            avatarView.setMode(2);

            videoImage.setAnimated(false);
            videoImage.setImageURL(cover);
            videoImage.setMode(0);
        }
        parserButton.setEnabled(true);

        if(AppSetting.getAutoDownload(this)) {
            if(!autoDownloaded) {
                // performClick goes through onDownloadClick. startParse has set the button text to
                // download, so this starts a download, including the permission request when
                // needed.
                downloadButton.performClick();
                autoDownloaded = true;
            }
        }
    }

    public void handleDownloadMessage(Message msg) {
        // msg.what codes: 0 starts with arg2 as the total, 1 reports arg1 of arg2, 2 is finished,
        // -1 failed, -2 cancelled, -1000 network unavailable.
        if (msg.what == 0) {
            downloadProgressBar.setMax(msg.arg2);
            downloadStatusText.setText(getString(R.string.start_downloading));
        } else if (msg.what == 1) {
            downloadProgressBar.setProgress(msg.arg1);

            // Percentage in float, e.g. arg1 = 512 and arg2 = 2048 gives 25.0. Float division by
            // an arg2 of 0 gives Infinity or NaN rather than an exception.
            float p = msg.arg1 * 1.0f / msg.arg2 * 100.0f;
            String progress = String.format(getString(R.string.downloading), p);
            downloadStatusText.setText(progress);
        } else if (msg.what == 2) {
            // Shows the finished text in green through an HTML font tag.
            String tips = String.format("<font color='#07c160'>%s</font>", getString(R.string.downloaded));
            downloadStatusText.setText(Html.fromHtml(tips));
            // Only video downloads switch the button to open file and hide the progress bar here.
            if (videoFile.isVideo()) {
                downloadButton.setText(getString(R.string.open_file));
                downloadProgressBar.setVisibility(View.GONE);
                downloadProgressBar.setProgress(0);
            }
        } else if (msg.what == -1) {
            downloadStatusText.setText(getString(R.string.download_failed));
            downloadProgressBar.setVisibility(View.GONE);
            downloadButton.setText(getString(R.string.download_btn));
        } else if (msg.what == -2) {
            downloadStatusText.setText(getString(R.string.download_canceled));
            downloadProgressBar.setVisibility(View.GONE);
        } else if(msg.what == -1000) {
            downloadStatusText.setText("");
            downloadButton.setText(getString(R.string.download_btn));
            downloadProgressBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.network_is_invalid), Toast.LENGTH_LONG).show();
        }
    }

    public Button getDownloadButton() {
        return downloadButton;
    }

    public ProgressBar getDownloadProgressBar() {
        return downloadProgressBar;
    }

    public void onUpgradeDatabaseFinished() {
        ((ProgressBar) findViewById(R.id.loading_progress_bar)).setVisibility(View.GONE);
        urlTips.setVisibility(View.GONE);
        urlTips.setText("");
        Toast.makeText(this, getString(R.string.upgrade_database_success), Toast.LENGTH_LONG).show();
        // Setting the flag stops onCreate from starting the upgrade again on later process starts.
        AppSetting.setUpgradeDatabase(this, true);
    }

    public static String extractUrl(String input) {
        String url = "";
        String regex1 = "https://v.douyin.com/[a-zA-Z0-9]+";
        Pattern pattern1 = Pattern.compile(regex1, Pattern.CASE_INSENSITIVE);
        Matcher matcher1 = pattern1.matcher(input);
        if (matcher1.find()) {
            url = matcher1.group();
        } else {
            String regex2 = "https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
            Pattern pattern2 = Pattern.compile(regex2, Pattern.CASE_INSENSITIVE);
            Matcher matcher2 = pattern2.matcher(input);
            if (matcher2.find()) {
                url = matcher2.group();
            }
        }

        return url;
    }

    /**
     * Only the write permission is checked, but both entries of PERMISSIONS are requested. It
     * returns false while a request is in flight, and the result arrives in
     * onRequestPermissionsResult under the same requestCode. Below API 23 permissions are granted
     * at install, so it returns true. Any exception is printed and reported as false.
     */
    public final boolean checkPermission(int requestCode) {
        boolean result = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // 没有权限，向用户请求权限
                    ActivityCompat.requestPermissions(this, PERMISSIONS, requestCode);
                } else {
                    result = true;
                }
            } else {
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing loading stops showVideoInfo from loading images after the activity is
        // finishing.
        loading = false;
    }

    /**
     * Runs on a background thread. The flag is set only after the import returns, so an exception
     * during the import leaves the flag unset and the import runs again on the next process start.
     */
    private void convertLegacyRecords() {
        importExistingVideos();
        AppSetting.setConvertDatabase(this, true);
    }

    public final void importExistingVideos() {
        // Imports only when the database returns no rows, so an existing library is never imported
        // twice.
        List<DLFile> videoList = DatabaseUtil.getInstance(this).queryVideoList(1, 100);
        if (videoList.size()==0) {
            File d = null;

            String thumbnailDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            String mediaDir = null;
            // From API 28 on, the app-specific Movies directory is scanned. Earlier versions use
            // the shared downloads directory from AppSetting.
            if (Build.VERSION.SDK_INT>=28) {
                mediaDir = this.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath()+"/";
            } else {
                mediaDir = AppSetting.getDownloadsDir();
            }
            d = new File(mediaDir);

            if (d.isDirectory()) {
                File[] files = d.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().endsWith(".mp4")) {
                            DLFile videoInfo = new DLFile();
                            int videoDuration = 0;
                            try {
                                MediaMetadataRetriever m = new MediaMetadataRetriever();
                                m.setDataSource(file.getAbsolutePath());
                                // extractMetadata can return null, and Integer.parseInt(null)
                                // throws NumberFormatException, which the RuntimeException catch
                                // handles. In that case, and when no duration can be read,
                                // videoDuration stays 0.
                                videoDuration = Integer.parseInt(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }

                            // The thumbnail path is the MD5 of the video's absolute path, the same
                            // scheme startDownload uses, so imported and downloaded records point
                            // to their thumbnails the same way. No image is created here.
                            String md5 = MD5.md5(file.getAbsolutePath());
                            File thumbnail = new File(thumbnailDir + "/" + md5 + ".jpg");

                            // Drops only the last extension: "clip.final.mp4" becomes
                            // "clip.final".
                            videoInfo.setFileName(file.getName().substring(0, file.getName().lastIndexOf(".")));
                            videoInfo.setFilePath(file.getAbsolutePath());
                            videoInfo.setFileSize(file.length());
                            videoInfo.setThumbnailPath(thumbnail.getAbsolutePath());
                            videoInfo.setUploadTime(file.lastModified());
                            videoInfo.setVideoDuration(videoDuration);
                            videoInfo.setShortUrl("");
                            videoInfo.setUserId("");
                            videoInfo.setUserName("");
                            videoInfo.setUserAvatarPath("");
                            videoInfo.setBgmPath("");
                            videoInfo.setCoverImagePath("");

                            Logger.log("video name=====" + videoInfo.getFileName());
                            Logger.log("video duration=====" + videoDuration);

                            DatabaseUtil.getInstance(this).addVideoItem(videoInfo);
                        }
                    }
                }


            } else {
                // A missing directory is created. The failure toast is posted to the UI thread
                // because this runs on the conversion thread.
                boolean result = d.mkdirs();
                if (!result) {
                    runOnUiThread(() -> Toast.makeText(this, "Create Dir failed", Toast.LENGTH_SHORT).show());
                }
            }
        }

    }



    //视频或图文下载
    public final void startDownload(Button downloadButton, ProgressBar downloadProgressBar, TextView downloadStatusText) {
        // The raw description becomes the record's name. The on-disk name is built separately
        // below.
        String description = descriptionView.getText().toString();
        videoFile.setFileName(description);

        File targetFile;

        String fileName = buildFileName(description);
        // Names are cut to 60 characters before the extension and any id suffix are added.
        if(fileName.length()>60) {
            fileName = fileName.substring(0, 60);
        }

        if (videoFile.isVideo()) {
            targetFile = new File(mediaDir + "/" + fileName + ".mp4");
        } else {
            targetFile = new File(mediaDir + "/" + fileName + "_" + 1 + ".jpeg");
        }

        if (targetFile.exists()) {
            String videoId;
            if (videoFile.getShortUrl().startsWith("https://v.douyin.com")) {
                String shortUrl = videoFile.getShortUrl();
                videoId = shortUrl.substring(shortUrl.lastIndexOf("/") + 1, shortUrl.length());
            } else {
                videoId = videoFile.getVideoId();
            }

            fileName = fileName + "_" + videoId;
        }

        // The media path and the thumbnail path, the MD5 of that media path, are set on videoFile
        // for both post types.
        String mediaPath = mediaDir + "/" + fileName + ".mp4";
        videoFile.setFilePath(mediaPath);

        String thumbnailPath = thumbnailDir + "/" + MD5.md5(mediaPath) + ".jpg";
        videoFile.setThumbnailPath(thumbnailPath);

        downloadStatusText.setText(getString(R.string.start_downloading));
        // The button now reads cancel, which routes the next click to the cancel branch of
        // onDownloadClick.
        downloadButton.setText(getString(R.string.download_cancel_btn));
        downloadProgressBar.setVisibility(View.VISIBLE);

        String logType;
        if (videoFile.isVideo()) {
            // A new handler and thread are made per download. The thread gets the downloadUrl
            // stored by the last showVideoInfo.
            DownloadThread.DownloadHandler downloadHandler = new DownloadThread.DownloadHandler(this, downloadButton, downloadProgressBar, downloadStatusText);
            downloadThread = new DownloadThread(this, videoFile, downloadUrl, downloadHandler);
            downloadThread.setDownloadMediaDir(mediaDir);
            downloadThread.setThumbnailDir(thumbnailDir);
            downloadThread.start();
            logType = "";
        } else {
            // Builds one record per entry of the JSON image list, numbered from 1. Three entries
            // give name_1.jpeg, name_2.jpeg and name_3.jpeg, each carrying its own image URL and
            // the post's shared fields.
            List<DLFile> ls = new ArrayList<>();

            Logger.log("mediaFile.getImageListUrl()=====" + videoFile.getImageListUrl());

            try {
                JSONArray listArray = new JSONArray(videoFile.getImageListUrl());
                int size = listArray.length();
                String filePath;
                for (int i = 0; i < size; i++) {
                    filePath = mediaDir + "/" + fileName + "_" + (i + 1) + ".jpeg";

                    DLFile mediaFileSub = new DLFile();
                    mediaFileSub.setFileName(videoFile.getFileName());
                    mediaFileSub.setFilePath(filePath);
                    mediaFileSub.setFileSize(0);
                    mediaFileSub.setThumbnailPath(videoFile.getThumbnailPath());
                    mediaFileSub.setUploadTime(videoFile.getUploadTime());
                    mediaFileSub.setVideoDuration(0);
                    mediaFileSub.setShortUrl(videoFile.getShortUrl());
                    mediaFileSub.setUserId(videoFile.getUserId());
                    mediaFileSub.setUserName(videoFile.getUserName());
                    mediaFileSub.setUserAvatarPath(videoFile.getUserAvatarPath());
                    mediaFileSub.setBgmPath(videoFile.getBgmPath());
                    mediaFileSub.setCoverImagePath(videoFile.getCoverImagePath());
                    mediaFileSub.setImageTotal(size);
                    mediaFileSub.setVideo(false);
                    mediaFileSub.setType(1);
                    mediaFileSub.setFavorite(false);
                    mediaFileSub.setUserAvatarUrl(videoFile.getUserAvatarUrl());
                    mediaFileSub.setCoverImageUrl(listArray.getString(i));

                    ls.add(mediaFileSub);
                }
            } catch (JSONException e) {
                // On malformed JSON, the records built so far, possibly none, still go to the
                // photo thread below.
                e.printStackTrace();
            }

            downloadPhotoThread = new DownloadPhotoThread(this, ls);
            downloadPhotoThread.setDownloadMediaDir(mediaDir);
            downloadPhotoThread.setThumbnailDir(thumbnailDir);
            downloadPhotoThread.start();

            // A leading "-" in the logged title marks an image post.
            logType = "-";
        }

        String title = descriptionView.getText().toString();
        // A blank description is logged as the user name plus the formatted upload time.
        if("".equals(descriptionView.getText().toString().trim())) {
            title = videoFile.getUserName() + "_" + SystemUtil.formatDatetime(videoFile.getUploadTime());
        }

        new LoggerThread(this, videoFile.getShortUrl(), logType + title).start();

    }

    public final String buildFileName(String input) {
        String regex = "[a-zA-Z0-9\\u4e00-\\u9fa5,，]+";

        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);

        StringBuilder text = new StringBuilder();
        while (matcher.find()) {
            text.append(matcher.group()).append(" ");
        }

        String fileName = SystemUtil.fileNameFilter(text.toString());
        if(fileName.equals("")) {
            fileName = videoFile.getUserName() + "_" + SystemUtil.formatDatetime(videoFile.getUploadTime());
        }

        return fileName;
    }
}
