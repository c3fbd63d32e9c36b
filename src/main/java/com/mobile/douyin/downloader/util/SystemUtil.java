/*
 * Formatting helpers and system share sheets. File names lose characters that cannot appear in
 * paths, and times are formatted in the device's default locale and time zone. Files are shared as
 * content URIs from the app's FileProvider, with a read grant, so the receiving app needs no file
 * path.
 */
package com.mobile.douyin.downloader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.mobile.douyin.downloader.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class SystemUtil {
    /**
     * Matches backslash, slash, colon, asterisk, question mark, double quote, angle brackets,
     * pipe, #, @, newline and tab.
     */
    private static final Pattern FILE_NAME_CHARS = Pattern.compile("[\\\\/:*?\"<>|#@\n\t]");

    /**
     * Drops the characters a file name cannot hold and the spaces around it.
     */
    public static String fileNameFilter(String name) {
        // For "a/b: c? ", the matches are removed and the trim gives "ab c".
        return FILE_NAME_CHARS.matcher(name).replaceAll("").trim();
    }

    /**
     * Date and time without separators a file name cannot hold, for example 20240131_235959.
     */
    public static String formatDatetime(long ms) {
        // A new formatter each call, because SimpleDateFormat keeps internal state and cannot be
        // shared across threads.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(ms));
    }

    public static String formatDate(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(ms));
    }

    public static void shareVideoFile(Context context, String title, String path, String name) {
        shareFile(context, title, path, name, "video/*");
    }

    public static void shareImage(Context context, String title, String path, String name) {
        shareFile(context, title, path, name, "image/*");
    }

    private static void shareFile(Context context, String title, String path, String name, String type) {
        // The authority is the package name plus ".fileprovider" and must match a declared
        // provider, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        // The read grant lets the chosen app open the content URI, and NEW_TASK on the chooser
        // lets a non-Activity context start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
        // No NEW_TASK flag is added here, so the context has to be an Activity.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
        // 2.75 gives 27.5, then 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
