/*
 * Holds the platform-independent state of one SIP account plus a static registry of every account
 * constructed, which the find methods and isAnyRegistrationPending scan. The constructor copies
 * server, port and protocol from the member settings, stores a truncated SHA-256 hash of the
 * password, enters the account in the registry and resolves the server IP. SIM profile messages
 * are built as nested JSON by generateSimProfileHeader and left in simMessage for a subclass's
 * send methods to deliver. Messaging, registration and logging methods here are empty or log-only
 * hooks for a subclass; reset removes the account from the registry.
 */
package app.calls.sip;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.LogSection;
import app.log.Logger;
import app.member.MemberAccount;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * This is the platform independent implementation of a SIP Account
 */
public class SipAccount {

    public enum Transport {
        UDP,
        TCP,
        TLS
    }

    // Account Status
    public static final int MODE_DISABLED = 0;
    /**
     * The constant groups overlap in value. STATE_REGISTERING equals MODE_ENABLED (1) and
     * STATUS_NONE equals MODE_DISABLED (0), so comparisons across groups, as in the Linphone
     * subclass, rely on these numbers.
     */
    public static final int MODE_ENABLED = 1;

    public static final int STATE_REGISTERING = 1;
    public static final int STATE_REGISTERED = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_UNREGISTERED = 4;
    public static final int STATE_HOLD = 5;

    public static final int STATUS_NONE = 0;
    public static final int STATUS_SENT = 1;
    public static final int STATUS_RECEIVED = 2;
    public static final int STATUS_ACTIVE = 3;
    public static final int STATUS_ENDED = 4;
    public static final int STATUS_ERROR = 5;

    public static final int STATUS_PENDING = 6;
    public static final int STATUS_SKIPPED = 7;
    public static final int STATUS_SIM_PROFILE = 8;
    public static final int STATUS_TIMEOUT = 9;
    public static final int STATUS_OTHER = 10;

    /**
     * Static and shared by all accounts. The Linphone subclass reads it at construction to decide
     * whether to enable registration.
     */
    public static int globalMode = SipAccount.MODE_DISABLED;
    private static final String TAG = "g";
    /**
     * Every constructor adds to this queue, and reset removes from it. It is a concurrent queue so
     * it can be iterated while accounts are added or removed.
     */
    private static ConcurrentLinkedQueue<SipAccount> accounts = new ConcurrentLinkedQueue<>();

    private static final int DELAY_MS = 1000;
    private static final int SHORT_DELAY_MS = 100;

    public static final String SIM_MESSAGE_PREFIX = "SIM_MESSAGE";

    public static final int SIM_PROFILE_FIRST = 1;

    public static final int SIM_PROFILE_SECOND = 2;

    /**
     * Key under which the inner profile JSON string is placed in the outer SIM message.
     */
    protected static final String SIM_PROFILE_HEADER_NAME = "X-DRAVENEX-SIM-PROFILE";

    public static final int UNSET = -1;
    public static final int DEFAULT_VALUE = 0;

    private Object userData;

    /**
     * Holds "NONE" until the first SIM message is built, and "INVALID" if building it failed.
     */
    protected String simProfileHeader = "NONE";
    protected String simMessage = "NONE";
    protected int registerState = UNSET;
    public int mode = MODE_DISABLED;

    // Mode saved while the account is on hold
    public int savedMode = MODE_DISABLED;

    public String lastEvent = "";
    public String lastEventTime = "";

    /**
     * Set to 0 by reset, after which the Linphone subclass ignores registration changes.
     */
    public long memberId = 0;
    protected String serverUrl = "INVALID";
    protected String ip = "";
    protected Integer port = 0;
    protected Transport transport = Transport.UDP;
    protected String password = "";
    protected String globalId = "";
    protected String mbn = "";
    protected String simNumber = "";
    protected String mbnExtras = "";
    protected String extension = "";
    public int messageType = DEFAULT_VALUE;
    public boolean active = false;
    protected boolean registrationPending = false;
    /**
     * Stores the last value drawn in generateSimProfileHeader, always between 100 and 999.
     */
    public int randomSeed = 0;

    public static void setGlobalMode(int mode) {
        globalMode = mode;
    }

