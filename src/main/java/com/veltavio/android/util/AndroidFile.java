/*
 * Reads and writes the app's private files, with names resolved relative to the app's files
 * directory, and reads its bundled assets. Both readers share readAll, which drains a stream into
 * a byte array. SaveBinary creates any missing parent folders first, then either appends or
 * overwrites.
 */
package com.veltavio.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** The app's private files (by name, under getFilesDir) and its assets. */
public class AndroidFile {

    public static File GetFileStreambyPath(Context context, String path) {
        // A name with folders, such as a/b.bin, maps to filesDir/a/b.bin.
        return new File(context.getFilesDir(), path);
    }

    public static boolean ExistsFileByPath(Context context, String path) {
        return GetFileStreambyPath(context, path).exists();
    }

    public static byte[] LoadBinary(Context context, String path) throws IOException {
        // A missing file is thrown as FileNotFoundException by the stream constructor, not
        // returned as null.
        try (InputStream in = new FileInputStream(GetFileStreambyPath(context, path))) {
            return readAll(in);
        }
    }

    public static boolean SaveBinary(Context context, String path, byte[] data, boolean append) throws IOException {
        File file = GetFileStreambyPath(context, path);
        File dir = file.getParentFile();
        // Returns false only when the parent folder is missing and cannot be made. Write errors
        // are thrown instead.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // When append is true, data goes after the existing bytes. When it is false, the file is
        // truncated first.
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
        }
        return true;
    }

    public static boolean ExistsInAsset(Context context, String name) {
        // Opening the asset is the whole test, and try-with-resources closes the stream at once.
        try (InputStream in = context.getAssets().open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static byte[] GetByteInAsset(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop stops on any read result that is not above zero, and -1 marks the end of the
        // stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
