/*
 * Downloads an image over HTTP on a new thread and decodes it into a bitmap, then posts the bitmap
 * to the main looper, where the subclass's loadImage puts it into the view.
 */
package r5;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image in the background and hands it to loadImage on the main thread.
 */
public abstract class ImageDownloader {
    public abstract void loadImage(ImageView imageView, Bitmap bitmap);

    public void downloadImage(final ImageView imageView, final String url) {
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Only a 200 response is decoded. Any other code, an I/O error or a body that
                // cannot be decoded leaves bitmap null, and then loadImage is never called.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }
            } catch (IOException ignored) {
            }
            if (bitmap != null) {
                final Bitmap image = bitmap;
                new Handler(Looper.getMainLooper()).post(() -> loadImage(imageView, image));
            }
        }).start();
    }
}
