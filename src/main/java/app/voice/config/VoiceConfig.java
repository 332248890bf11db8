/*
 * Holds the list of voice codecs in use and checks codecs against it. The list starts unset and
 * must be filled by loadDefaultCodecs, loadCodecsFromPreferences or setCodecs before getCodecs or
 * isCodecInUse, which both throw a RuntimeException while it is null. saveCodecs writes the
 * current list back to AppPreferences.
 */
package app.voice.config;

import android.content.Context;

import app.calls.sip.Codec;
import app.common.util.AppPreferences;
import app.log.Logger;

import java.util.ArrayList;

public class VoiceConfig {
    private static final String TAG = "VoiceConfig";

    private ArrayList<Codec> codecs;

    /**
     * Returns the stored list itself, so changes a caller makes to it change this configuration.
     */
    public ArrayList<Codec> getCodecs() {
        if(this.codecs == null) {
            throw new RuntimeException("DraveNexVoiceConfig is not configured. Use #setUpCodecsListInUse() " +
                    "OR #retrieveCodecsListFromPreferences() to initialize");
        }
        return this.codecs;
    }

    public boolean isCodecInUse(final String codecName,
                                final int codecFrequency) {
        if(this.codecs == null) {
            throw new RuntimeException("DraveNexVoiceConfig is not configured. Use #setUpCodecsListInUse() " +
                    "OR #retrieveCodecsListFromPreferences() to initialize");
        }
        // A name and frequency pair that Codec.parse cannot turn into a codec gives null and
        // counts as not in use. A match relies on Codec's equality check.
        final Codec codec = Codec.parse(codecName, codecFrequency);
        return codec != null && this.codecs.contains(codec);
    }

    public void loadDefaultCodecs() {
        this.codecs = Codec.defaultCodecs();
        Logger.debug(TAG, "Codecs in use from default list=" + this.codecs.size());
        for (Codec codec : codecs) {
            Logger.debug(TAG, "Codec in use from default list=" + codec);
        }
    }

    public void loadCodecsFromPreferences(final Context context) {
        this.codecs = AppPreferences.getVoiceCodecInUseStringIndexesArr(context);
        Logger.debug(TAG, "Codecs in use from preferences=" + this.codecs.size());
        for (Codec codec : codecs) {
            Logger.debug(TAG, "Codec in use from preferences=" + codec);
        }
    }

    public void saveCodecs(final Context context) {
        AppPreferences.setVoiceCodecInUseStringIndexesArr(this.codecs, context);
    }

    /**
     * Copies the given list so that later changes to the caller's list do not affect this
     * configuration; the Codec elements themselves are shared, not copied.
     */
    public void setCodecs(final ArrayList<Codec> codecs) {
        this.codecs = new ArrayList<>(codecs);
    }
}
