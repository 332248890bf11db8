/*
 * Shows an agreement text built from an HTML string resource, with tappable links, above Accept
 * and Decline buttons. Decline just finishes the screen. Accept checks phone-state and call
 * permissions and starts either the login screen or a pre-login permissions screen, then finishes,
 * so Back does not return here. Only buttons with the accept or decline id do anything in onClick.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.shim.android.activity.SecureFragmentActivity;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.sl2_bb.R;

public class CTShortUla extends SecureFragmentActivity implements View.OnClickListener{
    private Button acceptButton=null,declineButton=null;
    private TableLayout buttonTable;
    private SecureTextView agreementText;

    private void closeScreen() {
        finish();
    }

    private void proceedAfterAgreement() {
        // Go straight to login when no phone-state or call permission is missing
        Intent intent;
        // Login opens directly only when both missing-permission lists are empty. If just one call
        // permission is missing, the permissions screen opens instead.
        if (PermissionHelper.missingPhoneStatePermission(this).isEmpty() && PermissionHelper.missingCallPermissions(this).isEmpty()) { intent = ScreenIntents.goodLoginIntent(this); }
        else intent = ScreenIntents.goodPreLoginPermissionsIntent(this);

        startActivity(intent);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_short_ula);
        agreementText = (SecureTextView)findViewById(R.id.tvagreement);

        acceptButton = (Button) findViewById(R.id.btnAccept);
        declineButton = (Button) findViewById(R.id.btnDecline);

        buttonTable = (TableLayout)findViewById(R.id.buttonTable);

        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);

        // The button table is made visible here whatever visibility the layout gives it.
        buttonTable.setVisibility(View.VISIBLE);

        // Html.fromHtml turns the resource markup into styled text with link spans. The movement
        // method set next makes those links respond to taps through
        // AppUtils.SafeLinkMovementMethod.
        agreementText.setText(Html.fromHtml(this.getResources().getString(R.string.textPreEnrollmentEula)));
        agreementText.setMovementMethod(AppUtils.SafeLinkMovementMethod.getInstance());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDecline:
                closeScreen();
                break;

            case R.id.btnAccept:
                proceedAfterAgreement();
                break;
        }
    }
}
