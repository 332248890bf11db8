/*
 * Shows the photo just taken, which is held in the camera host's file holder, and lets the user
 * accept it or take it again. Accepting copies the temporary capture to the host's target file,
 * deletes the temporary file and finishes the host. Retaking deletes it and navigates away from
 * this destination. From onResume to onPause an OrientationTracker drives animateRotation, which
 * turns both buttons and redraws the image at the new angle.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.camera;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Logger;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.camera.CameraHost;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.camera.OrientationTracker;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.BaseFragmentV4;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.FileCallback;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.ImageLoader;
import com.solmetro.gd.R;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class CTCameraImageResultFragment extends BaseFragmentV4 {
    private final String tag = CTCameraImageResultFragment.class.getName();

    private ImageView imageView;
    private ImageButton acceptButton, deleteButton;
    private OrientationTracker orientationTracker;

    /**
     * Both buttons animate from fromDegree to toDegree over 500 ms. The image is then reloaded
     * with toDegree as its orientation, so the picture and the buttons end up at the same angle.
     */
    private void animateRotation(float fromDegree, float toDegree){
        ObjectAnimator animator = ObjectAnimator.ofFloat(acceptButton, "rotation", fromDegree, toDegree);
        animator.setDuration(500);
        animator.start();
        animator = ObjectAnimator.ofFloat(deleteButton, "rotation", fromDegree, toDegree);
        animator.setDuration(500);
        animator.start();

        // Clear the image and redraw it at the new rotation.
        imageView.setImageBitmap(null);
        displayCapturedFile(toDegree);
    }

    private void setupListeners(){
        acceptButton.setOnClickListener(view -> {
            acceptCapture();
        });
        deleteButton.setOnClickListener(view -> {
            retake();
        });
    }

    private void bindViews(View view){
        imageView = view.findViewById(R.id.image);
        acceptButton = view.findViewById(com.dravenex.sl2_bb.R.id.accept);
        deleteButton = view.findViewById(com.dravenex.sl2_bb.R.id.delete);
    }

    /**
     * capturedUri is cleared in every case, even when the file is missing or delete returns false,
     * so the holder no longer points at the discarded capture.
     */
    private void deleteTemporaryFile(){
        boolean deleted = false;
        final File temporaryFile = ((CameraHost) requireActivity()).getFileHolder().getCapturedFile();
        if (temporaryFile != null && temporaryFile.exists()){
            deleted = temporaryFile.delete();
            Logger.debug(tag, "Temporary File is deleted=" + deleted);
        }
        else {
            Logger.debug(tag, "Captured file is null or does not exist");
        }
        ((CameraHost) requireActivity()).getFileHolder().capturedUri = null;
    }

    /**
     * A null orientation is used for the first display from onViewCreated. Rotated redraws pass
     * the tracker's target angle. When there is no captured file, the method only logs a warning
     * and the view stays empty.
     */
    private void displayCapturedFile(@Nullable Float orientation){
        File temporaryFile = ((CameraHost) requireActivity()).getFileHolder().getCapturedFile();
        if (temporaryFile == null){
            Logger.warn(tag, "Error displaying file. Captured file is NULL");
            return;
        }
        // Loads the file scaled for imageView at the given orientation. The callback methods only
        // log.
        ImageLoader.getInstance().loadFileScaled(imageView, temporaryFile.getAbsolutePath(), orientation, new FileCallback() {
            @Override
            public void onFileReady(String path) {
                Logger.warn(tag, "Error displaying captured image:" + path);
            }

            @Override
            public void onError() {
                Logger.warn(tag, "Error displaying captured image.");
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * j.o is given the temporary file, so it must run before deleteTemporaryFile removes it. On an
     * IOException the temporary file is kept and the host does not finish.
     */
    private void acceptCapture(){
        CameraHost host = (CameraHost) requireActivity();

        try {
            FileUtils.copyFile(host.getFileHolder().getCapturedFile(), host.getFileHolder().getTargetFile());
        } catch (IOException e) {
            Logger.warn(tag, "Error copying file=" + e.getMessage());
            return;
        }
        
        deleteTemporaryFile();
        host.finishWithSuccess();
    }

    /**
     * The temporary file is deleted before navigation, so the discarded photo is not left behind
     * after this screen goes away.
     */
    public void retake(){
        deleteTemporaryFile();
        navigateSafe(com.dravenex.sl2_bb.R.id.nav_host_fragment, com.dravenex.sl2_bb.R.id.cameraImageResult,
                com.dravenex.sl2_bb.R.id.action_cameraImageResult_to_cameraPreview);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(com.dravenex.sl2_bb.R.layout.fragment_camera_image_result, container, false);
        bindViews(v);
        setupListeners();
        // Created once per view. Its listener is attached in onResume and detached in onPause, so
        // rotation callbacks only reach this fragment while it is in the foreground.
        orientationTracker = new OrientationTracker(requireActivity());
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The tracker is stopped before its listener is cleared, so no callback reaches
        // animateRotation while the fragment is paused.
        orientationTracker.disable();
        orientationTracker.setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        orientationTracker.setListener((fromDegree, toDegree, orientation) -> {
            animateRotation(fromDegree, toDegree);
        });
        orientationTracker.enable();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views were bound in onCreateView, so imageView is ready for this first unrotated
        // display.
        displayCapturedFile(null);
    }

}
