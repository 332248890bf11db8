/*
 * Offers a support contact screen whose send button composes a support email. sendEmail reads the
 * support address and subject from resources, builds the body with buildSupportMessage, and starts
 * SecureLinkifyActionChooser with subject, body and recipient extras. The back and send buttons
 * both go through the activity's onClick, wired in onCreate after initViews has found them.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.log.Logger;
import app.core.base.feature.data.manager.SyncManager;
import app.contacts.model3.MemberInfo;
import app.common.util.AppPreferences;
import com.dravenex.secureline.shim.android.system.linkify.SecureLinkifyActionChooser;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.util.SystemInfo;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

public class SetContactUsScreen extends BaseAnimatedActivity {

    // Constants

    public static final String TAG = SetContactUsScreen.class.getSimpleName();

    // Members

    private LinearLayout backButton;
    private View sendButton;

    // Helper methods

    private void initViews() {

        backButton = findViewById(R.id.backButton);
        sendButton = findViewById(R.id.send_btn);

    }

    /**
     * Errors are caught and logged rather than thrown, ActivityNotFoundException apart from
     * everything else, so the caller continues normally after a failed launch.
     */
    private void sendEmail() {

        try {
            String receiver = getString(R.string.supportEmailAddress);
            String subject = getString(R.string.contactUsSubject);
            String message = buildSupportMessage();

            // The intent names SecureLinkifyActionChooser explicitly and is started from the
            // application context; starting an activity from a non-activity context requires
            // FLAG_ACTIVITY_NEW_TASK, which is added below.
            Intent emailIntent = new Intent(CTAppExtension.getAppContext(), SecureLinkifyActionChooser.class);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, receiver);
            emailIntent.setData(Uri.parse("sendto:" + receiver));
            CTAppExtension.getAppContext().startActivity(emailIntent);
            finishWithAnimation(0, R.anim.screen_vertical_disappear);
        } catch (ActivityNotFoundException e) {
            Logger.errorWithException(TAG, "Email Not Configured Error: ", e);
        } catch (Exception e) {
            Logger.errorWithException(TAG, "Error Emailing Logs: ", e);
        }

    }

    /**
     * The body lists app version, user name, email and organization, each on its own line, and
     * ends with a blank line. The contact record is looked up with the value from
     * AppPreferences.getCachedTimestamp; if none is found all four user fields stay null and
     * StringBuilder appends them as the text "null", e.g. "User: null null".
     */
    private String buildSupportMessage() {

        String appVersion = SystemInfo.getAppVersionName();

        long timestamp = AppPreferences.getCachedTimestamp(this);
        MemberInfo info = SyncManager.getInstance().loadContactInfo(timestamp);

        String firstName = null;
        String lastName = null;
        String email = null;
        String organization = null;

        if (info != null) {
            firstName = info.getFirstName();
            lastName = info.getLastName();
            email = info.getEmail();
            organization = info.getOrganization();
        }

        StringBuilder fullMessage = new StringBuilder()
                .append("Application version: ")
                .append(appVersion)
                .append("\n")
                .append("User: ")
                .append(firstName)
                .append(" ")
                .append(lastName)
                .append("\n")
                .append("User Email: ")
                .append(email)
                .append("\n")
                .append("Organization: ")
                .append(organization)
                .append("\n\n");

        return fullMessage.toString();

    }

    private void setupListeners() {

        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

    }

    // Custom listener methods

    @Override
    public void onBackPressed() {
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                finishWithAnimation(0, R.anim.screen_vertical_disappear);
                break;
            // onClick finishes the screen after sendEmail returns, whether or not the email could
            // be launched.
            case R.id.send_btn:
                sendEmail();
                finishWithAnimation(0, R.anim.screen_vertical_disappear);
                break;
            default:
                break;
        }
    }

    // Activity LifeCycle methods

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_contact_us_screen);

        initViews();
        setupListeners();

    }

    @Override
    public void onResponse(String actionName, Object object, Object object2) throws Exception { }

}
