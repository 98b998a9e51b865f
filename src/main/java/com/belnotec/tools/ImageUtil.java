/*
 * Two helpers for uploads. One is a suffix check. The other, compressImageFromFile, decodes the
 * photo in two passes: first only its size, to pick a power-of-two sample size, then downsampled
 * by that sample size. It writes the result as a JPEG at quality 80.
 */
package com.belnotec.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/** Image checks and the smaller copy that is uploaded in place of a photo. */
public class ImageUtil {
    /** The longer side of a compressed copy, in pixels. */
    private static final int MAX_SIDE = 1280;

    /** True for jpg, jpeg, png and bmp files, in any case (camera files end in ".JPEG"). */
    public static boolean IsImageType(String path) {
        if (path == null) return false;
        String p = path.toLowerCase();
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".bmp");
    }

    /**
     * Writes a JPEG copy scaled down to at most MAX_SIDE pixels on its longer side into the temp
     * directory and returns its path; returns the original path if the file can't be decoded.
     */
    public String compressImageFromFile(String path) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            int sample = 1;
            while (Math.max(o.outWidth, o.outHeight) / sample > MAX_SIDE) sample *= 2;
            o = new BitmapFactory.Options();
            o.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, o);
            if (bitmap == null) return path;
            // createTempFile picks a fresh name in the default temp directory, so each call leaves
            // a new file there.
            File out = File.createTempFile("upload", ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
            bitmap.recycle();
            return out.getAbsolutePath();
        } catch (Exception e) {
            return path;
        }
    }
}
