/*
 * Keeps the session's token, domain name, member id and device id in memory, backed by key-value
 * rows in UserDataStore. Each setter writes to the store first and changes the in-memory value
 * only when that write reports success. Each getter returns the in-memory value unless it is empty
 * or zero. In that case it reads the store, keeps what it finds and returns it. clearUserData
 * resets all four fields through the same setters.
 */
package app.cache.store;

import androidx.annotation.NonNull;

import app.log.Logger;

import java.util.concurrent.atomic.AtomicLong;

public class SessionManager {

    //--------------------------- Data Keys ------------------------------//
    private static final String TOKEN_KEY = "a_token_key";
    /**
     * Row keys in UserDataStore. Changing one makes values saved under the old key unreadable to
     * the getters.
     */
    private static final String MEMBER_ID_KEY = "selected_member_id_key";
    private static final String DOMAIN_NAME_KEY = "selected_domain_name_key";
    private static final String DEVICE_ID_KEY = "device_id_key";
    /**
     * Zero marks an id as unset. A stored id of 0 is never cached, so every get re-reads the
     * store.
     */
    private static final long EMPTY_ID = 0L;

    private static SessionManager instance;

    @NonNull
    private String token;

    @NonNull
    private String domainName;

    @NonNull
    private AtomicLong memberId;

    @NonNull
    private AtomicLong deviceId;

    private String tag;

    /**
     * All fields start empty or zero, so the first getter call on each field loads it from the
     * store.
     */
    private SessionManager() {
        this.tag = SessionManager.class.getSimpleName();
        token = "";
        domainName = "";
        memberId = new AtomicLong(EMPTY_ID);
        deviceId = new AtomicLong(EMPTY_ID);
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }


    //--------------------------- Setter -----------------------------------//

    public boolean setToken(String token) {
        // The raw argument, possibly null, goes to the store, while the cached copy becomes "" for
        // null.
        if (UserDataStore.getInstance().addOrUpdateKey(TOKEN_KEY, token)) {
            this.token = token == null ? "" : token;
            return true;
        }
        return false;
    }

    public boolean setDeviceId(long deviceId) {
        if (UserDataStore.getInstance().addOrUpdateKey(DEVICE_ID_KEY, Long.toString(deviceId))) {
            this.deviceId.set(deviceId);
            return true;
        }
        return false;
    }

    public boolean setDomainName(String domainName) {
        if (UserDataStore.getInstance().addOrUpdateKey(DOMAIN_NAME_KEY, domainName)) {
            this.domainName = domainName == null ? "" : domainName;
            return true;
        }
        return false;
    }

    public boolean setMemberId(long memberId) {
        if (UserDataStore.getInstance().addOrUpdateKey(MEMBER_ID_KEY, Long.toString(memberId))) {
            this.memberId.set(memberId);
            return true;
        }
        return false;
    }

    //--------------------------- Remover -----------------------------------//
    public boolean clearUserData() {
        // &= does not short-circuit, so all four resets run even if an earlier one fails. The
        // result is true only if every write succeeded.
        boolean result = setMemberId(EMPTY_ID);
        result &= setDeviceId(EMPTY_ID);
        result &= setToken("");
        result &= setDomainName("");
        Logger.debug(tag, "cleanUpAllUserDataFromDb: " + result);
        return result;
    }

    //--------------------------- Getter -----------------------------------//
    @NonNull
    public String getToken() {
        // An empty token counts as not yet loaded. After clearUserData, every call queries the
        // store again and caches "" again.
        if (!token.isEmpty()) {
            return token;
        } else {
            String result = UserDataStore.getInstance().readKeyValue(TOKEN_KEY);
            result = result == null ? "" : result;
            return token = result;
        }
    }

    public long getDeviceId() {
        if (deviceId.get() != EMPTY_ID) {
            return deviceId.get();
        } else {
            String result = UserDataStore.getInstance().readKeyValue(DEVICE_ID_KEY);
            // The stored text is parsed with Long.valueOf, and nothing here catches a parse
            // failure. Empty or missing values leave the id at 0.
            if (result != null && !result.isEmpty()) {
                deviceId.set(Long.valueOf(result));
            }
            return deviceId.get();
        }
    }

    @NonNull
    public String getDomainName() {
        if (!domainName.isEmpty()) {
            return domainName;
        } else {
            String result = UserDataStore.getInstance().readKeyValue(DOMAIN_NAME_KEY);
            result = result == null ? "" : result;
            return domainName = result;
        }
    }

    public long getMemberId() {
        if (memberId.get() != EMPTY_ID) {
            return memberId.get();
        } else {
            String result = UserDataStore.getInstance().readKeyValue(MEMBER_ID_KEY);
            if (result != null && !result.isEmpty()) {
                memberId.set(Long.valueOf(result));
            }
            return memberId.get();
        }
    }
}
