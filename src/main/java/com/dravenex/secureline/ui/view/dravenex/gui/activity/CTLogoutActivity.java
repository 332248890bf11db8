/*
 * Runs logout behind a non-cancelable progress dialog. onCreate registers for the logout
 * completion and failure events, then either starts LogoutService or, with no network, shows a
 * toast and finishes. Either event closes the screen on the main thread, and onDestroy dismisses
 * the dialog and unregisters the listeners.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import app.events.EventBus;
import app.events.UiEventListener;
import app.member.ApiResponse;
import app.common.util.NetworkUtil;

import com.dravenex.secureline.executive.service.LogoutService;
import com.dravenex.sl2_bb.R;

public class CTLogoutActivity extends ScreenActivity implements UiEventListener {

    private static final String TAG = CTLogoutActivity.class.getSimpleName();
    public static final String API_RESPONSE_EXTRA_KEY = "API_RESPONSE_EXTRA";
    private ProgressDialog progressDialog;

    /**
     * Errors from dismiss are swallowed, and the field is cleared only when dismiss succeeds.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
			}catch (Exception ignore) {}
        }
    }
    @UiThread
    private void finishAfterLogout() {
        dismissProgressDialog();
        // Zero for both animations closes the screen without a transition.
        overridePendingTransition(0, 0);
        finish();
    }
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResponse(String requestName, Object response, Object requestExtra) throws Exception {

    }

    private void showProgressDialog() {
        // No dialog is shown once the activity is finishing, and any earlier one is dismissed
        // first so only one stays open.
        if (isFinishing()) {
            return;
        }
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dashboardSl2LogoutProgressMessage));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void registerEventListeners() {
        EventBus.getInstance().addListeners(new String[]{"EVENT_LOGOUT_COMPLETE", "EVENT_LOGOUT_FAILURE"}, this);
    }

    private void unregisterEventListeners() {
        EventBus.getInstance().removeListeners(new String[]{"EVENT_LOGOUT_COMPLETE", "EVENT_LOGOUT_FAILURE"}, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStartupCheckEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        registerEventListeners();
        showProgressDialog();
        ApiResponse apiResponse = (ApiResponse) getIntent().getSerializableExtra(API_RESPONSE_EXTRA_KEY);
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.noNetworkConnection, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // The error code from the optional ApiResponse extra is passed on, or null when that
            // extra is absent.
            LogoutService.start(this, apiResponse != null ? apiResponse.getErrorCode() : null);
        }
    }
    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
        // Listeners were registered in onCreate, so every path, including the no-network finish,
        // drops them here.
        unregisterEventListeners();
    }

    @WorkerThread
    @Override
    public void handleUIEvent(String eventName, Object object) {
        switch (eventName) {
            case "EVENT_LOGOUT_COMPLETE":
            case "EVENT_LOGOUT_FAILURE":
                // Events may arrive off the UI thread, so the finish is posted through runOnMain;
                // both event names lead to the same finish.
                runOnMain(() -> finishAfterLogout());
        }
    }
}
