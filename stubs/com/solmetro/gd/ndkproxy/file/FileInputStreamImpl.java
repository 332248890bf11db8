// Stands in for the container SDK's native secure file input, reading the file kept under the app's files folder.
package com.solmetro.gd.ndkproxy.file;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FileInputStreamImpl extends FileInputStream {
    public FileInputStreamImpl(String name) throws FileNotFoundException {
        super(FileImpl.real(name));
    }

    public FileInputStreamImpl(String name, int fileSystem) throws FileNotFoundException {
        this(name);
    }
}
