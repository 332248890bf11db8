package com.solmetro.gd.file;

import android.content.Context;

import com.solmetro.gd.ndkproxy.file.GDFileSystemImpl;
import com.solmetro.gd.utils.ContainerManager;

import java.io.FileNotFoundException;

/**
 * Overlay GDFileSystem in Java.
 */
public class GDFileSystem {
	
	/** Operating mode: append */
	public static final int MODE_APPEND = Context.MODE_APPEND;
	
	/** Operating mode: private, default */
	public static final int MODE_PRIVATE = Context.MODE_PRIVATE;
	
    /**
     * Don't allow instantiation.
     */
	private GDFileSystem() {}
	
	/**
	 * Returns the absolute encrypted path for the given file name.
	 * 
	 * @param filename The encrypted filename
	 * @return pathname Absolute path
	 */
	public static String getAbsoluteEncryptedPath(String filename) {
		return GDFileSystemImpl.getAbsoluteEncryptedPath(filename);
	}
	
	
	/**
	 * Uploads the log files.
	 */
	@Deprecated
	public static void uploadLogs() {
		// After a wipe the upload is skipped silently; callers get no sign that nothing was sent.
		if(ContainerManager.getInstance().isWiped()) {
			return ;
		}
		GDFileSystemImpl.uploadLogs();
	}
	
	/**
	 * Exports the log file to the files folder.
	 */
	@Deprecated
	public static void exportLogFileToFilesFolder() {
		if(ContainerManager.getInstance().isWiped()) {
			return ;
		}
		GDFileSystemImpl.exportLogFile();
	}
	 

	/**
	 * Opens a file for reading.
	 * 
	 * @param name file name
	 * @return stream to input
	 * @throws FileNotFoundException
	 * @see java.io.FileInputStream
	 */
	public static FileInputStream openFileInput(String name) throws FileNotFoundException {
		// This check and the one in the FileInputStream constructor raise the same
		// FileNotFoundException, so callers see one failure type after a wipe.
		if(ContainerManager.getInstance().isWiped()) {
			throw new FileNotFoundException("container has been wiped");
		}
		return new FileInputStream(name);
	}

	
	/**
	 * Opens a file for writing.
     *
	 * @param name file name
     * @param mode operation mode
     * @return stream to output
     * @throws FileNotFoundException
     * @see java.io.FileOutputStream
	 */
	public static FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
		if(ContainerManager.getInstance().isWiped()) {
			throw new FileNotFoundException("container has been wiped");
		}
		// Only a mode exactly equal to MODE_APPEND appends. MODE_PRIVATE, or MODE_APPEND combined
		// with any other flag, opens without append.
		return new FileOutputStream(name, mode == GDFileSystem.MODE_APPEND);
	}	
}
