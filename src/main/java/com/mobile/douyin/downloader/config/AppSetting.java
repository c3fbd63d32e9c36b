/*
 * Stores app settings and account values as keys in the app's default SharedPreferences, and
 * builds storage paths from Android's Environment and Context folders. Each getter opens the
 * default preferences and reads one key with a fixed default. Each setter writes that same key
 * with apply(), so a later getter in the same process sees the new value at once while the disk
 * write runs in the background. getMediaDir branches on the flag read by getAutoSaveToAlbum, and
 * getDownloadMediaDir falls back to the same app folder that getMediaDir uses.
 */
package com.mobile.douyin.downloader.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.mobile.douyin.downloader.util.Logger;

import java.io.File;

public class AppSetting {
    /**
     * Appended directly to the external storage root in getDownloadsDir, so its leading and
     * trailing slashes supply the separators of the result.
     */
    public static final String DOWNLOADS_DIR = "/Qudouyin/downloads/";
    public static final int NETWORK_ERROR_STATUS = -1000;

    /**
     * Turns the external storage root File into a string by concatenation: a root of /sdcard gives
     * /sdcard/Qudouyin/downloads/, ending in a slash. Nothing is created on disk here.
     */
    public static String getDownloadsDir() {
        // Logs the same value the next line returns, so the storage root is looked up twice.
        Logger.log("Environment.getExternalStorageDirectory()+ AppSetting.DOWNLOADS_DIR===" + Environment.getExternalStorageDirectory() + DOWNLOADS_DIR);
        return Environment.getExternalStorageDirectory() + DOWNLOADS_DIR;
    }

    /**
     * Returns the path saved by setDownloadMediaDir, or the app-specific external Movies folder
     * when none is saved.
     */
    public static String getDownloadMediaDir(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The fallback argument is evaluated on every call, even when DOWNLOAD_DIR is present,
        // because Java computes it before getString runs.
        return sharedPreferences.getString("DOWNLOAD_DIR",context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath());
    }

    /**
     * Chooses the folder for saved media. It uses the shared Pictures/douyin folder when auto-save
     * to album is on, which is the default. When auto-save is off or that folder cannot be made,
     * it uses the app-specific Movies folder.
     */
    public static String getMediaDir(Context context) {
        if (getAutoSaveToAlbum(context)){
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/douyin";
            File file = new File(path);
            // An existing directory is returned as is; only a missing one is created below.
            if (file.isDirectory()){
                return path;
            }
            // mkdir creates one level only. It returns false if the Pictures folder itself is
            // absent or a non-directory file already has this name, and the code then falls
            // through to the app folder.
            if (file.mkdir()){
                return path;
            }else {
                Logger.log("无法创建目录,将采用默认内部目录存储");
            }
        }
        // Reached when auto-save is off or the album folder could not be made; this is the same
        // path as getDownloadMediaDir's fallback.
        return context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath();
    }

    public static String getProductId(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("product_id",  "");
    }

    /**
     * Like every setter here, writes one key with apply(). That updates the in-memory values at
     * once, saves to disk asynchronously and returns no success flag.
     */
    public static void setProductId(Context context, String productId){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("product_id", productId);
        editor.apply();
    }

    /**
     * Returns 0 when no purchase_time was ever saved.
     */
    public static long getPurchaseTime(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("purchase_time", 0);
    }

    /**
     * The parameter named productId holds the long saved as purchase_time.
     */
    public static void setPurchaseTime(Context context,long productId){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("purchase_time", productId);
        editor.apply();
    }

    public static String getPurchaseToken(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("purchase_token",  "");
    }

    /**
     * The value passed as productId is stored under purchase_token.
     */
    public static void setPurchaseToken(Context context,String productId){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("purchase_token", productId);
        editor.apply();
    }

    /**
     * Returns 0 when setPurchasePeriod has never run.
     */
    public static int getPurchasePeriod(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("purchase_period", 0);
    }

    public static void setPurchasePeriod(Context context,int period){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("purchase_period", period);
        editor.apply();
    }

