/*
 * Tries the cheapest source first. A file uri returns at once, and then the resolver's row is
 * asked for a readable DATA path. Only if both fail are the bytes streamed into a cache file named
 * after the display name, or after "picked_" plus the current time. A failed copy prints its trace
 * and returns null.
 */
package com.tellevo.meet.people.dating.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked file's uri into an absolute file path: a file uri gives its path, a MediaStore
 * uri its DATA column, and any other content is copied into the app's cache first.
 */
public class ImageFilePath {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Fallback name for when the row has no display name, such as picked_1700000000000.
        String name = "picked_" + System.currentTimeMillis();
        // Try-with-resources closes the cursor on every return; a null cursor skips straight to
        // the copy.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // DATA may be missing, null or a path this app cannot read, so the path is used
                // only if the file is readable.
                if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).canRead()) {
                    return cursor.getString(data);
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0 && cursor.getString(display) != null) {
                    // getName drops any folder part of the display name, so the copy always lands
                    // directly in the cache directory.
                    name = new File(cursor.getString(display)).getName();
                }
            }
        }
        // A second pick with the same display name overwrites the earlier copy.
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
