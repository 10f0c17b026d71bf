/*
 * Static helpers for app-private text files and raw resources that log or swallow errors instead
 * of throwing. readFromCacheFile returns "" for a missing or unreadable file, so callers cannot
 * tell that case from an empty file. readFileFromRawDirectory returns null on failure.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtilities {

    /**
     * Reads UTF-8 text in 128-char chunks until read signals end of stream; errors are dropped
     * without logging.
     */
    public static String readFromCacheFile(final Context context, final String fileName) {
        try {
            InputStreamReader in = new InputStreamReader(context.openFileInput(fileName), "utf8");

            StringBuffer sb = new StringBuffer();
            char[] buffer = new char[128];
            int charRead;

            charRead = in.read(buffer, 0, 128);
            while (charRead > 0) {
                sb.append(new String(buffer, 0, charRead));
                charRead = in.read(buffer, 0, 128);
            }

            in.close();

            return sb.toString();
        } catch (Exception ex) {
        }

        return "";
    }

    /**
     * Overwrites the file in private mode; errors are logged, not thrown.
     */
    public static void writeToCacheFile(final Context context, final String fileName, final String text) {
        try {
            OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "utf8");

            // The finally closes the writer even when write throws, and the error then reaches the
            // outer catch to be logged.
            try {
                out.write(text, 0, text.length());
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Sizes the buffer from available(), fills it with one read, then copies the bytes out through
     * a ByteArrayOutputStream.
     */
    public static byte[] readFileFromRawDirectory(final Context context, final int resourceId) {
        try {
            InputStream inputStream = context.getResources()
                    .openRawResource(resourceId);
            byte[] filebytes = new byte[inputStream.available()];
            inputStream.read(filebytes);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(filebytes);
            outputStream.close();
            inputStream.close();
            return outputStream.toByteArray();
        } catch (Exception ex) {
            Globals.log(ex);
        }

        return null;
    }

}
