/*
 * Collects the database name, the from and to versions, the failing step and the error text set by
 * MigrationSteps, and sends them with device and app details as one DB_ISSUES / FAILURE_MIGRATION
 * error event.
 */
package app.database.migration;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.EventLogger;

import device.identity.DeviceUtils;

public class MigrationReport {
    public String dbName;
    public int fromVersion;
    public int toVersion;
    public int upgradeVersion;
    public String errorMessage;

    public MigrationReport(String dbName, int fromVersion, int toVersion) {
        this.dbName = dbName;
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
    }

    public void report() {
        StringBuilder msgBldr = new StringBuilder();
        Context context = CTAppExtension.getAppContext();

        // Stays empty if the package lookup fails, so the report still goes out without an app
        // version.
        String appVersion = "";

        try {
            appVersion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            //  Do nothing
        }

        // Produces text like Migration issue(DB_CORE). (from 1v to 5v on: upgradeToVersion_2.
        // DeviceName=...;AndroidVersion=...;AppVersion=.... ErrorMessage='...'; errorMessage
        // prints as null when no step set it.
        msgBldr
                .append("Migration issue" + "(" + this.dbName + "). ")
                .append("(from " + this.fromVersion + "v")
                .append(" to " + this.toVersion + "v")
                .append(" on: upgradeToVersion_" + this.upgradeVersion + ".")
                .append(" DeviceName=").append(DeviceUtils.getDeviceModelName()).append(";")
                .append("AndroidVersion=").append(DeviceUtils.getOsVersion()).append(";")
                .append("AppVersion=").append(appVersion).append(". ")
                .append("ErrorMessage='").append(errorMessage).append("'");

        EventLogger.logErrorEvent(EventLogger.ErrorCategory.DB_ISSUES.name(),
                msgBldr.toString(), EventLogger.ErrorLabel.FAILURE_MIGRATION.name());
    }
}
