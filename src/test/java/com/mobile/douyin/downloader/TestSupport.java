package com.mobile.douyin.downloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.mobile.douyin.downloader.util.DatabaseUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import stubs.server.ReplacementServer;

/** Starts the replacement server and waits on the main looper for the app's background work. */
public final class TestSupport {
    /** Starts the server and clears the app's process-wide state a new process would not have. */
    public static void startServer() throws Exception {
        ReplacementServer.start(new File("stubs/server"));
        MainActivity.initialized = false;
        ReflectionHelpers.setStaticField(DatabaseUtil.class, "_instance", null);
    }

    /** Fetches a page as the web engine would, following redirects. */
    public static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Plays the web engine for a WebView: the page has loaded with this title. */
    public static void pageLoaded(WebView webView, String title) {
        ReflectionHelpers.setField(shadowOf(webView), "originalUrl", title);
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
