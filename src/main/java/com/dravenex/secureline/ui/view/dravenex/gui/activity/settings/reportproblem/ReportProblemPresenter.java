/*
 * Drives the report-problem screen: it keeps the message, report type, user fields and picked
 * image, and turns a submit into a background log build followed by an email intent for the view.
 * sendReport and sendDescription set the report type, then submitReport checks the text and the
 * email provider and starts LogGenerationTask, which shows progress, builds the zip off the main
 * thread and calls sendEmail with its path. Picking an image runs pickPicture, then the permission
 * check, the gallery and handleActivityResult, which keeps the uri and preview path; the next
 * pickPicture clears them. Each view-facing method returns early when the view is null or invalid,
 * and stop drops the view.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.reportproblem;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Logger;

import com.dravenex.secureline.ui.view.dravenex.util.MediaFileUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.lang.ref.WeakReference;

public class ReportProblemPresenter implements ReportProblemContract.Presenter {

    private final String logTag = ReportProblemPresenter.class.getName();
    /**
     * Request codes that match the permission and gallery callbacks to the requests made here.
     */
    public final static int PERMISSION_REQUEST_CODE = 9005;
    public final static int PICK_IMAGE_REQUEST_CODE = 9006;

    /**
     * Set only when a preview succeeded; a non-null value makes createEmailIntent copy the image
     * from attachmentUri.
     */
    @Nullable
    private String attachmentPath;
    @Nullable
    private ReportProblemContract.View2 view;
    private ReportProblemFileBuilder fileBuilder;

    /**
     * Chooses the email body in sendEmail: the no-screenshot type uses the given name and domain,
     * any other value the stored contact info.
     */
    private int reportType;

    /**
     * Set only after submitReport accepts the text.
     */
    private String messageText;

    @Nullable
    private String userName;
    @Nullable
    private String userDomain;

    private Uri attachmentUri;


    /**
     * Holds the presenter weakly so a pending task does not keep it alive; each step does nothing
     * once it has been collected.
     */
    private static class LogGenerationTask extends AsyncTask<Void, Void, String> {

        private WeakReference<ReportProblemPresenter> presenterRef;

        public LogGenerationTask(ReportProblemPresenter reportProblemPresenter) {
            super();
            presenterRef = new WeakReference<>(reportProblemPresenter);

        }


        @Override
        protected String doInBackground(Void... lists) {
            ReportProblemPresenter presenter = presenterRef.get();
            if (presenter != null) {
                return presenter.getLogFilePath();
            } else {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String logFilePath) {
            super.onPostExecute(logFilePath);
            ReportProblemPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.sendEmail(logFilePath);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportProblemPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.showPreparingLogs();
            }
        }

    }

    private String getLogFilePath() {
        return fileBuilder.createLogFile(CTAppExtension.getAppContext());
    }

    /**
     * Progress is dismissed before the intent is built; any exception while building or launching
     * shows a generic error instead.
     */
    private void sendEmail(String logFilePath) {
        if (null == view || !view.isValid()) {
            return;
        }
        view.dismissProgress();
        try {
            String emailText;
            if (reportType == ReportProblemActivity.REPORT_TYPE_NO_SCREENSHOT) {
                emailText = fileBuilder.buildNamedEmailBody(userName, userDomain, messageText);
            } else {
                emailText = fileBuilder.buildUserEmailBody(CTAppExtension.getAppContext(), messageText);
            }

            Intent emailIntent = fileBuilder.createEmailIntent(
                    CTAppExtension.getAppContext(),
                    logFilePath,
                    attachmentPath,
                    attachmentUri,
                    CTAppExtension.getAppContext().getString(R.string.fileProviderAuthorities),
                    CTAppExtension.getAppContext().getString(R.string.supportEmailAddress),
                    CTAppExtension.getAppContext().getString(R.string.reportProblemSubject),
                    emailText,
                    CTAppExtension.getAppContext().getString(R.string.sendEmailChooser)
            );

            view.launchEmailIntent(emailIntent);
        } catch (Exception e) {
            Logger.errorWithException(LogGenerationTask.class.getName(), "Error Emailing Logs: ", e);
            view.showError(R.string.sendProblemReportError);
        }
    }

    private void showPreparingLogs() {
        if (null == view || !view.isValid()) {
            return;
        }
        view.showProgress(R.string.preparingLogs);
    }

    /**
     * Whitespace-only text is rejected, but accepted text is stored untrimmed. A new task is
     * started for each accepted submit.
     */
    private void submitReport(String text) {
        if (null == view || !view.isValid()) {
            return;
        }

        if (text.trim().isEmpty()) {
            view.showError(R.string.notValidFields);
        } else {
            if (!fileBuilder.isProviderAvailable()) {
                view.showError(R.string.serviceProviderUnavailable);
                return;
            }
            messageText = text;
            new ReportProblemPresenter.LogGenerationTask(this).execute();

        }

    }


    public ReportProblemPresenter(ReportProblemContract.View2 view, ReportProblemFileBuilder reportProblemFileBuilder) {
        this.view = view;
        fileBuilder = reportProblemFileBuilder;

    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        // Only the view is dropped; later callbacks and task steps then return early at their view
        // checks.
        view = null;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (null == view || !view.isValid()) {
            return;
        }
        if (requestCode == PICK_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    // The uri is kept even if the path lookup or preview fails below.
                    // pickPicture then treats it as attached, so the next click clears it.
                    attachmentUri = selectedImage;
                    String realPath = MediaFileUtils.getRealPath(CTAppExtension.getAppContext(), data.getData());
                    if (realPath != null && !realPath.isEmpty()) {
                        // The preview is scaled to the resource integer used as the avatar size.
                        int sizeOfAvatar = CTAppExtension.getAppContext().getResources().getInteger(R.integer.sizeOfAvatarToStoreInDB);
                        ReportProblemFileBuilder.ScreenshotResult resultParams = fileBuilder.buildScreenshotPreview(CTAppExtension.getAppContext(), sizeOfAvatar, realPath);
                        if (resultParams.success) {
                            view.showScreenshot(resultParams.drawable);
                            attachmentPath = resultParams.path;
                        } else {
                            view.showScreenshotError();
                        }

                    } else {
                        Logger.debug(logTag, "getting from gallery: data is NOT NULL. Real path is NULL");
                        view.showError(R.string.fileNotFound);
                    }

                } else {
                    Logger.debug(logTag, "getting from gallery: data is NULL");
                    view.showError(R.string.fileNotFound);
                }

            }
        }
    }

    @Override
    public void pickPicture() {
        if (null == view || !view.isValid()) {
            return;
        }
        if ((null == attachmentPath || attachmentPath.isEmpty()) && attachmentUri == null) {
            if (!fileBuilder.isReportingAllowed()){
                view.showError(R.string.accessDeniedByAdmin);
                return;
            }
            //Checking permissions to get the photo
            if (view.checkPermission(PERMISSION_REQUEST_CODE)){
                view.openGalleryForResult(PICK_IMAGE_REQUEST_CODE );
            }
        } else {
            //delete photo
            attachmentPath = null;
            attachmentUri = null;
            view.setScreenshotRemoved(true);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (null == view || !view.isValid()) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as denied. Results
        // other than granted or denied are ignored.
        boolean permissionsGranted = grantResults.length > 0;
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // With two permissions where the second is denied, the flag turns false and the error
            // is shown below.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Logger.debug(logTag, "Permission Granted: " + permissions[i]);
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionsGranted = false;
                    Logger.warn(logTag, "Permission Denied: " + permissions[i]);
                }
            }
        }

        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (permissionsGranted) {
                view.openGalleryForResult(PICK_IMAGE_REQUEST_CODE);
            } else {
                view.showError(R.string.storagePermissionsDeniedToast);

            }
        }

    }

    @Override
    public void sendReport(String userMessageText, String userName, String userDomain) {
        // sendReport fixes the no-screenshot body; sendDescription keeps any earlier name and
        // domain but does not use them.
        reportType = ReportProblemActivity.REPORT_TYPE_NO_SCREENSHOT;
        this.userName = userName;
        this.userDomain = userDomain;
        submitReport(userMessageText);
    }

    @Override
    public void sendDescription(String userMessageText) {
        reportType = ReportProblemActivity.REPORT_TYPE_DEFAULT;
        submitReport(userMessageText);
    }
}
