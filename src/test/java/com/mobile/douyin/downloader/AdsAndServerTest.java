/*
 * Runs the app's ad list, its signed server calls and its link parser against a local test server.
 * Each test starts the server and a registration thread, then waits until the install flag is set,
 * so that later calls run after registration. Background work is awaited with waitFor polls.
 * Server-side effects are read from the server's records list, whose size is compared before and
 * after each call.
 */
package com.mobile.douyin.downloader;

import static com.mobile.douyin.downloader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.douyin.downloader.activity.AdsActivity;
import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.config.AppURL;
import com.mobile.douyin.downloader.thread.LoggerThread;
import com.mobile.douyin.downloader.thread.PaymentThread;
import com.mobile.douyin.downloader.thread.RegisterThread;
import com.mobile.douyin.downloader.thread.RenewOrderThread;
import com.mobile.douyin.downloader.thread.VIPThread;
import com.mobile.douyin.downloader.util.HttpUtil;
import com.mobile.douyin.downloader.util.SystemUtil;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AdsAndServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Registration runs on its own thread, so waitFor blocks until AppSetting reports the
        // install.
        new RegisterThread(app).start();
        waitFor(() -> AppSetting.getInstall(app));
    }

    @Test
    public void adsListShowsTheServerAdsWithIconsAndInstallOpensTheStore() {
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        ViewGroup list = ads.findViewById(R.id.ads_list);
        // Two rows mean the server's ads have loaded, and by then the progress bar must be gone.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, ads.findViewById(R.id.checking_progress_bar).getVisibility());
        View row = list.getChildAt(1);
        assertEquals("Video Cutter", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        assertEquals("Trim and join short videos.", ((TextView) row.findViewById(R.id.app_description)).getText().toString());
        // Icons load in the background, so the test polls until the drawable is set.
        waitFor(() -> ((ImageView) row.findViewById(R.id.app_icon)).getDrawable() != null);
        row.findViewById(R.id.app_install).performClick();
        // Install starts an intent aimed at the store package, with the ad's package id at the end
        // of its URI.
        Intent store = shadowOf(ads).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(store.getData().toString().endsWith("id=com.example.videocutter"));
    }

    @Test
    public void signedCallsAreAnsweredAndLoggedAndTheLicenceCheckRefuses() {
        // The baseline count lets the test wait for exactly the two new log and pay entries,
        // whatever earlier tests recorded.
        int before = ReplacementServer.records.size();
        new LoggerThread(app, "https://v.douyin.com/Vid1Noodle/", "Morning noodles").start();
        new PaymentThread(app, "[{offerToken=offer-one_year}]", "{\"orderId\":\"GPA.1\"}").start();
        waitFor(() -> ReplacementServer.records.size() >= before + 2);
        assertTrue(ReplacementServer.records.stream().anyMatch(r -> r.startsWith("log ") && r.contains("title=Morning noodles")));
        assertTrue(ReplacementServer.records.stream().anyMatch(r -> r.startsWith("pay ") && r.contains("order={\"orderId\":\"GPA.1\"}")));

        // VIP is set to true first; the VIP check must turn it off again, and waitFor watches for
        // that.
        AppSetting.setVIP(app, true);
        new VIPThread(app, "token", "one_year").start();
        waitFor(() -> !AppSetting.getVIP(app));
        // The renew call's entry must be the next record written, so it lands at this index.
        int renewed = ReplacementServer.records.size();
        new RenewOrderThread(app, "{\"orderId\":\"GPA.1\"}").start();
        waitFor(() -> ReplacementServer.records.size() > renewed);
        assertTrue(ReplacementServer.records.get(renewed).startsWith("renew "));
    }

    @Test
    public void serverRefusesAWrongSignAndTheDeviceParserReportsUnknownLinks() throws Exception {
        HashMap<String, String> params = HttpUtil.getAuthParameters(app);
        params.put("url", "x");
        // A sign built with the wrong key is answered with result 2. The old sign is removed so
        // the new one is computed without it, and the real access key then gives 0.
        params.put("sign", HttpUtil.createSign("not-the-key", params));
        assertEquals(2, new JSONObject(HttpUtil.doPost(AppURL.LOGGER_URL, params)).getInt("result"));
        params.remove("sign");
        params.put("sign", HttpUtil.createSign(AppSetting.getAccessKey(app), params));
        assertEquals(0, new JSONObject(HttpUtil.doPost(AppURL.LOGGER_URL, params)).getInt("result"));

        // An unknown short link gives result 1. A photo post has an empty vid and an image_size of
        // 2.
        assertEquals(1, new JSONObject(HttpUtil.parseShortUrlByLocalhost("https://v.douyin.com/NoSuchPost/")).getInt("result"));
        JSONObject photo = new JSONObject(HttpUtil.parseShortUrlByLocalhost("https://v.douyin.com/Pho2Salad/")).getJSONObject("info");
        assertEquals("", photo.getString("vid"));
        assertEquals(2, photo.getInt("image_size"));
        // For an unknown host, doPost returns the string -3 instead of throwing.
        assertEquals("-3", HttpUtil.doPost("https://unknown.example/", params));
        // Slash and question mark are dropped and the result is trimmed, so " a/ b? " becomes " a
        // b " and then "a b".
        assertEquals("a b", SystemUtil.fileNameFilter(" a/ b? "));
        assertFalse(SystemUtil.formatDatetime(0).contains(":"));
    }
}
