/*
 * Keeps a single, lazily created store of whitelisted TKH strings, persisted through
 * AppPreferences, together with an in-memory set of certificates added at run time. The
 * constructor loads the persisted list. setWhitelist, loadFromStorage and reset all clear the
 * certificate set, so certificates must be added again after the list changes. isTrustedChain
 * checks a chain against that set, while needsRefresh and the dirty flag report when the list
 * should be fetched again.
 */
package app.net.http2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.common.util.AppPreferences;
import app.common.util.ClientUtils;

import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.secureline.core.api.interfaces.SecureLineApi;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the whitelisted TKHs and the certificates that have been trusted for them.
 */
public class TrustStore {

    private static final String TAG = TrustStore.class.getName();

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built store.
     */
    private volatile static TrustStore instance;

    public static TrustStore getInstance() {
        if (instance == null) {
            synchronized (TrustStore.class) {
                if (instance == null)
                    instance = new TrustStore();
            }
        }
        return instance;
    }

    //a list of string TKHs
    private List<String> whitelist;
    /**
     * Changed only through setDirty, apart from the constructor; while it is true, needsRefresh
     * returns false.
     */
    private volatile boolean dirty;

    //set of X509Certificates that have been trusted with the whitelisted TKHs
    private CertificateSet certificates;

    /**
     * Needs the CTAppExtension application context, because loading happens during construction.
     */
    private TrustStore() {
        whitelist = Collections.synchronizedList(new ArrayList<>());
        certificates = new CertificateSet();

        //load the stored tkh set
        loadFromStorage(CTAppExtension.getAppContext());

        dirty = false;
    }

    public void addCertificate(@NonNull X509Certificate certificate) {
        certificates.add(certificate);
    }

    /**
     * Only builds the Runnable; the pin fetch happens on whichever thread runs it.
     */
    @WorkerThread
    public static Runnable createUpdateTask() {
        return () -> SecureLineApi.getInstance().fetchCertPins(ClientUtils.decodeUtf8(ClientUtils.getIdpUrlBytes()));
    }

    public String getIdentifier() {
        return ClientUtils.decodeUtf8(ClientUtils.getEncodedUrlBytes());
    }

    @NonNull
    public List<String> getWhitelist() { return whitelist; }

    /**
     * Adds the stored entries to the current list without clearing it first, and a null stored
     * list leaves the list unchanged. Certificates are cleared in every case.
     */
    public void loadFromStorage(Context context) {
        List<String> stored = AppPreferences.getTkhSet(context);
        if (stored != null) {
            whitelist.addAll(stored);
        }
        certificates.clear();
    }

    public void reset(@NonNull Context context) {
        whitelist.clear();
        certificates.clear();
        AppPreferences.clearTkhSet(context);
    }

    /**
     * True when the leaf certificate of the chain was added. An empty chain is never trusted.
     */
    public boolean isTrustedChain(@NonNull X509Certificate[] chain) {
        return certificates.containsAny(chain);
    }

    public boolean isIdentifier(String value) {
        return getIdentifier().equals(value);
    }

    /**
     * True only when the store is not marked dirty and either the in-memory list or the stored
     * list is empty.
     */
    public boolean needsRefresh(@NonNull Context context) {
        return (!dirty && isStoredEmpty(context));
    }

    public boolean isWhitelisted(String identifier) {
        return whitelist.contains(identifier);
    }

    /**
     * Checks memory first and reads preferences only when the in-memory list is non-empty.
     */
    public boolean isStoredEmpty(@NonNull Context context) {
        if (whitelist.isEmpty()) {
            return true;
        }
        List<String> stored = AppPreferences.getTkhSet(context);
        return (stored == null || stored.isEmpty());
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Replaces the list in memory and in storage together, and drops any certificates trusted
     * under the previous list.
     */
    public void setWhitelist(@NonNull Context context, @NonNull List<String> tkhSet) {
        whitelist.clear();
        whitelist.addAll(tkhSet);
        AppPreferences.setTkhSet(tkhSet, context);
        certificates.clear();
    }

    private static class CertificateSet {
        private Set<X509Certificate> certificates;

        CertificateSet() {
            // A synchronized wrapper, so each add, clear and contains call runs under one lock;
            // insertion order is kept.
            certificates = Collections.synchronizedSet(new LinkedHashSet<>());
        }

        void add(@NonNull X509Certificate certificate) {
            certificates.add(certificate);
        }

        void clear() {
            certificates.clear();
        }

        /**
         * Looks up chain[0] through the set's equals and hashCode, and the length check stops the
         * indexing on an empty array.
         */
        boolean containsAny(@NonNull X509Certificate[] chain) {
            return chain.length > 0 && certificates.contains(chain[0]);
        }
    }

}
