/*
 * Small static helpers: the current time in milliseconds, two fixed byte arrays with a UTF-8
 * decoder, and a routine that stamps the back-office interaction time into AppPreferences.
 */
package app.common.util;

import com.dravenex.sl2_bb.CTAppExtension;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClientUtils {

    public static final String VALUE_ONE = "1";

    public static final String VALUE_ZERO = "0";

    /**
     * Returns the same epoch milliseconds as System.currentTimeMillis.
     */
    public static long getCurrentTimeMillis() {
        return new Date().getTime();
    }

    /**
     * Both byte-array getters allocate a new array on each call, so a caller changing one does not
     * affect later results.
     */
    public static byte[] getIdpUrlBytes() {
        return new byte[]{
                104, 116, 116, 112, 115, 58, 47, 47, 105,
                100, 112, 46, 101, 120, 97, 109, 112, 108,
                101
        };
    }

    public static byte[] getEncodedUrlBytes() {
        return new byte[]{
                83, 69, 67, 82, 69, 84, 95, 80, 76,
                65, 67, 69, 72, 79, 76, 68, 69, 82
        };
    }

    /**
     * Invalid UTF-8 sequences become replacement characters instead of throwing.
     */
    public static String decodeUtf8(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }


    public static void saveBackOfficeTimestamp() {
        // A new formatter is created on each call and uses the device's default time zone; the
        // fields are dot-separated with 24-hour hours.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
        Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
        String currentTime = sdf.format(currentTimestamp);
        AppPreferences.setLastBackOfficeInteractionTime(CTAppExtension.getAppContext(), currentTime);
    }

}
