/*
 * Reports a security threat level taken from the analytics library to every live instance of this
 * provider. Instances register themselves in a static list of weak references when constructed.
 * The first authorize() call registers a broadcast receiver and pushes the current level to them.
 * Each later threat-change broadcast is parsed into a SecurityStatus, or polled again when parsing
 * gives nothing, and then passed to each enabled instance's listeners. getDetails() builds a
 * SecurityReport from the library's detail JSON, dated by the most recent broadcast.
 */
package com.solmetro.launcher.bissecurity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrobex.analytics.analyticsengine.AnalyticsManager;
import com.solmetro.launcher.bis.model.SecurityReport;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class AnalyticsStatusProvider extends BisStatusProvider {
    @Nullable
    private static Date lastUpdateDate;

    /**
     * Weak references let the static broadcast path reach every instance without keeping any
     * instance alive; cleared entries are dropped during notifyAllListeners.
     */
    private static final List<WeakReference<AnalyticsStatusProvider>> providers = new LinkedList<>();

    /**
     * Static guard so that only the first authorize() call registers the receiver and does the
     * initial push.
     */
    private static boolean authorized;

    /**
     * Maps each JSON key in the threat details to a report weight and an item label.
     */
    private enum RiskCategory {
        GEOZONE("geozoneRiskLevel", 0, "geozone_location"),
        BEHAVIORAL("behavioralRiskLevel", 1, "identity_behavioral"),
        IP_ADDRESS("ipAddressRiskLevel", 1, "identity_ip_address"),
        BIOMETRIC("biometricUsageRiskLevel", 1, "identity_biometric_patterns");

        @NonNull
        private final String key;
        /**
         * getDetails passes the weight as the first argument to both setStatus and addItem.
         */
        private int weight;
        @NonNull
        private final String label;

        RiskCategory(@NonNull String serializedSecurityApi, int weight, @NonNull String label) {
            this.key = serializedSecurityApi;
            this.weight = weight;
            this.label = label;
        }

        @NonNull
        String getKey() {
            return key;
        }

        @NonNull
        String getLabel() {
            return label;
        }

        int getWeight() {
            return weight;
        }
    }

    /**
     * Only these categories are looked up in getDetails, in this order, so the report items come
     * out behavioral first and geozone second.
     */
    private List<RiskCategory> levels = new ArrayList<>();

    /**
     * Registering here means an instance created after authorize() gets later broadcasts, but it
     * does not get the push made inside authorize().
     */
    AnalyticsStatusProvider() {
        providers.add(new WeakReference<>(this));
        levels.add(RiskCategory.BEHAVIORAL);
        levels.add(RiskCategory.GEOZONE);
    }

    @NonNull
    private static SecurityStatus threatLevelOf(String string) {
        return SecurityStatus.fromValue(string);
    }

    private static void onSecurityUpdate(@NonNull Intent intent) {
        Logger.logDebug("BisLibraryApiAdapter", "LAUNCHER_LIB LBIS", "Received security update notification");

        // The timestamp is set on every broadcast, even one that parses to null, and becomes the
        // date of the next report.
        lastUpdateDate = new Date();
        notifyAllListeners(parseThreatLevel(intent));
    }

    private static void notifyAllListeners(@Nullable SecurityStatus level) {
        // An explicit Iterator is used so cleared references can be removed while the list is
        // walked.
        final Iterator<WeakReference<AnalyticsStatusProvider>> iterator = providers.iterator();
        while (iterator.hasNext()) {
            final AnalyticsStatusProvider listener = iterator.next().get();
            if (listener == null) {
                iterator.remove();
            } else {
                listener.onThreatLevel(level);
            }
        }
    }

    /**
     * Returns null on a different action, a missing or null bundle extra, or a missing
     * threat-level string, and each of these makes onThreatLevel poll the library.
     */
    @Nullable
    private static SecurityStatus parseThreatLevel(@NonNull Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals("com.garrobex.analytics.THREAT_STATE_CHANGE")) {
            if (intent.hasExtra("com.garrobex.analytics.BIS.THREAT_LEVEL_EXTRA")) {
                final Bundle bundleExtra = intent.getBundleExtra("com.garrobex.analytics.BIS.THREAT_LEVEL_EXTRA");

                if (bundleExtra != null) {
                    final String threatLevel = bundleExtra.getString("com.garrobex.analytics.BIS.THREAT_LEVEL");
                    Logger.logDebug("BisLibraryApiAdapter", "LAUNCHER_LIB LBIS", "Threat level received:" + threatLevel);

                    if (threatLevel != null) {
                        return threatLevelOf(threatLevel);
                    }
                }
            }
        }

        return null;
    }

    /**
     * A disabled instance drops the update, and a null level is replaced by getStatus(), so
     * listeners always receive a non-null status.
     */
    private void onThreatLevel(@Nullable SecurityStatus level) {
        if (!isEnabled()) {
            return;
        }

        if (level == null) {
            Logger.logWarning(this, "LAUNCHER_LIB LBIS", "There is no new security status received from broadcast. Using getThreatLevel() ..");
            level = getStatus();
        }

        notifyListeners(level);
    }

    /**
     * The flag is set before registering, so a repeated call only logs. The first call fetches the
     * level once and sends it to every live instance.
     */
    public static void authorize() {
        Logger.logDebug("BisLibraryApiAdapter", "LAUNCHER_LIB LBIS", "onAuthorized");
        if (authorized) {
            return;
        }

        authorized = true;
        registerReceiver();
        notifyAllListeners(fetchThreatLevel());
    }

    private static void registerReceiver() {
        Logger.logDebug("BisLibraryApiAdapter", "LAUNCHER_LIB LBIS", "Registering broadcast receiver..");

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.garrobex.analytics.THREAT_STATE_CHANGE");

        // The anonymous receiver only forwards to the static onSecurityUpdate, so it delivers to
        // whatever instances are live when a broadcast arrives.
        AnalyticsManager.registerBisReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSecurityUpdate(intent);
            }
        }, filter);
    }

    /**
     * Polls the library synchronously. getStatus() and the null-broadcast fallback both use this.
     */
    private static SecurityStatus fetchThreatLevel() {
        final String string = AnalyticsManager.getThreatLevel();
        Logger.logDebug("BisLibraryApiAdapter", "LAUNCHER_LIB LBIS", "Threat level:" + string);
        return threatLevelOf(string);
    }

    @Override
    public boolean isEnabled() {
        boolean enabled = AnalyticsManager.isSisEnabled();

        Logger.logDebug(this, "LAUNCHER_LIB LBIS", "SIS enabled:" + enabled);

        return enabled;
    }

    @NonNull
    @Override
    public SecurityStatus getStatus() {
        return fetchThreatLevel();
    }

    /**
     * Returns null when the library has no details. Otherwise each category whose key is present
     * adds a status and an item at its weight.
     */
    @Nullable
    @Override
    public SecurityReport getDetails() {
        final JSONObject details = AnalyticsManager.getThreatDetails();

        if (details == null) {
            return null;
        }

        Logger.logDebug("BisLibraryApiAdapter", "LAUNCHER_LIB LBIS", "details:" + details.toString());

        // Before any broadcast, the report is dated with the current time and a warning is logged.
        Date date = lastUpdateDate;
        if (date == null) {
            Logger.logWarning("BisLibraryApiAdapter", "LAUNCHER_LIB LBIS", "getSecurityStatusDetails() called when sLatestUpdateDate = null");
            date = new Date();
        }

        final SecurityReport report = new SecurityReport(date, null);

        // Example: details that hold only behavioralRiskLevel produce one setStatus/addItem at
        // weight 1 labelled identity_behavioral, and weight 0 stays untouched.
        for (RiskCategory level : levels) {
            if (details.has(level.getKey())) {
                final SecurityStatus status = SecurityStatus.fromValue(details.optString(level.getKey()));
                report
                        .setStatus(level.getWeight(), status)
                        .addItem(level.getWeight(), level.getLabel(), status);
            }
        }

        return report;
    }
}
