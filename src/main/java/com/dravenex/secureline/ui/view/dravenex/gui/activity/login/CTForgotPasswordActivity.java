/*
 * Requests a password-recovery mail for an email and a domain typed by the user, optionally
 * prefilled from the launching intent. OK checks connectivity and the input, marks a request as in
 * progress, shows the progress bar and hands the trimmed values to TaskDispatcher. The outcome
 * arrives as one of two EventBus events through handleUIEvent and is relayed as a Message to
 * RecoveryHandler. After a 50 ms delay, a runnable clears the in-progress flag and shows a toast,
 * and it finishes the screen when the server reports success. Listeners are added in onCreate and
 * removed in onDestroy.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.common.util.NetworkUtil;
import app.events.EventBus;
import app.events.UiEventListener;
import app.member.model.BaseResponse;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureAutoCompleteTextView;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.R;

public class CTForgotPasswordActivity extends BaseAnimatedActivity implements UiEventListener {

    public static final String DOMAIN_EXTRAS = "DOMAIN_EXTRAS";
    public static final String EMAIL_EXTRAS = "EMAIL_EXTRAS";

    private static final String TAG = CTForgotPasswordActivity.class.getSimpleName();

    /**
     * Carried in Message.arg1, not in what. A value of 0 means no message is sent, so both codes
     * must stay positive.
     */
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILURE = 2;

    private SecureAutoCompleteTextView emailField;
    private SecureEditText domainField;

    private Button okButton;
    private Button cancelButton;

    private View progressBar;

    /**
     * Blocks a second request while one is pending. It is cleared in onCreate, set in onClick, and
     * cleared again only by the two result runnables.
     */
    private boolean resetInProgress;

    /**
     * Created along with the activity. The no-argument Handler constructor binds to the creating
     * thread's Looper, the main thread for an activity, so its runnables may touch views.
     */
    private RecoveryHandler recoveryHandler = new RecoveryHandler();

    private void bindViews() {
        emailField = findViewById(R.id.email);
        domainField = findViewById(R.id.domain);
        okButton = findViewById(R.id.okButton);
        cancelButton = findViewById(R.id.cancelButton);
        progressBar = findViewById(R.id.sendProgressBar);
    }

    private void bindClickListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        setupEditorActionListener();
    }

    private void setupEditorActionListener() {
        domainField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The send key on the domain keyboard runs the same checks as tapping OK. Other
                // actions return false so the default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    okButton.performClick();
                    return true;
                }

                return false;
            }
        });
    }

    private void updateProgressVisibility() {
        // findViewById returns null when the layout has no sendProgressBar view, so the bar is
        // checked before use.
        if (progressBar != null) {
            progressBar.setVisibility(resetInProgress ? View.VISIBLE : View.GONE);
        }
    }

    private void prefillFromIntent() {
        String emailExtra = getIntent().getStringExtra(EMAIL_EXTRAS);
        String domainExtra = getIntent().getStringExtra(DOMAIN_EXTRAS);

        // Blank or whitespace-only extras are skipped so they do not overwrite the fields.
        if (emailExtra != null && !emailExtra.trim().isEmpty()) {
            emailField.setText(emailExtra);
        }

        if (domainExtra != null && !domainExtra.trim().isEmpty()) {
            domainField.setText(domainExtra);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    private void registerEvents(boolean register) {
        String[] events = {
            "EVENT_SEND_PASSWORD_RECOVERY_MAIL",
            "EVENT_SEND_PASSWORD_RECOVERY_MAIL_FAILED"
        };

        if (register) {
            EventBus.getInstance().addListeners(events, this);
        } else {
            EventBus.getInstance().removeListeners(events, this);
        }
    }

    /**
     * Checks the email before the domain and stops at the first problem, showing a single toast.
     * For example, an empty email together with a bad domain reports only the missing email.
     */
    private boolean validateInput() {
        String emailString = emailField.getText().toString().trim();
        String domainString = domainField.getText().toString().trim();

        if (emailString.isEmpty()) {
            Toast.makeText(this, R.string.pleaseProvideEmail, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!TextFormatUtils.isValidEmail(emailString)) {
            Toast.makeText(this, R.string.emailInvalid, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (domainString.isEmpty()) {
            Toast.makeText(this, R.string.domain_null, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!TextFormatUtils.isValidDomain(domainString)) {
            Toast.makeText(this, R.string.domainInvalid, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okButton:
                // Connectivity is checked before validation, so with no network the input is not
                // inspected at all.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.noNetworkConnection, Toast.LENGTH_LONG).show();
                    return;
                }

                if (validateInput()) {
                    // A second tap while a request is pending only shows a toast, and no new
                    // recovery request is dispatched.
                    if (resetInProgress) {
                        Toast.makeText(this, R.string.resetPasswordInProgress, Toast.LENGTH_SHORT).show();
                    } else {
                        resetInProgress = true;
                        updateProgressVisibility();

                        // The values are trimmed again here, so what is sent matches what
                        // validateInput checked.
                        TaskDispatcher.getInstance().sendPasswordRecoveryMail(
                            this,
                            domainField.getText().toString().trim(),
                            emailField.getText().toString().trim()
                        );
                    }
                }

                break;

            case R.id.cancelButton:
                finishWithAnimation(0, R.anim.screen_vertical_disappear);
                break;

            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        bindViews();
        bindClickListeners();
        prefillFromIntent();

        resetInProgress = false;
        registerEvents(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the bus's listener lists for both events.
        registerEvents(false);
    }

    @Override
    public void onResponse(String eventName, Object eventArg, Object externalEventArg) throws Exception {}

    @Override
    public void handleUIEvent(String eventName, Object eventData) {
        // The event is relayed through recoveryHandler so that the view work in the runnables runs
        // on the handler's Looper thread, not on the thread that delivered the event.
        Message msg = recoveryHandler.obtainMessage();
        // arg1 starts at 0 and stays 0 for any other event name; such messages are never sent.
        msg.arg1 = 0;

        switch (eventName) {
            case "EVENT_SEND_PASSWORD_RECOVERY_MAIL":
                msg.arg1 = MSG_SUCCESS;
                msg.obj = eventData;
                break;

            case "EVENT_SEND_PASSWORD_RECOVERY_MAIL_FAILED":
                msg.arg1 = MSG_FAILURE;
                msg.obj = eventData;
                break;

            default:
        }

        if (msg.arg1 > 0) {
            recoveryHandler.sendMessage(msg);
        }
    }

    /**
     * Handles the success event. A BaseResponse whose isSuccess is true closes the screen after a
     * toast; false shows its display error message; any other payload shows a generic server
     * error.
     */
    private class ServerResultRunnable implements Runnable {

        Object payload;

        ServerResultRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            // The flag is cleared before the payload is inspected, so the user can send again
            // after any outcome.
            resetInProgress = false;
            updateProgressVisibility();

            if (payload instanceof BaseResponse) {
                boolean userIdIsSet = ((BaseResponse) payload).isSuccess();

                if (userIdIsSet) {
                    Toast.makeText(CTForgotPasswordActivity.this, R.string.resetPasswordSuccessful, Toast.LENGTH_LONG).show();
                    finishWithAnimation(0, R.anim.screen_vertical_disappear);
                } else {
                    Toast.makeText(CTForgotPasswordActivity.this, ((BaseResponse) payload).getDisplayErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(CTForgotPasswordActivity.this, R.string.unknownServerErrorErrMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the failure event. The payload is shown only when it is a String; otherwise the
     * progress bar is just hidden.
     */
    private class ErrorMessageRunnable implements Runnable {

        Object message;

        ErrorMessageRunnable(Object message) {
            this.message = message;
        }

        @Override
        public void run() {
            resetInProgress = false;
            updateProgressVisibility();

            if (message instanceof String) {
                Toast.makeText(CTForgotPasswordActivity.this, ((String) message), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class RecoveryHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.arg1;

            if (what == MSG_SUCCESS) {
                // Each result is posted again with a 50 ms delay instead of being handled inside
                // handleMessage. The runnables are inner classes and read and update the
                // activity's fields.
                postDelayed(new ServerResultRunnable(msg.obj), 50);
            } else if (what == MSG_FAILURE) {
                postDelayed(new ErrorMessageRunnable(msg.obj), 50);
            }

            super.handleMessage(msg);
        }
    }
}
