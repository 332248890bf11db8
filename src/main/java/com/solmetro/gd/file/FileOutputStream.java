package com.solmetro.gd.file;

import com.solmetro.gd.ndkproxy.file.FileOutputStreamImpl;
import com.solmetro.gd.utils.ContainerManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Overlay FileOutputStream in Java.
 */
public class FileOutputStream extends OutputStream {
	
	/** Implementation. */
	private FileOutputStreamImpl impl = null;
	
	/**
	 * Constructs FileOutputStream with the file name
	 * 
	 * @param name File name
	 * @throws FileNotFoundException
	 */
	public FileOutputStream(String name) throws FileNotFoundException {
		if(ContainerManager.getInstance().isWiped()) {
			throw new FileNotFoundException("container has been wiped");
		}
		// With no append flag, the file is opened exactly as the two-argument form with append
		// false.
		impl = new FileOutputStreamImpl(name, false);
	}
	
	/**
	 * Constructs FileOutputStream with the file
	 * 
	 * @param file File
	 * @throws FileNotFoundException
	 */
	public FileOutputStream(File file) throws FileNotFoundException {
		// Only this package's File is accepted, not java.io.File; just its path string is passed
		// on.
		this(file.getPath());
	}
	
	/**
	 * Constructs FileOutputStream with the file name
	 * 
	 * @param name File name
	 * @param append The append mode
	 * @throws FileNotFoundException
	 */
	public FileOutputStream(String name, boolean append) throws FileNotFoundException {
		// The wipe check comes before impl is created, so no output stream is opened on a wiped
		// container.
		if(ContainerManager.getInstance().isWiped()) {
			throw new FileNotFoundException("container has been wiped");
		}
		impl = new FileOutputStreamImpl(name, append);
	}
	
	/**
	 * Constructs FileOutputStream with the file
	 * 
	 * @param file File
	 * @param append The append mode
	 * @throws FileNotFoundException
	 */
	public FileOutputStream(File file, boolean append) throws FileNotFoundException {
		this(file.getPath(), append);
	}
	
	@Override
	public void close() throws IOException {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
			// Close throws after a wipe instead of doing nothing. A close in a finally block can
			// therefore hide an earlier exception.
			throw new IOException("container has been wiped");
		}
		impl.close();
	}
	
	@Override
	public void flush() throws IOException {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
			throw new IOException("container has been wiped");
		}
		impl.flush();
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
			throw new IOException("container has been wiped");
		}
		// Each write checks the wipe state on every call, so a stream opened before a wipe fails
		// on its next write.
		impl.write(buffer);
	}
	
	@Override
	public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
			throw new IOException("container has been wiped");
		}
		impl.write(buffer, byteOffset, byteCount);
	}
	
	@Override
	public void write(int oneByte) throws IOException {
		if(impl == null || ContainerManager.getInstance().isWiped()) {
			throw new IOException("container has been wiped");
		}
		impl.write(oneByte);
	}
}
