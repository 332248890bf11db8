package app.file.stream;

import gd.file.GdFile;

import java.io.File;
import java.net.URI;

public class FileHandle {
    public File file = null;

    /**
     * dir must be a com.solmetro.gd.file.File; a plain java.io.File fails the cast with
     * ClassCastException.
     */
    public FileHandle(java.io.File dir, String name) {
        file = new GdFile((com.solmetro.gd.file.File) dir, name);
    }

    public FileHandle(String path) {
        file = new GdFile(path);
    }

    public FileHandle(String path, String name) {
        file = new GdFile(path, name);
    }

    public FileHandle(URI uri) {
        file = new GdFile(uri);
    }
}
