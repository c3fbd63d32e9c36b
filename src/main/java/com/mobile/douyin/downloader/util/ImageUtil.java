/*
 * Handles images for the app's album folder, a douyin directory under the shared Pictures
 * directory. saveFileToAlbum creates that folder on demand, copies a source file into it byte for
 * byte and then asks the media scanner to index the copy so galleries can list it. Apart from that
 * flow, getBitmap decodes a drawable resource at its native density, and leftTopSquareScaleBitmap
 * shrinks a bitmap and crops a square from its top-left corner.
 */
package com.mobile.douyin.downloader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    private static final String rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/douyin";

    private static void copyFile(File source, File target) {
        String absolutePath = source.getAbsolutePath();
        // Copying a file onto itself would truncate it when the output stream opens, before
        // anything is read, so identical paths are skipped.
        if (absolutePath.equals(target.getAbsolutePath())) {
            return;
        }

        try {
            FileInputStream fis = new FileInputStream(source);
            FileOutputStream fos = new FileOutputStream(target);
            byte[] buf = new byte[1024];
            int sz;
            // read returns -1 only at end of stream, so the loop writes every chunk it reads, up
            // to 1024 bytes each.
            while ((sz = fis.read(buf)) >= 0) {
                fos.write(buf, 0, sz);
            }

            fis.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void createDirIfNotExist() {
        File file = new File(rootPath);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap getBitmap(Context context, int vectorDrawableId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decode at the resource's own density, without scaling
        TypedValue value = new TypedValue();
        // Opening the raw resource fills value with the density of the resource folder that was
        // picked.
        context.getResources().openRawResource(vectorDrawableId, value);
        options.inTargetDensity = value.density;
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), vectorDrawableId, options);
        return bitmap;
    }

    public static String getRootPath() {
        return rootPath;
    }

    /**
     * Scales so the shorter side equals squareWidth while keeping the aspect ratio, then keeps the
     * top-left squareWidth square. For example, 400x300 with squareWidth 150 scales to 200x150
     * (400*150/300) and keeps columns 0 to 149. Returns bmp itself when either side is no larger
     * than squareWidth, and null for a null bitmap, a non-positive width or a failed scale or
     * crop.
     */
    public static Bitmap leftTopSquareScaleBitmap(Bitmap bmp, int squareWidth) {
        Bitmap bmp2;
        if (bmp != null) {
            if (squareWidth > 0) {
                int w = bmp.getWidth();
                int h = bmp.getHeight();
                if (w > squareWidth && h > squareWidth) {
                    int max = Math.max(w, h);
                    int min = Math.min(w, h);

                    int picWidth;//缩放后的宽
                    int picHeight;//缩放后的高
                    if (w > h) {
                        picWidth = max * squareWidth / min;
                        picHeight = squareWidth;
                    } else {
                        picHeight = max * squareWidth / min;
                        picWidth = squareWidth;
                    }

                    try {
                        Bitmap scaled = Bitmap.createScaledBitmap(bmp, picWidth, picHeight, true);
                        bmp2 = Bitmap.createBitmap(scaled, 0, 0, squareWidth, squareWidth);
                        // For a square source the scaled bitmap is already squareWidth by
                        // squareWidth, and createBitmap can return that same object, so it is
                        // recycled only when a separate crop was made.
                        if (bmp2 != scaled) {
                            scaled.recycle();
                        }
                    } catch (Exception e) {
                        return null;
                    }
                    return bmp2;
                } else {
                    return bmp;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public static void saveFileToAlbum(Context context, String srcFilePath, String targetFileName) {
        if (TextUtils.isEmpty(srcFilePath)) {
            return;
        }

        File file = new File(srcFilePath);
        if (!file.exists()) {
            return;
        }

        createDirIfNotExist();

        // An existing file with the same name is overwritten by the copy.
        file = new File(rootPath + "/" + targetFileName);
        copyFile(new File(srcFilePath), file);

        MediaScannerConnection.scanFile(context,
                new String[]{file.getPath()}, null,
                null);
    }
}
