/*
 * Factory contract for building File objects of one kind from paths or parent/child pairs, and
 * arrays of that kind.
 */
package com.solmetro.gd.securefile;

import java.io.File;

public interface FileFactory<GDFileType extends File> {
	public File createFile(File parent,String child);
	public File createFile(String parent,String child);
	public File createFile(String name);
	public File[] createArray(int size);
}
