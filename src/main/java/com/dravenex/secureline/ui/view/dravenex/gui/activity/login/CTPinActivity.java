/*
 * Shows a PIN entry screen whose digits arrive through onDigitSelected from CT_Digit and are
 * appended to the PIN field. Touching the field hides the soft keyboard, so digits only come from
 * the digit callbacks. Enter and Cancel share this activity as click listener, but onClick has a
 * branch only for the cancel id, which clears the field. onResponse is empty, so the screen
 * ignores any response delivered to it.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.dravenex.secureline.ui.view.dravenex.component.CT_Digit;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.sl2_bb.R;

/**
 * Activity to allow the user to enter a PIN.
 */
@Deprecated
public class CTPinActivity extends ScreenActivity implements CT_Digit.DigitSelectionListener {
	private static final String TAG = CTPinActivity.class.getSimpleName();

	private SecureEditText pinField;
	private Button enterButton, cancelButton;

	@Override
	public void onResponse(String action, Object response, Object options) throws Exception {}

	/**
	 * Inserts at the current length, so each digit lands at the end whatever the cursor position.
	 * The null check skips input that arrives before onCreate has bound the field. The action
	 * argument plays no part in the insert.
	 */
	private void insertDigit(String number, String action) {
		if (pinField != null) {
			int position = pinField.length();
			Editable digit = pinField.getEditableText();
			digit.insert(position, number);
		}
	}

	private void clearPin() {
		pinField.setText("");
	}

	@SuppressWarnings("unused")
	private void openDashboard() {
		// Reuses the intent that launched this screen and only changes its target class, so its
		// extras go on to the dashboard.
		Intent intent = this.getIntent();
		intent.setClass(this, CTDashboardActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cancel_pin:
				clearPin();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_pin_screen);
		
		pinField = (SecureEditText)findViewById(R.id.pincode);
		enterButton = (Button)findViewById(R.id.enter_pin);
		cancelButton = (Button)findViewById(R.id.cancel_pin);
		
		enterButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		//such that the onscreen keyboard does not appear when inserting a pin
		pinField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    // The event goes to the view's own handler first, so the field still takes focus
			    // and places the cursor before the keyboard is hidden again.
			    v.onTouchEvent(event);           
			    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

			    if(imm != null) {
			        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			    }
			    return true; // Consume the event
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pin, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		// The settings item is reported as handled without doing anything. Every other item goes
		// to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDigitSelected(String action, String digit) {
		insertDigit(digit, action);
	}
}
