// Stands in for the container SDK's native secure file output, writing the file kept under the app's files folder.
package com.solmetro.gd.ndkproxy.file;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FileOutputStreamImpl extends FileOutputStream {
    public FileOutputStreamImpl(String name, boolean append) throws FileNotFoundException {
        super(FileImpl.real(name), append);
    }

    public FileOutputStreamImpl(String name, boolean append, int fileSystem) throws FileNotFoundException {
        this(name, append);
    }
}
