/*
 * Reads an input stream to its end into one byte array, in chunks of a given size or 8192 bytes by
 * default.
 */
package com.talnobex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    public static final int BUFSIZE = 8192;

    public static byte[] inputStreamToByteArray(InputStream is, int size) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // size must be above zero: with 0, read returns 0 each time and the loop never ends.
        byte[] buffer = new byte[size];
        while (true) {
            // A short read does not stop the loop; only -1 does, so partial chunks are appended
            // and reading goes on.
            int readBytes = is.read(buffer, 0, buffer.length);
            if (readBytes == -1) {
                break;
            }
            os.write(buffer, 0, readBytes);
        }
        return os.toByteArray();
    }

    public static byte[] inputStreamToByteArray(InputStream is) throws IOException {
        return inputStreamToByteArray(is, BUFSIZE);
    }
}
