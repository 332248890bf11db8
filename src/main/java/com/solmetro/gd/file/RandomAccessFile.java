/*
 * Gives a DataInput, DataOutput and Closeable view of a file by forwarding each call to a
 * RandomAccessFileImpl opened on the given path. Most methods pass straight through, and the file
 * position and all I/O live in the impl. A few methods convert values first: readChar goes through
 * readShort, doubles and floats travel as their raw bit patterns, and booleans and bytes are
 * written through write(int). The asserts before most calls run only when assertions are enabled.
 */
package com.solmetro.gd.file;

import com.solmetro.gd.ndkproxy.file.RandomAccessFileImpl;

import java.io.Closeable;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RandomAccessFile implements DataInput, DataOutput, Closeable
{
    /**
     * Set once by the constructor; every method forwards to it.
     */
    private RandomAccessFileImpl impl = null;

    public RandomAccessFile(String name, String mode) throws FileNotFoundException {
        impl = new RandomAccessFileImpl(name);
    }

    public RandomAccessFile(File file, String mode) throws FileNotFoundException {
        // Uses the string constructor through file.getPath(), so both constructors build the impl
        // the same way.
        this(file.getPath(), mode);
    }

    /**
     * Declared without throws, so code holding this type need not catch IOException on close,
     * while code using it as a Closeable still must.
     */
    public void close() {
        assert impl != null;
        impl.close();
    }

    public long getFilePointer() throws IOException {
        assert impl != null;
        return impl.getFilePointer();
    }

    public long length() throws IOException {
        assert impl != null;
        return impl.length();
    }

    public int read() throws IOException {
        assert impl != null;
        return impl.read();
    }

    public boolean readBoolean() throws IOException
    {
        assert impl != null;
        return impl.readBoolean();
    }

    public byte readByte() throws IOException
    {
        assert impl != null;
        return impl.readByte();
    }

    public char readChar() throws IOException
    {
        assert impl != null;
        return (char) impl.readShort();
    }

    public double readDouble() throws IOException {
        assert impl != null;
        // Rebuilds the double from 64 IEEE 754 bits; for example 0x3FF0000000000000L gives 1.0,
        // matching what writeDouble stores.
        return Double.longBitsToDouble(impl.readLong());
    }

    public float readFloat() throws IOException {
        assert impl != null;
        // Rebuilds the float from 32 bits; for example 0x3F800000 gives 1.0f.
        return Float.intBitsToFloat(impl.readInt());
    }

    public final void readFully(byte[] buffer) throws IOException {
        assert impl != null;
        impl.readFully(buffer);
    }

    public int readInt() throws IOException {
        assert impl != null;
        return impl.readInt();
    }

    public String readLine() throws IOException
    {
        assert impl != null;
        return impl.readLine();
    }

    public long readLong() throws IOException {
        assert impl != null;
        return impl.readLong();
    }

    public short readShort() throws IOException {
        assert impl != null;
        return impl.readShort();
    }


    public String readUTF() throws IOException {
        assert impl != null;
        return impl.readUTF();
    }

    public int readUnsignedByte() throws IOException {
        assert impl != null;
        return impl.readUnsignedByte();
    }

    public int readUnsignedShort() throws IOException {
        assert impl != null;
        return impl.readUnsignedShort();
    }

    public void seek(long pos) throws IOException {
        assert impl != null;
        // Moves the position held by the impl, which later reads and writes use.
        impl.seek(pos);
    }

    public void setLength(long newLength) throws IOException {
        assert impl != null;
        impl.setLength(newLength);
    }

    public int skipBytes(int count) throws IOException {
        assert impl != null;
        return impl.skipBytes(count);
    }

    public void write(int oneByte) throws IOException
    {
        assert impl != null;
        impl.write(oneByte);
    }

    public void writeBoolean(boolean val) throws IOException {
        assert impl != null;
        // True is written as 1 and false as 0 through the single-value write.
        impl.write(val ? 1 : 0);
    }

    public void writeByte(int val) throws IOException {
        assert impl != null;
        // The whole int is passed on, exactly as write(int) does; any narrowing to a byte happens
        // in the impl.
        impl.write(val);
    }

    public void writeBytes(String str) throws IOException {
        assert impl != null;
        impl.writeBytes(str);
    }

    public void writeChar(int val) throws IOException {
        assert impl != null;
        // Forwarded as is, unlike readChar, which reads through readShort.
        impl.writeChar(val);
    }

    public void writeChars(String str) throws IOException {
        assert impl != null;
        impl.writeChars(str);
    }

    public void writeDouble(double val) throws IOException {
        assert impl != null;
        // Inverse of readDouble: the double is stored as its long bit pattern, so 1.0 goes out as
        // 0x3FF0000000000000L.
        impl.writeLong(Double.doubleToLongBits(val));
    }

    public void writeFloat(float val) throws IOException {
        assert impl != null;
        // Inverse of readFloat: 1.0f goes out as the int 0x3F800000.
        impl.writeInt(Float.floatToIntBits(val));
    }

    public void writeInt(int val) throws IOException {
        assert impl != null;
        impl.writeInt(val);
    }

    public void writeLong(long val) throws IOException {
        impl.writeLong(val);
    }

    public void writeShort(int val) throws IOException {
        impl.writeShort(val);
    }

    public void writeUTF(String str) throws IOException {
        impl.writeUTF(str);
    }

    public int read(byte[] buffer) throws IOException {
        assert impl != null;
        // Returns whatever count the impl reports for this read.
        return impl.read(buffer);
    }

    public final void readFully(byte[] buffer, int offset, int count) throws IOException {
        assert impl != null;
        // Offset and count reach the impl unchanged; this class checks no ranges.
        impl.readFully(buffer, offset, count);
    }

    public void write(byte[] buffer) throws IOException {
        assert impl != null;
        impl.write(buffer);
    }

    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        assert impl != null;
        return impl.read(buffer, byteOffset, byteCount);
    }

    public void write(byte[] buffer, int offset, int count) throws IOException {
        assert impl != null;
        // Same as the read overloads: offset and count are not checked here.
        impl.write(buffer, offset, count);
    }
}
