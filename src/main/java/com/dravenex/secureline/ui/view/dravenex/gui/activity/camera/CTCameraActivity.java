/*
 * Hosts a camera flow inside a Navigation host fragment and returns a canceled or OK result to its
 * caller. onCreate reads the required media type and output Uri extras into a CameraOutput and
 * starts a single-thread executor. onPostCreate binds the NavController without choosing a graph,
 * so the media type reaches the flow only through CameraOutput. Each resume hides the system bars
 * after a short delay. Back presses are handled here instead of by default navigation.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.camera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.camera.CTCameraImageResultFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.camera.CTCameraPermissionFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.camera.CTCameraVideoResultFragment;
import com.dravenex.sl2_bb.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CTCameraActivity extends BaseAnimatedActivity implements CameraHost {

    /**
     * Intent extra key for the media type; callers must set MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO,
     * because getMediaType throws when the extra is absent.
     */
    public static final String MEDIA_TYPE_EXTRA = "MEDIA_TYPE_EXTRA";

    public static final int MEDIA_TYPE_IMAGE = 0;

    public static final int MEDIA_TYPE_VIDEO = 1;
    
    /**
     * One worker thread, so tasks submitted through getExecutor run one at a time in submission
     * order; it is shut down in onDestroy.
     */
    @NonNull
    private ExecutorService executor;

    /**
     * Built once in onCreate from the caller's extras and handed to fragments through
     * getFileHolder.
     */
    @NonNull
    private CameraOutput outputHolder;

    /**
     * Null until onPostCreate runs, and both getCurrentDestination and onDestroy dereference it.
     */
    private NavController navController;

    private View rootView;

    private NavController.OnDestinationChangedListener destinationListener = (controller, destination, arguments) -> {

    };

    /**
     * This is the only back handling, since onBackPressed does not call super. The preview or
     * permission screen cancels the activity, an image or video result screen calls retake, and
     * any other destination, or none, does nothing.
     */
    private void handleBackPress() {
        NavDestination currentDestination = getCurrentDestination();
        // Before popping back stack check if we are on the camera preview screen already or if we should remove current confirmation screen
        // and return camera to it for new capture attempt. OR completely quit activity.
        if (currentDestination != null) {
            if (currentDestination.getId() == R.id.cameraPreview) {
                finishCanceled();
            } else {
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment instanceof CTCameraImageResultFragment) {
                    CTCameraImageResultFragment fragment = (CTCameraImageResultFragment) currentFragment;
                    fragment.retake();
                }
                if (currentFragment instanceof CTCameraVideoResultFragment) {
                    CTCameraVideoResultFragment fragment = (CTCameraVideoResultFragment) currentFragment;
                    fragment.retake();
                }
                if (currentFragment instanceof CTCameraPermissionFragment) {
                    finishCanceled();
                }
            }
        }
    }

    private void setupNavController() {
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        navController.addOnDestinationChangedListener(destinationListener);
    }

    @Nullable
    private Fragment getCurrentFragment() {
        Fragment navigationHost = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (navigationHost != null) {
            // Takes the first child of the nav host's fragment manager as the screen currently
            // shown.
            return navigationHost.getChildFragmentManager().getFragments().get(0);
        }
        return null;
    }

    @Override
    public void onResponse(String requestId, final Object object, Object optTag) throws Exception {
    }

    @Override
    public void onClick(final View v) {
    }

    @Nullable
    private NavDestination getCurrentDestination() {
        return navController.getCurrentDestination();
    }

    private @MediaTypeAnnotation int getMediaType() {
        // -1 is the default that marks a missing extra. The IntDef is source-only, so values other
        // than 0 and 1 are returned unchecked.
        int mediaType = getIntent().getIntExtra(MEDIA_TYPE_EXTRA, -1);
        if (mediaType == -1) {
            throw new RuntimeException(MEDIA_TYPE_EXTRA + " must be provided");
        }
        return mediaType;
    }

    private Uri getOutputUri() {
        // The key "output" is the value of MediaStore.EXTRA_OUTPUT, so a caller can pass the same
        // extra it would give a system camera intent.
        Uri uri = (Uri) getIntent().getParcelableExtra("output");
        if (uri == null) {
            throw new RuntimeException("MediaStore.EXTRA_OUTPUT must be provided");
        }
        return uri;
    }

    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        // Sets immersive sticky full screen. The status and navigation bars hide, the layout stays
        // sized as if they were shown, and a swipe reveals them only briefly before they hide
        // again.
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    @Override
    @NonNull
    public CameraOutput getFileHolder() {
        return outputHolder;
    }

    @Override
    public void finishWithSuccess() {
        // The result Intent carries no data, so the caller gets only RESULT_OK and has only the
        // Uri it passed in to locate the output.
        setResult(RESULT_OK, new Intent());
        finishWithAnimation(0,0);
    }

    @Override
    @NonNull
    public ExecutorService getExecutor() {
        return executor;
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        executor = Executors.newSingleThreadExecutor();
        // getOutputUri and getMediaType both throw a RuntimeException when their extra is missing,
        // so a malformed launch fails here during onCreate.
        outputHolder = new CameraOutput(getOutputUri(), getMediaType());
        rootView = findViewById(R.id.nav_host_fragment);

        getOutputUri();
    }

    @Override
    protected void onDestroy() {
        navController.removeOnDestinationChangedListener(destinationListener);
        // shutdown lets already queued tasks finish but rejects any new submission.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Navigation is bound here rather than in onCreate, after the content view and its nav
        // host fragment have been created.
        setupNavController();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs hideSystemUi on the main thread 500 ms after every resume, posted through rootView,
        // so the bars are hidden again whenever the activity returns.
        rootView.postDelayed(this::hideSystemUi, 500);
    }

    public void finishCanceled() {
        // User has chosen to cancel the camera activity
        setResult(RESULT_CANCELED, new Intent());
        finishWithAnimation(0,0);
    }

    /**
     * Source retention means lint checks callers against MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO,
     * but nothing checks the value at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MEDIA_TYPE_IMAGE, MEDIA_TYPE_VIDEO})
    public @interface MediaTypeAnnotation {}
}
