/*
 * Shows a transparent notice over the lock screen that names the caller of an incoming SIM call.
 * It offers no call controls. onCreate sets window features and flags, reads the caller name from
 * the launching intent, finds the views, wires clicks and fills in the text. Tapping the dismiss
 * label or anywhere on the root layout closes it.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.call;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.sl2_bb.R;

public class CTIncomingSimCallActivity extends ScreenActivity {
  public static final String EXTRA_CALLER_NAME = "CALLER_NAME";

  private String callerName;

  private SecureTextView callerNameView;
  private SecureTextView dismissView;

  private View rootLayout;

  /**
   * Events delivered to this screen are ignored.
   */
  @Override
  public void onResponse(String eventName, Object eventData, Object sender) throws Exception {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before content is set, so this call comes ahead of
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_incoming_sim_call_layout);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    getWindow()
        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    readCallerName();
    findViews();
    setClickListeners();

    this.callerNameView
        .setText(getString(R.string.simIncomingCallNotificationBody, this.callerName));
  }

  private void findViews() {
    this.callerNameView =
        findViewById(R.id.callerName);
    this.dismissView =
        findViewById(R.id.dismiss);
    this.rootLayout = findViewById(R.id.rootLayout);
  }

  /**
   * Holds null when the intent lacks the extra, and that null is then passed as the format
   * argument for the notice text.
   */
  private void readCallerName() {
    this.callerName =
        getIntent().getStringExtra(EXTRA_CALLER_NAME);
  }

  private void setClickListeners() {
    this.dismissView.setOnClickListener(this);
    this.rootLayout.setOnClickListener(this);
  }

  /**
   * The dismiss label and the root layout both close the screen, so a tap anywhere dismisses it.
   * Other ids are ignored.
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.dismiss:
      case R.id.rootLayout:
        finish();
        break;
      default:
        // do nothing
    }
  }
}
