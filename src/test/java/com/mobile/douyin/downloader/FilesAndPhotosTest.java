/*
 * Drives the downloaded-files screen and the photo viewer under Robolectric. Helpers write real
 * JPEG and MP4 files into the app's external files folder and insert matching rows through
 * DatabaseUtil. The activity is then built, and the test checks its list, row menu dialogs,
 * clipboard, toasts and started intents. The list shows fifteen rows per page and loads more when
 * scrolled, with the newest row first. The photo viewer takes the gallery JSON as its mediaData
 * extra.
 */
package com.mobile.douyin.downloader;

import static com.mobile.douyin.downloader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.mobile.douyin.downloader.activity.DownloadedFileActivity;
import com.mobile.douyin.downloader.activity.PhotoActivity;
import com.mobile.douyin.downloader.bean.DLFile;
import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.util.ClipBoardUtil;
import com.mobile.douyin.downloader.util.DatabaseUtil;
import com.mobile.douyin.downloader.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import material.checkbox.MaterialCheckBox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilesAndPhotosTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** Where a device keeps the app's own files. */
    private File dir;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        dir = new File(app.getExternalFilesDir(null), "com.mobile.douyin.downloader/files");
        dir.mkdirs();
    }

    /**
     * Writes a 200 by 200 single-colour JPEG at quality 90 and returns its file.
     */
    private File image(String name) throws Exception {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Builds gallery JSON for count images named lake_1.jpeg up to lake_count.jpeg, each written
     * to disk first, with total set to count.
     */
    private String gallery(int count) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= count; i++) {
            list.put(new JSONObject().put("file_path", image("lake_" + i + ".jpeg").getPath()).put("is_video", false).put("thumbnail_path", ""));
        }
        return new JSONObject().put("video_id", "7200000000000000002").put("total", count).put("cover_image", "").put("media_list", list).toString();
    }

    private void addRow(String name, boolean video, String mediaData) throws Exception {
        DLFile file = new DLFile();
        // A video row points at a new 1000-byte .mp4 named after the row. A photo row reuses the
        // path of the first gallery image.
        File path = video ? new File(dir, name + ".mp4") : new File(new JSONObject(mediaData).getJSONArray("media_list").getJSONObject(0).getString("file_path"));
        if (video) {
            java.nio.file.Files.write(path.toPath(), new byte[1000]);
        }
        file.setThumbnailPath("");
        file.setFileName(name);
        file.setFilePath(path.getPath());
        // Spaces are stripped from the name, so "Bread without an oven" gives the link ending
        // /Breadwithoutanoven/. The name No link gets an empty link.
        file.setShortUrl(name.equals("No link") ? "" : "https://v.douyin.com/" + name.replace(" ", "") + "/");
        file.setUserId("lily_cooks");
        file.setUserName("Lily Cooks");
        file.setUserAvatarPath("");
        file.setBgmPath("");
        file.setCoverImagePath("");
        file.setVideo(video);
        file.setMediaData(mediaData);
        assertTrue(DatabaseUtil.getInstance(app).addVideoItem2(file));
        // The short pause keeps inserts apart in time, and the tests expect rows newest first.
        Thread.sleep(2);
    }

    private void rowMenu(ListView list, int position, int action) {
        // Clicking file_view opens the row menu as an alert dialog. Here action is the item index:
        // 0 shares, 1 copies the link, 2 saves, 3 renames, 4 deletes the row and 5 deletes every
        // row.
        list.getAdapter().getView(position, null, list).findViewById(R.id.file_view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
    }

    @Test
    public void filesAreListedInPagesAndOpenAsVideoOrPhotos() throws Exception {
        addRow("Lake photos", false, gallery(2));
        for (int i = 1; i <= 16; i++) {
            addRow("Clip " + i, true, "{\"video_id\":\"v" + i + "\"}");
        }
        DownloadedFileActivity activity = Robolectric.buildActivity(DownloadedFileActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        // Seventeen rows exist, but only the first page of 15 is shown at first.
        assertEquals(15, list.getAdapter().getCount());
        assertTrue(((TextView) activity.findViewById(R.id.file_path)).getText().toString().startsWith("Saved in: "));
        // Selecting row 14 and laying the list out brings the end into view. The test expects this
        // to load the remaining two rows.
        list.setSelection(14);
        list.layout(0, 0, 320, 480);
        waitFor(() -> list.getAdapter().getCount() == 17);

        // Row 0 is the newest clip and opens an external video viewer. Row 16 is the oldest, the
        // photo gallery; its thumbnail must still be usable, and it opens PhotoActivity.
        list.performItemClick(null, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertFalse(((DLFile) list.getAdapter().getItem(16)).getThumbnail().isRecycled());
        list.performItemClick(null, 16, 16);
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photos.getComponent().getClassName());
    }

    @Test
    public void rowMenuSharesCopiesSavesRenamesAndDeletes() throws Exception {
        addRow("Winter soup", true, "{\"video_id\":\"v3\"}");
        addRow("Bread without an oven", true, "{\"video_id\":\"v4\"}");
        addRow("No link", true, "{\"video_id\":\"v5\"}");
        DownloadedFileActivity activity = Robolectric.buildActivity(DownloadedFileActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_view);

        // Rows are newest first: row 0 is No link, row 1 is the bread clip, row 2 is the soup.
        rowMenu(list, 0, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        rowMenu(list, 1, 1);
        // Copying row 0, whose link is empty, shows the empty-link toast instead of changing the
        // clipboard.
        assertEquals("https://v.douyin.com/Breadwithoutanoven/", ClipBoardUtil.paste(app));
        rowMenu(list, 0, 1);
        assertEquals(app.getString(R.string.clipboard_url_is_empty), ShadowToast.getTextOfLatestToast());

        rowMenu(list, 1, 2);
        // Saving runs in the background. The copy placed in the image root keeps the row name plus
        // .mp4.
        waitFor(() -> app.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(ImageUtil.getRootPath(), "Bread without an oven.mp4").exists());

        rowMenu(list, 1, 3);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_item)).setText("Oven free bread");
        // Rename changes both the file on disk and the stored name. queryVideoList2(1, 15) reads
        // page 1, up to 15 rows.
        rename.findViewById(R.id.rename_confirm).performClick();
        DLFile renamed = (DLFile) list.getAdapter().getItem(1);
        assertTrue(renamed.getFilePath().endsWith("/Oven free bread.mp4"));
        assertTrue(new File(renamed.getFilePath()).exists());
        assertEquals("Oven free bread", DatabaseUtil.getInstance(app).queryVideoList2(1, 15).get(1).getFileName());

        rowMenu(list, 0, 4);
        Dialog delete = ShadowDialog.getLatestDialog();
        CheckBox deleteFile = delete.findViewById(R.id.delete_file);
        assertTrue(deleteFile instanceof MaterialCheckBox);
        // Ticking delete_file is stored at once in AppSetting. Confirming then removes the file as
        // well as the row, which leaves two rows.
        deleteFile.setChecked(true);
        assertTrue(AppSetting.getDeleteFile(app));
        String deletedPath = ((DLFile) list.getAdapter().getItem(0)).getFilePath();
        delete.findViewById(R.id.del_confirm).performClick();
        assertFalse(new File(deletedPath).exists());
        assertEquals(2, DatabaseUtil.getInstance(app).queryVideoList2(1, 15).size());

        // Action 5 removes both remaining rows, from the adapter and from the database.
        rowMenu(list, 0, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.del_confirm).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, DatabaseUtil.getInstance(app).queryVideoList2(1, 15).size());

        // Saving a gallery whose JSON lacks total must fail: the failure toast appears and the
        // progress bar is hidden again.
        JSONObject noTotal = new JSONObject(gallery(1));
        noTotal.remove("total");
        addRow("Lake photos", false, noTotal.toString());
        DownloadedFileActivity again = Robolectric.buildActivity(DownloadedFileActivity.class).setup().get();
        rowMenu(again.findViewById(R.id.list_view), 0, 2);
        waitFor(() -> app.getString(R.string.save_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, again.findViewById(R.id.saving_progress_bar).getVisibility());
    }

    @Test
    public void photoViewerPagesSharesAndTogglesFullScreenOnDoubleTap() throws Exception {
        // Three lake images. The indicator reads position/total, so it shows 1/3 at the start and
        // 3/3 after moving to index 2.
        Intent intent = new Intent(app, PhotoActivity.class).putExtra("mediaData", gallery(3));
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        TextView indicator = activity.findViewById(R.id.album_indicator);
        assertEquals("1/3", indicator.getText().toString());
        ViewPager2 pager = activity.findViewById(R.id.album_pager);
        pager.setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());

        // Share wraps a send intent in a chooser, and the stream is the current page's image,
        // lake_3.jpeg.
        activity.findViewById(R.id.photo_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("lake_3.jpeg"));

        View page = pager.getChildAt(0);
        // The clock is not advanced between these clicks. Four clicks leave the back button
        // hidden, and two more make it visible again.
        page.performClick();
        page.performClick();
        page.performClick();
        page.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.photo_back).getVisibility());
        page.performClick();
        page.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_back).getVisibility());
    }
}
