/*
 * Wraps gd.file output streams behind a public outputStream field, opened from a File that must be
 * a com.solmetro.gd.file.File, a path with an append flag, or a bare path.
 */
package app.file.stream;

import gd.file.GdFileOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

public class FileOutputHandle {
    /**
     * Holds the stream opened by whichever constructor ran; nothing in this class closes it.
     */
    public OutputStream outputStream = null;

    /**
     * file must be a com.solmetro.gd.file.File, or the cast throws ClassCastException.
     */
    public FileOutputHandle(java.io.File file) throws FileNotFoundException {
        outputStream = new GdFileOutputStream((com.solmetro.gd.file.File) file);
    }

    public FileOutputHandle(String path, boolean append) throws FileNotFoundException {
        outputStream = new GdFileOutputStream(path, append);
    }

    public FileOutputHandle(String path) throws FileNotFoundException {
        outputStream = new GdFileOutputStream(path);
    }
}
