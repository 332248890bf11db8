/*
 * Displays the privacy policy text with working links and a back button. onCreate inflates the
 * layout, finds the back button and content view, attaches the click listener and then loads the
 * text. The string resource passes through TextFormatUtils.rewriteLinkSchemes, is parsed as HTML
 * and gets AppUtils.SafeLinkMovementMethod so its links respond to taps. The back key and the back
 * button both close the screen with the vertical disappear animation.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;

import com.dravenex.secureline.ui.controller.manager.events.ConversationCallback;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.R;

public class SetPrivacyPoliceScreen extends BaseAnimatedActivity implements View.OnClickListener, ConversationCallback {

    private FrameLayout backButton;
    private SecureTextView privacyPolicyContent;

    private void initViews() {
        backButton = (FrameLayout) findViewById(R.id.buttonBack);
        privacyPolicyContent = (SecureTextView) findViewById(R.id.privacyPolicyContent);
    }

    private void loadPolicyText() {
        // Skipped when the layout lacks the content view, which leaves the screen without text.
        if (privacyPolicyContent != null) {
            String privacyPolicyText = getString(R.string.textPrivacyPolicyInfo);
            String transcriedPolicyText = TextFormatUtils.rewriteLinkSchemes(privacyPolicyText);

            privacyPolicyContent.setText(Html.fromHtml(transcriedPolicyText));
            // Without a movement method, a TextView shows HTML links but does not react when they
            // are tapped.
            privacyPolicyContent.setMovementMethod(AppUtils.SafeLinkMovementMethod.getInstance());
        }
    }

    private void registerClickListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonBack: {
                // Goes through onBackPressed, so the button and the back key share one exit path
                // and animation.
                onBackPressed();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_privacy_police_screen);
        initViews();
        registerClickListeners();
        loadPolicyText();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResponse(String eventType, Object objValue, Object feedback) throws Exception {
    }

}