    public static String sha256(String p_plainText) {

        String m_hashValue = "";
        String l_sha256_algorithm = "SHA-256";
        String l_utf_8_encoding = "UTF-8";

        try {
            //Getting Message Digest instance
            MessageDigest l_messageDigester = MessageDigest.getInstance(l_sha256_algorithm);
            // The text is hashed as UTF-8 bytes. On an encoding or algorithm error the error is
            // logged and the initial empty string is returned.
            l_messageDigester.reset();
            l_messageDigester.update(p_plainText.getBytes(l_utf_8_encoding));
            //Getting the plain hash in the form of bytes
            byte[] l_plainHash = l_messageDigester.digest();
            // Signum 1 keeps the number positive, but toString(16) drops leading zeros, so the hex
            // is left-padded to the full 64 characters.
            BigInteger l_hashingInNumber = new BigInteger(1, l_plainHash);
            //Represent the digest in the hexa radix
            m_hashValue = l_hashingInNumber.toString(16);
            //Calculating sha256 Hashed value string.
            while (m_hashValue.length() < 64) {
                //Leading zero string
                m_hashValue = "0" + m_hashValue;
            }
        } catch (UnsupportedEncodingException l_exp) {
            Logger.logErrorWithException(TAG, LogSection.Voice, "sha256: ", l_exp);
        } catch (NoSuchAlgorithmException l_exp) {
            Logger.logErrorWithException(TAG, LogSection.Voice, "sha256: ", l_exp);
        }

        return m_hashValue.toString();
    }

    /**
     * The iterator is weakly consistent, so it neither fails nor blocks while accounts are added
     * or removed during a scan.
     */
    public static synchronized Iterator<SipAccount> iterateAccounts() {
        return accounts.iterator();
    }

    public SipAccount(String password, MemberAccount account) {
        Logger.logDebug(TAG, LogSection.Voice, "SipAccount: Creating Account Member Id = " + account.getMemberId() + " Global Id = " + account.getGlobalId());
        memberId = account.getMemberId();
        serverUrl = account.getSipUrl();
        globalId = account.getGlobalId();
        // Only the hash is kept: the first 40 of the 64 hex characters of the password's SHA-256.
        this.password = hashPassword(password);

        port = account.getSipPort();
        // Protocol matching is exact and case-sensitive, so anything other than "TLS" or "TCP",
        // including "tls", selects UDP.
        if (account.getSipProtocol().equals("TLS")) {
            transport = Transport.TLS;
        } else if (account.getSipProtocol().equals("TCP")) {
            transport = Transport.TCP;
        } else {
            transport = Transport.UDP;
        }

        //Add New Account to Static Queue
        accounts.add(this);

        // The server URL is wrapped as https so URL can split off any port or path, and only the
        // host is resolved. On failure the error is logged and ip stays empty.
        try {
            Logger.logDebug(TAG, LogSection.Voice, "Resolving: " + serverUrl);
            ip = InetAddress.getByName(new URL("https://" + serverUrl).getHost()).getHostAddress();
        } catch (UnknownHostException e) {
            Logger.logErrorWithException(TAG, LogSection.Voice, "Not able to find SV Server IP Address: ", e);
        } catch (MalformedURLException e) {
            Logger.logErrorWithException(TAG, LogSection.Voice, "Not able to find SV Server IP Address", e);
        }
        Logger.logInfo(TAG, LogSection.Voice, "Resolved: " + serverUrl + " => " + ip);
    }

    private String hashPassword(@NonNull String planePassword) {
        return sha256(planePassword).substring(0, 40);
    }

