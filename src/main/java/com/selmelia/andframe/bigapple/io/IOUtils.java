package com.selmelia.andframe.bigapple.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helper utility class.
 */
public class IOUtils {

    protected IOUtils() {
    }

    /**
     * Reads the whole stream into a String decoded with the given charset (platform default when
     * null), then closes the stream.
     */
    public static String toString(InputStream input, String charsetName) throws IOException {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            return charsetName == null ? output.toString() : output.toString(charsetName);
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                // already read; a failing close does not matter
            }
        }
    }
}
