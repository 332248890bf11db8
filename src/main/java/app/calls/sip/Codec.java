/*
 * Maps the audio codecs the app offers to their RTP payload type numbers, clock rates and
 * display-name string resources. A codec list is stored as a comma-separated string of payload
 * types: joinPayloadTypes writes it and parseList reads it back through fromPayloadType. parse
 * turns a codec name plus clock rate into a constant, choosing between the two Speex variants by
 * rate.
 */
package app.calls.sip;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

/**
 * The payload type numbers here belong to this enum, so fromPayloadType and parseList only
 * understand strings written by joinPayloadTypes, not standard RTP numbering.
 */
public enum Codec {
    OPUS(R.string.codecOpus, 48000, 1),
    PCMU(R.string.codecG711u, 8000, 2),
    PCMA(R.string.codecG711a, 8000, 3),
    SPEEX8K(R.string.codecSpeex8k, 8000, 4),
    SPEEX16K(R.string.codecSpeex16k, 16000, 5);

    @StringRes
    private int nameResId;
    private int clockRate;
    private int payloadType;
    /**
     * Shared by joinPayloadTypes and parseList, so the stored format stays symmetric as long as
     * both use this character.
     */
    private static char SEPARATOR = ',';

    Codec(@StringRes int nameResId, int clockRate, int payloadType) {
        this.nameResId = nameResId;
        this.clockRate = clockRate;
        this.payloadType = payloadType;
    }

    @NonNull
    public static String joinPayloadTypes(@NonNull ArrayList<Codec> codecs) {
        // The separator goes only between items. For example, [OPUS, PCMA] becomes "1,3", a single
        // codec gives "1" with no trailing comma, and an empty list gives an empty string.
        StringBuilder pts = new StringBuilder();
        for (int i = 0; i < codecs.size(); i++) {
            pts.append(codecs.get(i).getPayloadType());
            if (i < codecs.size() - 1) {
                pts.append(SEPARATOR);
            }
        }
        return pts.toString();
    }

    public int getClockRate() {
        return clockRate;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getPayloadType() {
        return payloadType;
    }

    @Nullable
    public static Codec fromPayloadType(int payloadType) {
        for (Codec codec : values()) {
            if (codec.getPayloadType() == payloadType) {
                return codec;
            }
        }
        return null;
    }


    @Nullable
    public static Codec parse(@NonNull String codecName, int clockRate) {
        // The uppercase name serves both the Speex check and valueOf, so "opus" resolves to OPUS.
        String codecUpperName = codecName.toUpperCase();

        // Any name containing SPEEX picks a variant by clock rate: 8000 gives SPEEX8K and 16000
        // gives SPEEX16K. At any other rate it falls through to valueOf, which fails for a bare
        // "SPEEX" name and so returns null.
        if (codecUpperName.contains("SPEEX")) {
            if (clockRate == 8000) {
                return SPEEX8K;
            } else if (clockRate == 16000) {
                return SPEEX16K;
            }
        }

        try {
            return valueOf(codecUpperName);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null; // name not in the list
        }
    }

    @NonNull
    public static ArrayList<Codec> defaultCodecs() {
        ArrayList<Codec> codecs = new ArrayList<>();
        codecs.add(OPUS);
        return codecs;
    }

    @NonNull
    public static ArrayList<Codec> parseList(@NonNull String codecIds) {
        ArrayList<Codec> codecs = new ArrayList<>();
        // Reads the format joinPayloadTypes writes. Empty pieces are skipped, so "1,,3" gives
        // [OPUS, PCMA]. Unknown numbers are dropped silently. A non-numeric piece such as " 1"
        // makes Integer.valueOf throw NumberFormatException out of this method.
        String[] ids = codecIds.split(Character.toString(SEPARATOR));
        for (String id : ids) {
            if (id.isEmpty()) {
                continue;
            }
            Codec codec = fromPayloadType(Integer.valueOf(id));
            if (codec != null) {
                codecs.add(codec);
            }
        }
        return codecs;
    }

    @Override
    public String toString() {
        return "Codec{" +
                "codecName=" + name() +
                ", codecNameStringResINT=" + nameResId +
                ", clockRate=" + clockRate +
                '}';
    }
}
