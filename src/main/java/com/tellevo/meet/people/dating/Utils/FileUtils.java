/*
 * Copies bytes from an app raw resource or from a file path to a target file path in 1 KB chunks.
 * Errors are printed rather than thrown, so callers get no signal that a copy failed.
 */
package com.tellevo.meet.people.dating.Utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Opens the raw resource by id before the try, so an unknown id throws to the caller instead
     * of being caught.
     */
    public final static void copyFileFromRawToOthers(final Context context, final int id, final String targetPath) {
        InputStream in = context.getResources().openRawResource(id);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(targetPath);

            byte[] buff = new byte[1024];
            int read = 0;

            try {
                // Stops when read returns 0 or -1; read errors are printed and the partial output
                // is still closed.
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether or not copying succeeded.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites toPath if it exists; a missing source leaves in null, and nothing is created or
     * copied.
     */
    public static void copyFile(String fromPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(fromPath);
            out = new FileOutputStream(toPath);

            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
