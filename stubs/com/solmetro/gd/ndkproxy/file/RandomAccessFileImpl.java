// Stands in for the container SDK's native secure random-access file, over the file kept under the app's files folder.
package com.solmetro.gd.ndkproxy.file;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

public class RandomAccessFileImpl extends RandomAccessFile {
    public RandomAccessFileImpl(String name) throws FileNotFoundException {
        super(FileImpl.real(name), "rw");
    }

    @Override
    public void close() {
        try {
            super.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
