/*
 * Collects an email, a new password with its confirmation, and an SMS code for a password reset.
 * The email and an optional domain can be pre-filled from intent extras. onCreate binds the views,
 * wires this activity as listener for four controls, and only then reads the extras, because
 * reading them writes into the bound email field. OK runs validateInputs, which stops at the first
 * failing field and shows its message as a toast. When every check passes, OK shows a toast and
 * closes with the vertical-disappear animation, as Cancel and Back do. handleUIEvent forwards a
 * message to the handler only when arg1 is positive. Its switch has only a default branch, so arg1
 * stays 0.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.events.UiEventListener;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureAutoCompleteTextView;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.R;

public class CTResetPasswordActivity extends BaseAnimatedActivity implements UiEventListener {
	private static final String TAG = CTResetPasswordActivity.class.getSimpleName();
	/**
	 * Callers put the email and domain into the launch intent under these two keys, and
	 * readIntentExtras reads them back.
	 */
	public static final String EMAIL_EXTRA_KEY = "EMAIL_EXTRAS";
	public static final String DOMAIN_EXTRA_KEY = "DOMAIN_EXTRAS";

	private SecureEditText newPasswordField, confirmPasswordField;
	private ImageView passwordToggle;
	private SecureAutoCompleteTextView emailField;
	private SecureEditText smsCodeField;
	private Button okButton, cancelButton, resendSmsButton;
    /**
     * Starts false, matching the masked state the password field is shown in, and
     * togglePasswordVisibility flips it.
     */
    private boolean passwordVisible = false;
	/**
	 * Stays null unless a non-blank domain extra arrives. While it is null, validateInputs skips
	 * both domain checks.
	 */
	private String domain;
    public class ResetPasswordHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
		}
	};
	/**
	 * handleUIEvent calls handleMessage directly instead of sending the message, so it runs on the
	 * caller's thread.
	 */
	private ResetPasswordHandler handler=new ResetPasswordHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		bindViews();
		setClickListeners();
		readIntentExtras();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Makes the email field editable with white text again. It runs when no email was passed in or
	 * when the entered email fails a check.
	 */
	private void resetEmailField() {
		emailField.setEnabled(true);
		emailField.setTextColor(ContextCompat.getColor(this, R.color.white));
	}

	private void bindViews() {
		emailField = (SecureAutoCompleteTextView) findViewById(R.id.email);
		newPasswordField = (SecureEditText) findViewById(R.id.newPassword);
		confirmPasswordField = (SecureEditText) findViewById(R.id.confirmPassword);
		smsCodeField = (SecureEditText) findViewById(R.id.smsCode);
		okButton = (Button) findViewById(R.id.okButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		passwordToggle = (ImageView)findViewById(R.id.hideShowPassword);
		resendSmsButton = (Button)findViewById(R.id.resendSmsButton);
	}

	private void readIntentExtras() {
		String email = getIntent().getStringExtra(EMAIL_EXTRA_KEY);
		String domain = getIntent().getStringExtra(DOMAIN_EXTRA_KEY);
		// A null or whitespace-only extra leaves the field for the user to fill in; any other
		// value is shown as given.
		if(email == null || email.trim().isEmpty()) {
            resetEmailField();
		} else  emailField.setText(email);
		if(domain != null && !domain.trim().isEmpty())  this.domain = domain;
	}

	private void togglePasswordVisibility() {
		// The selection is saved so the cursor or highlighted range can be put back after the
		// transformation method is swapped.
		int startSelection = newPasswordField.getSelectionStart();
		int endSelection = newPasswordField.getSelectionEnd();
		if(!passwordVisible) {
		  // Only the new-password field toggles; the confirmation field keeps whatever masking its
		  // layout gives it.
		  newPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		  passwordToggle.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.password_show));
		  passwordVisible=true;
		} else{
			newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
			passwordToggle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.password_hide));
			passwordVisible=false;
		}
        newPasswordField.setSelection(startSelection,endSelection);
	}

	private void setClickListeners() {
		passwordToggle.setOnClickListener(this);
		resendSmsButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cancelButton:
				finishWithAnimation(0,R.anim.screen_vertical_disappear);
				break;
			case R.id.okButton:
				// The screen closes only when every check passes; after a failure it stays open
				// with the message shown.
				if(validateInputs()) {
					Toast.makeText(this, "Under development", Toast.LENGTH_SHORT).show();
					finishWithAnimation(0,R.anim.screen_vertical_disappear);
				}
				break;
            case R.id.resendSmsButton:
				Toast.makeText(this, "Under development", Toast.LENGTH_SHORT).show();
                break;
			case R.id.hideShowPassword:
                togglePasswordVisibility();
                break;
		}
	}

	/**
	 * Values are trimmed before the checks, so "  secret " and "secret" count as equal passwords.
	 * The order is email, domain, new password, confirmation, SMS code and then the match. For
	 * example, with everything filled in but passwords "abc" and "abd", only the last check fails
	 * and passwordsAreDifferent is shown.
	 */
	private boolean validateInputs() {
		String email = emailField.getText().toString().trim();
		String newPassword = newPasswordField.getText().toString().trim();
        String confirmPassword = confirmPasswordField.getText().toString().trim();
		String smsCode = smsCodeField.getText().toString().trim();
		if(email.isEmpty()) {
			resetEmailField();
			Toast.makeText(this, R.string.pleaseProvideEmail, Toast.LENGTH_SHORT).show();
			return false;
		} else if (!TextFormatUtils.isValidEmail(email)) {
			resetEmailField();
			Toast.makeText(this, R.string.emailInvalid, Toast.LENGTH_SHORT).show();
			return false;
        } else if(domain!=null && domain.isEmpty()) {
            Toast.makeText(this, R.string.domain_null, Toast.LENGTH_SHORT).show();
            return false;
        } else if(domain!=null && !TextFormatUtils.isValidDomain(domain)) {
            Toast.makeText(this, R.string.domainInvalid, Toast.LENGTH_SHORT).show();
            return false;
		}else if(newPassword.isEmpty()) {
			Toast.makeText(this, R.string.pleaseProvideNewPassword, Toast.LENGTH_SHORT).show();
			return false;
		} else if(confirmPassword.isEmpty()) {
			Toast.makeText(this, R.string.pleaseProvideConfirmPassword, Toast.LENGTH_SHORT).show();
			return false;
		} else if(smsCode.isEmpty()) {
			Toast.makeText(this, R.string.pleaseProvideSmsCode, Toast.LENGTH_SHORT).show();
			return false;
		} else  if(!newPassword.equals(confirmPassword)) {
			Toast.makeText(this, R.string.passwordsAreDifferent, Toast.LENGTH_SHORT).show();
			return false;
		}
    	return true;
	}

	@Override
	public void onBackPressed() {
		finishWithAnimation(0,R.anim.screen_vertical_disappear);
	}

	@Override
	public void onResponse(String action, Object response, Object requestData) throws Exception {}

	@Override
	public void handleUIEvent(String event, Object payload) {
		// arg1 starts at 0 and is read below as the signal to pass the message on.
		Message handleMessage=new Message();
		handleMessage.arg1 = 0;
		switch (event) {
			default:
				break;
		}
		if(handleMessage.arg1 > 0) handler.handleMessage(handleMessage);
	}

}
