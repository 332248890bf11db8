// Stand-in for the Linphone SDK (org.linphone.core 4.x): an audio codec the core offers.
package org.linphone.core;

public class PayloadType {
    private final String mimeType;
    private final int clockRate;
    private boolean enabled = true;

    PayloadType(String mimeType, int clockRate) { this.mimeType = mimeType; this.clockRate = clockRate; }

    public String getMimeType() { return mimeType; }
    public int getClockRate() { return clockRate; }
    public boolean enabled() { return enabled; }
    public int enable(boolean enabled) { this.enabled = enabled; return 0; }
    public String getDescription() { return mimeType + "/" + clockRate; }
}
