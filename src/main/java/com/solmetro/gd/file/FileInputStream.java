package com.solmetro.gd.file;

import com.solmetro.gd.ndkproxy.file.FileInputStreamImpl;
import com.solmetro.gd.utils.ContainerManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Overlay FileInputStream in Java.
 */
public class FileInputStream extends InputStream {

	/** Implementation. */
	private FileInputStreamImpl impl = null;
	
	/**
	 * Constructs FileInputStream with the file name
	 * 
	 * @param name File name
	 * @throws FileNotFoundException
	 */
	public FileInputStream(String name) throws FileNotFoundException {
		// The wipe check runs before impl is built, so no stream is opened on a wiped container;
		// callers get the same exception type as for a missing file.
		if(ContainerManager.getInstance().isWiped()) {
			throw new FileNotFoundException("container has been wiped");
		}
		impl = new FileInputStreamImpl(name);		
	}
	
	/**
	 * Constructs FileInputStream with the file
	 * 
	 * @param file file
	 * @throws FileNotFoundException
	 */
	public FileInputStream(java.io.File file) throws FileNotFoundException {
		// Only the path string of file is passed on.
		this(file.getPath());
	}
	
	@Override
	public int available() throws IOException {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
			throw new IOException("container has been wiped");
		}
		return impl.available();
	}
	
	@Override
	public void close() throws IOException {
		// Close also throws after a wipe. A close in a finally block can therefore replace an
		// exception already in flight.
		if(impl == null || ContainerManager.getInstance().isWiped()) {
			throw new IOException("container has been wiped");			
		}
		impl.close();
	}
	
	/**
	 * Not supported in this implementation.
	 */
	@Override
	public void mark(int readLimit) {
		// Marking is a silent no-op while reset throws, so callers must check markSupported first.
		if(impl == null || ContainerManager.getInstance().isWiped()) {
			return;
		}
		// Since mark() and reset() are not supported for encrypted files,
		// never do anything and return immediately.
	}

	/**
	 * Not supported in this implementation.
	 */
	@Override
	public boolean markSupported() {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
			return false;
		}
		// While the stream is usable, marking is reported as unsupported.
		return false;
	}
	
	@Override
	public int read() throws IOException {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
			throw new IOException("container has been wiped");
		}
		return impl.read();
	}
	
	@Override
	public int read(byte[] buffer) throws IOException {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
			throw new IOException("container has been wiped");
		}
		return impl.read(buffer);
	}
	
	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
			throw new IOException("container has been wiped");
		}
		return impl.read(buffer, byteOffset, byteCount);
	}
	
	/**
	 * Not supported in this implementation.
	 */
	@Override
	public void reset() throws IOException {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
			throw new IOException("container has been wiped");
		}
		// The implementation rejects reset, since mark() and reset()
		// are not supported for encrypted files.
		impl.reset();
	}
	
	@Override
	public long skip(long byteCount) throws IOException {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
			throw new IOException("container has been wiped");
		}
		return impl.skip(byteCount);
	}
}
