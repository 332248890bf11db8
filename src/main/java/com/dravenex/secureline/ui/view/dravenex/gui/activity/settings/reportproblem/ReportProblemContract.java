/*
 * Splits the report-problem screen into a Presenter, which receives user actions (send, pick
 * picture) and forwarded activity and permission results, and a View2, which the presenter calls
 * to show progress, errors and screenshots, ask for storage permission, open the gallery and
 * launch the email intent. ReportProblemActivity is the View2.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.reportproblem;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.task.base.Checkable;
import app.task.base.Startable;

public interface ReportProblemContract {

    interface Presenter extends Startable {

        /**
         * Takes the user name and domain in addition to the text; the activity calls
         * sendDescription when they are not needed.
         */
        void sendReport(String description, String userName, String domain);

        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

        void sendDescription(String description);

        void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data);

        void pickPicture();
    }

    interface View2 extends Checkable {

        void showScreenshot(Drawable drawable);

        void showScreenshotError();

        void showError(@StringRes int errorRes);

        void dismissProgress();

        boolean checkPermission(int requestCode);

        void showProgress(@StringRes int progressRes);

        void setScreenshotRemoved(boolean bitmap);

        void openGalleryForResult(int attachScreenshotFromGallery);

        void launchEmailIntent(@NonNull Intent intent);
    }
}
