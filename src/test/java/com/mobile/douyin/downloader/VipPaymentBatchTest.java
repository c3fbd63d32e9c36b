/*
 * Covers the VIP, payment and batch download screens against ReplacementServer and the PaidStore
 * billing hook. setUp builds MainActivity once and waits for the install flag, so every test
 * starts with a registered user; tearDown calls PaidStore.unpaid so a purchase made in one test is
 * not seen by the next. openProfile plays the web engine for a profile page: it takes the post API
 * URL from the page body's data-post-api attribute and passes it to the WebView client's
 * shouldInterceptRequest, after which VipActivity opens BatchDownloadActivity. The tests check
 * which rows a user without VIP may use, what a purchase writes into AppSetting, and how batch
 * download and load-all behave on success, cancel and server failure.
 */
package com.mobile.douyin.downloader;

import static com.mobile.douyin.downloader.TestSupport.fetch;
import static com.mobile.douyin.downloader.TestSupport.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.PaidStore;
import com.mobile.douyin.downloader.activity.BatchDownloadActivity;
import com.mobile.douyin.downloader.activity.PaymentActivity;
import com.mobile.douyin.downloader.activity.PaymentResultActivity;
import com.mobile.douyin.downloader.activity.VipActivity;
import com.mobile.douyin.downloader.activity.VipInfoActivity;
import com.mobile.douyin.downloader.bean.DLFile;
import com.mobile.douyin.downloader.config.AppSetting;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class VipPaymentBatchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Building MainActivity runs registration, and the wait below holds until it has
        // completed.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> AppSetting.getInstall(app));
    }

    @After
    public void tearDown() {
        // Puts the store back into the unpaid state after each test.
        PaidStore.unpaid();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the profile from the VIP screen, playing the web engine, and returns the batch screen it opens. */
    private BatchDownloadActivity openProfile() throws Exception {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        ((EditText) vip.findViewById(R.id.input_url)).setText("https://v.douyin.com/LilyPro1/");
        vip.findViewById(R.id.parse).performClick();
        WebView profile = vip.findViewById(R.id.profile);
        // The URL is typed with a trailing slash, but the WebView is expected to load it without
        // one.
        waitFor(() -> "https://v.douyin.com/LilyPro1".equals(shadowOf(profile).getLastLoadedUrl()));
        // The profile page names the post API in a data-post-api attribute on its body, which is
        // where the app finds the request to capture.
        String api = org.jsoup.Jsoup.parse(fetch("https://v.douyin.com/LilyPro1/")).body().attr("data-post-api");
        // Handing that URL to shouldInterceptRequest is what makes VipActivity fetch the posts and
        // open the batch screen.
        shadowOf(profile).getWebViewClient().shouldInterceptRequest(profile, api);
        waitFor(() -> shadowOf(vip).peekNextStartedActivity() != null);
        Intent batch = shadowOf(vip).getNextStartedActivity();
        return Robolectric.buildActivity(BatchDownloadActivity.class, batch).setup().get();
    }

    @Test
    public void vipScreenFindsNoPurchaseShowsHelpAndOpensTheProfileBatch() throws Exception {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        // A check time above zero shows the VIP check has finished; the idle then applies its
        // result to the screen.
        waitFor(() -> AppSetting.getCheckVIPTime(app) > 0);
        shadowOf(vip.getMainLooper()).idle();
        assertFalse(AppSetting.getVIP(app));
        // Without VIP, the VIP id line is hidden; the ad view is hidden on this screen as well.
        assertEquals(View.GONE, vip.findViewById(R.id.vip_id).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.ad).getVisibility());

        vip.findViewById(R.id.help_title).performClick();
        // Each click on the help title toggles the steps between shown and hidden.
        assertEquals(View.VISIBLE, vip.findViewById(R.id.step_2).getVisibility());
        vip.findViewById(R.id.help_title).performClick();
        assertEquals(View.GONE, vip.findViewById(R.id.step_2).getVisibility());

        vip.findViewById(R.id.subscribe).performClick();
        assertEquals(PaymentActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
        ((EditText) vip.findViewById(R.id.input_url)).setText("https://www.example.com/profile");
        // A URL that is not a profile link gives the vip_profile_invalid toast and opens nothing.
        vip.findViewById(R.id.parse).performClick();
        assertEquals(app.getString(R.string.vip_profile_invalid), ShadowToast.getTextOfLatestToast());

        BatchDownloadActivity batch = openProfile();
        // Six rows are listed; without VIP the fifth (index 4) can be used and the sixth (index 5)
        // cannot.
        assertEquals(6, batch.getVideoList().size());
        assertTrue(batch.getVideoList().get(4).isEnable());
        assertFalse(batch.getVideoList().get(5).isEnable());
    }

    @Test
    public void paymentEndsUnpaidAndIsLoggedUntilTheStoreIsPaid() throws Exception {
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        ViewGroup plans = payment.findViewById(R.id.subscribe_list);
        assertEquals(3, plans.getChildCount());
        // The first of the three plans is selected at start, and picking the second changes the
        // price on the button.
        assertEquals("Subscribe for $6.99", text(payment, R.id.payment));
        plans.getChildAt(1).performClick();
        assertEquals("Subscribe for $29.99", text(payment, R.id.payment));

        // The log size is taken first so the record added by this click can be found at that
        // index.
        int logged = ReplacementServer.records.size();
        payment.findViewById(R.id.payment).performClick();
        waitFor(() -> ReplacementServer.records.size() > logged);
        // With the store unpaid, the purchase ends with an onPurchasesUpdated record in the server
        // log and VIP stays off.
        assertTrue(ReplacementServer.records.get(logged).contains("title=onPurchasesUpdated:"));
        assertFalse(AppSetting.getVIP(app));

        PaidStore.pay("token-6m");
        // The second plan, selected above at $29.99, is the "six_months" product, so paying it
        // gives a 6-month VIP.
        payment.findViewById(R.id.payment).performClick();
        waitFor(() -> shadowOf(payment).peekNextStartedActivity() != null);
        Intent result = shadowOf(payment).getNextStartedActivity();
        assertTrue(result.getBooleanExtra("result", false));
        // The result intent carries the outcome and the plan length in months, which
        // PaymentResultActivity shows.
        assertEquals(6, result.getIntExtra("date", 0));
        assertTrue(AppSetting.getVIP(app));
        assertEquals("six_months", AppSetting.getProductId(app));
        assertEquals("token-6m", AppSetting.getPurchaseToken(app));
        // The product id, token, purchase time and period are all stored from the store's
        // purchase.
        assertEquals(1765000000000L, AppSetting.getPurchaseTime(app));
        assertEquals(6, AppSetting.getPurchasePeriod(app));
        // The purchase is also reported to the server as a "pay " record naming the product.
        waitFor(() -> ReplacementServer.records.stream().anyMatch(r -> r.startsWith("pay ") && r.contains("six_months")));

        PaymentResultActivity shown = Robolectric.buildActivity(PaymentResultActivity.class, result).setup().get();
        assertEquals("Payment succeeded", text(shown, R.id.payment_vip_price));
        assertEquals("Your VIP lasts 6 month(s).", text(shown, R.id.payment_vip_tips));
        PaymentResultActivity failed = Robolectric.buildActivity(PaymentResultActivity.class,
                new Intent(app, PaymentResultActivity.class).putExtra("result", false)).setup().get();
        assertEquals("Payment failed", text(failed, R.id.payment_vip_price));
        // For a failed payment only the heading is shown, and the VIP length line is hidden.
        assertEquals(View.GONE, failed.findViewById(R.id.payment_vip_tips).getVisibility());

        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        // Once VIP is on, the VIP id line is visible and opens VipInfoActivity with the plan
        // length.
        assertEquals(View.VISIBLE, vip.findViewById(R.id.vip_id).getVisibility());
        vip.findViewById(R.id.vip_id).performClick();
        VipInfoActivity info = Robolectric.buildActivity(VipInfoActivity.class, shadowOf(vip).getNextStartedActivity()).setup().get();
        assertTrue(text(info, R.id.vip_tips).startsWith("Plan: 6 month(s)."));
    }

    @Test
    public void batchDownloadsTheSelectedRowsOneAtATimeAndRefusesLoadAllToNonVip() throws Exception {
        BatchDownloadActivity batch = openProfile();
        ListView list = batch.findViewById(R.id.list_view);
        // The first click clears every selection, so the rows begin selected.
        batch.findViewById(R.id.title_select_all).performClick();
        for (DLFile file : batch.getVideoList()) {
            assertFalse(file.isSelected());
        }
        batch.findViewById(R.id.title_select_all).performClick();
        // The second click selects all rows, even the sixth row that a user without VIP cannot
        // download; the third click clears them again.
        assertTrue(batch.getVideoList().get(5).isSelected());
        batch.findViewById(R.id.title_select_all).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.file_select_item).performClick();
        // Only the first two rows are then selected through their check views.
        list.getAdapter().getView(1, null, list).findViewById(R.id.file_select_item).performClick();

        batch.findViewById(R.id.start_loading).performClick();
        // Loading every page is refused to a user without VIP with a toast.
        assertEquals(app.getString(R.string.batch_is_not_vip), ShadowToast.getTextOfLatestToast());

        batch.findViewById(R.id.start_download).performClick();
        assertEquals(app.getString(R.string.batch_cancel_download_btn), text(batch, R.id.start_download));
        // The tip counts finished items against all listed rows, so two selected rows give
        // "Downloaded 2 of 6".
        waitFor(() -> "Downloaded 2 of 6".equals(text(batch, R.id.downloading_tips)));
        assertTrue(batch.getVideoList().get(0).isVideo());
        // A finished video is passed to the media scanner, and the unselected third row stays at
        // status 0.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(batch.getVideoList().get(0).getFilePath()));
        assertEquals(0, batch.getVideoList().get(2).getDownloadStatus());
        // Clicking the cancel button stops the batch and puts the download label back.
        batch.findViewById(R.id.start_download).performClick();
        assertEquals(app.getString(R.string.batch_download_btn), text(batch, R.id.start_download));
        batch.finish();
        Thread worker = ReflectionHelpers.getField(batch, "batchDownloadThread");
        // After finish, the batch thread must end within 5 seconds, which the isAlive check
        // confirms.
        worker.join(5000);
        assertFalse(worker.isAlive());

        // The photo post has since been removed, so its item info no longer answers.
        File cache = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "cache.json");
        // The list is read back from cache.json; changing the id stored there makes the item
        // lookup for that post fail.
        Files.write(cache.toPath(), new String(Files.readAllBytes(cache.toPath()), UTF_8).replace("7100000000000000002", "7199999999999999999").getBytes(UTF_8));
        // A new batch screen built with the same intent reads the edited cache.
        BatchDownloadActivity again = Robolectric.buildActivity(BatchDownloadActivity.class, batch.getIntent()).setup().get();
        ListView rows = again.findViewById(R.id.list_view);
        again.findViewById(R.id.title_select_all).performClick();
        // Select-all first clears every row, so the click leaves only the second row selected.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.file_select_item).performClick();
        again.findViewById(R.id.start_download).performClick();
        // A failed item gets download status -1.
        waitFor(() -> again.getVideoList().get(1).getDownloadStatus() == -1);
        again.finish();
    }

    @Test
    public void paidVipGetsEveryRowAndLoadsAllPages() throws Exception {
        // The store is set to paid before the purchase, so the click turns VIP on and opens the
        // result screen.
        PaidStore.pay("token-1m");
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        payment.findViewById(R.id.payment).performClick();
        waitFor(() -> AppSetting.getVIP(app));
        assertEquals(PaymentResultActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());

        BatchDownloadActivity batch = openProfile();
        // With VIP, the ad is hidden and the sixth row can be used.
        assertEquals(View.GONE, batch.findViewById(R.id.ad).getVisibility());
        assertTrue(batch.getVideoList().get(5).isEnable());
        batch.findViewById(R.id.start_loading).performClick();
        // While all pages load, the button offers to stop; it returns to the load-all label when
        // loading ends.
        assertEquals(app.getString(R.string.batch_stopping_all), text(batch, R.id.start_loading));
        waitFor(() -> app.getString(R.string.batch_loading_all).equals(text(batch, R.id.start_loading)));
        // Loading all pages adds one more post, so the list grows from 6 to 7 rows with the new
        // post last.
        assertEquals(7, batch.getVideoList().size());
        assertEquals("Fried rice, the quick way", batch.getVideoList().get(6).getFileName());
        batch.findViewById(R.id.start_loading).performClick();
        // Once every page is loaded, another click gives the batch_is_loading_finished toast
        // instead of loading again.
        assertEquals(app.getString(R.string.batch_is_loading_finished), ShadowToast.getTextOfLatestToast());
        batch.finish();

        BatchDownloadActivity failing = Robolectric.buildActivity(BatchDownloadActivity.class, new Intent(app, BatchDownloadActivity.class)
                .putExtra("vip", true).putExtra("max_cursor", "0")
                .putExtra("url", "https://www.iesdouyin.com/web/api/v2/aweme/gone/?sec_uid=MS4wLily1001%3D&count=6&max_cursor=0")).setup().get();
        int listed = failing.getVideoList().size();
        failing.findViewById(R.id.start_loading).performClick();
        waitFor(() -> app.getString(R.string.batch_loading_all).equals(text(failing, R.id.start_loading)));
        // When the load fails, the list keeps the rows it already had and the button returns to
        // the load-all label.
        assertEquals(listed, failing.getVideoList().size());
        failing.finish();
    }
}
