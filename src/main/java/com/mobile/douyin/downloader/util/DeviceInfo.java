/*
 * Builds the request parameters that describe this install: app version, screen size and density,
 * OS and build names, distribution channel and identifiers from AppSetting. Both public builders
 * fill the same inner JSON object, serialize it, encrypt the bytes with AES.AES_cbc_encrypt and
 * Base64-encode the result. That text is returned as the single "ai" field of an outer object, and
 * getDeviceAccessKeyParameters also adds the access key to the inner object. If any step inside
 * the try block throws, the outer object is returned without "ai".
 */
package com.mobile.douyin.downloader.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.config.AppSetting;

import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Reads the CHANNEL meta-data entry from the application manifest. Returns an empty string
     * when the entry is absent or empty, or when the lookup throws, for example when the app
     * declares no meta-data at all and metaData is null.
     */
    private static String getChannel(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            String msg = appInfo.metaData.getString("CHANNEL");
            if (!TextUtils.isEmpty(msg)) {
                return msg;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static JSONObject getDeviceAccessKeyParameters(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Fallback reported when the package's own info cannot be found.
        String versionName = "0.0";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        int densityDpi = displayMetrics.densityDpi;


        JSONObject json = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("uid", AppSetting.getUID(context));
            info.put("os", "Android");
            info.put("name", context.getString(R.string.app_name));
            info.put("id", context.getString(R.string.app_id));
            info.put("sdk", "" + Build.VERSION.SDK_INT);
            info.put("release", Build.VERSION.RELEASE);
            info.put("version", versionName);
            // Width and height in pixels are joined by an asterisk, so 1080 and 2340 give
            // "1080*2340"; the dpi field pairs the scale factor with the dots-per-inch value, for
            // example "2.75/440".
            info.put("screen", screenWidth + "*" + screenHeight);
            info.put("dpi", density + "/" + densityDpi);
            info.put("product", Build.PRODUCT + "-" + Build.MODEL);
            info.put("channel", getChannel(context));
            info.put("access_key", AppSetting.getAccessKey(context));
            info.put("uid", AppSetting.getUID(context));
            Logger.log("CHANNEL===" + getChannel(context));

            // The whole info object is encrypted as one block of its JSON text bytes in the
            // platform default charset, so none of its fields appear in plain form in the returned
            // object.
            byte[] encryptCode = AES.AES_cbc_encrypt(info.toString().getBytes());
            String ai = Base64.encodeToString(encryptCode, 32);
            json.put("ai", ai);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Same payload as getDeviceAccessKeyParameters, except that no access_key field is added.
     */
    public static JSONObject getDeviceParameters(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "0.0";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        int densityDpi = displayMetrics.densityDpi;


        JSONObject json = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("uid", AppSetting.getUID(context));
            info.put("os", "Android");
            info.put("name", context.getString(R.string.app_name));
            info.put("id", context.getString(R.string.app_id));
            info.put("sdk", "" + Build.VERSION.SDK_INT);
            info.put("release", Build.VERSION.RELEASE);
            info.put("version", versionName);
            info.put("screen", screenWidth + "*" + screenHeight);
            info.put("dpi", density + "/" + densityDpi);
            info.put("product", Build.PRODUCT + "-" + Build.MODEL);
            info.put("channel", getChannel(context));
            Logger.log("CHANNEL===" + getChannel(context));

            byte[] encryptCode = AES.AES_cbc_encrypt(info.toString().getBytes());
            String ai = Base64.encodeToString(encryptCode, 32);
            json.put("ai", ai);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
