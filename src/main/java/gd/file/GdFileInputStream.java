/*
 * Reads files through the container FileInputStream; both constructors pass on a File or a path
 * and let FileNotFoundException propagate.
 */
package gd.file;

import com.solmetro.gd.file.File;
import com.solmetro.gd.file.FileInputStream;

public class GdFileInputStream  extends FileInputStream {

 	public GdFileInputStream(File file) throws java.io.FileNotFoundException {
 		super(file);
 	}

 	public GdFileInputStream(String path) throws java.io.FileNotFoundException {
 		super(path);
 	}

}
