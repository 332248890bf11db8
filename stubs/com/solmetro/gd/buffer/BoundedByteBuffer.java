// Stand-in for the container SDK internal class com.solmetro.gd.buffer.BoundedByteBuffer (not served by any registry).
package com.solmetro.gd.buffer;

public class BoundedByteBuffer {
}
