/*
 * Shows a swipeable full-screen gallery of local media files passed in as JSON under the mediaData
 * extra. onCreate parses the media_list array into Photo objects, hands them to a ViewPager2
 * adapter and keeps a 1-based position indicator in step with the current page. The page index is
 * kept so the share button acts on the item in view, and fullScreen switches the window's
 * full-screen flags together with the visibility of the back, share and indicator views.
 */
package com.mobile.douyin.downloader.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.adapter.PhotoViewPagerAdapter;
import com.mobile.douyin.downloader.bean.Photo;
import com.mobile.douyin.downloader.util.Logger;
import com.mobile.douyin.downloader.util.SystemUtil;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoActivity extends AppCompatActivity {

    /**
     * Set true in onCreate, matching the full-screen flag set there; fullScreen flips it.
     */
    private boolean isFullScreen;
    private ImageView back;
    private ImageView share;
    private TextView indicator;

    /**
     * One entry per media_list item in order, indexed by the pager position.
     */
    private Photo[] arrayAlbum;
    /**
     * Updated by the page callback and read by share; 0 is the first page.
     */
    private int selectedPosition = 0;

    private void back() {
        finish();
    }

    /**
     * Shares the item on the current page as a video or an image; onCreate marks every entry as
     * not video, so its entries go through shareImage.
     */
    private void share() {
        Photo photo = arrayAlbum[selectedPosition];
        if (photo.isVideo()) {
            SystemUtil.shareVideoFile(PhotoActivity.this, "Share...", photo.getFilePath(), photo.getFileName());
        } else {
            SystemUtil.shareImage(PhotoActivity.this, "Share...", photo.getFilePath(), photo.getFileName());
        }
    }

    /**
     * Toggles the mode: leaving full screen clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS and
     * shows the controls; entering sets both flags and hides the controls with GONE.
     */
    public void fullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        int visibility = View.GONE;
        if (isFullScreen) {
            visibility = View.VISIBLE;
            isFullScreen = false;
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            isFullScreen = true;
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        back.setVisibility(visibility);
        share.setVisibility(visibility);
        indicator.setVisibility(visibility);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        isFullScreen = true;
        // Expects an object whose media_list array holds entries with file_path and an optional
        // file_name, which defaults to an empty string.
        String imageList = getIntent().getStringExtra("mediaData");
        Logger.log("imageList=====" + imageList);
        // size stays 1 unless media_list is read, so an empty extra shows 1/1 even though the
        // album array is empty.
        int size = 1;
        if (!"".equals(imageList)) {
            try {
                JSONObject jsonObject = new JSONObject(imageList);
                JSONArray images = jsonObject.getJSONArray("media_list");
                size = images.length();
                arrayAlbum = new Photo[size];
                for (int i = 0; i < size; i++) {
                    Photo photo = new Photo();
                    String filePath = images.getJSONObject(i).getString("file_path");
                    String fileName = "";
                    if (images.getJSONObject(i).has("file_name")) {
                        fileName = images.getJSONObject(i).getString("file_name");
                    }
                    // The thumbnail is decoded from the same file_path as the full file, once per
                    // item while the activity is created.
                    String thumbnailPath = images.getJSONObject(i).getString("file_path");
                    Bitmap thumbnailBitmap = BitmapFactory.decodeFile(thumbnailPath);

                    photo.setFileName(fileName);
                    photo.setFilePath(filePath);
                    photo.setThumbnailPath(thumbnailPath);
                    photo.setThumbnailBitmap(thumbnailBitmap);
                    photo.setVideo(false);

                    arrayAlbum[i] = photo;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            arrayAlbum = new Photo[0];
        }

        // The window starts full screen, matching isFullScreen = true above, while the controls
        // stay visible until fullScreen is called.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        back = findViewById(R.id.photo_back);
        back.setOnClickListener(view -> back());
        share = findViewById(R.id.photo_share);
        share.setOnClickListener(view -> share());

        indicator = findViewById(R.id.album_indicator);
        // The indicator is 1-based: the first page shows 1/size.
        indicator.setText(String.format(Locale.getDefault(), "%d/%d", 1, size));

        ViewPager2 viewPager = findViewById(R.id.album_pager);
        PhotoViewPagerAdapter photoViewPagerAdapter = new PhotoViewPagerAdapter(this, arrayAlbum);
        viewPager.setAdapter(photoViewPagerAdapter);
        // Copied into a final local so the anonymous callback can read it.
        final int finalSize = size;
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // For example, with 5 items, selecting position 2 shows 3/5, while
                // selectedPosition keeps the 0-based index that share uses.
                indicator.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, finalSize));
                selectedPosition = position;
            }
        });
    }
}
