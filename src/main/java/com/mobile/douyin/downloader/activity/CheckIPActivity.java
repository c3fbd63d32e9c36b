package com.mobile.douyin.downloader.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.douyin.downloader.R;

/**
 * Shows the site's captcha page; once a page loads whose title is no longer the captcha's, the
 * check is passed and the main screen parses again.
 */
public class CheckIPActivity extends AppCompatActivity {
    public static boolean isPass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_ip);
        findViewById(R.id.title_back).setOnClickListener(view -> finish());
        String captchaTitle = getIntent().getStringExtra("title");
        WebView webView = findViewById(R.id.check_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (view.getTitle() != null && !view.getTitle().equals(captchaTitle)) {
                    isPass = true;
                    finish();
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
