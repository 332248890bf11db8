package app.file.stream;

import gd.file.GdFileInputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileInputHandle {
    public InputStream inputStream = null;

    /**
     * file must be a com.solmetro.gd.file.File, or the cast throws ClassCastException before any
     * stream opens.
     */
    public FileInputHandle(File file) throws FileNotFoundException {
        inputStream = new GdFileInputStream((com.solmetro.gd.file.File) file);
    }

    public FileInputHandle(String path) throws FileNotFoundException {
        inputStream = new GdFileInputStream(path);
    }
}
