/*
 * Lets a user paste a share link, resolves it to a user-profile page and opens
 * BatchDownloadActivity once that page's post-list API call is seen. A pasted link is reduced by
 * extractUrl and checked for a redirect by checkUrl on a worker thread. The result goes through
 * handler to the main thread, which loads the profile into the WebView. The WebViewClient watches
 * requests for the post-list API, fetches that response itself and, on the first URL carrying
 * max_cursor, passes the cursor, the URL and the VIP flag on. When more than a day has passed
 * since the last check, onCreate queries Play Billing subscriptions to refresh the stored VIP
 * state, and ads load only for non-VIP users.
 */
package com.mobile.douyin.downloader.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.thread.LoggerThread;
import com.mobile.douyin.downloader.thread.RenewOrderThread;
import com.mobile.douyin.downloader.thread.VIPThread;
import com.mobile.douyin.downloader.util.ClipBoardUtil;
import com.mobile.douyin.downloader.util.DateUtil;
import com.mobile.douyin.downloader.util.Logger;
import com.mobile.douyin.downloader.view.template.NativeTemplateStyle;
import com.mobile.douyin.downloader.view.template.TemplateView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class VipActivity extends AppCompatActivity {
    private EditText inputUrl;
    private WebView webView;
    private ProgressBar checkingProgressBar;
    private Handler handler;
    /**
     * Set once a max_cursor response has launched BatchDownloadActivity, so later matching
     * requests are ignored. It is cleared again before each new profile load.
     */
    private boolean isGotUrl = false;
    /**
     * VIP flag forwarded to BatchDownloadActivity. It is seeded from the stored setting in
     * onCreate and overwritten when a billing query returns response code 0.
     */
    private boolean veryImportant = false;
    /**
     * State for showHelp: true means the next tap shows the help steps.
     */
    private boolean isShow = true;
    /**
     * Routes every message on the main-looper handler to handler(Message). Returning false lets
     * the Handler also run its own handleMessage, which is not overridden here.
     */
    public Handler.Callback handlerCallback = message -> {
        handler(message);
        return false;
    };

    /**
     * Checks a short link on a background thread without following redirects. A 302 response
     * yields what 0 with the checked link as obj, which handler then loads in the WebView. Any
     * other status, or an IOException, yields what -1. The progress bar shown here is hidden again
     * on error, or once the intercepted post-list data arrives.
     */
    private void checkUrl(String checkUrl) {
        checkingProgressBar.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                HttpsURLConnection connection;
                try {
                    URL url = new URL(checkUrl);
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setConnectTimeout(15 * 1000);
                    connection.setReadTimeout(15 * 1000);
                    // Redirects are not followed so the Location header of the first 302 can be
                    // read directly.
                    connection.setInstanceFollowRedirects(false);
                    if (connection.getResponseCode() == 302) {
                        String location = connection.getHeaderField("Location");
                        Logger.log("location===" + location);
                        if (location.startsWith("https://www.iesdouyin.com/share/user")) {
                            message.what = 0;
                            message.obj = checkUrl;
                        } else {
                            message.what = -1;
                            message.obj = "not user url";
                        }
                        message.obj = checkUrl;
                    } else {
                        Logger.log("error===" + connection.getResponseCode());
                        message.what = -1;
                        message.obj = "error";
                    }
                    // Sent from the worker thread; handler runs on the main looper, so the WebView
                    // is only touched there.
                    handler.sendMessage(message);
                    Logger.log("connection.getResponseCode()===" + connection.getResponseCode());
                } catch (IOException e) {
                    e.printStackTrace();
                    message.what = -1;
                    message.obj = "error 2";
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Connects a new BillingClient and queries owned subscriptions ("subs"). With response code 0,
     * the first purchase's product id, token and time are stored, RenewOrderThread is started with
     * its JSON, and VIP becomes whether any purchase exists. With any other code, the stored token
     * and product id go to VIPThread and the debug message is sent through LoggerThread.
     */
    private void checkVipPayment() {
        BillingClient billingClient = BillingClient.newBuilder(VipActivity.this).setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                    }
                })
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), (billingResult1, list) -> {
                    Logger.log(billingResult1.getResponseCode() + "==VIP=billingResult.getDebugMessage()===" + billingResult1.getDebugMessage());

                    Logger.log("productDetailsList==VIP==size==" + list.size());
                    if (billingResult1.getResponseCode() == 0) {
                        int size = list.size();
                        if (size > 0) {
                            // Only the first purchase and its first product are recorded. For
                            // example, with two active subscriptions, only list index 0 is stored.
                            Purchase purchase = list.get(0);
                            String productId = (String) list.get(0).getProducts().get(0);
                            Logger.log("productId===" + productId);
                            AppSetting.setProductId(VipActivity.this, productId);
                            AppSetting.setPurchaseToken(VipActivity.this, purchase.getPurchaseToken());
                            AppSetting.setPurchaseTime(VipActivity.this, purchase.getPurchaseTime());
                            Logger.log("purchase.getProducts()====" + purchase.getProducts());
                            Logger.log("purchase.getOrderId()====" + purchase.getOrderId());
                            RenewOrderThread renewOrderThread = new RenewOrderThread(VipActivity.this, purchase.getOriginalJson());
                            renewOrderThread.start();
                        }
                        // An empty list clears VIP both in settings and in veryImportant, so a
                        // lapsed subscription turns VIP off at the next check.
                        AppSetting.setVIP(VipActivity.this, size > 0);
                        veryImportant = size > 0;
                    } else {
                        Logger.log("无法验证==>>>" + billingResult1.getResponseCode());
                        String token = AppSetting.getPurchaseToken(VipActivity.this);
                        String productId = AppSetting.getProductId(VipActivity.this);
                        VIPThread vipThread = new VIPThread(VipActivity.this, token, productId);
                        vipThread.start();
                        String debugMessage = billingResult1.getDebugMessage();
                        new LoggerThread(VipActivity.this, "payment error", "onQueryPurchasesResponse:" + debugMessage).start();
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    private static String extractUrl(String text) {
        String regex = "https://v.douyin.com/[a-zA-Z0-9]+";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return matcher.group();
        } else {
            String regex2 = "https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
            Pattern pattern2 = Pattern.compile(regex2, Pattern.CASE_INSENSITIVE);
            Matcher matcher2 = pattern2.matcher(text);
            if (matcher2.find()) {
                return matcher2.group();
            }
        }
        return "";
    }

    /**
     * Deferred with post on the decor view so it runs after the current setup. When the paste
     * setting is on, the whole clipboard text goes into the input if it holds a short share link,
     * or a URL together with the full profile host. The URL itself is cut out later by extractUrl
     * when parse is tapped.
     */
    private void getClipboardData() {
        getWindow().getDecorView().post(() -> {
            if (AppSetting.getPasteAction(VipActivity.this)) {
                String clipboardData = ClipBoardUtil.paste(VipActivity.this);
                Pattern shortLinkPattern = Pattern.compile("https://v.douyin.com/[a-zA-Z0-9]+", Pattern.CASE_INSENSITIVE);
                Matcher shortLinkMatcher = shortLinkPattern.matcher(clipboardData);
                if (shortLinkMatcher.find()) {
                    // The shared short url
                    inputUrl.setText(clipboardData);
                } else {
                    Pattern generalLinkPattern = Pattern.compile("https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]", Pattern.CASE_INSENSITIVE);
                    Matcher generalLinkMatcher = generalLinkPattern.matcher(clipboardData);
                    // A full share link
                    if (generalLinkMatcher.find() && clipboardData.contains("https://www.iesdouyin.com/")) {
                        inputUrl.setText(clipboardData);
                    }
                }
            }
        });
    }

    /**
     * The billing check runs only when more than 86400000 ms (24 hours) have passed since the
     * stored check time. For example, a check stored 25 hours ago gives a difference of 90000000,
     * which triggers the query and stores now. The time is stored right after the async query
     * starts, whatever its outcome.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        initView();
        // Read before the billing check so the stored flag is in place even if the query has not
        // answered yet.
        veryImportant = AppSetting.getVIP(VipActivity.this);
        long refreshTime = AppSetting.getCheckVIPTime(VipActivity.this);
        long timestamps = System.currentTimeMillis();
        Logger.log("refreshTime=====" + DateUtil.getYearMonthDay(refreshTime));
        Logger.log("timestamps=====" + DateUtil.getYearMonthDay(timestamps));
        long minus = timestamps - refreshTime;
        Logger.log("timestamps-refreshTime=====" + minus);
        if (minus > 86400000L) {
            Logger.log("执行");
            checkVipPayment();
            AppSetting.setCheckVIPTime(VipActivity.this, timestamps);
        }
        String productId = AppSetting.getProductId(VipActivity.this);
        Logger.log("productId===" + productId);
        Logger.log("AppSetting.getVIP(this)===" + AppSetting.getVIP(this));
        String adUnitId = "ca-app-pub-0000000000000000/0000000000";
        // Ads are requested only for non-VIP users, and the template view is made visible only
        // when a native ad arrives.
        if (!AppSetting.getVIP(VipActivity.this)) {
            // Initialize the mobile ads SDK
            MobileAds.initialize(this);
            TemplateView template = findViewById(R.id.ad);
            new AdLoader.Builder(this, adUnitId)
                    .forNativeAd(nativeAd -> {
                        // A ColorDrawable built with no color is transparent, so the ad gets no
                        // main background color.
                        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable()).build();
                        template.setVisibility(View.VISIBLE);
                        template.setStyles(styles);
                        template.setNativeAd(nativeAd);
                    })
                    .build()
                    .loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * For what 0, obj carries the URL to load, and isGotUrl is cleared first so this load may
     * launch BatchDownloadActivity again. Any other what hides the progress bar and shows a toast.
     * On success the bar stays up until the intercept hides it.
     */
    private void handler(Message inputMsg) {
        if (inputMsg.what == 0) {
            String url = inputMsg.obj.toString();
            isGotUrl = false;
            webView.loadUrl(url);
        } else {
            checkingProgressBar.setVisibility(View.GONE);
            Toast.makeText(this, "error url", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds the buttons, creates the main-looper handler and configures the WebView. All of this
     * runs within onCreate, so handler exists before any tap on parse can reach checkUrl.
     */
    private void initView() {
        isGotUrl = false;
        ImageView titleBack = findViewById(R.id.title_back);
        titleBack.setOnClickListener(view -> finish());

        TextView subscribe = findViewById(R.id.subscribe);
        subscribe.setOnClickListener(view -> {
            Intent intent = new Intent(VipActivity.this, PaymentActivity.class);
            startActivity(intent);
        });

        inputUrl = findViewById(R.id.input_url);
        checkingProgressBar = findViewById(R.id.checking_progress_bar);
        Button parse = findViewById(R.id.parse);
        parse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = inputUrl.getText().toString().trim();
                url = extractUrl(url);
                // Only short share links pass; an empty result from extractUrl also fails here.
                if (!url.startsWith("https://v.douyin.com")) {
                    Toast.makeText(VipActivity.this, getString(R.string.vip_profile_invalid), Toast.LENGTH_LONG).show();
                    return;
                }
                checkUrl(url);
            }
        });

        TextView helpTitle = findViewById(R.id.help_title);
        helpTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelp();
            }
        });


        ImageView vipIcon = findViewById(R.id.vip_id);
        // The VIP icon follows the stored flag; onResume refreshes it after a payment.
        vipIcon.setVisibility(AppSetting.getVIP(VipActivity.this) ? View.VISIBLE : View.GONE);
        vipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VipActivity.this, VipInfoActivity.class);
                startActivity(intent);
            }
        });

        handler = new Handler(getMainLooper(), handlerCallback);
        webView = findViewById(R.id.profile);
        webView.setKeepScreenOn(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 8.1.0; zh-cn; BLA-AL00 Build/HUAWEIBLA-AL00) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.132 MQQBrowser/8.9 Mobile Safari/537.36");
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        // With caching off, each profile load makes real network requests, which
        // shouldInterceptRequest then sees.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setGeolocationDatabasePath(Arrays.toString(getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS)));
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // JavaScript is needed for the onPageFinished call back into htmlSourceObj.
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // 0 is MIXED_CONTENT_ALWAYS_ALLOW, which lets https pages load http resources.
            webSettings.setMixedContentMode(0);
        }
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // Exposed to page JavaScript as window.htmlSourceObj.
        webView.addJavascriptInterface(new JSInterfaceObject(), "htmlSourceObj");

        ByteArrayInputStream responseBodyStream = new ByteArrayInputStream("<html><title>KS</title><body><a href=\"https://www.baidu.com\">KS</a></body><html>".getBytes());

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Wraps the inner markup of the html element in a head tag and passes it to
                // getHtmlSource, which writes it to douyin.html.
                String js = "javascript:window.htmlSourceObj.getHtmlSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');";
                view.loadUrl(js);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Logger.log("拦截的请求url====>" + url);
                if (url.startsWith("https://www.iesdouyin.com/web/api/v2/aweme/post/") || url.startsWith("https://m.douyin.com/web/api/v2/aweme/post/")) {
                    Logger.log("==post拦截的请求url====>" + url);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            URL api_url = null;
                            HttpURLConnection connection = null;
                            StringBuilder result = new StringBuilder();
                            try {
                                api_url = new URL(url);
                                connection = (HttpURLConnection) api_url.openConnection();
                                connection.setRequestMethod("GET");
                                connection.connect();
                                int ResponseCode = connection.getResponseCode();
                                Logger.log("ResponseCode=" + ResponseCode);
                                // A non-200 status leaves result empty, so an empty string is
                                // written to cache.json. The JSON parse below then throws, and the
                                // catch only prints it.
                                if (ResponseCode == HttpURLConnection.HTTP_OK) {
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                                    String lines;
                                    while ((lines = reader.readLine()) != null) {
                                        result.append(lines);
                                    }
                                    Logger.log("post_result=" + result);
                                    reader.close();
                                }
                                String resultStr = result.toString();
                                try {
                                    // Each fetched response overwrites cache.json in the app's
                                    // external Movies folder.
                                    writeFile(getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/cache.json", resultStr);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // Only responses for URLs carrying max_cursor are passed on, and
                                // only the first one per profile load. isGotUrl is checked and set
                                // here and cleared by handler.
                                if (url.contains("max_cursor=")) {
                                    if (isGotUrl) {
                                        return;
                                    }
                                    isGotUrl = true;
                                    JSONObject jsonObject = new JSONObject(resultStr);
                                    // getString also returns a numeric max_cursor as text; for
                                    // example, 12345 becomes "12345".
                                    String max_cursor = jsonObject.getString("max_cursor");
                                    int lastIndex = url.lastIndexOf("=");
                                    Logger.log("max_cursor===" + max_cursor);
                                    // The new activity gets the cursor, the full API URL and the
                                    // VIP flag.
                                    Intent intent = new Intent(VipActivity.this, BatchDownloadActivity.class);
                                    intent.putExtra("max_cursor", max_cursor);
                                    intent.putExtra("url", url);
                                    intent.putExtra("vip", veryImportant);
                                    startActivity(intent);

                                    // Views may only be touched on the UI thread, so hiding the
                                    // bar and stopping the WebView is posted there.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkingProgressBar.setVisibility(View.GONE);
                                            webView.stopLoading();
                                        }
                                    });
                                }
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    /**
     * Toggles the three help texts and images together. isShow starts true, so the first tap shows
     * them and the next tap hides them.
     */
    private void showHelp() {
        TextView step_1 = findViewById(R.id.step_1);
        TextView step_2 = findViewById(R.id.step_2);
        TextView step_3 = findViewById(R.id.step_3);
        ImageView imgView_1 = findViewById(R.id.step_image_1);
        ImageView imgView_2 = findViewById(R.id.step_image_2);
        ImageView imgView_3 = findViewById(R.id.step_image_3);
        if (isShow) {
            step_1.setVisibility(View.VISIBLE);
            step_2.setVisibility(View.VISIBLE);
            step_3.setVisibility(View.VISIBLE);

            imgView_1.setVisibility(View.VISIBLE);
            imgView_2.setVisibility(View.VISIBLE);
            imgView_3.setVisibility(View.VISIBLE);
            isShow = false;
        } else {
            step_1.setVisibility(View.GONE);
            step_2.setVisibility(View.GONE);
            step_3.setVisibility(View.GONE);

            imgView_1.setVisibility(View.GONE);
            imgView_2.setVisibility(View.GONE);
            imgView_3.setVisibility(View.GONE);
            isShow = true;
        }
    }

    /**
     * Creates or truncates the file and writes content encoded with the platform default charset.
     */
    public static void writeFile(String fileName, String content) throws IOException {
        File targetFile = new File(fileName);
        FileOutputStream fos = new FileOutputStream(targetFile);
        byte[] bytes = content.getBytes();//convert to bytes
        fos.write(bytes);//write into files
        fos.close();//close the stream;
    }


    /**
     * Reads the clipboard on every resume, so a link copied in another app shows up on return. The
     * static PaymentResultActivity.isOrder flag is consumed here: it is cleared and the VIP icon
     * is read again from settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        getClipboardData();
        if (PaymentResultActivity.isOrder) {
            ImageView vipIcon = findViewById(R.id.vip_id);
            PaymentResultActivity.isOrder = false;
            vipIcon.setVisibility(AppSetting.getVIP(VipActivity.this) ? View.VISIBLE : View.GONE);
        }
    }

    public class JSInterfaceObject {
        private JSInterfaceObject() {
        }

        @JavascriptInterface
        public void getHtmlVideo(String html) {
        }

        @JavascriptInterface
        public void getHtmlSource(String html) {
            Logger.log("source=====" + html);
            try {
                writeFile(getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/douyin.html", html);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
