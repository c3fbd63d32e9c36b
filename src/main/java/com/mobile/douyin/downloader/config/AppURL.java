/*
 * Holds server endpoint URLs as static strings. The first group is built from HOST and PATH once,
 * when the class initializes, so assigning HOST later does not change them. The second group are
 * literal URLs under another path.
 */
package com.mobile.douyin.downloader.config;

public class AppURL {
    public static String HOST  = "https://m.app-server.example/";
    public static String PATH = "apps/qudouyin/api/";
    public static String CHECK_URL = HOST + PATH +"install";
    public static String PARSER_URL = HOST + PATH + "parser";
    public static String TIKTOK_URL = HOST + PATH + "t1";
    public static String TIKTOK2_URL = HOST + PATH + "t2";
    public static String DOWNLOAD_URL = HOST + PATH +"download";
    public static String LOG_URL = HOST + PATH + "check";
    /**
     * Written out in full, not derived from HOST or PATH.
     */
    public static String REGISTER_URL = "https://m.app-server.example/apps/wudouyin/install";
    public static String LOGGER_URL = "https://m.app-server.example/apps/wudouyin/log";
    public static String AD_URL = "https://m.app-server.example/apps/wudouyin/ad";
    public static String PAY_URL = "https://m.app-server.example/apps/wudouyin/pay";
    public static String CHECK_VIP_URL = "https://m.app-server.example/apps/wudouyin/vip";
    public static String CHECK_RENEW_URL = "https://m.app-server.example/apps/wudouyin/renew";
}
