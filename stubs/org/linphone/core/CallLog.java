// Stand-in for the Linphone SDK (org.linphone.core 4.x): the log entry of one call.
package org.linphone.core;

public class CallLog {
    private final Address from, to;

    CallLog(Address from, Address to) { this.from = from; this.to = to; }

    public Address getFromAddress() { return from; }
    public Address getToAddress() { return to; }
}
