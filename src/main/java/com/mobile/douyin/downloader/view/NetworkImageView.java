package com.mobile.douyin.downloader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import r5.ImageDownloader;

/**
 * An image view that shows an image fetched from a URL.
 */
public class NetworkImageView extends ImageView {
    private boolean loading;
    private boolean animated;
    private boolean circle;

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view is tagged with the URL, so a bitmap that arrives after another URL was set is
     * dropped.
     */
    public void setImageURL(String url) {
        loading = true;
        setTag(url);
        new ImageDownloader() {
            @Override
            public void loadImage(ImageView imageView, Bitmap bitmap) {
                if (!url.equals(getTag())) {
                    return;
                }
                setImageBitmap(circle ? round(bitmap) : bitmap);
                if (animated) {
                    setAlpha(0f);
                    animate().alpha(1f);
                }
                loading = false;
            }
        }.downloadImage(this, url);
    }

    /**
     * 0 shows a cover or icon whole, 2 an avatar cropped to fill the view.
     */
    public void setMode(int mode) {
        setScaleType(mode == 2 ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    public void setFinished(boolean finished) {
        loading = !finished;
    }

    public boolean isLoading() {
        return loading;
    }

    private static Bitmap round(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }
}
