/*
 * Events the update manager reports: a flexible update to offer, a finished download, and each
 * update flow result.
 */
package app.update;

import androidx.annotation.NonNull;

import com.google.android.play.core.appupdate.AppUpdateInfo;

public interface UpdateCallback {

    void onFlexibleUpdateRequired(@NonNull AppUpdateInfo updateInfo);

    void onUpdateDownloaded();

    void onUpdateCanceled();

    void onImmediateUpdateResultOk();

    void onFlexibleUpdateResultOk();

    void onUpdateFailed();
}
