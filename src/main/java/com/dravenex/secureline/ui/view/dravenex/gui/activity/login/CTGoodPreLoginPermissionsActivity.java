/*
 * Explains the call permissions before login and asks for them. Accept requests every call
 * permission and, once they are granted, replaces this screen with the login screen; Decline just
 * closes it. When the request has to wait for the user's answer, the outcome arrives in
 * onRequestPermissionsResult. That callback opens the login screen when nothing was denied, and
 * otherwise shows a toast and stays here.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.login;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.log.Logger;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.shim.android.activity.SecureFragmentActivity;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.sl2_bb.R;

public class CTGoodPreLoginPermissionsActivity extends SecureFragmentActivity implements View.OnClickListener {

    /**
     * Compared only within this activity's own result callback; any other request code goes to the
     * superclass.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 9000;

    private boolean permissionsDenied;

    private void openNextScreen() {
        startActivity(ScreenIntents.goodLoginIntent(this));
        // finish keeps this screen off the back stack behind the login screen.
        finish();
    }

    private void onAcceptClick() {
        permissionsDenied = true;

        // A true return moves on at once; otherwise moving on waits for the result callback.
        if (PermissionHelper.requestAllCallPermissions(this, REQUEST_PERMISSIONS_CODE)) {
            permissionsDenied = false;
            openNextScreen();
        }
    }

    private void onDeclineClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAccept:
                onAcceptClick();
                break;

            case R.id.btnDecline:
                onDeclineClick();
                break;

            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_pre_startup);

        findViewById(R.id.btnAccept).setOnClickListener(this);
        findViewById(R.id.btnDecline).setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS_CODE:
                permissionsDenied = false;
                boolean allPermissionsGranted = true;

                // A denied entry clears allPermissionsGranted. Empty arrays leave it true, which
                // moves on to the login screen.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // Logs under the login screen's class name, so these lines appear with
                        // that tag.
                        Logger.debug(CTGoodLoginActivity.class.getSimpleName(), "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        allPermissionsGranted = false;

                        Logger.warn(CTGoodLoginActivity.class.getSimpleName(), "Permission Denied: " + permissions[i]);
                    }
                }

                if (allPermissionsGranted) {
                    openNextScreen();
                } else {
                    if (!permissionsDenied) {
                        Toast.makeText(CTGoodPreLoginPermissionsActivity.this,
                                R.string.phonePermissionsDeniedToast,
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