    private void generateSimProfileHeader(boolean isFirst) {
        // nextInt(900) yields 0 to 899, so the seed falls between 100 and 999 and is regenerated
        // on every build.
        randomSeed = new Random().nextInt(900) + 100;

        JSONObject mbnProfile = new JSONObject();
        JSONObject jsonProfile = new JSONObject();
        try {
            // Plus signs are removed from MBN and extension, matching the stripping done in
            // setSimNumber and setMbnExtras.
            String mbn = getMbn().replace("+", "");
            String extension = getExtension().replace("+", "");

            mbnProfile.put("MBN", mbn);
            mbnProfile.put("SIM", simNumber);

            mbnProfile.put("SIMVerification", 1);
            mbnProfile.put("extension", extension);
            mbnProfile.put("randomSeed", randomSeed);
            mbnProfile.put("MBNExtras", mbnExtras);

            // The inner profile is stored as a string and then placed inside the outer JSON, so
            // receivers get it as an escaped string rather than a nested object.
            simProfileHeader = mbnProfile.toString();
            if (isFirst) {
                // SIM_PROFILE_MESSAGE is 1 for the first profile (sendSimMessage) and 2 for the
                // second (sendSimMessageAlt).
                jsonProfile.put("SIM_PROFILE_MESSAGE", SIM_PROFILE_FIRST);
            } else {
                jsonProfile.put("SIM_PROFILE_MESSAGE", SIM_PROFILE_SECOND);
            }
            jsonProfile.put(SIM_PROFILE_HEADER_NAME, simProfileHeader);
            simMessage = jsonProfile.toString();
            Logger.logDebug(TAG, LogSection.Voice, "generateSIMProfileHeader: randomSeed = " + randomSeed);
        } catch (Exception e) {
            Logger.logError(TAG, LogSection.Voice, "generateSIMProfileHeader: " + e.toString());
            // Any failure replaces both outputs with "INVALID", so a subclass sends that string
            // rather than a stale earlier message.
            simProfileHeader = "INVALID";
            simMessage = "INVALID";
        }
    }

    /**
     * Matching trims both sides and ignores case. The loop does not stop at a hit, so when several
     * accounts match, the last one in the queue wins. A null argument returns null.
     */
    public static SipAccount findByServerUrl(String serverUrl) {
        SipAccount admin = null;
        if (serverUrl == null) {
            return null;
        }
        Iterator<SipAccount> accounts = iterateAccounts();
        while (accounts.hasNext()) {
            SipAccount temp = accounts.next();
            if (temp.serverUrl.trim().equalsIgnoreCase(serverUrl.trim())) {
                admin = temp;
            }
        }
        return admin;
    }

    /**
     * Same last-match rule as findByServerUrl. Accounts already reset have been removed, so they
     * are not found.
     */
    public static SipAccount findByMemberId(long memberId) {
        SipAccount admin = null;
        Iterator<SipAccount> it = iterateAccounts();
        while (it.hasNext()) {
            SipAccount temp = it.next();
            if (temp.memberId == memberId) {
                admin = temp;
            }
        }
        return admin;
    }

    public static SipAccount findByGlobalId(String globalId) {
        SipAccount admin = null;
        if (globalId == null) {
            return null;
        }
        Iterator<SipAccount> accounts = iterateAccounts();
        while (accounts.hasNext()) {
            SipAccount temp = accounts.next();
            if (temp.getGlobalId().trim().equalsIgnoreCase(globalId.trim())) {
                admin = temp;
            }
        }
        return admin;
    }

    public static int getGlobalMode() {
        return globalMode;
    }

    /**
     * Replaces the queue instead of emptying it, so an iteration already in progress keeps going
     * over the old contents.
     */
    public static void clearAccounts() {
        accounts = new ConcurrentLinkedQueue<SipAccount>();
    }

    /**
     * Returns true on the first account whose pending flag is set. The Linphone subclass sets that
     * flag when it sees STATUS_ENDED.
     */
    public static boolean isAnyRegistrationPending() {
        Iterator<SipAccount> accounts = iterateAccounts();
        while (accounts.hasNext()) {
            SipAccount account = accounts.next();
            if (account.isRegistrationPending()) {
                return true;
            }
        }
        return false;
    }

    public void register() {
        Logger.logDebug(TAG, LogSection.Voice, "accountRegister: Member Id = " + memberId + ", Global Id = " + globalId);
    }

    /**
     * Holding stores the current mode and sets mode to STATE_HOLD (5), and releasing restores it.
     * Calls must alternate: a second hold would store STATE_HOLD itself in savedMode, and release
     * would keep the account on hold.
     */
    public void setHold(boolean value) {
        if (value) {
            savedMode = mode;
            mode = SipAccount.STATE_HOLD;
        } else {
            mode = savedMode;
        }
    }

    /**
     * Called from the Linphone subclass reset after it removes its core objects. Zeroing memberId
     * makes its later registration calls return early.
     */
    public void reset() {
        active = false;
        registrationPending = false;
        memberId = 0;
        accounts.remove(this);
    }

    public void sendSimMessageAlt() {
        // Sets messageType to STATUS_SIM_PROFILE (8) and rebuilds simMessage for the second
        // profile. The subclass then sends it.
        messageType = STATUS_SIM_PROFILE;
        generateSimProfileHeader(false);
    }

