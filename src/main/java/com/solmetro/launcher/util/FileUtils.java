/*
 * Reads whole files as text and writes strings or bytes to files through the com.solmetro.gd.file
 * stream classes. Reading reports failure by returning null. Writing returns false when the file
 * cannot be opened and lets other I/O errors propagate.
 */
package com.solmetro.launcher.util;

import com.solmetro.gd.file.File;
import com.solmetro.gd.file.FileInputStream;
import com.solmetro.gd.file.FileOutputStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class FileUtils {

    public static String readText(File file) {

        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            InputStreamReader reader = new InputStreamReader(is);
            StringWriter writer = new StringWriter();

            final int size = 4096;
            char[] buffer = new char[size];
            int readBytes;
            // Copies in 4096-char chunks until read returns -1, decoding with the platform default
            // charset.
            while (-1 != (readBytes=reader.read(buffer))) {
                writer.write(buffer, 0, readBytes);
            }
            is.close();
            return writer.toString();
        } catch (IOException e) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            // Callers get null on any read error, never a partial string.
            return null;
        }

    }

    public static String readTextFromPath(String path) {
        return readText(new File(path));
    }

    public static boolean writeText(String path, String updatedJson) throws IOException{
        // getBytes encodes with the platform default charset.
        return writeBytesToPath(path, updatedJson.getBytes());
    }

    public static boolean writeBytesToPath(String updatedJsonPath, byte[] bytes) throws IOException {
        File file = new File(updatedJsonPath);
        boolean result = false;
        try {
            // false means truncate and overwrite any existing content.
            FileOutputStream outputStream = new FileOutputStream(file, false);
            try {
                outputStream.write(bytes);
            } finally {
                // Closed even when write throws, and that IOException still propagates.
                outputStream.close();
            }
            result = true;
        } catch (FileNotFoundException e) {
            result = false;
        }
        return result;
    }
}
