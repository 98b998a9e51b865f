package com.belnotec.tools;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** File paths for picked and captured pictures. */
public class UploadFileUtils {
    /**
     * The file behind a file:// or content:// Uri. A content Uri whose provider names no file is
     * copied into the cache directory. Never null: "" when nothing can be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return "";
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor c = context.getContentResolver().query(uri,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) return c.getString(0);
        } catch (Exception e) {
            // no data column: copy the stream below
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The pickers ask for images, so a name without an extension is given ".jpg".
            String name = uri.getLastPathSegment() == null ? "pick" : uri.getLastPathSegment();
            File out = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + name
                    + (name.contains(".") ? "" : ".jpg"));
            try (FileOutputStream fos = new FileOutputStream(out)) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) fos.write(b, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
    }
}
