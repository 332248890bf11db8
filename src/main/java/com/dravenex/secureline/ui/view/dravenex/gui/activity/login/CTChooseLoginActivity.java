/*
 * Deprecated screen that shows two sign-in choices from the ct_choose_sign_type layout: a PIN
 * code, or staying signed in with the password. Both buttons route through the shared onClick, but
 * their handlers have empty bodies, so tapping either one changes nothing. The activity also
 * inflates a welcome menu whose settings item is consumed without any action.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.login;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.sl2_bb.R;

@Deprecated
public class CTChooseLoginActivity extends ScreenActivity {

    private static final String TAG = CTChooseLoginActivity.class.getSimpleName();

    private Button pinCodeButton;
    private Button keepSignInButton;
    private SecureEditText inputField;

    private void onPinCodeClick() {
    }

    private void onKeepSignWithPasswordClick() {
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall to the empty default and are ignored.
        switch (v.getId()) {
            case R.id.btnPinCode:
                onPinCodeClick();
                break;
            case R.id.btnKeepSignWithPassword:
                onKeepSignWithPasswordClick();
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_choose_sign_type);

        pinCodeButton = findViewById(R.id.btnPinCode);
        keepSignInButton = findViewById(R.id.btnKeepSignWithPassword);

        pinCodeButton.setOnClickListener(this);
        keepSignInButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ct__welcome, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true marks the settings item as handled even though nothing happens; every
            // other item goes to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(String eventName, Object eventArg, Object externalEventArg) throws Exception {}
}
