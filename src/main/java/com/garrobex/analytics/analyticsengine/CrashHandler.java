package com.garrobex.analytics.analyticsengine;

import com.solmetro.gd.sypbd.zrc;
import com.solmetro.gd.ugpem.bki;

// Records uncaught exceptions, then restores and calls the previous handler.
class CrashHandler implements Thread.UncaughtExceptionHandler {
    final BlackberryAnalyticsCommon analyticsCommon;

    CrashHandler(final BlackberryAnalyticsCommon analyticsCommon) {
        this.analyticsCommon = analyticsCommon;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable t) {
        // The timestamp is stored under "Crash_Array" only when bki.zxx() is true. Analytics is
        // marked inactive either way.
        if (bki.zxx()) {
            final Long value = System.currentTimeMillis();
            this.analyticsCommon.featureFlags.nlu("Crash_Array", value.toString());
        }
        // All cleanup happens before forwarding, since the forwarded handler may not return.
        this.analyticsCommon.analyticsActive = false;
        // Unregister the crash handler callbacks
        this.analyticsCommon.crashHandlerRegistered = false;
        // Replace the exception handler with the original one.
        Thread.setDefaultUncaughtExceptionHandler(this.analyticsCommon.defaultExceptionHandler);
        if (this.analyticsCommon.crashHandlerRegistered) {
            zrc.dmjhw(BlackberryAnalyticsCommon.logClass, "Unregister for Crash Events.");
        }
        // Unregister screen and timezone receivers
        BlackberryAnalyticsCommon.getInstance().unregisterScreenReceiver();
        // If the receiver was never registered, unregisterTimezoneReceiver catches the resulting
        // exception, so the crash still reaches the original handler.
        BlackberryAnalyticsCommon.getInstance().unregisterTimezoneReceiver();
        // Forward the exception to the original exception handler
        BlackberryAnalyticsCommon.getInstance().defaultExceptionHandler.uncaughtException(thread, t);
    }

}
