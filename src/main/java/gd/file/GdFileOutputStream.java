/*
 * Writes files through the container FileOutputStream. The four constructors pass on a File or a
 * path, with or without the append flag, and let FileNotFoundException propagate unchanged.
 */
package gd.file;

import com.solmetro.gd.file.File;
import com.solmetro.gd.file.FileOutputStream;

public class GdFileOutputStream extends FileOutputStream {

 	public GdFileOutputStream(File file) throws java.io.FileNotFoundException {
 		super(file);
 	}

 	public GdFileOutputStream(File file, boolean append) throws java.io.FileNotFoundException {
 		super(file, append);
 	}

 	public GdFileOutputStream(String path) throws java.io.FileNotFoundException {
 		super(path);
 	}

 	public GdFileOutputStream(String path, boolean append) throws java.io.FileNotFoundException {
 		super(path, append);
 	}
	
}
