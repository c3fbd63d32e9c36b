/*
 * Shows the about screen: a back arrow that finishes the activity, a title filled from the version
 * format string with the app name and this package's installed version name, and the about text.
 * Each time the activity is created it logs an "about" event to Flurry.
 */
package com.mobile.douyin.downloader.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.mobile.douyin.downloader.R;

public class AboutActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ImageView backImage = findViewById(R.id.title_back);
        backImage.setOnClickListener(view -> finish());

        PackageManager packageManager = this.getPackageManager();
        String versionName;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Used only when the package manager cannot find this app's own package, so the title
            // still shows a version.
            versionName = "1.0.0";
            e.printStackTrace();
        }
        TextView aboutTitle = findViewById(R.id.about_title);
        aboutTitle.setText(
                String.format(getString(R.string.version), getString(R.string.app_name), versionName)
        );

        TextView aboutContent = findViewById(R.id.about_content);
        aboutContent.setText(getString(R.string.about_content));

        FlurryAgent.logEvent("about");
    }
}
