/*
 * Shows a fixed notice screen that fills the title and content views with the not-installed
 * strings and gives a back button that closes it. Each creation also records an analytics event.
 */
package com.mobile.douyin.downloader.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.mobile.douyin.downloader.R;

public class NotInstalledActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_installed);
        ImageView back = findViewById(R.id.title_back);
        back.setOnClickListener((v) -> finish());
        getPackageManager();
        TextView title = findViewById(R.id.about_title);
        title.setText(getString(R.string.not_installed_title));
        TextView content = findViewById(R.id.about_content);
        content.setText(getString(R.string.not_installed_content));
        FlurryAgent.logEvent("not installed");
    }
}
