/*
 * Binds four switches to boolean preferences and starts the floating paste service on request.
 * Each switch starts out showing AppSetting's current value and writes to the default shared
 * preferences when toggled. A toggle compares AppSetting's media folder before and after the write
 * and raises isRefresh when the folder differs, for the main screen to pick up.
 */
package com.mobile.douyin.downloader.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.service.PasteService;

/**
 * The switches AppSetting reads, and the start of the floating paste button.
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * Set when the media folder changes, so the main screen reads it again.
     */
    public static boolean isRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.title_back).setOnClickListener(view -> finish());
        bind(R.id.auto_download, "is_auto_download", AppSetting.getAutoDownload(this));
        bind(R.id.auto_paste, "is_auto_paste", AppSetting.getPasteAction(this));
        bind(R.id.save_album, "auto_download_album", AppSetting.getAutoSaveToAlbum(this));
        bind(R.id.other_server, "server", AppSetting.getOtherServer(this));
        findViewById(R.id.paste_button).setOnClickListener(view -> {
            // PasteService.running keeps a second tap from starting the service again while it is
            // up.
            if (!PasteService.running) {
                startService(new Intent(this, PasteService.class));
            }
        });
    }

    private void bind(int id, String key, boolean value) {
        CompoundButton button = findViewById(id);
        button.setChecked(value);
        button.setOnCheckedChangeListener((view, checked) -> {
            // The folder is read before the write so it can be compared with the value read after
            // it.
            String mediaDir = AppSetting.getMediaDir(this);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // read on the next line already sees the new value.
            preferences.edit().putBoolean(key, checked).apply();
            if (!mediaDir.equals(AppSetting.getMediaDir(this))) {
                isRefresh = true;
            }
        });
    }
}
