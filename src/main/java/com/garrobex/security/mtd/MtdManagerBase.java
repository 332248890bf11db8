package com.garrobex.security.mtd;

import android.content.Context;

/**
 * The base manager for all MTD functions.
 *
 * This abstract class contains the required functionality that is inherited by the platform-specific
 * MTD managers.
 * </p><p>
 * Use {@link #getInstance()}  to query the instance of the MTD distribution.
 * </p>
 */
public abstract class MtdManagerBase
{
    /***
     * Query a platform-specific MTD manager instance
     *
     * @return The MTD manager instance.
     */
    public static MtdManagerBase getInstance()
    {
        // Delegates to MtdManager.obtainInstance(), so every caller shares one lazily created
        // manager.
        return MtdManager.obtainInstance();
    }

    /***
     * Notify the MTD manager that the app has started.
     *
     * @param context The application context.
     *
     * @implNote If <code>NULL</code> context is passed the current application context is used.
     */
    public abstract void onAppStart(Context context);

    /***
     * Notify the MTD manager that the app has stopped.
     *
     * @param context The application context.
     *
     * @implNote If <code>NULL</code> context is passed the current application context is used.
     */
    public abstract void onAppStop(Context context);

    /**
     * Notify the MTD manager that the user is now present.
     *
     * @param context The application context.
     *
     * @implNote If <code>NULL</code> context is passed the current application context is used.
     */
    public abstract void onUserPresent(Context context);

    /***
     * Notify the MTD manager of a threat event.
     *
     * @param context The application context.
     * @param scanType The type of the scan that found the threat.
     * @param threatMode The mode the threat was found in.
     *
     * @implNote If <code>NULL</code> context is passed the current application context is used.
     */
    public abstract void onThreatEvent(Context context, ScanType scanType, ThreatMode threatMode);
}
