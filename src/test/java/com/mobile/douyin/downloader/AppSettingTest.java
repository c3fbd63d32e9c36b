/*
 * Checks where AppSetting puts downloaded media. With the album preference at its default, the
 * path ends in the album folder. Once auto_download_album is committed as false, the path becomes
 * the app's external Movies directory.
 */
package com.mobile.douyin.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.mobile.douyin.downloader.config.AppSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mediaDirIsTheAlbumFolderOnlyWhileSavingToTheAlbumIsOn() {
        String movies = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath();
        assertTrue(AppSetting.getMediaDir(context).endsWith("/douyin"));
        // commit writes synchronously, so the very next getMediaDir call sees the change.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("auto_download_album", false).commit();
        assertEquals(movies, AppSetting.getMediaDir(context));
    }
}
