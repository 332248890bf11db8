/*
 * Wraps java.io.File so that each file operation runs through a FileImpl built with a
 * DefaultFileFactory rather than through the base class. All four constructors reach File(String),
 * which creates that delegate unless ContainerManager reports the container as wiped. Each
 * override first checks for a null delegate or a wiped container and, if either holds, returns a
 * fixed fallback (false, 0, "", null, an empty array) or throws IOException. The static helpers
 * make the same wipe check and then call FileImpl's static methods, each with a new factory.
 */
package com.solmetro.gd.file;

import android.os.Environment;
import android.os.StatFs;

import com.solmetro.gd.ndkproxy.file.FileImpl;
import com.solmetro.gd.securefile.DefaultFileFactory;
import com.solmetro.gd.utils.ContainerManager;

import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;

/**
 * Overlay public File in Java.
 */
public class File extends java.io.File {
	
	/** Implementation. */
	private FileImpl<File> impl = null;
	
	/** Empty File. */
    private static final File[] EMPTY_FILES = new File[0];

    /** Empty files name. */    
    private static final String[] EMPTY_NAMES = new String[0];
    
    /**
     * Constructs File with the path
     * 
     * @param path file path
     */
    public File(String path) {
    	// Java requires the super call first, so the base class keeps the path even when the
    	// container is wiped. In that case impl stays null, and every override treats a null impl
    	// the same as a wiped container.
    	super(path);
    	
    	// The wipe state is read only once here. A container wiped after construction is caught by
    	// the per-method checks, not by this one.
    	if(ContainerManager.getInstance().isWiped()) return;
    	
		impl = new FileImpl<File>(path, new DefaultFileFactory());	    	
	}
    
    /**
     * Constructs File with the URI
     *  
     * @param uri file URI  
     */
    public File(URI uri) {
    	this(uri.getPath());
    }

    /**
     * Constructs File with the directory and the file name
     *  
     * @param dir directory of the file
     * @param fileName file name  
     */
    public File(java.io.File dir, String fileName) {
    	// Joins with "/" without checking for a trailing separator, so dir "/data/" and "x" give
    	// "/data//x". A null dir throws NullPointerException from dir.getPath().
    	this(dir.getPath() + "/" + fileName);
    }
    
    /**
     * Constructs File with the parent path and the file name
     * 
     * @param parent parent path
     * @param child file name
     */
    public File(String parent, String child) {
    	// String concatenation turns a null parent into the text "null", so (null, "x") builds the
    	// path "null/x".
    	this(parent + "/" + child);
	}
    
	/**
	 * Create a new temp file.
	 * 
	 * @param prefix to use or <code>null</code> for the default prefix
	 * @param suffix to use or <code>null</code> for the default suffix
	 * @return file the temp file created
	 * @throws IOException if it is impossible to create a temp file
	 * @see java.io.File#createTempFile(String, String)
	 */
	public static java.io.File createTempFile(String prefix, String suffix) throws IOException {
		// Throws instead of returning null, so callers get the same IOException contract as
		// java.io.File.createTempFile.
		if(ContainerManager.getInstance().isWiped()) {
			throw new IOException("container has been wiped");
		}
		// A null directory is passed through, which leaves the choice of location to FileImpl.
		return FileImpl.createTempFile(prefix, suffix, null, new DefaultFileFactory());		
	}
	
	/**
	 * Create a new temp file.
	 * 
	 * @param prefix to use
	 * @param suffix to use or <code>null</code> for the default suffix
	 * @param dir where the temporary file is created or <code>null</code> for the default
	 * @return file the temp file created
	 * @throws IOException if it is impossible to create a temp file
	 * @see java.io.File#createTempFile(String, String, java.io.File)
	 */
	public static java.io.File createTempFile(String prefix, String suffix, java.io.File dir) throws IOException {
		if(ContainerManager.getInstance().isWiped()) {
			throw new IOException("container has been wiped");
		}
		return FileImpl.createTempFile(prefix, suffix, dir, new DefaultFileFactory());
	}
	
