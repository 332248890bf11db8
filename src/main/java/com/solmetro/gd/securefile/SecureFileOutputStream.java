/*
 * Writes bytes to a file through a FileOutputStreamImpl delegate, which the constructor creates
 * from the name, the append flag and the number 4. Construction fails with FileNotFoundException
 * if the container is already wiped. Every later call checks the wipe state again and throws
 * IOException if the container is wiped; otherwise it forwards the call to the delegate.
 */
package com.solmetro.gd.securefile;

import com.solmetro.gd.ndkproxy.file.FileOutputStreamImpl;
import com.solmetro.gd.utils.ContainerManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public final class SecureFileOutputStream extends OutputStream {
    private FileOutputStreamImpl delegate = null;

    public SecureFileOutputStream(String name) throws FileNotFoundException {
        // With the single-argument constructor, append is false, so the delegate is opened for
        // writing from the start of the file rather than appended to.
        this(name, false);
    }

    @Override
    public void close() throws IOException {
        // Close is guarded in the same way, so after a wipe it throws instead of closing the
        // delegate.
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            throw new IOException("container has been wiped");
        }
        delegate.close();
    }

    @Override
    public void flush() throws IOException {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            throw new IOException("container has been wiped");
        }
        delegate.flush();
    }

    public SecureFileOutputStream(String name, boolean append) throws FileNotFoundException {
        if (ContainerManager.getInstance().isWiped()) {
            throw new FileNotFoundException("container has been wiped");
        }
        delegate = new FileOutputStreamImpl(name, append, 4);

    }

    /**
     * Overridden so the whole array reaches the delegate in one call, rather than OutputStream's
     * default of going through write(int) one byte at a time.
     */
    public void write(byte[] buffer) throws IOException {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            throw new IOException("container has been wiped");
        }
        delegate.write(buffer);
    }

    /**
     * Offset and length are passed to the delegate unchecked; checking the range is left to it.
     */
    public void write(byte[] buffer, int offset, int length) throws IOException {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            throw new IOException("container has been wiped");
        }
        delegate.write(buffer, offset, length);
    }

    @Override
    public void write(int oneByte) throws IOException {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            throw new IOException("container has been wiped");
        }
        delegate.write(oneByte);
    }
}
