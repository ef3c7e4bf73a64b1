/*
 * Loads bitmaps from file paths and resizes them to fit a bounding box.
 * loadScaledBitmapFromFilePath is the entry point: it derives an integer downsampling factor with
 * getScaleFactor. Depending on the runtime's maximum heap and that factor, it either decodes a
 * subsampled image directly or decodes the full image and rescales it with scaleBitmap.
 * getBitmapSize reads only the image header, so callers can obtain the real dimensions to pass in.
 */
package games.my.mrgs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MRGSImageUtils {

    /**
     * Takes the larger of the two shrink ratios, floored. 4000x3000 into 1000x1000 gives max(3.0,
     * 4.0) = 4, while an image already smaller than the target floors to 0.
     */
    public static long getScaleFactor(int srcWidth, int srcHeight, int destWidth, int destHeight) {

        return Math.round(Math.floor(Math.max(((float) srcHeight) / destHeight, ((float) srcWidth) / destWidth)));

    }

    /**
     * Fits the image inside the box and keeps its aspect ratio: 400x200 into 100x100 takes
     * min(0.5, 0.25) = 0.25 and yields 100x50. The ratio can exceed 1, so small images are
     * enlarged. Sizes are truncated to int.
     */
    @NonNull
    public static Bitmap scaleBitmap(Bitmap originalBitmap, int desiredWidth, int desiredHeight, boolean filter) {

        float bitmapWidth = originalBitmap.getWidth();
        float bitmapHeight = originalBitmap.getHeight();
        float widthOriginToDestRatio = desiredWidth / bitmapWidth;
        float heightOriginToDestRatio = desiredHeight / bitmapHeight;
        float scaleRatio = Math.min(heightOriginToDestRatio, widthOriginToDestRatio);

        int newWidth = (int) (bitmapWidth * scaleRatio);
        int newHeight = (int) (bitmapHeight * scaleRatio);

        return Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, filter);

    }

    /**
     * Returns null for a null or missing path, an I/O error, or data the decoder cannot read.
     */
    @Nullable
    public static Bitmap getBitmap(String imgPath) {

        if (null != imgPath) {
            final File imgFile = new File(imgPath);

            if (imgFile.exists()) {
                try (InputStream is = new BufferedInputStream(new FileInputStream(imgFile))) {
                    return BitmapFactory.decodeStream(is);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                MRGSLog.error("MRGSAdvertising can not open bitmap file. File is not exists");
            }
        }

        return null;

    }

    /**
     * inJustDecodeBounds makes the decoder fill only outWidth and outHeight, without allocating
     * pixels. A null or missing path gives an empty rect; an unreadable image leaves the decoder's
     * -1 values in the rect.
     */
    public static Rect getBitmapSize(String imgPath) {

        Rect imgSize = new Rect(0, 0, 0, 0);

        if (null == imgPath || !new File(imgPath).exists()) {
            return imgSize;
        }

        try {
            int imgWidth;
            int imgHeight;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);

            imgWidth = options.outWidth;
            imgHeight = options.outHeight;

            imgSize = new Rect(0, 0, imgWidth, imgHeight);
        }
        catch (Throwable e) {
            // silent
        }

        return imgSize;

    }

    /**
     * inSampleSize keeps every Nth pixel in each direction, and the decoder treats values below 1
     * as 1. Any decode error, running out of memory included, is logged and returns null.
     */
    @Nullable
    public static Bitmap getScaledBitmap(String imgPath, int sampleSize) {

        Bitmap bitmap;

        if (null == imgPath || !new File(imgPath).exists()) {

            bitmap = null;

        }
        else {

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;

                bitmap = BitmapFactory.decodeFile(imgPath, options);
            }
            catch (Throwable e) {
                bitmap = null;
                MRGSLog.error("getScaledBitmap", e);
            }

        }

        return bitmap;

    }

    @Nullable
    public static Bitmap loadScaledBitmapFromFilePath(String imgPath, int imgWidth, int imgHeight, int maxWidth, int maxHeight) {

        Bitmap bitmap = null;

        try {

            // Holds the maximum heap size the runtime allows, not the amount currently unused.
            long freeMemory = Runtime.getRuntime().maxMemory();
            int scaleFactor = (int) getScaleFactor(imgWidth, imgHeight, maxWidth, maxHeight);

            // A small heap or a factor of 2 or more takes the subsampled decode, so the full image
            // is never held in memory. Otherwise the full image is decoded and scaled to fit
            // maxWidth by maxHeight.
            if (freeMemory < 68000000L || scaleFactor >= 2) {
                return getScaledBitmap(imgPath, scaleFactor);
            }

            bitmap = getBitmap(imgPath);

            return null != bitmap ? scaleBitmap(bitmap, maxWidth, maxHeight) : null;

        }
        catch (OutOfMemoryError e) {

            // Only the full-decode path can reach this catch, because getScaledBitmap catches its
            // own errors.
            System.gc();

            // the unscaled bitmap, if it was loaded before running out of memory
            return bitmap;

        }

    }

    /**
     * Scales without bilinear filtering.
     */
    @NonNull
    public static Bitmap scaleBitmap(Bitmap source, int desiredWidth, int desiredHeight) {

        return scaleBitmap(source, desiredWidth, desiredHeight, false);

    }

}
