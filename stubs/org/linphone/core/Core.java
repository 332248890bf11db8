// Stand-in for the Linphone SDK (org.linphone.core 4.x): the SIP engine, without a network. Work is queued and
// reported to the listeners on iterate(), as the real core does. The far party can call in (farPartyCalls) and send
// SIP MESSAGEs (farPartySends).
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class Core {
    private final CopyOnWriteArrayList<CoreListenerStub> listeners = new CopyOnWriteArrayList<>();
    private final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final List<ProxyConfig> proxies = new ArrayList<>();
    private final CopyOnWriteArrayList<Call> calls = new CopyOnWriteArrayList<>();
    private final PayloadType[] audioPayloads = {
            new PayloadType("opus", 48000), new PayloadType("PCMU", 8000), new PayloadType("PCMA", 8000),
            new PayloadType("speex", 8000), new PayloadType("speex", 16000)};
    private ProxyConfig defaultProxy;
    private Transports transports = new Transports();
    private MediaEncryption encryption = MediaEncryption.None;
    private boolean encryptionMandatory, ipv6, mic = true, networkReachable = true, videoCapture, videoDisplay;
    private boolean inConference, echoTester;
    private Conference conference;
    private int incTimeout = 30, audioPortMin, audioPortMax;
    private String videoDevice;

    Core() {
    }

    // ---- engine loop ----
    void post(Runnable r) { queue.add(r); }

    /** Runs the work queued since the last call; listeners are told from here. */
    public void iterate() {
        for (int n = queue.size(); n > 0; n--) {
            Runnable r = queue.poll();
            if (r == null) break;
            r.run();
        }
    }

    public void addListener(CoreListenerStub l) { if (!listeners.contains(l)) listeners.add(l); }
    public void removeListener(CoreListenerStub l) { listeners.remove(l); }

    void notifyCall(Call call, Call.State s, String message) {
        LoggingService.get().write(LogLevel.Message, "Call " + call.getRemoteAddress().asStringUriOnly() + " state " + s);
        for (CoreListenerStub l : listeners) l.onCallStateChanged(this, call, s, message);
    }

    void notifyRegistration(ProxyConfig cfg, RegistrationState s, String message) {
        LoggingService.get().write(LogLevel.Message, "Registration of " + cfg.getServerAddr() + " " + s);
        for (CoreListenerStub l : listeners) l.onRegistrationStateChanged(this, cfg, s, message);
    }

    // ---- settings ----
    public void addAuthInfo(AuthInfo info) { authInfos.add(info); }
    public void removeAuthInfo(AuthInfo info) { authInfos.remove(info); }
    public void setMediaEncryption(MediaEncryption e) { encryption = e; }
    public MediaEncryption getMediaEncryption() { return encryption; }
    public void setMediaEncryptionMandatory(boolean m) { encryptionMandatory = m; }
    public void setIncTimeout(int seconds) { incTimeout = seconds; }
    public Transports getTransports() { return transports.copy(); }
    public void setTransports(Transports t) { transports = t.copy(); }
    public void setAudioPortRange(int min, int max) { audioPortMin = min; audioPortMax = max; }
    public void enableIpv6(boolean enable) { ipv6 = enable; }
    public void enableMic(boolean enable) { mic = enable; }
    public boolean micEnabled() { return mic; }
    public void enableVideoCapture(boolean enable) { videoCapture = enable; }
    public void enableVideoDisplay(boolean enable) { videoDisplay = enable; }
    public String getVideoDevice() { return videoDevice; }
    public void setVideoDevice(String device) { videoDevice = device; }
    public String[] getVideoDevicesList() { return new String[0]; }
    public PayloadType[] getAudioPayloadTypes() { return audioPayloads.clone(); }
    public boolean isNetworkReachable() { return networkReachable; }

    /** Coming back online registers the accounts that ask for it again. */
    public void setNetworkReachable(boolean reachable) {
        boolean was = networkReachable;
        networkReachable = reachable;
        if (reachable && !was) for (ProxyConfig p : proxies) if (p.registerEnabled()) register(p);
    }

    // ---- accounts ----
    public ProxyConfig createProxyConfig() { return new ProxyConfig(this); }
    public ProxyConfig getDefaultProxyConfig() { return defaultProxy; }
    public void setDefaultProxyConfig(ProxyConfig cfg) { defaultProxy = cfg; }
    public ProxyConfig[] getProxyConfigList() { return proxies.toArray(new ProxyConfig[0]); }

    public int addProxyConfig(ProxyConfig cfg) {
        if (proxies.contains(cfg)) return -1;
        proxies.add(cfg);
        cfg.added = true;
        if (defaultProxy == null) defaultProxy = cfg;
        if (cfg.registerEnabled()) register(cfg);
        return 0;
    }

    public void removeProxyConfig(ProxyConfig cfg) {
        if (!proxies.remove(cfg)) return;
        if (cfg == defaultProxy) defaultProxy = proxies.isEmpty() ? null : proxies.get(0);
        if (cfg.getState() == RegistrationState.Ok) unregister(cfg);
        cfg.added = false;
    }

    /** Registration succeeds when the network is up and credentials exist for the identity's user. */
    void register(ProxyConfig cfg) {
        post(() -> cfg.setState(RegistrationState.Progress, "Registration in progress"));
        post(() -> {
            if (!networkReachable) cfg.setState(RegistrationState.Failed, "Network unreachable");
            else if (findAuthInfo(cfg) == null) cfg.setState(RegistrationState.Failed, "Unauthorized");
            else cfg.setState(RegistrationState.Ok, "Registration successful");
        });
    }

    void unregister(ProxyConfig cfg) {
        post(() -> cfg.setState(RegistrationState.Progress, "Unregistration in progress"));
        post(() -> cfg.setState(RegistrationState.Cleared, "Unregistration done"));
    }

    private AuthInfo findAuthInfo(ProxyConfig cfg) {
        Address id = cfg.getIdentityAddress();
        if (id == null) return null;
        for (AuthInfo a : authInfos) {
            if (a.username != null && a.username.equals(id.getUsername())
                    && (a.domain == null || a.domain.equals(id.getDomain()))) return a;
        }
        return null;
    }

    boolean hasRegisteredProxy() {
        for (ProxyConfig p : proxies) if (p.getState() == RegistrationState.Ok) return true;
        return false;
    }

    // ---- calls ----
    public Address interpretUrl(String url) { return Address.parse(url); }

    public CallParams createCallParams(Call call) {
        if (call != null) return call.getCurrentParams().copy();
        PayloadType used = null;
        for (PayloadType pt : audioPayloads) if (pt.enabled()) { used = pt; break; }
        return new CallParams(encryption, used);
    }

    public Call[] getCalls() { return calls.toArray(new Call[0]); }
    public int getCallsNb() { return calls.size(); }

    public Call getCurrentCall() {
        for (Call c : calls) {
            Call.State s = c.getState();
            if (s != Call.State.Paused && s != Call.State.Pausing && s != Call.State.End && s != Call.State.Released) return c;
        }
        return null;
    }

    void removeCall(Call call) { calls.remove(call); }

    /**
     * Places a call through the default account: it rings once the account is registered, else it fails. It is
     * answered only when the far party answers (Call.farPartyAnswers()).
     */
    public Call inviteAddressWithParams(Address address, CallParams params) {
        if (encryptionMandatory && params.getMediaEncryption() == MediaEncryption.None) params.setMediaEncryption(encryption);
        final ProxyConfig proxy = defaultProxy;
        final Call call = new Call(this, Call.Dir.Outgoing, proxy != null ? proxy.getIdentityAddress() : null, address, params);
        calls.add(call);
        call.setState(Call.State.OutgoingInit, "Starting outgoing call");
        post(() -> {
            if (call.getState() != Call.State.OutgoingInit) return;
            if (!reaches(proxy)) {
                call.setState(Call.State.Error, "Service unavailable");
                post(() -> { call.setState(Call.State.Released, "Call released"); removeCall(call); });
                return;
            }
            call.setState(Call.State.OutgoingProgress, "Outgoing call in progress");
            post(() -> { if (call.getState() == Call.State.OutgoingProgress) call.setState(Call.State.OutgoingRinging, "Remote ringing"); });
        });
        return call;
    }

    /**
     * The far party calls the default account from the given address with its call parameters (custom headers
     * included): rung through the listeners (IncomingReceived) on iterate() when the account is registered; null, as
     * the call never reaches this core, when it is not.
     */
    public Call farPartyCalls(Address from, CallParams params) {
        final ProxyConfig proxy = defaultProxy;
        if (!reaches(proxy)) return null;
        final Call call = new Call(this, Call.Dir.Incoming, proxy.getIdentityAddress(), from, params);
        calls.add(call);
        post(() -> call.setState(Call.State.IncomingReceived, "Incoming call"));
        return call;
    }

    /**
     * The far party sends the default account a SIP MESSAGE with this text from the given address: handed to the
     * listeners (onMessageReceived) on iterate() when the account is registered; null, as it never reaches this core,
     * when it is not.
     */
    public ChatMessage farPartySends(Address from, String text) {
        final ProxyConfig proxy = defaultProxy;
        if (!reaches(proxy)) return null;
        final ChatRoom room = createChatRoom(from);
        final ChatMessage message = room.createMessage(text);
        post(() -> { for (CoreListenerStub l : listeners) l.onMessageReceived(this, room, message); });
        return message;
    }

    /** The network is up and the account registered: what the far party reaches this core through. */
    private boolean reaches(ProxyConfig proxy) {
        return networkReachable && proxy != null && proxy.getState() == RegistrationState.Ok;
    }

    public void terminateAllCalls() { for (Call c : calls) c.terminate(); }

    public void playDtmf(char dtmf, int durationMs) {
        LoggingService.get().write(LogLevel.Debug, "Playing DTMF " + dtmf);
    }

    // ---- conference ----
    public boolean isInConference() { return inConference; }
    public void enterConference() { if (conference != null) inConference = true; }
    public void leaveConference() { inConference = false; }

    public int getConferenceSize() {
        int n = inConference ? 1 : 0;
        for (Call c : calls) if (c.conference != null) n++;
        return n;
    }

    public void terminateConference() {
        for (Call c : calls) if (c.conference != null) c.terminate();
        inConference = false;
        conference = null;
    }

    // ---- chat ----
    public ChatRoom createChatRoom(Address peer) { return new ChatRoom(this, peer); }

    // ---- audio tests ----
    /** There is no audio device here to measure echo with, so calibration reports a failure. */
    public int startEchoCancellerCalibration() {
        post(() -> { for (CoreListenerStub l : listeners) l.onEcCalibrationResult(this, EcCalibratorStatus.Failed, -1); });
        return 0;
    }

    public int startEchoTester(int rate) { echoTester = true; return 0; }
    public int stopEchoTester() { echoTester = false; return 0; }
}
