/*
 * Wraps a path as a java.io.File subclass whose operations are forwarded to a FileImpl delegate
 * instead of the superclass. Every method first checks two things: whether the delegate exists and
 * whether the ContainerManager singleton reports the container as wiped. If either check fails,
 * the method returns a fixed fallback value (false, 0, null, an empty string or an empty array) or
 * throws IOException. The wipe check runs again on every call, so an instance built before a wipe
 * stops reaching its delegate after the wipe. A few members answer locally without calling the
 * delegate, such as the two-argument permission setters, isHidden and getTotalSpace.
 */
package com.solmetro.gd.securefile;

import android.os.Environment;
import android.os.StatFs;

import com.solmetro.gd.ndkproxy.file.FileImpl;
import com.solmetro.gd.utils.ContainerManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;

public final class SecureFile extends File {

    /**
     * Assigned only by the constructor, so it stays null for the object's whole life if the
     * container was already wiped at construction.
     */
    private FileImpl<SecureFile> delegate = null;

    public SecureFile(String path) {
        super(path);
        // super(path) has to run first, so the wipe check can only skip creating the delegate; the
        // superclass still records the path.
        if (ContainerManager.getInstance().isWiped()) {
            return;
        }
        // The delegate gets the path, the number 4 unchanged, and a SecureFileFactory, whose
        // createFile methods return SecureFile instances.
        delegate = new FileImpl<SecureFile>(path, 4, new SecureFileFactory());
    }

