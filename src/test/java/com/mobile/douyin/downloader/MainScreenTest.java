/*
 * Drives MainActivity under Robolectric through first-start registration, parsing a shared link,
 * the captcha detour, video and photo downloads, clipboard pickup, legacy database import and the
 * toolbar menu. Each test starts with TestSupport.startServer, which clears the static initialized
 * flag and the DatabaseUtil singleton so every activity built here begins without state from an
 * earlier test. The web engine is played by hand: after a parse click, feedPage fetches the URL
 * the WebView last loaded, marks that page as loaded with its title, and hands the HTML to the
 * htmlSourceObj JavaScript interface on another thread. Work that ends on background threads is
 * observed with waitFor, which keeps idling the main looper until a condition holds or 20 seconds
 * pass.
 */
package com.mobile.douyin.downloader;

import static com.mobile.douyin.downloader.TestSupport.fetch;
import static com.mobile.douyin.downloader.TestSupport.pageLoaded;
import static com.mobile.douyin.downloader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toolbar;

import com.mobile.douyin.downloader.activity.CheckIPActivity;
import com.mobile.douyin.downloader.activity.PhotoActivity;
import com.mobile.douyin.downloader.bean.DLFile;
import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.util.ClipBoardUtil;
import com.mobile.douyin.downloader.util.DatabaseUtil;
import com.mobile.douyin.downloader.util.MD5;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the server is up before any activity built in the test
        // registers, parses or downloads.
        TestSupport.startServer();
    }

    private MainActivity start() {
        // Presets the install, convert and upgrade flags so the activity is built as if these
        // first-run steps had already completed; the legacy test shows that leaving the convert
        // and upgrade flags false makes them run.
        AppSetting.setInstall(app, true);
        AppSetting.setConvertDatabase(app, true);
        AppSetting.setUpgradeDatabase(app, true);
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Types the share text, taps parse, and plays the web engine for the page the app loads. */
    private void parse(MainActivity activity, String shareText, String expectedDescription) throws Exception {
        ((EditText) activity.findViewById(R.id.parserInput)).setText(shareText);
        // The click makes the activity load a page into browser_view, and feedPage reads that
        // load, so feedPage must come after the click.
        activity.findViewById(R.id.parserBtn).performClick();
        feedPage(activity);
        // The parsed post reaches the UI only through messages posted to the main looper, which
        // waitFor idles while it polls the description.
        waitFor(() -> expectedDescription.equals(text(activity, R.id.description)));
    }

    private void feedPage(MainActivity activity) throws Exception {
        WebView webView = activity.findViewById(R.id.browser_view);
        // fetch follows redirects, so a short share link yields the HTML of the page it finally
        // lands on.
        String html = fetch(shadowOf(webView).getLastLoadedUrl());
        // pageLoaded writes the page title into the shadow's originalUrl field, which is what the
        // activity reads back as the loaded page.
        pageLoaded(webView, org.jsoup.Jsoup.parse(html).title());
        // Returns the object the activity registered on the WebView under the name htmlSourceObj.
        MainActivity.HtmlSourceInterface page = (MainActivity.HtmlSourceInterface) shadowOf(webView).getJavascriptInterface("htmlSourceObj");
        // The call runs on its own thread, as a JavaScript bridge call would; anything it posts to
        // the UI waits for the next looper idle.
        new Thread(() -> page.getHtmlSource(html)).start();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startRegistersAndShowsTheBannerToNonVip() {
        // Built without start(), so the install flag is unset and the activity registers with the
        // server during startup.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // A count of 6 covers every toolbar item, including the help, about, share, rate and
        // video-app actions used in the menu test.
        assertEquals(6, toolbar.getMenu().size());
        // The single child in ad_layout is the banner a user without VIP gets.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ad_layout)).getChildCount());
        // Registration finishes in the background; the install flag turns true once it is done.
        waitFor(() -> AppSetting.getInstall(activity));
        assertFalse(AppSetting.getAccessKey(activity).isEmpty());
        assertFalse(AppSetting.getAccessToken(activity).isEmpty());
        // The UID stored on the device must be a key in the server's account map, which ties the
        // saved access key and token to that account.
        assertTrue(ReplacementServer.accounts.containsKey(AppSetting.getUID(activity)));
    }

    @Test
    public void parseShowsEachPostAndTheTipForTextWithoutLink() throws Exception {
        // Auto download is switched off so that parsing only shows the post and writes no file.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_auto_download", false).commit();
        MainActivity activity = start();
        // With empty input, the parse click shows the input tip and loads nothing.
        activity.findViewById(R.id.parserBtn).performClick();
        assertEquals(app.getString(R.string.text_search_input_tips), text(activity, R.id.url_tips));

        // The link sits in the middle of other share text, so the parser must pick it out of the
        // surrounding words.
        parse(activity, "Noodles! https://v.douyin.com/Vid1Noodle/ copy and open", "Morning noodles in five minutes #food");
        assertEquals("Lily Cooks", text(activity, R.id.nickname));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_layout).getVisibility());
        assertEquals("ID: lily_cooks", text(activity, R.id.uid));
        assertEquals("Size: 180 kB", text(activity, R.id.file_size));
        // Only the year and month of the upload time are checked.
        assertTrue(text(activity, R.id.upload_time).startsWith("Uploaded: 2023-11-"));

        // A second parse on the same activity replaces the shown post; for a photo post the size
        // line shows the image count instead of a byte size.
        parse(activity, "https://v.douyin.com/Pho3Lake/", "Four views of the lake");
        assertEquals("Sam Travels", text(activity, R.id.nickname));
        assertEquals("Photos: 4", text(activity, R.id.file_size));
    }

    @Test
    public void captchaPageOpensCheckIpAndPassingItParsesAgain() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_auto_download", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Only the install flag is preset here, unlike start(), which also sets the convert and
        // upgrade flags.
        AppSetting.setInstall(app, true);
        MainActivity activity = controller.setup().get();
        ((EditText) activity.findViewById(R.id.parserInput)).setText("https://v.douyin.com/Vid6Hill");
        activity.findViewById(R.id.parserBtn).performClick();
        // The page served for this link is the captcha page, so the activity opens CheckIPActivity
        // instead of showing a post.
        feedPage(activity);
        // The start request is made off the main thread, so the test waits until an intent is
        // queued.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent check = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckIPActivity.class.getName(), check.getComponent().getClassName());

        // CheckIPActivity is built from the queued intent, which carries the url extra used below.
        CheckIPActivity checkIp = Robolectric.buildActivity(CheckIPActivity.class, check).setup().get();
        WebView checkView = checkIp.findViewById(R.id.check_view);
        pageLoaded(checkView, org.jsoup.Jsoup.parse(fetch(shadowOf(checkView).getLastLoadedUrl())).title());
        // Reporting a finished load of the url from the intent counts as passing the check, and
        // the activity finishes itself.
        shadowOf(checkView).getWebViewClient().onPageFinished(checkView, check.getStringExtra("url"));
        assertTrue(checkIp.isFinishing());

        // Pausing and resuming MainActivity makes it load the link again; the second feedPage
        // plays that load, and the expected description shows the post now parses.
        controller.pause().resume();
        feedPage(activity);
        waitFor(() -> "Sunrise on the hill".equals(text(activity, R.id.description)));
    }

    @Test
    public void videoIsDownloadedRecordedAndOpenedAndCanBeCancelled() throws Exception {
        // Storage permissions are granted before the activity is built, and auto download is left
        // at its default, so parsing alone starts the download.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();
        Button download = activity.findViewById(R.id.downloadBtn);
        parse(activity, "https://v.douyin.com/Vid2Soup/", "Winter soup");
        // The new row appears in the table read by queryVideoList2 once the download has finished.
        waitFor(() -> DatabaseUtil.getInstance(app).queryVideoList2(1, 15).size() == 1);
        assertEquals(app.getString(R.string.open_file), download.getText().toString());
        List<DLFile> rows = DatabaseUtil.getInstance(app).queryVideoList2(1, 15);
        assertEquals(1, rows.size());
        File video = new File(rows.get(0).getFilePath());
        // 150000 bytes is the full size of the served video, so the whole file was written under
        // the media directory.
        assertEquals(150000, video.length());
        assertTrue(video.getPath().startsWith(AppSetting.getMediaDir(app)));
        // The row keeps the post's metadata as JSON, including the video_id.
        assertEquals("v07100000000000000003", new JSONObject(rows.get(0).getMediaData()).getString("video_id"));

        // Once the file exists, the same button opens it with ACTION_VIEW; reading the intent's
        // URI through the content resolver gives back all 150000 bytes.
        download.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertEquals(150000, in.readAllBytes().length);
        }

        parse(activity, "https://v.douyin.com/Vid3Bread/", "Bread without an oven");
        // While this download runs the button is the cancel button, and clicking it cancels the
        // transfer.
        assertEquals(app.getString(R.string.download_cancel_btn), download.getText().toString());
        download.performClick();
        assertEquals(app.getString(R.string.download_canceled), text(activity, R.id.doc_tips));
        // The sleep lets the download thread notice the cancel and post its last messages; after
        // the idle the row count is still 1, so a cancelled download adds no row.
        Thread.sleep(800);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, DatabaseUtil.getInstance(app).queryVideoList2(1, 15).size());

        // "Winter soup.mp4" already exists, so the repeated download gets the link code from the
        // URL as a suffix: "Winter soup" plus "_Vid2Soup" gives "Winter soup_Vid2Soup.mp4".
        parse(activity, "https://v.douyin.com/Vid2Soup/", "Winter soup");
        waitFor(() -> DatabaseUtil.getInstance(app).queryVideoList2(1, 15).get(0).getFilePath().endsWith("Winter soup_Vid2Soup.mp4"));
        DLFile again = DatabaseUtil.getInstance(app).queryVideoList2(1, 15).get(0);
        // The thumbnail file is named by the MD5 of the video path with ".jpg" added.
        assertTrue(again.getThumbnailPath().endsWith("/" + MD5.md5(again.getFilePath()) + ".jpg"));

        String tea = activity.buildFileName("Milk tea at home");
        // Directories are placed at both the plain name and the name with the "_Vid4Tea" suffix,
        // so every path the download could use is taken and it has to fail.
        new File(AppSetting.getMediaDir(app), tea + ".mp4").mkdirs();
        new File(AppSetting.getMediaDir(app), tea + "_Vid4Tea.mp4").mkdirs();
        parse(activity, "https://v.douyin.com/Vid4Tea", "Milk tea at home");
        // The join gives the download thread up to 5 seconds to end, and the idle then applies the
        // messages it posted.
        activity.downloadThread.join(5000);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(app.getString(R.string.download_failed), text(activity, R.id.doc_tips));
        assertEquals(app.getString(R.string.download_btn), download.getText().toString());
        // The count stays 1: the repeated Soup download added no second row, and the failed Tea
        // download added none.
        assertEquals(1, DatabaseUtil.getInstance(app).queryVideoList2(1, 15).size());
    }

    @Test
    public void photoPostSavesEveryImageInOneRowAndOpensThePhotoScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();
        // Storage permissions and the default auto download make this photo post save its three
        // images without a further click.
        parse(activity, "https://v.douyin.com/Pho1Cake/", "Three steps to a berry cake");
        waitFor(() -> DatabaseUtil.getInstance(app).queryVideoList2(1, 15).size() == 1);
        JSONObject media = new JSONObject(DatabaseUtil.getInstance(app).queryVideoList2(1, 15).get(0).getMediaData());
        // All images of a photo post share one row, with one media_list entry per image, and each
        // entry's file_path points at a file that is not empty.
        assertEquals(3, media.getJSONArray("media_list").length());
        for (int i = 0; i < 3; i++) {
            assertTrue(new File(media.getJSONArray("media_list").getJSONObject(i).getString("file_path")).length() > 0);
        }
        waitFor(() -> app.getString(R.string.open_file).equals(((Button) activity.findViewById(R.id.downloadBtn)).getText().toString()));
        // For a photo row, the open button starts PhotoActivity and passes it the row's media JSON
        // instead of a view intent.
        activity.findViewById(R.id.downloadBtn).performClick();
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(3, new JSONObject(photos.getStringExtra("mediaData")).getJSONArray("media_list").length());

        // A directory takes the path "<name>_2.jpeg"; the row for this post is still saved, with
        // one media_list entry that is a regular file.
        new File(AppSetting.getMediaDir(app), activity.buildFileName("Salads for a week") + "_2.jpeg").mkdirs();
        parse(activity, "https://v.douyin.com/Pho2Salad/", "Salads for a week");
        waitFor(() -> DatabaseUtil.getInstance(app).queryVideoList2(1, 15).size() == 2);
        // get(0) is read as the Salads row, so the list is taken to return the newest row first.
        JSONObject salads = new JSONObject(DatabaseUtil.getInstance(app).queryVideoList2(1, 15).get(0).getMediaData());
        assertEquals(1, salads.getJSONArray("media_list").length());
        assertTrue(new File(salads.getJSONArray("media_list").getJSONObject(0).getString("file_path")).isFile());

        parse(activity, "https://v.douyin.com/Pho3Lake/", "Four views of the lake");
        // Cancel in the pause after the first image, so no message of the transfer is still queued.
        waitFor(() -> text(activity, R.id.doc_tips).startsWith("(1/4)"));
        Button download = activity.findViewById(R.id.downloadBtn);
        download.performClick();
        // The photo thread must stop within 1200 ms of the cancel, which the isAlive check
        // confirms.
        activity.downloadPhotoThread.join(1200);
        assertFalse(activity.downloadPhotoThread.isAlive());
        // The idle applies the messages the stopped thread posted, after which the button and tip
        // show the cancelled state.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(app.getString(R.string.download_btn), download.getText().toString());
        assertEquals(app.getString(R.string.download_canceled), text(activity, R.id.doc_tips));
    }

    @Test
    public void clipboardLinkFillsTheInputOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        AppSetting.setInstall(app, true);
        MainActivity activity = controller.setup().get();
        // When the activity resumes it reads the clipboard, and the whole clip text goes into the
        // input, not just the link.
        ClipBoardUtil.copyText(app, "see https://v.douyin.com/Vid4Tea/ now");
        controller.pause().resume();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("see https://v.douyin.com/Vid4Tea/ now", text(activity, R.id.parserInput));
        // A clip without a link leaves the input as it was.
        ClipBoardUtil.copyText(app, "no link here");
        controller.pause().resume();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("see https://v.douyin.com/Vid4Tea/ now", text(activity, R.id.parserInput));
    }

    @Test
    public void legacyVideosAreImportedThenUpgradedIntoTheMediaTable() throws Exception {
        File movies = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        for (String name : new String[]{"old one.mp4", "old two.mp4", "notes.txt"}) {
            // Three 64-byte files are written to the app's external Movies directory, and only the
            // two ".mp4" files are expected to be imported.
            java.nio.file.Files.write(new File(movies, name).toPath(), new byte[64]);
        }
        AppSetting.setInstall(app, true);
        // With install set but the convert flag unset, startup imports the files and then sets the
        // convert flag.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> AppSetting.getConvertDatabase(app));
        assertEquals(2, DatabaseUtil.getInstance(app).queryVideoList(1, 100).size());

        // initialized is static and guards the startup work, so it is cleared before a second
        // activity can run the upgrade step.
        MainActivity.initialized = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> AppSetting.getUpgradeDatabase(app));
        // The upgrade copies both imported rows into the table read by queryVideoList2 and reports
        // success with a toast.
        assertEquals(2, DatabaseUtil.getInstance(app).queryVideoList2(1, 15).size());
        assertEquals(app.getString(R.string.upgrade_database_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuOpensHelpAboutShareRateAndTheVideoApp() throws Exception {
        MainActivity activity = start();
        android.view.Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();

        // Each menu action is triggered through the toolbar menu, and the intent it starts is
        // taken from the shadow's queue.
        menu.performIdentifierAction(R.id.action_howto, 0);
        Intent help = shadowOf(activity).getNextStartedActivity();
        WebView helpView = Robolectric.buildActivity(com.mobile.douyin.downloader.activity.HelpActivity.class, help).setup().get().findViewById(R.id.help);
        // The help screen loads its page into a WebView; fetching that URL shows the help heading.
        assertTrue(fetch(shadowOf(helpView).getLastLoadedUrl()).contains("<h1>Help</h1>"));

        menu.performIdentifierAction(R.id.action_about, 0);
        android.app.Activity about = Robolectric.buildActivity(com.mobile.douyin.downloader.activity.AboutActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Douyin Downloader version 1.0", ((TextView) about.findViewById(R.id.about_title)).getText().toString());

        menu.performIdentifierAction(R.id.action_share, 0);
        // The share action starts a chooser, whose EXTRA_INTENT holds the send intent with the
        // store listing text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.mobile.douyin.downloader"));

        menu.performIdentifierAction(R.id.action_stars, 0);
        // The rate action opens the app's store listing.
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().startsWith("https://play.google.com/store/apps/details?id=com.mobile.douyin.downloader"));

        menu.performIdentifierAction(R.id.action_douyin, 0);
        // No video app is installed under Robolectric, so the action opens NotInstalledActivity.
        android.app.Activity notInstalled = Robolectric.buildActivity(com.mobile.douyin.downloader.activity.NotInstalledActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.not_installed_title), ((TextView) notInstalled.findViewById(R.id.about_title)).getText().toString());
    }
}
