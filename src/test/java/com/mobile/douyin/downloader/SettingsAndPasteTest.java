/*
 * Checks that the SettingsActivity switches write what AppSetting reads, then drives PasteService,
 * the floating paste button, through an empty clipboard, a download, a failed download and a
 * double-tap close. Taps are sent as raw down and up touch events, and the service reports a tap
 * only after a delay, so tapAndWait sleeps in real time and then moves the main looper clock
 * forward. The service's floatView is read by reflection to reach the overlay's button and tip
 * text. Whether overlays are allowed is set through ShadowSettings before each start of the
 * service.
 */
package com.mobile.douyin.downloader;

import static com.mobile.douyin.downloader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mobile.douyin.downloader.activity.SettingsActivity;
import com.mobile.douyin.downloader.bean.DLFile;
import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.service.PasteService;
import com.mobile.douyin.downloader.util.ClipBoardUtil;
import com.mobile.douyin.downloader.util.DatabaseUtil;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPasteTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void settingsSwitchesAreWhatAppSettingReadsAndStartThePasteButton() {
        // isRefresh is static, so it is cleared first and the later assertions see only what this
        // test changes.
        SettingsActivity.isRefresh = false;
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CompoundButton autoDownload = activity.findViewById(R.id.auto_download);
        assertTrue(autoDownload.isChecked());
        autoDownload.setChecked(false);
        assertFalse(AppSetting.getAutoDownload(app));
        ((CompoundButton) activity.findViewById(R.id.auto_paste)).setChecked(false);
        assertFalse(AppSetting.getPasteAction(app));
        ((CompoundButton) activity.findViewById(R.id.other_server)).setChecked(true);
        assertTrue(AppSetting.getOtherServer(app));
        // The first three switches leave isRefresh false; only the save-to-album switch sets it.
        assertFalse(SettingsActivity.isRefresh);

        ((CompoundButton) activity.findViewById(R.id.save_album)).setChecked(false);
        assertFalse(AppSetting.getAutoSaveToAlbum(app));
        assertTrue(SettingsActivity.isRefresh);

        // When no PasteService is running, the paste button in settings starts it.
        activity.findViewById(R.id.paste_button).performClick();
        assertEquals(PasteService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** A tap, then the time the service waits before it tells what the tap did. */
    private static void tapAndWait(View button) throws InterruptedException {
        tap(button);
        // The real sleep gives background threads time to run; idleFor then runs main-looper
        // messages posted up to 700 ms ahead.
        Thread.sleep(650);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    private static void tap(View button) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so two tap calls in a row count as the double tap that
        // closes the service.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void pasteButtonQueuesTheClipboardLinkDownloadsItAndClosesOnDoubleTap() throws Exception {
        // Overlays must be allowed before the service starts, or it refuses and stops, as the end
        // of this test shows.
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<PasteService> controller = Robolectric.buildService(PasteService.class).create().startCommand(0, 1);
        View floatView = ReflectionHelpers.getField(controller.get(), "floatView");
        View paste = floatView.findViewById(R.id.paste);
        TextView tips = floatView.findViewById(R.id.download_tips);
        try {
            ClipBoardUtil.copyText(app, "");
            // An empty clip gives only the clipboard_is_empty toast and starts no download.
            tapAndWait(paste);
            assertTrue(ShadowToast.showedToast(app.getString(R.string.clipboard_is_empty)));

            ClipBoardUtil.copyText(app, "Soup! https://v.douyin.com/Vid2Soup/");
            tapAndWait(paste);
            assertEquals(app.getString(R.string.start_downloading), tips.getText().toString());
            assertTrue(tips.isShown());
            waitFor(() -> DatabaseUtil.getInstance(app).queryVideoList2(1, 15).size() == 1);
            File video = new File(DatabaseUtil.getInstance(app).queryVideoList2(1, 15).get(0).getFilePath());
            // The media directory is empty at this point, so the file keeps the plain description
            // name with no link-code suffix.
            assertEquals("Winter soup.mp4", video.getName());
            waitFor(() -> video.length() == 150000);
            // The tip ends with the progress of the last item, here "Download 1 of 1: 100.0%".
            waitFor(() -> tips.getText().toString().equals("Download 1 of 1: 100.0%"));

            // A directory at the target ".mp4" path makes the Bread download fail; after the wait
            // and idle the count is still 1, so the failure adds no row.
            new File(AppSetting.getMediaDir(app), PasteService.buildFileName(new DLFile(), "Bread without an oven") + ".mp4").mkdirs();
            ClipBoardUtil.copyText(app, "https://v.douyin.com/Vid3Bread/");
            tapAndWait(paste);
            waitFor(() -> tips.getText().toString().equals(app.getString(R.string.download_failed)));
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, DatabaseUtil.getInstance(app).queryVideoList2(1, 15).size());

            Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.paste_button).performClick();
            // While the service runs, the settings paste button starts no second instance.
            assertNull(shadowOf(app).getNextStartedService());

            tap(paste);
            // Two taps with no wait between them are a double tap: the service stops itself and
            // removes the floating view.
            tap(paste);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(controller.get()).isStoppedBySelf());
            assertFalse(floatView.isAttachedToWindow());
        } finally {
            // Destroying in finally keeps the service from outliving a failed assertion.
            controller.destroy();
        }

        ShadowSettings.setCanDrawOverlays(false);
        // Without overlay permission the service shows the no_permission_denied toast and stops
        // itself straight away.
        ServiceController<PasteService> refused = Robolectric.buildService(PasteService.class).create().startCommand(0, 1);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.no_permission_denied)));
        assertTrue(shadowOf(refused.get()).isStoppedBySelf());
        refused.destroy();
    }
}
