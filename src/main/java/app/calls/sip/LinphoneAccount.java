/*
 * Binds one SIP account to the shared Linphone core. Construction adds credentials and core media
 * and transport settings, then a proxy configuration and a chat room, and later calls edit that
 * same proxy configuration. register and unregister both go through updateRegistration, while
 * onStateChange maps incoming status codes back onto the inherited registerState and pending flag.
 * Messages go out through the chat room; SIM profile messages are first built by the parent class
 * and then sent with an app-data header. reset undoes the core additions and drops the account
 * from the parent's registry.
 */
package app.calls.sip;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.LogSection;
import app.log.Logger;
import app.member.MemberAccount;
import app.voice.sip.message.ChatMessageStateListener;

import com.dravenex.secureline.core.pt.voice.libraries.linphone.LinphoneManager;

import java.util.Date;

import org.linphone.core.AVPFMode;
import org.linphone.core.Address;
import org.linphone.core.AuthInfo;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.MediaEncryption;
import org.linphone.core.ProxyConfig;
import org.linphone.core.TransportType;
import org.linphone.core.Transports;

/**
 * Linphone Specific Implementation for a SIP Account
 */
public class LinphoneAccount extends SipAccount {
    private static final String TAG = "e";

    /**
     * Kept so the same object can later be removed from the core by reset and updatePassword.
     */
    private AuthInfo authInfo;
    public ProxyConfig proxyConfig;

    /**
     * Replaced with a fresh listener for every message sent, so it only refers to the most recent
     * one.
     */
    private ChatMessageStateListener chatListener;
    private ChatRoom chatRoom;


    /**
     * Creates the Account and initializes it in Linphone
     *
     * @param password Password
     * @param account  Member account settings
     */
    public LinphoneAccount(String password, MemberAccount account) {
        super(password, account);
        initialize();
    }

    /**
     * Logs the Configuration Details
     */
    @Override
    public void logDetails() {
        Logger.logDebug(TAG, LogSection.Voice, "Capability: user = " + globalId + ", password = ****");
        Logger.logDebug(TAG, LogSection.Voice, "Proxy: url = " + serverUrl + ", ip = " + ip + ", port = " + port);
    }

    /**
     * Initializes the Linphone Account
     */
    private void initialize() {
        // The order matters: the core gets credentials and settings before the proxy configuration
        // is added, and the chat room is created last against that configured core.
        registrationPending = false;
        configureCore();
        initializeProxy();
        initializeChatRoom();
    }

    private void configureCore() {
        Core core = LinphoneManager.getCore();
        Factory factory = Factory.instance();
        // Username and user ID are both the global ID. The password stored by the parent is
        // already the 40-character hash, not the plain text.
        authInfo = factory.createAuthInfo(globalId, globalId, password, null, null, serverUrl);
        core.addAuthInfo(authInfo);
        // Marks SRTP as mandatory, so media is set up only with SRTP.
        core.setMediaEncryption(MediaEncryption.SRTP);
        core.setMediaEncryptionMandatory(true);
        core.setIncTimeout(200);
        Transports transports = core.getTransports();
        // 0 - 1 evaluates to -1, and the same value is applied to the UDP, TCP and TLS ports
        // before the transports are written back to the core.
        transports.setUdpPort(0 - 1);
        transports.setTcpPort(0 - 1);
        transports.setTlsPort(0 - 1);
        core.setTransports(transports);
        core.setAudioPortRange(2000, 65535);
        core.enableIpv6(true);
    }