    /**
     * Both branches return false, so this never reports a file as executable.
     */
    public boolean canExecute() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return false;
        }
        // Files in the secure container are never executable
        return false;
    }

    /**
     * Readability is reported as plain existence: any entry the delegate says exists counts as
     * readable.
     */
    public boolean canRead() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return false;
        }
        return delegate.exists();
    }

    /**
     * Writability is likewise reported as existence, not as a permission check.
     */
    public boolean canWrite() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return false;
        }
        return delegate.exists();
    }

    /**
     * Here a wiped container is signalled by IOException, not by false, which createNewFile
     * otherwise uses to mean the file already exists.
     */
    public boolean createNewFile() throws IOException {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            throw new IOException("container has been wiped");
        }
        return delegate.createNewFile();
    }

    public boolean delete() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return false;
        }
        return delegate.delete();
    }

    /**
     * Neither branch registers anything, so the file is never queued for deletion at exit.
     */
    public void deleteOnExit() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return;
        }
        // Deletion on exit is not supported for secure files
    }

    /**
     * Only another SecureFile can compare equal, and only while this instance still has a live
     * delegate; the comparison itself is left to the delegate.
     */
    public boolean equals(Object other) {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return false;
        }
        if (!(other instanceof SecureFile)) {
            return false;
        }
        return delegate.equals(other);
    }

    public boolean exists() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return false;
        }
        return delegate.exists();
    }

    /**
     * Returns null rather than a File when wiped, so callers that chain calls on the result get a
     * NullPointerException.
     */
    public File getAbsoluteFile() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return null;
        }
        return delegate.getAbsoluteFile();
    }

    public String getAbsolutePath() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return null;
        }
        return delegate.getAbsolutePath();
    }

    /**
     * The canonical forms throw when wiped, matching their declared IOException, while the
     * absolute forms return null instead.
     */
    public File getCanonicalFile() throws IOException {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            throw new IOException("container has been wiped");
        }
        return delegate.getCanonicalFile();
    }

    public String getCanonicalPath() throws IOException {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            throw new IOException("container has been wiped");
        }
        return delegate.getCanonicalPath();
    }

    public long getFreeSpace() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return 0;
        }
        return delegate.getFreeSpace();
    }

    /**
     * Name, parent and path all fall back to an empty string; getParent therefore gives "" rather
     * than the null a parentless File would give.
     */
    public String getName() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return "";
        }
        return delegate.getName();
    }

    public String getParent() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return "";
        }
        return delegate.getParent();
    }

    public File getParentFile() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return null;
        }
        return delegate.getParentFile();
    }

    public String getPath() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return "";
        }
        return delegate.getPath();
    }

    /**
     * Total space is not asked of the delegate: it is the size of the device data partition, read
     * with StatFs from Environment.getDataDirectory(), whatever this file's path.
     */
    public long getTotalSpace() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return 0;
        }
        // Total size of the device's data partition
        File dataDirectory = Environment.getDataDirectory();
        return new StatFs(dataDirectory.getPath()).getTotalBytes();
    }

    /**
     * Usable space is taken from the delegate's free-space figure, so it always equals
     * getFreeSpace().
     */
    public long getUsableSpace() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return 0;
        }
        return delegate.getFreeSpace();
    }

    /**
     * A wiped instance hashes to 0, so every wiped instance lands in the same hash bucket.
     */
    public int hashCode() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return 0;
        }
        return delegate.hashCode();
    }

    public boolean isAbsolute() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return false;
        }
        return delegate.isAbsolute();
    }

    public boolean isDirectory() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return false;
        }
        return delegate.isDirectory();
    }

    public boolean isFile() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return false;
        }
        return delegate.isFile();
    }

    /**
     * Both branches return false, so no secure file is reported as hidden.
     */
    public boolean isHidden() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return false;
        }
        return false;
    }

    public long lastModified() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return 0;
        }
        return delegate.lastModified();
    }

    public long length() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return 0;
        }
        return delegate.length();
    }

    /**
     * Returns the shared empty array rather than null, so callers can iterate without a null
     * check.
     */
    public String[] list() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return EMPTY_STRINGS;
        }
        return delegate.list();
    }

    public File[] listFiles() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return EMPTY_FILES;
        }
        return delegate.listFiles();
    }

    public boolean mkdir() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return false;
        }
        return delegate.mkdir();
    }

    public boolean mkdirs() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return false;
        }
        return delegate.mkdirs();
    }

    /**
     * dest is passed on as given, and may be a plain File or a SecureFile.
     */
    public boolean renameTo(File dest) {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return false;
        }

        return delegate.renameTo(dest);
    }

    public boolean setExecutable(boolean executable) {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return false;
        }
        return delegate.setExecutable(executable);
    }

    public boolean setLastModified(long time) {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return false;
        }
        return delegate.setLastModified(time);
    }

    /**
     * Both branches return false, so setReadOnly never succeeds.
     */
    public boolean setReadOnly() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return false;
        }
        return false;
    }

    public boolean setReadable(boolean readable) {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return false;
        }
        return delegate.setReadable(readable);
    }

    public boolean setWritable(boolean writable) {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return false;
        }
        return delegate.setWritable(writable);
    }

    /**
     * Returns null when wiped, so string concatenation shows the text "null" for the file.
     */
    public String toString() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return null;
        }
        return delegate.toString();
    }

    public URI toURI() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return null;
        }
        return delegate.toURI();
    }

    /**
     * A wiped instance compares as 0, that is equal, against any other file.
     */
    @Override
    public int compareTo(File another) {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return 0;
        }
        return delegate.compareTo(another);
    }

    /**
     * No delegate setter is called and ownerOnly is ignored: the result is true only for an
     * existing file when executable is false. For example, setExecutable(true, false) on an
     * existing file gives false, and setExecutable(false, true) gives true.
     */
    public boolean setExecutable(boolean executable, boolean ownerOnly) {
        return delegate != null && !ContainerManager.getInstance().isWiped()
                && delegate.exists()
                && !executable;
    }

    /**
     * Only reports an outcome: it is true for an existing file when readable is true, and nothing
     * is changed on disk.
     */
    public boolean setReadable(boolean readable, boolean ownerOnly) {
        return delegate != null && !ContainerManager.getInstance().isWiped()
                && delegate.exists()
                && readable;
    }

    /**
     * Same rule as setReadable: it is true only for an existing file when writable is true,
     * ownerOnly is ignored, and no setter is called.
     */
    public boolean setWritable(boolean writable, boolean ownerOnly) {
        return delegate != null && !ContainerManager.getInstance().isWiped()
                && delegate.exists()
                && writable;
    }

    /**
     * This instance goes along with the filter because FilenameFilter.accept takes the listed
     * directory as its first argument.
     */
    public String[] list(FilenameFilter filter) {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return EMPTY_STRINGS;
        }
        return delegate.filteredList(filter, this);
    }

    /**
     * FileFilter.accept receives each File alone, so no directory argument is passed here.
     */
    public File[] listFiles(FileFilter filter) {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return EMPTY_FILES;
        }

        return delegate.filteredFiles(filter);
    }

    public File[] listFiles(FilenameFilter filter) {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return EMPTY_FILES;
        }
        return delegate.filteredFiles(filter, this);
    }

    /**
     * One zero-length array is shared by all wiped or delegate-less listings, because an array
     * with no elements has nothing that can be altered.
     */
    private final static String[] EMPTY_STRINGS = new String[0];
    private final static File[] EMPTY_FILES = new File[0];
}
