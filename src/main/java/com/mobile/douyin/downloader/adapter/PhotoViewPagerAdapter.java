/*
 * Feeds a fixed Photo array to a RecyclerView-backed pager inside PhotoActivity, one page per
 * photo showing its thumbnail. Pages for videos show an overlay icon that opens the file in an
 * external player. A double tap anywhere on a page asks the activity to go full screen. The
 * context must be a PhotoActivity, since the constructor casts it.
 */
package com.mobile.douyin.downloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.activity.PhotoActivity;
import com.mobile.douyin.downloader.bean.Photo;

import java.io.File;

import r5.DoubleClickListener;

public class PhotoViewPagerAdapter extends RecyclerView.Adapter<PhotoViewPagerAdapter.ViewHolder> {
    private final Photo[] mAlbum;
    private final PhotoActivity albumActivity;

    public PhotoViewPagerAdapter(Context context, Photo[] photos) {
        mAlbum = photos;
        albumActivity = (PhotoActivity) context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView albumImage;
        private final ImageView isVideo;

        public ViewHolder(View view) {
            super(view);

            albumImage = view.findViewById(R.id.photo_image);
            isVideo = view.findViewById(R.id.photo_is_video);
        }
    }

    @Override
    public int getItemCount() {
        return mAlbum.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default, so every page uses one layout.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.albumImage.setImageBitmap(mAlbum[position].getThumbnailBitmap());

        holder.isVideo.setVisibility(mAlbum[position].isVideo() ? View.VISIBLE : View.GONE);
        holder.isVideo.setOnClickListener(v -> {
            // Reads the holder's current position at click time rather than the bound one, since
            // the holder may have been rebound.
            int pos = holder.getAdapterPosition();
            if (mAlbum[pos].isVideo()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                String imagePath = mAlbum[pos].getFilePath();
                File imageFile = new File(imagePath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(albumActivity, albumActivity.getPackageName() + ".fileprovider", imageFile);//通过FileProvider创建一个content类型的Uri
                } else {
                    uri = Uri.fromFile(imageFile);
                }
                intent.setDataAndType(uri, "video/*");
                albumActivity.startActivity(intent);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_photo_viewpager, parent, false);
        // Attached once per created view rather than on each bind, since the action does not
        // depend on position.
        view.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                albumActivity.fullScreen();
            }
        });

        return new ViewHolder(view);
    }
}
