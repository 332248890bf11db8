// Stand-in for the Linphone SDK (org.linphone.core 4.x): one call; every change goes through the core's listeners.
// The far party at the other end is part of the stand-in: farPartyAnswers() is it picking up a ringing outgoing call,
// Core.farPartyCalls(from) it calling in.
package org.linphone.core;

public class Call {
    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia, Connected,
        StreamsRunning, Pausing, Paused, Resuming, Referred, Error, End, PausedByRemote, UpdatedByRemote,
        IncomingEarlyMedia, Updating, Released, EarlyUpdatedByRemote, EarlyUpdating
    }

    public enum Dir { Outgoing, Incoming }

    private final Core core;
    private final Dir dir;
    private final Address remote;
    private final CallLog log;
    private CallParams params, remoteParams;
    private State state = State.Idle;
    private Object userData;
    private Reason reason = Reason.None;
    private final StringBuilder dtmfs = new StringBuilder();
    Conference conference;

    Call(Core core, Dir dir, Address local, Address remote, CallParams params) {
        this.core = core; this.dir = dir; this.remote = remote; this.params = params;
        this.remoteParams = params.copy();
        this.log = dir == Dir.Outgoing ? new CallLog(local, remote) : new CallLog(remote, local);
    }

    public Core getCore() { return core; }
    public Dir getDir() { return dir; }
    public State getState() { return state; }
    public Reason getReason() { return reason; }
    public Address getRemoteAddress() { return remote; }
    public CallLog getCallLog() { return log; }
    public CallParams getCurrentParams() { return params; }
    public CallParams getRemoteParams() { return remoteParams; }
    public Conference getConference() { return conference; }
    public Object getUserData() { return userData; }
    public void setUserData(Object data) { userData = data; }
    public String getDtmfSequence() { return dtmfs.toString(); }

    void setState(State s, String message) {
        state = s;
        core.notifyCall(this, s, message);
    }

    private boolean ended() { return state == State.End || state == State.Error || state == State.Released; }

    public int accept() { return acceptWithParams(params); }

    public int acceptWithParams(CallParams p) {
        if (dir != Dir.Incoming || (state != State.IncomingReceived && state != State.IncomingEarlyMedia)) return -1;
        if (p != null) params = p;
        setState(State.Connected, "Connected");
        core.post(() -> { if (state == State.Connected) setState(State.StreamsRunning, "Streams running"); });
        return 0;
    }

    /** The far party picks up this ringing outgoing call: reported Connected, then StreamsRunning, on iterate(). */
    public int farPartyAnswers() {
        if (dir != Dir.Outgoing || (state != State.OutgoingRinging && state != State.OutgoingEarlyMedia)) return -1;
        core.post(() -> {
            if (state != State.OutgoingRinging && state != State.OutgoingEarlyMedia) return;
            setState(State.Connected, "Connected");
            core.post(() -> { if (state == State.Connected) setState(State.StreamsRunning, "Streams running"); });
        });
        return 0;
    }

    public int acceptUpdate(CallParams p) {
        if (ended()) return -1;
        if (p != null) params = p;
        return 0;
    }

    public int update(CallParams p) {
        if (state != State.StreamsRunning) return -1;
        if (p != null) params = p;
        setState(State.Updating, "Updating");
        core.post(() -> { if (state == State.Updating) setState(State.StreamsRunning, "Streams running"); });
        return 0;
    }

    public int pause() {
        if (state != State.StreamsRunning && state != State.Connected) return -1;
        setState(State.Pausing, "Pausing");
        core.post(() -> { if (state == State.Pausing) setState(State.Paused, "Paused"); });
        return 0;
    }

    public int resume() {
        if (state != State.Paused) return -1;
        setState(State.Resuming, "Resuming");
        core.post(() -> { if (state == State.Resuming) setState(State.StreamsRunning, "Streams running"); });
        return 0;
    }

    public int sendDtmf(char dtmf) {
        if (ended()) return -1;
        dtmfs.append(dtmf);
        return 0;
    }

    public int decline(Reason r) {
        if (ended()) return -1;
        reason = r;
        end("Call declined");
        return 0;
    }

    public int terminate() {
        if (ended()) return -1;
        end("Call terminated");
        return 0;
    }

    void end(String message) {
        conference = null;
        setState(State.End, message);
        core.post(() -> { setState(State.Released, "Call released"); core.removeCall(this); });
    }
}