    private void initializeChatRoom() {
        // The chat room peer is the account's own SIP address with the port, for example
        // sip:id@host:5061. A creation failure is only logged, which leaves chatRoom null.
        String proxy = "sip:" + globalId + "@" + serverUrl + ":" + port;
        String proxyAddress = "sip:" + globalId + "@" + serverUrl;
        Address address = Factory.instance().createAddress(proxy);
        try {
            chatRoom = LinphoneManager.getCore().createChatRoom(address);
            chatListener = new ChatMessageStateListener();
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Voice, "initializeChatRoom: ", e);
        }
    }

    private void initializeProxy() {
        Logger.logDebug(TAG, LogSection.Voice, "initializeProxy: url = " + serverUrl + ", port = " + port);
        String proxy = "sip:" + globalId + "@" + serverUrl + ":" + port;
        String proxyAddress = "sip:" + globalId + "@" + serverUrl;
        try {
            boolean registered = false;
            // The proxy registers only when the static global mode is enabled at construction
            // time, and registerState moves to STATE_REGISTERING only in that case.
            if (globalMode == SipAccount.MODE_ENABLED) {
                registerState = SipAccount.STATE_REGISTERING;
                registered = true;
            }

            Core core = LinphoneManager.getCore();
            Address address = Factory.instance().createAddress(proxy);
            Address addressOfIdentity = Factory.instance().createAddress(proxyAddress);
            // The transport parsed by the parent from the member settings is copied onto the
            // server address, and the port is set explicitly as well.
            if (transport == Transport.TLS) {
                address.setTransport(TransportType.Tls);
            } else if (transport == Transport.TCP) {
                address.setTransport(TransportType.Tcp);
            } else if (transport == SipAccount.Transport.UDP) {
                address.setTransport(TransportType.Udp);
            }
            address.setPort(port);

            proxyConfig = core.createProxyConfig();
            addressOfIdentity.setDomain(serverUrl);
            addressOfIdentity.setUsername(globalId);
            proxyConfig.setIdentityAddress(addressOfIdentity);
            // The server address keeps the transport and port set above, while the identity
            // address carries only user and domain.
            proxyConfig.setServerAddr(address.asString());
            proxyConfig.enableRegister(registered);

            // Registration expiry is fixed at 300.
            final int defaultExpires = 300;
            final int expires;
            try {
                expires = defaultExpires;
                proxyConfig.setExpires(expires);
            } catch (NumberFormatException nfe) {
                Logger.logWarning(TAG, LogSection.Voice, nfe.getMessage());
            }
            proxyConfig.setAvpfMode(AVPFMode.Disabled);
            proxyConfig.setAvpfRrInterval(0);
            proxyConfig.enableQualityReporting(false);
            proxyConfig.setRealm("sip.example");
            // The member ID is attached as user data so callbacks from the core can tie this proxy
            // configuration back to its account.
            proxyConfig.setUserData(super.getMemberId());

            core.addProxyConfig(proxyConfig);
        } catch (Exception e) {
            // Any failure while building the proxy removes what was already added to the core and
            // takes the account out of the static registry.
            reset();
            Logger.logErrorWithException(TAG, LogSection.Voice, "initializeProxy: ", e);
        }
    }

    /**
     * newRegState is a mix of the parent's constants. STATE_REGISTERING (1) enables registration,
     * and MODE_DISABLED (0) disables it. After reset memberId is 0, so later calls are only logged
     * and change nothing.
     */
    private void updateRegistration(int newRegState) {
        Logger.logDebug(TAG, LogSection.Voice, "accountRegister(" + newRegState + ")");
        if (this.memberId <= 0) {
            Logger.logDebug(TAG, LogSection.Voice, "accountRegister: Invalid account " +
                    memberId + ",  " + newRegState);
            return;
        }
        registerState = newRegState;
        if (newRegState == SipAccount.STATE_REGISTERING) {
            // An already-enabled registration is refreshed first. Then register is re-enabled
            // inside an edit/done pair so the core applies the change.
            if (proxyConfig.registerEnabled()) {
                proxyConfig.refreshRegister();
            }
            super.register();
            proxyConfig.edit();
            proxyConfig.enableRegister(true);
            proxyConfig.done();
        }
        // unregister passes MODE_DISABLED, so registerState becomes 0 and registration is switched
        // off inside an edit/done pair.
        if (newRegState == SipAccount.MODE_DISABLED) {
            super.unregister();
            proxyConfig.edit();
            proxyConfig.enableRegister(false);
            proxyConfig.done();
        }
    }

    @Override
    public void register() {
        updateRegistration(SipAccount.STATE_REGISTERING);
    }

    @Override
    public void reset() {
        // Removes both objects added during initialize and then calls the parent reset, which
        // clears the flags, zeroes memberId and drops the account from the registry.
        Core core = LinphoneManager.getCore();
        core.removeAuthInfo(authInfo);
        core.removeProxyConfig(proxyConfig);
        super.reset();
    }

    @Override
    public void sendMessage(String sipMessage) {
        super.sendMessage(sipMessage);

        // Relies on chatRoom having been created in initializeChatRoom.
        ChatMessage chatMessage = chatRoom.createMessage(sipMessage);
        chatListener = new ChatMessageStateListener();
        chatMessage.setListener(chatListener);
        chatRoom.sendChatMessage(chatMessage);
    }

    @Override
    public void sendMessageWithAppData(String sipMessage, String header) {
        super.sendMessageWithAppData(sipMessage, header);

        // Makes this account's proxy the core default before sending, so the message goes out
        // under this account when several exist.
        setAsDefaultProxy();
        ChatMessage chatMessage = chatRoom.createMessage(sipMessage);
        chatListener = new ChatMessageStateListener();
        chatMessage.setListener(chatListener);
        // The header string travels as the chat message's app data.
        chatMessage.setAppdata(header);
        chatRoom.sendChatMessage(chatMessage);
    }

    @Override
    public void sendSimMessageAlt() {
        super.sendSimMessageAlt();
        // The parent call must come first because it builds simMessage. The header then reads
        // SIM_MESSAGE--2--<memberId>, for example SIM_MESSAGE--2--42.
        this.sendMessageWithAppData(simMessage, SIM_MESSAGE_PREFIX + "--2--" + memberId);
    }

    @Override
    public void sendSimMessage() {
        super.sendSimMessage();
        // Same as sendSimMessageAlt but with the first-profile marker --1--, after the parent has
        // built the first-profile simMessage.
        this.sendMessageWithAppData(simMessage, SIM_MESSAGE_PREFIX + "--1--" + memberId);
    }

    @Override
    public void setRegistrationPending() {
        super.setRegistrationPending();
    }

    @Override
    public void setMbn(@Nullable String mbn) {
        // Null becomes empty, so the identity's display name is cleared rather than left
        // unchanged.
        if (mbn == null) {
            mbn = "";
        }
        super.setMbn(mbn);
        try {
            String proxyAddress = "sip:" + globalId + "@" + serverUrl;
            // A fresh identity address is built from the global ID and server URL, so only the
            // display name differs from the one set in initializeProxy. Errors are only logged.
            Address addressOfIdentity = Factory.instance().createAddress(proxyAddress);
            addressOfIdentity.setDisplayName(mbn);
            proxyConfig.setIdentityAddress(addressOfIdentity);
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Voice, "Unable to set Display Name with MBN: ", e);
        }
    }

    /**
     * Unregisters the Account from the SIP Server
     */
    @Override
    public void unregister() {
        updateRegistration(SipAccount.MODE_DISABLED);
    }

    @Override
    public void updatePassword(@NonNull String newPassword) {
        // With no core, nothing changes, including the stored password, because the parent update
        // is skipped as well.
        Core core = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (core != null) {
            String oldPassword = password;
            super.updatePassword(newPassword);
            // The comparison is between hashes, so resending the same plain password does not
            // touch the core's auth info.
            if (password.equals(oldPassword)) {
                Logger.debug(TAG, "The same password is already registered. Skip changing auth info.");
                return;
            }

            // The old auth info is removed before the new one is added, so the core holds only the
            // credentials for the latest password.
            core.removeAuthInfo(authInfo);
            Factory factory = Factory.instance();
            authInfo = factory.createAuthInfo(globalId, globalId, password, null, null, serverUrl);
            core.addAuthInfo(authInfo);
        } else {
            Logger.debug(TAG, "LC is null on udpating auth token");
        }
    }

    /**
     * Updates the Configuration Details
     *
     * @param account Member account settings
     */
    @Override
    public void updateConfig(MemberAccount account) {
        // The parent refreshes serverUrl, port and transport first, so the addresses below are
        // built from the new values. The resolved IP is not refreshed here.
        super.updateConfig(account);
        Logger.logDebug(TAG, LogSection.Voice, "updateConfig: url = " + serverUrl + ", port = " + port);
        String proxy = "sip:" + globalId + "@" + serverUrl + ":" + port;
        String proxyAddress = "sip:" + globalId + "@" + serverUrl;
        Address address = Factory.instance().createAddress(proxy);
        Address addressOfIdentity = Factory.instance().createAddress(proxyAddress);
        if (transport == Transport.TLS) {
            address.setTransport(TransportType.Tls);
        } else if (transport == Transport.TCP) {
            address.setTransport(TransportType.Tcp);
        } else if (transport == Transport.UDP) {
            address.setTransport(TransportType.Udp);
        }
        address.setPort(port);
        // The address changes are applied between edit() and done() so the core handles the
        // updated proxy as one change.
        proxyConfig.edit();
        addressOfIdentity.setDomain(serverUrl);
        addressOfIdentity.setUsername(globalId);
        proxyConfig.setIdentityAddress(addressOfIdentity);
        proxyConfig.setServerAddr(address.asString());
        proxyConfig.done();
    }

    /**
     * Processes the Registration State Change
     *
     * @param status State of the Account
     * @param event  Event
     */
    public void onStateChange(int status, String event) {
        // Every status is stored in mode and lastEvent. Only the five cases below also change
        // registerState or the pending flag, so for example STATUS_ERROR changes nothing else.
        mode = status;
        lastEvent = event;
        switch (status) {
            case SipAccount.STATUS_NONE:
                registerState = SipAccount.UNSET;
                break;
            case SipAccount.STATUS_SENT:
                registerState = SipAccount.UNSET;
                if (isRegistrationPending()) {
                    this.clearRegistrationPending();
                }
                break;
            case SipAccount.STATUS_RECEIVED:
                // Only a received status moves registerState to STATE_REGISTERING. The other
                // handled statuses reset it to UNSET.
                registerState = SipAccount.STATE_REGISTERING;
                break;
            case SipAccount.STATUS_ACTIVE:
                registerState = SipAccount.UNSET;
                this.clearRegistrationPending();
                break;
            case SipAccount.STATUS_ENDED:
                registerState = SipAccount.UNSET;
                // An ended status marks registration as pending again and records lastEventTime as
                // epoch milliseconds in string form. isAnyRegistrationPending in the parent can
                // then report it.
                if (!isRegistrationPending()) {
                    this.setRegistrationPending();
                }
                lastEventTime = String.valueOf(new Date().getTime());
                break;
        }
    }

    public void setAsDefaultProxy() {
        LinphoneManager.getCore().setDefaultProxyConfig(proxyConfig);
    }


}
