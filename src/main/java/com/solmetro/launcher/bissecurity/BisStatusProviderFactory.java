/*
 * Chooses the status provider at run time. The placeholder singleton is chosen when
 * DefaultFlags.FALSE_VALUE is set. A new analytics-backed provider is chosen when the analytics
 * manager class can be loaded. Otherwise a shared no-op provider is returned, which is disabled,
 * reports NONE and has no details.
 */
package com.solmetro.launcher.bissecurity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.launcher.DefaultFlags;
import com.solmetro.launcher.bis.model.SecurityReport;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.util.Logger;

/**
 * Provides the BisStatusProvider to use.
 */
public class BisStatusProviderFactory {
    /**
     * No op implementation of the status provider.
     */
    private static final BisStatusProvider NO_OP_PROVIDER = new BisStatusProvider() {
        @Override
        public boolean isEnabled() {
            return false;
        }

        @NonNull
        @Override
        public SecurityStatus getStatus() {
            return SecurityStatus.NONE;
        }

        @Nullable
        @Override
        public SecurityReport getDetails() {
            return null;
        }
    };

    /**
     * Create an instance of {@link BisStatusProvider}.
     *
     * @return An instance of {@link BisStatusProvider}. Will <b>NEVER</b> be null.
     */
    @NonNull
    public static BisStatusProvider create() {
        // This flag is checked before the library lookup, so when it is set the placeholder wins
        // even if the library is present.
        if (DefaultFlags.FALSE_VALUE) {
            return PlaceholderStatusProvider.getInstance();
        }
        if (isAnalyticsAvailable()) {
            return new AnalyticsStatusProvider();
        }

        Logger.logInfo(BisStatusProviderFactory.class, "No Analytics library found. BIS features are disabled.");
        return NO_OP_PROVIDER;
    }

    private static boolean isAnalyticsAvailable() {
        try {
            // Class.forName loads the class by name. A ClassNotFoundException means the library is
            // absent, and the no-op provider is used.
            Class.forName("com.garrobex.analytics.analyticsengine.AnalyticsManager");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }
}
