// Stand-in for the Linphone SDK (org.linphone.core 4.x): the local conference mixing several calls.
package org.linphone.core;

public class Conference {
    private final Core core;

    Conference(Core core) { this.core = core; }

    public int removeParticipant(Address uri) {
        for (Call c : core.getCalls()) {
            if (c.getConference() == this && c.getRemoteAddress().asStringUriOnly().equals(uri.asStringUriOnly())) {
                c.conference = null;
                c.terminate();
                return 0;
            }
        }
        return -1;
    }
}
