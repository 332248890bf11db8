/*
 * Implements FileFactory by building SecureFile objects, joining parent and child with a literal
 * "/", and by creating arrays of type SecureFile[].
 */
package com.solmetro.gd.securefile;

import java.io.File;

public class SecureFileFactory implements FileFactory<SecureFile>{

	@Override
	public File createFile(String parent, String child) {
		// The separator is not normalised: parent "a/" and child "b" give the path "a//b".
		return new SecureFile(parent + "/" + child);
	}

	@Override
	public File createFile(File parent,String child)
	{
		return new SecureFile(parent.getPath() + "/" + child);
	}

	@Override
	public File createFile(String name) {
		return new SecureFile(name);
	}

	@Override	
	public File[] createArray(int size) {
		return new SecureFile[size];
	}

}
