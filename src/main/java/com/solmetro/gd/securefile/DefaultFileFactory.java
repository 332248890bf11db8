package com.solmetro.gd.securefile;

import com.solmetro.gd.file.File;

/**
 * Same contract for com.solmetro.gd.file.File. Path joining is left to that class's two-argument
 * constructors.
 */
public class DefaultFileFactory implements FileFactory<com.solmetro.gd.file.File>{

	@Override
	public File createFile(String parent, String child) {
		return new com.solmetro.gd.file.File(parent, child);
	}

	@Override
	public File createFile(java.io.File parent, String child) {
		return new com.solmetro.gd.file.File(parent, child);
	}

	@Override
	public File createFile(String name) {
		return new com.solmetro.gd.file.File(name);
	}

	@Override
	public File[] createArray(int size) {
		// Elements start as null. Only com.solmetro.gd.file.File instances can be stored without
		// ArrayStoreException.
		return new com.solmetro.gd.file.File[size];
	}
}