    /**
     * App-specific external Pictures folder, separate from the public Pictures folder used by
     * getMediaDir.
     */
    public static String getThumbnailDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    public static String getUID(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("UID",  "");
    }

    public static void setUID(Context context,String uid){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UID", uid);
        editor.apply();
    }

    public static String getAccessToken(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("ACCESS_TOKEN",  "");
    }

    /**
     * The parameter uid is written under ACCESS_TOKEN, not under UID.
     */
    public static void setAccessToken(Context context,String uid){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ACCESS_TOKEN", uid);
        editor.apply();
    }

    public static String getAccessKey(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("ACCESS_KEY",  "");
    }

    /**
     * The parameter uid is written under ACCESS_KEY.
     */
    public static void setAccessKey(Context context,String uid){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ACCESS_KEY", uid);
        editor.apply();
    }

    /**
     * Reads and writes the default preferences file, as setVIP does. The same pairing applies to
     * "t".
     */
    public static boolean getVIP(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("is_vip", false);
    }

    public static void setVIP(Context context,boolean vip){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_vip", vip);
        editor.apply();
    }

    /**
     * Returns 0 when setCheckVIPTime has never run.
     */
    public static long getCheckVIPTime(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("t", 0);
    }

    public static void setCheckVIPTime(Context context, long t){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("t", t);
        editor.apply();
    }

    /**
     * Reads false until setUpgradeDatabase stores true.
     */
    public static boolean getUpgradeDatabase(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("UPGRADE_DATABASE", false);
    }

    public static void setUpgradeDatabase(Context context, boolean upgrade){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("UPGRADE_DATABASE", upgrade);
        editor.apply();
    }

    /**
     * Reads false until setConvertDatabase stores true.
     */
    public static boolean getConvertDatabase(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("CONVERT_DATABASE", false);
    }

    public static void setConvertDatabase(Context context, boolean upgrade){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("CONVERT_DATABASE", upgrade);
        editor.apply();
    }

    /**
     * Reads false until setDeleteFile stores true.
     */
    public static boolean getDeleteFile(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("IS_DELETE", false);
    }

    public static void setDeleteFile(Context context, boolean isDelete){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IS_DELETE", isDelete);
        editor.apply();
    }

    public static boolean getInstall(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("INSTALL", false);
    }

    /**
     * The parameter isDelete is stored under INSTALL.
     */
    public static void setInstall(Context context, boolean isDelete){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("INSTALL", isDelete);
        editor.apply();
    }

    /**
     * Replaces the fallback path that getDownloadMediaDir would return. The string is stored as
     * given, with no check that the folder exists.
     */
    public static void setDownloadMediaDir(Context context,String path){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("DOWNLOAD_DIR", path);
        editor.apply();
    }

    /**
     * Reads the key server with a default of false; no method in this class writes that key.
     */
    public static boolean getOtherServer(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("server", false);
    }

    /**
     * Stored under Y with default 0, so an unset position reads as 0,0 together with getFloatingX.
     */
    public static int getFloatingY(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("Y", 0);
    }

    public static void setFloatingY(Context context,int y){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Y", y);
        editor.apply();
    }

    public static int getFloatingX(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("X", 0);
    }

    /**
     * The parameter y is written under X.
     */
    public static void setFloatingX(Context context,int y){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("X", y);
        editor.apply();
    }

    /**
     * Unlike the flags above, this defaults to true when the key is absent.
     */
    public static boolean getAutoDownload(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("is_auto_download", true);
    }

    /**
     * Also defaults to true when is_auto_paste was never stored.
     */
    public static boolean getPasteAction(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("is_auto_paste", true);
    }

    /**
     * Defaults to true, and it decides the branch taken in getMediaDir.
     */
    public static boolean getAutoSaveToAlbum(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("auto_download_album", true);
    }

    /**
     * True only when the state equals MEDIA_MOUNTED; a read-only mount reports a different state
     * and yields false.
     */
    public static boolean isExistSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
