package com.dravenex.secureline.core.pt.voice.libraries.linphone;

import org.linphone.core.CallParams;

/**
 * Applies the bandwidth profile to call params: video is possible only off low bandwidth.
 */
public class BandwidthManager {

    public void updateWithProfileSettings(CallParams callParams) {
        if (callParams != null) {
            callParams.enableVideo(!callParams.lowBandwidthEnabled());
        }
    }

    public void destroy() {
    }
}
