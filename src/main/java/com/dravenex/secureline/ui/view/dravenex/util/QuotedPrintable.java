package com.dravenex.secureline.ui.view.dravenex.util;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;

//Decodes quoted printable encoded data.
//Two rules are processed:
//a) '=' immediately followed by CR(13) and LF(10) is filtered out.
//b) '=' followed by 2 uppercase hexadecimal digits encodes an octet.
public class QuotedPrintable {
    private static final byte LF = 0xA;
    private static final byte CR = 0xD;
    private static final byte TAB = 0x9;

    /**
     * Decodes into the same array and returns the new length. Bytes past that length are
     * leftovers. The output is never longer than the input, so writeIdx never passes readIdx.
     */
    public static int decodeInPlace(byte[] bytes) {
        final int length = bytes.length;
        int writeIdx = 0;
        for (int readIdx = 0; readIdx < length; readIdx++) {
            // An '=' within the last two bytes cannot start an escape and is copied as is.
            if (bytes[readIdx] == '=' && length - readIdx > 2) {
                if (bytes[readIdx + 1] == CR
                        && bytes[readIdx + 2] == LF) {
                    // We just jump over this segment, leaving only the encoded data.
                    readIdx += 2;
                } else if (isHexDigit(bytes[readIdx + 1])
                        && isHexDigit(bytes[readIdx + 2])) {
                    // Found a valid hex escape sequence
                    final byte c = (byte) (hexDigitValue(bytes[readIdx + 1]) * 16 + hexDigitValue(bytes[readIdx + 2]));
                    bytes[writeIdx++] = c;
                    readIdx += 2;
                } else {
                    // An '=' that starts no escape sequence is kept as is.
                    bytes[writeIdx++] = bytes[readIdx];
                }
            } else if ((bytes[readIdx] < 32 || bytes[readIdx] > 127) &&
                    bytes[readIdx] != TAB && bytes[readIdx] != CR && bytes[readIdx] != LF) {
                // Control characters other than tab, CR and LF are dropped.
            } else {
                // Printable characters, tab, CR and LF are copied as is.
                bytes[writeIdx++] = bytes[readIdx];
            }
        }
        return writeIdx;
    }

    @Nullable
    public static String decode(@Nullable String value, String charset) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        // getBytes() uses the platform default charset, not the charset argument.
        return decode(value.getBytes(), charset);
    }

    /**
     * The caller's array is overwritten. An unsupported charset falls back to the platform default
     * instead of throwing.
     */
    public static String decode(byte[] bytes, String charset) {
        final int length = decodeInPlace(bytes);

        try {
            return new String(bytes, 0, length, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(bytes, 0, length);
        }
    }


    private static boolean isHexDigit(byte b) {
        return (b >= 0x30 && b <= 0x39) ||
                (b >= 0x41 && b <= 0x46);
    }

    private static byte hexDigitValue(byte hexDigit) {
        return (byte) Character.digit((char) hexDigit, 16);
    }
}