	/**
	 * List all root directories.
	 * 
	 * @return array of root directories or an empty array
	 * @see java.io.File#listRoots()
	 */
	public static java.io.File[] listRoots() {
		// A zero-length array has no elements to change, so one shared instance serves every call.
		if(ContainerManager.getInstance().isWiped()) {
    		return EMPTY_FILES;
    	}
    		
		return FileImpl.listRoots(new DefaultFileFactory());
		
	}
    
	@Override
	public boolean canExecute() {
		// Both branches return false, so canExecute never reports true.
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return false;
    	}
    	
    	return false;
    	
	}
	
	@Override
	public boolean canRead() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return false;
    	}
    	
    	// Readability reduces to existence. A file that exists in the delegate counts as readable.
    	return impl.exists();
	}
	
	@Override
	public boolean canWrite() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return false;
    	}
    	
    	// Writability likewise reduces to existence in the delegate.
    	return impl.exists();
	}
	
	@Override
	public int compareTo(java.io.File file) {
		// When wiped, every comparison yields 0, so any two files compare as equal.
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return 0;
    	}
    	return impl.compareTo(file);
	}
	
	@Override
	public boolean createNewFile() throws IOException {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
			throw new IOException("container has been wiped");
		}
    	return impl.createNewFile();
    	
	}
	
	@Override
	public boolean delete() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return false;
    	}
    	return impl.delete();
	}
	
	@Override
	public void deleteOnExit() {
		// With a live delegate the method also returns without scheduling anything, so nothing is
		// deleted at exit in either case.
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return;
    	}
    	// Not supported for encrypted files.
	}
    
	@Override
	public boolean equals(Object obj) {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return false;
    	}
    	
    	// Only this overlay type can be equal. A plain java.io.File with the same path returns
    	// false, and so does this object compared with itself once the container is wiped.
    	if (!(obj instanceof File)) {
    		return false;
    	}
    	
    	return impl.equals(obj);
	}
	
	@Override
	public boolean exists() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return false;
    	}
    	
    	return impl.exists();
	}
	
	@Override
	public java.io.File getAbsoluteFile() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		// The wiped fallback is null, not a File. Callers that chain calls on the result must
    		// check for null.
    		return null;
    	}
    	
    	return impl.getAbsoluteFile();
	}
	
	@Override
	public String getAbsolutePath() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return null;
    	}
    	
    	return impl.getAbsolutePath();
	}
	
	@Override
	public java.io.File getCanonicalFile() throws IOException {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
			throw new IOException("container has been wiped");
		}
    	return impl.getCanonicalFile();
    	
	}
	
	@Override
	public String getCanonicalPath() throws IOException {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
			throw new IOException("container has been wiped");
		}
    	return impl.getCanonicalPath();
    	
	}
	
	@Override
	public long getFreeSpace() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return 0L;
    	}
    	
    	// There is no free space in implementation.	
    	return impl.getUsableSpace();
	}
	
	@Override
	public String getName() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return "";
    	}
    	
    	return impl.getName();
	}
	
	@Override
	public String getParent() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		// getParent falls back to "" while getParentFile falls back to null. The two differ on
    		// a wiped container.
    		return "";
    	}
    	
    	return impl.getParent();
	}
	
	@Override
	public java.io.File getParentFile() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return null;
    	}
    	
    	return impl.getParentFile();
	}
	
	@Override
	public String getPath() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return "";
    	}
    	
    	return impl.getPath();
	}
	
	@Override
	public long getTotalSpace() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return 0L;
    	}

	    // Total space is measured with StatFs on the device data directory rather than on this
	    // file's path, so every File instance reports the same total.
	    java.io.File dataDirectory = Environment.getDataDirectory();
	    return new StatFs(dataDirectory.getPath()).getTotalBytes();
	}
	
	@Override
	public long getUsableSpace() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return 0L;
    	}
    	
    	return impl.getUsableSpace();
	}
	
	@Override
	public int hashCode() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return 0;
    	}
    	
    	return impl.hashCode();
	}
	
	@Override
	public boolean isAbsolute() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return false;
    	}
    	
    	return impl.isAbsolute();
	}
	
	@Override
	public boolean isDirectory() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return false;
    	}
    	
    	return impl.isDirectory();
	}
	
	@Override
	public boolean isFile() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return false;
    	}
    	
    	return impl.isFile();
	}
	
	@Override
	public boolean isHidden() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		// With a live delegate this also returns false, so isHidden is false for every file.
    		return false;
    	}
    	
    	// There is no such notion as hidden file.	
    	return false;
	}
    	
	@Override
	public long lastModified() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return 0L;
    	}
    	
    	return impl.lastModified();
    	
	}
    
	@Override
	public long length() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return 0L;
    	}
    	
    	return impl.length();
	}
	
	@Override
	public String[] list() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return EMPTY_NAMES;
    	}
    	
    	return impl.list();
	}
    
	@Override
	public String[] list(FilenameFilter filter) {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return EMPTY_NAMES;
    	}
    	
    	// Passes this object so the filter receives it as the directory argument for each name.
    	return impl.list(filter, this);
	}
    	
	@Override
	public java.io.File[] listFiles() {	
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return EMPTY_FILES;
    	}
    	
    	return impl.listFiles();
    }

	@Override
	public java.io.File[] listFiles(FileFilter filter) {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return EMPTY_FILES;
    	}
    	
    	return impl.listFiles(filter);
    }  
    	
	@Override
	public java.io.File[] listFiles(FilenameFilter filter) {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return EMPTY_FILES;
    	}
    	
    	// The same as list(FilenameFilter): this object is the directory handed to the filter.
    	return impl.listFiles(filter, this);
    }
    
	@Override
	public boolean mkdir() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return false;
    	}
    	
    	return impl.mkdir();
	}
	
	@Override
	public boolean mkdirs() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return false;
    	}
    	return impl.mkdirs();
	}
	
	@Override
	public boolean renameTo(java.io.File newPath) {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return false;
    	}
    	
    	return impl.renameTo(newPath);
	}
	
	@Override
	public boolean setExecutable(boolean executable) {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return false;
    	}
    	
    	return impl.setExecutable(executable);
	
	}
	
	@Override
	public boolean setExecutable(boolean executable, boolean ownerOnly) {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return false;
    	}
    	
    	// Unlike the one-argument overload, this does not call the delegate's setter. It returns
    	// true only when the file exists and executable is false. For example, (false, true) on an
    	// existing file gives true and (true, false) gives false.
    	return impl.exists() && !executable;
	}
	
	@Override
	public boolean setLastModified(long time) {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return false;
    	}
    	
    	return impl.setLastModified(time);
	}

	@Override
	public boolean setReadOnly() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return false;
    	}
    	
    	// This method is not supported for encrypted files.
    	return false;
	}
	
	@Override
	public boolean setReadable(boolean readable) {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return false;
    	}
    	
    	return impl.setReadable(readable);
    	
	}
	
	@Override
	public boolean setReadable(boolean readable, boolean ownerOnly) {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return false;
    	}
    	
    	// Does not call the delegate's setter. The result is true only when the file exists and
    	// readable is true, so a request to clear the flag returns false.
    	return impl.exists() && readable; // encrypted file always readable
	}
	
	@Override
	public boolean setWritable(boolean writable) {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return false;
    	}
    	
    	return impl.setWritable(writable);
	}
	
	@Override
	public boolean setWritable(boolean writable, boolean ownerOnly) {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
    		return false;
    	}
    	
    	// Same rule as setReadable with two arguments: an existing file with writable true gives
    	// true, and any request to clear the flag gives false.
    	return impl.exists() && writable; // encrypted file always writable
	}
	
	@Override
	public String toString() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
			// Returns null when wiped, so string concatenation and logging that use this object
			// print "null".
			return null;
		}
    	
    	return impl.toString();
	}
	
	@Override
	public URI toURI() {
		// toURI returns null when wiped, while the base class would build a URI from the stored
		// path.
		if(impl == null || ContainerManager.getInstance().isWiped()) {
			return null;
		}
    	
    	return impl.toURI();
	}
	
	
}
