/*
 * Drives Google Play in-app updates: it asks Play for update info, picks an immediate or a
 * flexible flow, and launches that flow for a result on the caller's activity. The chosen type is
 * kept both in updateType and in AppPreferences, so onActivityResult can tell the flows apart and
 * resumeUpdate can relaunch an immediate flow later. installStateListener forwards install
 * progress to the callback and progress listener. The callback must be set before a check's answer
 * arrives, or that notification is dropped.
 */
package app.update;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.util.AppPreferences;
import app.log.Logger;

import com.dravenex.sl2_bb.CTAppExtension;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {
    /**
     * An update whose known staleness is below this many days is not offered as flexible; an
     * unknown staleness counts as stale enough.
     */
    public final static int DEFAULT_STALENESS_DAYS = 2;
    /**
     * Priorities run from 0 to 5; at this value an allowed immediate flow replaces the flexible
     * path.
     */
    private final static int HIGH_PRIORITY = 5;
    /**
     * Passed to every startUpdateFlowForResult call; onActivityResult ignores results with any
     * other request code.
     */
    public final static int REQUEST_CODE_UPDATE = 2001;
    private String logTag = AppUpdateManager.class.getSimpleName();

    /**
     * Nulled by release; every use checks for null first, so notifications after release are
     * skipped.
     */
    @Nullable
    private UpdateCallback callback;

    @Nullable
    private UpdateProgressListener progressListener;

    /**
     * Currently in-progress update type
     */
    @AppUpdateType
    private int updateType = 0;

    /**
     * Built once per instance from the application context, so it does not hold the caller's
     * activity.
     */
    @NonNull
    private com.google.android.play.core.appupdate.AppUpdateManager updateManager = createUpdateManager();

    /**
     * Registers installStateListener before launching so progress is seen from the start. The type
     * is stored only if the launch throws no SendIntentException; on that exception the listener
     * stays registered and nothing is stored.
     */
    public void startFlexibleUpdate(@NonNull Activity activity, @NonNull AppUpdateInfo info) {
        try {
            updateManager.registerListener(installStateListener);
            updateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, REQUEST_CODE_UPDATE);
            AppPreferences.setInAppUpdateTypeInProgress(activity, AppUpdateType.FLEXIBLE);
            updateType = AppUpdateType.FLEXIBLE;
        } catch (IntentSender.SendIntentException e) {
            Logger.warn(logTag, "Error startFlexibleUpdateForResult=" + e.getMessage());
        }
    }

    public void startImmediateUpdate(@NonNull Activity activity, @NonNull AppUpdateInfo info) {
        // No flow is launched from an activity that is going away; nothing is registered or stored
        // in that case.
        if (activity.isFinishing()) {
            Logger.debug(logTag, "Activity is finishing. Do not startUpdateFlowForResult.");
            return;
        }
        try {
            updateManager.registerListener(installStateListener);
            updateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, REQUEST_CODE_UPDATE);
            // Persisting IMMEDIATE lets resumeUpdate relaunch this flow even on a new instance,
            // where updateType starts again at its default.
            AppPreferences.setInAppUpdateTypeInProgress(activity, AppUpdateType.IMMEDIATE);
            updateType = AppUpdateType.IMMEDIATE;
        } catch (IntentSender.SendIntentException e) {
            Logger.warn(logTag, "Error startImmediateUpdateForResult=" + e.getMessage());
        }
    }

    /**
     * The progress listener is kept; clearProgressListener drops it separately.
     */
    public void release() {
        callback = null;
        updateManager.unregisterListener(installStateListener);
    }

    public void clearProgressListener() {
        progressListener = null;
    }

    /**
     * Checks if an update is available: starts an immediate update for high priority updates,
     * otherwise notifies the callback about a flexible update unless its staleness is below 2 days
     *
     * @param activity activity of the caller
     */
    public void checkForFlexibleUpdate(Activity activity) {
        // Play answers asynchronously, so the decision below runs later in the success listener,
        // and no failure listener is attached.
        updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            logUpdateInfo(logTag, appUpdateInfo);
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // For example, priority 5 with IMMEDIATE allowed starts an immediate flow at once,
                // while priority 4 falls through to the flexible check.
                if (appUpdateInfo.updatePriority() >= HIGH_PRIORITY && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    startImmediateUpdate(activity, appUpdateInfo);
                } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    // With staleness 1 only a debug line is logged; with staleness 2, 3 or null
                    // the callback is asked to offer a flexible update.
                    if (appUpdateInfo.clientVersionStalenessDays() != null && appUpdateInfo.clientVersionStalenessDays() < DEFAULT_STALENESS_DAYS) {
                        Logger.debug(logTag, "staleness days value is less than default=" + DEFAULT_STALENESS_DAYS);
                    } else {
                        Logger.debug(logTag, "Flexible upgrade is required");
                        if (callback != null) {
                            Logger.debug(logTag, "notified callback that flexible upgrade is required");
                            callback.onFlexibleUpdateRequired(appUpdateInfo);
                        }
                    }
                } else {
                    Logger.warn(logTag, "App update. Should not happen - IMMEDIATE and FLEXIBLE both are not allowed.");
                }
            } else {
                Logger.debug(logTag, "Upgrade available=FALSE");
            }
        });
    }

    /**
     * Notifies the callback about a downloaded update and resumes an immediate update still in progress
     *
     * @param activity activity of the caller
     */
    public void resumeUpdate(Activity activity) {
        // The two checks below are independent: a downloaded update is reported and an immediate
        // flow can be relaunched in the same pass.
        updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            logUpdateInfo(logTag, appUpdateInfo);
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                Logger.debug(logTag, "Install status = Downloaded");
                if (callback != null) {
                    Logger.debug(logTag, "notified callback by downloaded status");
                    callback.onUpdateDownloaded();
                }
            }

            // Only a flow the app started itself counts, and the stored type must be IMMEDIATE; a
            // missing preference reads as 0, which never matches it.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS &&
                    AppPreferences.getInAppUpdateTypeInProgress(activity, 0) == AppUpdateType.IMMEDIATE) {
                Logger.debug(logTag, "update availability DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS AND IMMEDIATE type was remembered in preferences");
                startImmediateUpdate(activity, appUpdateInfo);
            }
        });
    }

    public void stopMonitoring() {
        // Calls Play's completeUpdate, which asks Play to install a flexible update that has
        // already finished downloading.
        updateManager.completeUpdate();
    }

    /**
     * Only REQUEST_CODE_UPDATE results are handled, and other result codes fall through without
     * any action.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_UPDATE:
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // updateType is the type last launched on this instance; any value other
                        // than IMMEDIATE, including the initial one, takes the flexible branch.
                        if (updateType == AppUpdateType.IMMEDIATE) {
                            Logger.debug(logTag, "update result OK. Type IMMEDIATE");
                            if (callback != null) {
                                callback.onImmediateUpdateResultOk();
                            }
                            // An accepted immediate flow stops listening here; the flexible branch
                            // keeps the listener so download and DOWNLOADED states still arrive.
                            updateManager.unregisterListener(installStateListener);
                        } else {
                            Logger.debug(logTag, "update result OK. Type FLEXIBLE");
                            if (callback != null) {
                                callback.onFlexibleUpdateResultOk();
                            }
                        }
                        break;
                    }
                    // Cancel and failure both stop listening for install states after telling the
                    // callback.
                    case Activity.RESULT_CANCELED: {
                        if (callback != null) {
                            callback.onUpdateCanceled();
                        }
                        updateManager.unregisterListener(installStateListener);
                        break;
                    }
                    case ActivityResult.RESULT_IN_APP_UPDATE_FAILED: {
                        if (callback != null) {
                            callback.onUpdateFailed();
                        }
                        updateManager.unregisterListener(installStateListener);
                        break;
                    }
                }
                break;
        }
    }

    public void setUpdateCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    public void setProgressListener(UpdateProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Create the update manager.
     */
    private static com.google.android.play.core.appupdate.AppUpdateManager createUpdateManager() {
        return AppUpdateManagerFactory.create(CTAppExtension.getAppContext());
    }

    /**
     * Fake update manager is not available; always throws.
     */
    private static com.google.android.play.core.appupdate.AppUpdateManager createFakeUpdateManager() {
        throw new RuntimeException("Calling fake upgrade manager on prod!");
    }

    /**
     * Writes one debug line with the allowed types, staleness, priority and install status, used
     * by both checks before they decide.
     */
    private static void logUpdateInfo(String logTag, AppUpdateInfo appUpdateInfo) {
        Logger.debug(logTag, "flexible=" + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                + ".immediate=" + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                + ".clientVersionStalenessDays=" + appUpdateInfo.clientVersionStalenessDays()
                + ".priority(0-default,5-the highest)=" + appUpdateInfo.updatePriority()
                + ".installStatus=" + appUpdateInfo.installStatus());
    }

    /**
     * Registered only by the two start methods; it reads callback and progressListener at event
     * time, so changes take effect on the next event.
     */
    InstallStateUpdatedListener installStateListener = installState -> {
        Logger.debug(logTag, "InstallStatus in listener=" + installState.installStatus());
        switch (installState.installStatus()) {
            case InstallStatus.DOWNLOADING: {
                Logger.debug(logTag, "InstallStatus in listener=DOWNLOADING");
                if (progressListener != null) {
                    Logger.debug(logTag, "InstallStatus in listener=DOWNLOADING. Upgrade progress value.bd=" + installState.bytesDownloaded() + ".tbtd=" + installState.totalBytesToDownload());
                    progressListener.onProgress(installState.bytesDownloaded(), installState.totalBytesToDownload());
                }
            }
            break;
            // Both receivers are told, the callback first and then the progress listener; each is
            // skipped when null.
            case InstallStatus.DOWNLOADED: {
                Logger.debug(logTag, "InstallStatus in listener=DOWNLOADED");
                if (callback != null) {
                    Logger.debug(logTag, "InstallStatus in listener=DOWNLOADED. Pass control back to install app");
                    callback.onUpdateDownloaded();
                }
                if (progressListener != null) {
                    Logger.debug(logTag, "InstallStatus in listener=DOWNLOADED. Notify about finish");
                    progressListener.onDownloadFinished();
                }
            }
            break;
            // INSTALLED, INSTALLING, PENDING, UNKNOWN and any other status are only logged.
            case InstallStatus.INSTALLED: {
                Logger.debug(logTag, "InstallStatus in listener=INSTALLED");
            }
            break;
            case InstallStatus.INSTALLING: {
                Logger.debug(logTag, "InstallStatus in listener=INSTALLING");
            }
            break;
            case InstallStatus.PENDING: {
                Logger.debug(logTag, "InstallStatus in listener=PENDING");
            }
            break;
            case InstallStatus.UNKNOWN: {
                Logger.debug(logTag, "InstallStatus in listener=UNKNOWN");
            }
            break;
            default: {
                Logger.debug(logTag, "InstallStatus in listener=DEFAULT");
            }
            break;
        }
    };
}
