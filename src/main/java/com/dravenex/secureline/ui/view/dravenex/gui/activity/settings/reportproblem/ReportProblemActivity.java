/*
 * Collects a written problem description and hands it, with an optional screenshot, to a
 * ReportProblemPresenter built in onCreate with a ReportProblemFileBuilder. The int extra
 * EXTRA_TYPE_KEY picks the mode: REPORT_TYPE_NO_SCREENSHOT hides the screenshot views and sends
 * the text with the user name and domain extras, while any other value sends only the description.
 * The activity acts as the presenter's View2: it shows progress, errors and the picked screenshot,
 * opens the gallery, asks for storage permission and starts the email intent the presenter builds.
 * Activity and permission results are forwarded to the presenter, which is started in onCreate and
 * stopped in onDestroy.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.reportproblem;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Logger;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.secureline.ui.view.dravenex.util.MediaFileUtils;
import com.dravenex.sl2_bb.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ReportProblemActivity extends BaseAnimatedActivity implements ReportProblemContract.View2 {

    public static final String USER_NAME_KEY = "USER_NAME_EXTRAS";
    public static final String DOMAIN_KEY = "DOMAIN_EXTRAS";
    public static final String EXTRA_TYPE_KEY = "EXTRA_REPORT_PROBLEM_TYPE";
    /**
     * A missing type extra falls back to REPORT_TYPE_DEFAULT, which behaves like any value other
     * than 1.
     */
    public static final int REPORT_TYPE_NO_SCREENSHOT = 1;

    public static final int REPORT_TYPE_DEFAULT = 2;
    public static final String FROM_APP_KEY = "REPORT_PROBLEMS_FROM_APP_EXTRA";
    @Retention(RetentionPolicy.SOURCE)
    @interface ReportTypeMarker {
    }

    private final String className = ReportProblemActivity.class.getName();
    private SecureTextView headerTitle;
    private View cancelButton;
    private View doneButton;
    private ImageView screenshotView;
    private Button galleryButton;
    private SecureEditText problemDescription;
    private int reportType;
    private String userName;
    private String domain;
    private ProgressDialog progressDialog;
    private ReportProblemContract.Presenter presenter;

    private void initViewRefs() {
        headerTitle = findViewById(R.id.add_new_unit_header_title);
        screenshotView = findViewById(R.id.screen_shot);
        galleryButton = findViewById(R.id.get_picture_from_gallery_btn);
        problemDescription = findViewById(R.id.describe_problem);
        cancelButton = findViewById(R.id.cancel_btn);
        doneButton = findViewById(R.id.done_btn);
    }

    private void hideScreenshotViews() {
        screenshotView.setVisibility(View.GONE);
        galleryButton.setVisibility(View.GONE);
    }

    private void setClickListeners() {
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
    }

    @Override
    public void launchEmailIntent(@NonNull Intent intent) {
        try {
            startActivity(intent);
            finishWithAnimation(0, R.anim.screen_vertical_disappear);
        } catch (ActivityNotFoundException ex) {
            Logger.errorWithException(className, "Email Not Configured Error: ", ex);
            showError(R.string.sendProblemReportError);
        }
    }

    @Override
    public void showScreenshot(Drawable drawable) {
        screenshotView.setImageDrawable(drawable);
        galleryButton.setText(R.string.reportProblemRemoveScreenshotButton);
        BitmapUtils.scaleImageViewToThumbnail(screenshotView, className);
    }

    @Override
    public void showScreenshotError() {
        screenshotView.setImageResource(R.drawable.ic_broken_image_white_36dp);
    }

    @Override
    public void showError(int messageId) {
        ScreenActivity.showMessage(getString(messageId), this);
    }

    /**
     * Sets the field to null so a later showProgress always builds a new dialog. Calling this
     * again, or with no dialog, does nothing.
     */
    @Override
    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
        progressDialog = null;
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                setResult(RESULT_CANCELED);
                finishWithAnimation(0, R.anim.screen_vertical_disappear);
                break;
            case R.id.done_btn:
                final String problemDescriptionString = problemDescription.getText().toString();
                // In this mode userName and domain come from the intent extras and are null when
                // those extras were not given.
                if (reportType == REPORT_TYPE_NO_SCREENSHOT) {
                    presenter.sendReport(problemDescriptionString, userName, domain);
                } else {
                    presenter.sendDescription(problemDescriptionString);
                }
                break;
            case R.id.get_picture_from_gallery_btn:
                presenter.pickPicture();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_report_problem);

        initViewRefs();
        setClickListeners();

        headerTitle.setText(getString(R.string.whatHappened));

        // Read before hideScreenshotViews and before the presenter is created, so onClick and the
        // presenter see the final mode.
        reportType = getIntent().getIntExtra(EXTRA_TYPE_KEY, REPORT_TYPE_DEFAULT);

        userName = getIntent().getStringExtra(USER_NAME_KEY);
        domain = getIntent().getStringExtra(DOMAIN_KEY);

        if (reportType == REPORT_TYPE_NO_SCREENSHOT) {
            hideScreenshotViews();
        }

        presenter = new ReportProblemPresenter(this, new ReportProblemFileBuilder());
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.stop();
        }
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery picks started by openGalleryForResult come back here with the same request code,
        // and the presenter decides what to do with them.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean checkPermission(int requestCode) {
        // The request code is passed through so the presenter can match it when
        // onRequestPermissionsResult forwards the answer.
        return PermissionHelper.requestStoragePermission(this, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Dismisses any earlier dialog first, so at most one is open. If the activity is finishing, no
     * new dialog is made and the field stays null.
     */
    @Override
    public void showProgress(int messageId) {
        dismissProgress();

        // Presenter callbacks can arrive after the screen starts closing.
        if (isFinishing()) return;

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(messageId));
        // Not cancelable, so it closes only through dismissProgress, on the presenter's command or
        // in onDestroy.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Reports false once the activity is finishing.
     */
    @Override
    public boolean isValid() {
        return !isFinishing();
    }

    /**
     * The argument is not read. Each call clears the image and puts the button back to its "add
     * screenshot" text.
     */
    @Override
    public void setScreenshotRemoved(boolean removed) {
        screenshotView.setImageDrawable(null);
        galleryButton.setText(R.string.reportProblemScreenshotButton);
    }

    @Override
    public void openGalleryForResult(int requestCode) {
        startActivityForResult(MediaFileUtils.createGetContentIntent("image/*"), requestCode);
    }

    @Override
    public void onResponse(String reason, Object data, Object extra) throws Exception {
    }
}
