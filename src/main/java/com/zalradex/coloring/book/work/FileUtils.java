/*
 * Writes bitmaps and UTF-8 text to paths and reads text back, creating parent folders before
 * writing. Each method reports an I/O failure as false or null instead of throwing. A single
 * private close helper ends every stream it opened.
 */
package com.zalradex.coloring.book.work;

import android.graphics.Bitmap;

import com.zalradex.coloring.book.util.DensityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers for works: bitmaps and JSON text. Failures give false or null.
 */
public class FileUtils {

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        // Uses override set to true, so an existing file at the path is replaced.
        return saveBitmap(bitmap, path, format, true);
    }

    /**
     * An existing file is kept, and false returned, unless override is set.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, boolean override) {
        // A recycled bitmap has no pixels left to compress, so it is refused before any file is
        // touched.
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(path);
        if (file.exists() && !override) {
            return false;
        }
        // Creates any missing folders above the file. The result of mkdirs is not checked; if the
        // folder cannot be made, opening the stream fails with an IOException, which gives false.
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 keeps JPEG and WEBP output at their highest setting; PNG is lossless and
            // ignores it. compress returns false if encoding fails.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            // Runs on every path, success included. Errors while closing are dropped, so the
            // result comes only from the write.
            close(out);
        }
    }

    public static String readFile(File file) {
        try {
            return DensityUtils.readStream(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeString(String path, String content) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Encodes as UTF-8 explicitly, so the bytes do not depend on the device's default
            // charset.
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Accepts null, for the case where the stream constructor threw before anything was opened.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
