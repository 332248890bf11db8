// Stand-in for the container SDK internal class com.solmetro.gd.iccservice.ChunkBuffer (not served by any registry).
package com.solmetro.gd.iccservice;

public class ChunkBuffer {
    private final byte[] data;
    private int length;
    public ChunkBuffer(int capacity) { this.data = new byte[capacity]; }
    public byte[] getData() { return data; }
    public int getLength() { return length; }
    public void setLength(int length) { this.length = length; }
}
