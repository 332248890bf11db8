// Stands in for the container SDK's internal key codec.
package com.solmetro.gd.codec;

public class KeyCodec {
    private static final KeyCodec instance = new KeyCodec();

    public static KeyCodec getInstance() {
        return instance;
    }
}
