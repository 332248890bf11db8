/*
 * Makes sure the camera flow has its permissions before it goes on, then removes itself from the
 * navigation back stack. Image mode needs the camera permission, and any other mediaType from the
 * host's file holder also needs the microphone. onViewCreated requests whatever is missing,
 * onRequestPermissionsResult pops the fragment or shows a warning dialog that fits the mode, and
 * onResume checks again so a grant made elsewhere also pops it.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.camera;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Logger;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.camera.CameraHost;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.PermissionsWarningDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.BaseFragmentV4;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.R;

public class CTCameraPermissionFragment extends BaseFragmentV4 {
    private final String tag = CTCameraPermissionFragment.class.getName();
    /**
     * Passed with every request made here and compared in onRequestPermissionsResult, so results
     * for other requests go to super.
     */
    private final int requestCode = 8000;
    
    // 0 is image mode, any other value is video mode.
    private int mode = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_camera_permissions, container, false);
        bindViews(v);
        setupViews();
        return v;
    }
    
    private void bindViews(View view){
        
    }
    
    private void setupViews(){
        
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // allGranted starts true. For a result with another request code it stays true, so after
        // super handles that result this fragment still pops itself.
        boolean allGranted = true;
        if (requestCode == this.requestCode) {
            // An empty result array, which happens when the request is cancelled, counts as not
            // granted.
            allGranted = grantResults.length > 0;
            // A result that is neither GRANTED nor DENIED is not logged and does not clear
            // allGranted.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Logger.debug(tag, "Permission Granted: " + permissions[i]);
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Logger.warn(tag, "Permission Denied: " + permissions[i]);
                    allGranted = false;
                }
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (allGranted) {
            popBackStackSafe(R.id.nav_host_fragment, R.id.cameraPermissions);
        }
        else {
            PermissionsWarningDialog dialog = (mode == 0) ?
                    PermissionsWarningDialog.newInstance(requireContext(), R.string.cameraXPermissionsDeniedToast) :
                    PermissionsWarningDialog.newInstance(requireContext(), R.string.cameraXVideoPermissionsDeniedToast);
            CommonUtils.showDialogSafely(requireContext(), PermissionsWarningDialog.TAG, dialog);
        }

    }

    @Override
    public void onResume(){
        super.onResume();

        boolean allPermissionsGranted;

        if (mode == 0){
            allPermissionsGranted = PermissionHelper.hasCameraPermission(requireContext());
        }
        else{
            allPermissionsGranted = PermissionHelper.hasCameraAndMicPermissions(requireContext());
        }

        if (allPermissionsGranted){
            popBackStackSafe(R.id.nav_host_fragment, R.id.cameraPermissions);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Read before any check, so mode is already set when onRequestPermissionsResult and
        // onResume use it.
        mode = ((CameraHost) requireActivity()).getFileHolder().mediaType;
        
        boolean hasPermissions;
        if (mode == 0){
            hasPermissions = PermissionHelper.hasCameraPermission(requireContext());
        }
        else{
            hasPermissions = PermissionHelper.hasCameraAndMicPermissions(requireContext());
        }
        
        // If the permissions are missing, it asks for them and waits for the result callback. If
        // they are already granted, it leaves at once.
        if (!hasPermissions){
            if (mode == 0) {
                PermissionHelper.requestCameraPermissionFromSupportFragment(this, requireContext(), requestCode);
            }
            else {
                PermissionHelper.requestCameraAndAudioPermissionsFromFragment(this, requireContext(), requestCode);
            }
        }
        else{
            popBackStackSafe(R.id.nav_host_fragment, R.id.cameraPermissions);
        }
        
    }
}
