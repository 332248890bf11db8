// Stands in for the container SDK's native secure file: container paths are kept under the app's files folder.
package com.solmetro.gd.ndkproxy.file;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.securefile.FileFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class FileImpl<T extends File> {

    private final File path;
    private final FileFactory<T> factory;

    public FileImpl(String path, FileFactory<T> factory) {
        this.path = new File(path);
        this.factory = factory;
    }

    /** The file system kind (as SecureFile passes it) changes nothing here: all container files live in one place. */
    public FileImpl(String path, int fileSystem, FileFactory<T> factory) {
        this(path, factory);
    }

    /** The real file behind a container path. */
    static File real(String containerPath) {
        if (GDAndroid.getInstance().getContext() == null) {
            throw new IllegalStateException("container not initialized");
        }
        return new File(GDAndroid.getInstance().getContext().getFilesDir(), absolute(containerPath));
    }

    private static String absolute(String containerPath) {
        return containerPath.startsWith("/") ? containerPath : "/" + containerPath;
    }

    private File real() {
        return real(path.getPath());
    }

    public static <T extends File> File createTempFile(String prefix, String suffix, File dir, FileFactory<T> factory) throws IOException {
        String directory = dir != null ? dir.getPath() : "/tmp";
        File realDir = real(directory);
        if (!realDir.isDirectory() && !realDir.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        File created = File.createTempFile(prefix != null ? prefix : "tmp", suffix, realDir);
        return factory.createFile(directory, created.getName());
    }

    public static <T extends File> File[] listRoots(FileFactory<T> factory) {
        File[] roots = factory.createArray(1);
        roots[0] = factory.createFile("/");
        return roots;
    }

    public boolean exists() {
        return real().exists();
    }

    public int compareTo(File file) {
        return getAbsolutePath().compareTo(absolute(file.getPath()));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof File && compareTo((File) obj) == 0;
    }

    @Override
    public int hashCode() {
        return getAbsolutePath().hashCode();
    }

    public boolean createNewFile() throws IOException {
        return real().createNewFile();
    }

    public boolean delete() {
        return real().delete();
    }

    public File getAbsoluteFile() {
        return factory.createFile(getAbsolutePath());
    }

    public String getAbsolutePath() {
        return absolute(path.getPath());
    }

    public File getCanonicalFile() {
        return factory.createFile(getCanonicalPath());
    }

    public String getCanonicalPath() {
        return Paths.get(getAbsolutePath()).normalize().toString();
    }

    public long getUsableSpace() {
        return real("/").getUsableSpace();
    }

    public long getFreeSpace() {
        return real("/").getFreeSpace();
    }

    public String getName() {
        return path.getName();
    }

    public String getParent() {
        return path.getParent();
    }

    public File getParentFile() {
        String parent = path.getParent();
        return parent == null ? null : factory.createFile(parent);
    }

    public String getPath() {
        return path.getPath();
    }

    public boolean isAbsolute() {
        return path.isAbsolute();
    }

    public boolean isDirectory() {
        return real().isDirectory();
    }

    public boolean isFile() {
        return real().isFile();
    }

    public long lastModified() {
        return real().lastModified();
    }

    public long length() {
        return real().length();
    }

    public String[] list() {
        return real().list();
    }

    public String[] list(FilenameFilter filter, File dir) {
        String[] names = real().list();
        if (names == null) return null;
        List<String> accepted = new ArrayList<>();
        for (String name : names) {
            if (filter == null || filter.accept(dir, name)) accepted.add(name);
        }
        return accepted.toArray(new String[0]);
    }

    public File[] listFiles() {
        return listFiles((FileFilter) null);
    }

    public File[] listFiles(FileFilter filter) {
        String[] names = real().list();
        if (names == null) return null;
        List<File> accepted = new ArrayList<>();
        for (String name : names) {
            File child = factory.createFile(getPath(), name);
            if (filter == null || filter.accept(child)) accepted.add(child);
        }
        return accepted.toArray(factory.createArray(accepted.size()));
    }

    public File[] listFiles(FilenameFilter filter, File dir) {
        String[] names = list(filter, dir);
        if (names == null) return null;
        File[] files = factory.createArray(names.length);
        for (int i = 0; i < names.length; i++) {
            files[i] = factory.createFile(getPath(), names[i]);
        }
        return files;
    }

    public boolean mkdir() {
        return real().mkdir();
    }

    public boolean mkdirs() {
        return real().mkdirs();
    }

    public boolean renameTo(File newPath) {
        return real().renameTo(real(newPath.getPath()));
    }

    public boolean setExecutable(boolean executable) {
        return real().setExecutable(executable);
    }

    public boolean setLastModified(long time) {
        return real().setLastModified(time);
    }

    public boolean setReadable(boolean readable) {
        return real().setReadable(readable);
    }

    public boolean setWritable(boolean writable) {
        return real().setWritable(writable);
    }

    @Override
    public String toString() {
        return path.toString();
    }

    public URI toURI() {
        return new File(getAbsolutePath()).toURI();
    }

    public String[] filteredList(FilenameFilter filter, File dir) {
        return list(filter, dir);
    }

    public File[] filteredFiles(FileFilter filter) {
        return listFiles(filter);
    }

    public File[] filteredFiles(FilenameFilter filter, File dir) {
        return listFiles(filter, dir);
    }
}
