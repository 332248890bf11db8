/*
 * Reuses the new-message contact picker, in non-secure mode, to share plain text with a standard
 * contact. The text from TEXT_TO_SHARE_TO_STANDARD is stored as an IP-type pending message. The
 * Done button calls the inherited sendMessage when the network is available. sendPendingMessage is
 * overridden to open the conversation with the text filled in and then finish, without sending it
 * here.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.contacts.model2.MessageType;
import app.common.util.NetworkUtil;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.EditTextEmoji;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.CTNewMessageOrCallActivity;
import com.dravenex.sl2_bb.R;

public class CTShareTextToStandardContactActivity extends CTNewMessageOrCallActivity {
    public static final String EXTRA_TEXT_TO_SHARE = "TEXT_TO_SHARE_TO_STANDARD";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String textToShare = getIntent().getStringExtra(EXTRA_TEXT_TO_SHARE);
        secureMode = false;
        // Null or empty text leaves pendingMessage unset.
        if (textToShare != null && !textToShare.isEmpty()) {
            pendingMessage = new PendingMessage();
            pendingMessage.text = textToShare;
            pendingMessage.type = MessageType.IP;
        }
        setupViews();
    }

    private void setupViews() {
        View doneButton = findViewById(R.id.buttonDone);
        doneButton.setOnClickListener(this::onDoneClicked);
        doneButton.setVisibility(View.VISIBLE);
        SecureTextView header = findViewById(com.solmetro.gd.R.id.title);
        header.setText(R.string.shareOptionHeader);
        EditTextEmoji editTextEmoji = findViewById(R.id.enterUserIdentificationField);
        editTextEmoji.setHint(R.string.searchOrPhoneNumber);
        // The send layout stays hidden because showSendLayout is overridden to do nothing.
        hideSendLayout();
    }

    private void onDoneClicked(@NonNull View view) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            sendMessage();
        } else {
            Toast.makeText(this, R.string.noNetworkConnection, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void showSendLayout() {
        // _NA_
    }

    @Override
    protected void configureTitle() {
        SecureTextView header = findViewById(com.solmetro.gd.R.id.title);
        header.setText(R.string.sharePersonally);
    }

    @Override
    protected void sendPendingMessage(long ownerId, PendingMessage pendingMessage, boolean conversationExists) {
        // The shared text goes to the conversation screen for the chosen owner instead of being
        // sent from here; this screen then finishes with a vertical disappear animation.
        startActivity(ScreenIntents.conversationWithSharedTextIntent(this, ownerId, true, false, 0L, pendingMessage.text));
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }
}
