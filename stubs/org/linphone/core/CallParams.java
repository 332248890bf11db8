// Stand-in for the Linphone SDK (org.linphone.core 4.x): the parameters of a call.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class CallParams {
    private final Map<String, String> headers = new HashMap<>();
    private boolean lowBandwidth, video;
    private MediaEncryption encryption;
    PayloadType audioPayload;

    CallParams(MediaEncryption encryption, PayloadType audioPayload) { this.encryption = encryption; this.audioPayload = audioPayload; }

    public void addCustomHeader(String name, String value) { headers.put(name, value); }
    public String getCustomHeader(String name) { return headers.get(name); }
    public void enableLowBandwidth(boolean enable) { lowBandwidth = enable; }
    public boolean lowBandwidthEnabled() { return lowBandwidth; }
    public void enableVideo(boolean enable) { video = enable; }
    public boolean videoEnabled() { return video; }
    public void setMediaEncryption(MediaEncryption e) { encryption = e; }
    public MediaEncryption getMediaEncryption() { return encryption; }
    public PayloadType getUsedAudioPayloadType() { return audioPayload; }

    public CallParams copy() {
        CallParams p = new CallParams(encryption, audioPayload);
        p.headers.putAll(headers); p.lowBandwidth = lowBandwidth; p.video = video;
        return p;
    }
}
