package app.calls.sip;

/**
 * A conference-joiner result for a call: 1 the callee answered, 2 it did not.
 */
public class CallCommand {
    public final int type;
    public final String extension;
    public final SipCallParticipant callee;

    public CallCommand(int type, String extension, SipCallParticipant callee) {
        this.type = type;
        this.extension = extension;
        this.callee = callee;
    }
}
