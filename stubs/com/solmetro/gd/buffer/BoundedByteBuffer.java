// Stand-in for the container SDK internal class com.solmetro.gd.buffer.BoundedByteBuffer (not served by any registry).
package com.solmetro.gd.buffer;

import java.io.ByteArrayOutputStream;

public class BoundedByteBuffer {
    private final int capacity;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    public BoundedByteBuffer(int capacity) { this.capacity = capacity; }
    public synchronized boolean write(byte[] data) { if (bytes.size() + data.length > capacity) { return false; } bytes.write(data, 0, data.length); return true; }
    public synchronized byte[] toByteArray() { return bytes.toByteArray(); }
}
