/*
 * Toolbar layout with a back button and an icon that reflects the security status.
 */
package com.solmetro.launcher.bis.security_screen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.launcher.R;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.risk.RiskResources;

public class SecurityStatusToolbar extends LinearLayout {
  private ImageView statusIcon;

  public SecurityStatusToolbar(@NonNull Context context) {
    super(context);
  }

  public SecurityStatusToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public SecurityStatusToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The icon is looked up once inflation finishes, so setSecurityStatus works only after that
    // point; before it, statusIcon is null.
    statusIcon = findViewById(R.id.securityStatusIV);
  }

  public void setOnBackClickListener(@Nullable OnClickListener listener) {
    // The back button is looked up on each call, and passing null removes the click handler.
    View button = findViewById(R.id.backBtn);
    button.setOnClickListener(listener);
  }

  public void setSecurityStatus(@NonNull SecurityStatus status) {
    // RiskResources maps the status to a drawable, which is used as the icon's background.
    statusIcon.setBackgroundResource(RiskResources.getStatusIcon(status));
  }
}
