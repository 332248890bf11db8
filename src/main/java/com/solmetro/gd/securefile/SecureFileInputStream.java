package com.solmetro.gd.securefile;

import com.solmetro.gd.ndkproxy.file.FileInputStreamImpl;
import com.solmetro.gd.utils.ContainerManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream over a FileInputStreamImpl. Once the container is wiped, every call except mark
 * and markSupported throws IOException, including close.
 */
public final class SecureFileInputStream extends InputStream {
    private FileInputStreamImpl delegate = null;

    public SecureFileInputStream(String name) throws FileNotFoundException {
        // Checked before the delegate is created, so no stream can be opened on a wiped container.
        if (ContainerManager.getInstance().isWiped()) {
            throw new FileNotFoundException("container has been wiped");
        }
        delegate = new FileInputStreamImpl(name, 4);

    }

    @Override
    public int available() throws IOException {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            throw new IOException("container has been wiped");
        }
        return delegate.available();
    }

    @Override
    public void close() throws IOException {
        // A stream opened before a wipe can no longer be closed through this class. close then
        // throws instead.
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            throw new IOException("container has been wiped");
        }
        delegate.close();
    }

    @Override
    public void mark(int readlimit) {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return;
        }
        // Marking is not supported by the secure stream
    }

    @Override
    public boolean markSupported() {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            return false;
        }
        return false;
    }

    @Override
    public int read() throws IOException {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            throw new IOException("container has been wiped");
        }
        return delegate.read();
    }

    @Override
    public void reset() throws IOException {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            throw new IOException("container has been wiped");
        }
        delegate.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            throw new IOException("container has been wiped");
        }
        return delegate.skip(byteCount);
    }

    public int read(byte[] buffer) throws IOException {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            throw new IOException("container has been wiped");
        }
        return delegate.read(buffer);
    }

    public int read(byte[] buffer, int offset, int byteCount) throws IOException {
        if (delegate == null || ContainerManager.getInstance().isWiped()) {
            throw new IOException("container has been wiped");
        }
        return delegate.read(buffer, offset, byteCount);
    }
}
