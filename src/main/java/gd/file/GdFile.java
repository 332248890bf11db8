/*
 * Subclasses the container File and adds no behaviour; each constructor passes its path,
 * directory, filename or URI straight to the superclass.
 */
package gd.file;

import com.solmetro.gd.file.File;

import java.net.URI;

public class GdFile extends File {
	
	public GdFile(String path) {
		super(path);
	}

	public GdFile(java.io.File dir, String filename) {
		super(dir, filename);
	}

	public GdFile(String dirPath, String filename) {
		super(dirPath, filename);
	}

	public GdFile(URI uri) {
		super(uri);
	}

}
