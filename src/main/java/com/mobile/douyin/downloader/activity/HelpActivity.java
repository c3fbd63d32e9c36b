/*
 * Shows a help page loaded from a remote address in a WebView, with a back button that closes the
 * screen.
 */
package com.mobile.douyin.downloader.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.douyin.downloader.R;

public class HelpActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ImageView back = findViewById(R.id.title_back);
        back.setOnClickListener((v) -> finish());
        WebView webView = findViewById(R.id.help);
        webView.loadUrl("https://apps.example/help/help.html");
    }
}
