/*
 * Creates unique JPEG file names for camera photos and shrinks images. compressImage decodes a
 * file at a power-of-two sample size, then compressBitmap lowers the JPEG quality until the result
 * fits and writes it to a new cache file, returning its path.
 */
package com.dratavia.commonlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo files for the camera, and JPEG compression of bitmaps and image files into the cache.
 */
public class ImageUtils {
    private static final int MAX_SIDE = 1280;

    /** A new, not yet written .jpg under the app's pictures folder (cache when there is none). */
    public static File generateRandomPhotoFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        // The millisecond time plus a random number below 10000 makes repeated names unlikely when
        // two files are made in the same millisecond.
        return new File(dir, "IMG_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 10000) + ".jpg");
    }

    /** Writes the bitmap as a JPEG of at most maxKb kilobytes (lowering quality) and returns its path. */
    public static String compressBitmap(Context context, Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality drops by 10 from 100 and stops at 10 even when the image is still too big, so
        // the file can exceed maxKb; 300 KB means 307200 bytes.
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        File file = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 10000) + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        } catch (IOException e) {
            // A failed write surfaces as an unchecked IllegalStateException that carries the
            // IOException.
            throw new IllegalStateException("cannot write " + file, e);
        }
        return file.getAbsolutePath();
    }

    /** Scales the image at path down to at most 1280 px a side and compresses it to 300 KB. */
    public static String compressImage(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Sampling doubles until the longer side fits: 4000×3000 tries 4000, then 2000, then stops
        // at 1000 with sample 4, decoding about 1000×750. An unreadable file reports sizes of -1,
        // so sample stays 1 and the null from decodeFile throws below.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IllegalArgumentException("not an image: " + path);
        }
        return compressBitmap(context, bitmap, 300);
    }
}