    public void sendSimMessage() {
        // Sets messageType to STATUS_SENT (1) and rebuilds simMessage for the first profile.
        messageType = STATUS_SENT;
        generateSimProfileHeader(true);
    }

    public void setRegistrationPending() {
        registrationPending = true;
    }

    public void setExtension(@Nullable String extension) {
        // Null is stored as empty so generateSimProfileHeader can call replace without a null
        // check.
        this.extension = extension == null ? "" : extension;
    }

    public void clearRegistrationPending() {
        registrationPending = false;
    }

    public void setMbn(@Nullable String mbn) {
        this.mbn = mbn == null ? "" : mbn;
    }

    public void setMbnExtras(@Nullable String value) {
        if (value == null) {
            mbnExtras = "";
        } else {
            // Plus signs are stripped, for example "+12" becomes "12", before the value is put
            // into the profile JSON.
            mbnExtras = value.replace("+", "");
        }
    }


    public void setPort(Integer port) {
        this.port = port;
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSimNumber(@Nullable String simNumber) {
        // A missing number is logged as an error but still accepted, and stored as an empty
        // string.
        if (simNumber == null || simNumber.isEmpty()) {
            Logger.logError(TAG, LogSection.Voice, "setSimNumber: Invalid SIM Number simNumber = " + simNumber);
        }
        this.simNumber = simNumber == null ? "" : simNumber.replace("+", "");
    }

    public void setMessageType(int type) {
        messageType = type;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    @Override
    public String toString() {
        return describe(false);
    }

    public String describe(boolean status) {
        // With status false nothing is appended, so toString, which passes false, returns an empty
        // buffer. With true it adds the server URL.
        StringBuffer buff = new StringBuffer("");
        if (status) {
            buff.append(" ");
            buff.append(", Server URL ");
            buff.append(serverUrl);
        }
        return buff.toString();
    }

    public void unregister() {
        Logger.logDebug(TAG, LogSection.Voice, "accountUnRegister: Member Id = " + memberId + ", Global Id = " + globalId);
        if (!registrationPending && globalMode == SipAccount.MODE_ENABLED) {
        }
    }

    /**
     * Subclasses must call this. The Linphone override compares the stored hash before and after
     * the call to decide whether to replace its auth info.
     */
    @CallSuper
    public void updatePassword(@NonNull String newPassword) {
        password = hashPassword(newPassword);
    }

    public void updateConfig(MemberAccount account) {
        // Refreshes only server, port and transport, using the same protocol rules as the
        // constructor. The resolved ip is not recomputed.
        serverUrl = account.getSipUrl();
        port = account.getSipPort();
        if (account.getSipProtocol().equals("TLS")) {
            transport = Transport.TLS;
        } else if (account.getSipProtocol().equals("TCP")) {
            transport = Transport.TCP;
        } else {
            transport = Transport.UDP;
        }
    }

    /**
     * Both message hooks are empty here. The Linphone subclass calls them first and then sends
     * through its chat room.
     */
    public void sendMessage(String message) {
    }

    public void sendMessageWithAppData(String message, String header) {
    }

    public long getMemberId() {
        return memberId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    @NonNull
    public String getExtension() {
        // Null-safe read used by generateSimProfileHeader before it strips plus signs. getMbn
        // below follows the same rule.
        return extension == null ? "" : extension;
    }

    @NonNull
    public String getMbn() {
        return mbn == null ? "" : mbn;
    }

    /**
     * Returns the SIP port of the account
     */
    public Integer getPort() {
        return port;
    }

    /**
     * Returns the transport of the account
     */
    public Transport getTransport() {
        return transport;
    }

    public String getLastEvent() {
        return lastEvent;
    }

    /**
     * Returns the IP of the account
     */
    public String getIp() {
        return ip;
    }

    @NonNull
    public String getSimNumber() {
        return simNumber;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getGlobalId() {
        return globalId;
    }

    public Object getUserData() {
        return userData;
    }

    public boolean isRegistrationPending() {
        return registrationPending;
    }

    /**
     * Only true between setHold(true) and setHold(false), or if mode is set to STATE_HOLD
     * directly.
     */
    public boolean isOnHold() {
        return mode == STATE_HOLD;
    }

    protected void onUnregistered() {
    }

    public boolean isAllowed() {
        return true;
    }

    /**
     * Logs the Configuration Details
     */
    public void logDetails() {
    }

}
