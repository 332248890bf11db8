/*
 * Shares a ShareParcel with a contact chosen in the inherited new-message picker, running in
 * non-secure mode. Each parcel item becomes a PendingMessage: files whose getFile result exists
 * become FILE messages and text items become IP messages. A description row with a share button is
 * added above the list. The share button calls the inherited sendMessage when the network is
 * available, and Back raises the shared leave confirmation, which finishes through onLeave.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.contacts.model2.MessageType;
import app.common.util.NetworkUtil;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.CTNewMessageOrCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.ShareLeaveAlertDialogFragment;
import com.dravenex.sl2_bb.R;

import java.io.File;
import java.util.ArrayList;

public class CTShareToContactActivity extends CTNewMessageOrCallActivity implements ShareLeaveAlertDialogFragment.LeaveListener {
    public static final String EXTRA_SHARE_PARCEL = "SHARE_PARCEL_EXTRA";

    private CTShareDialogActivity.ShareParcel shareParcel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the extra is absent, pendingMessages is left as it was.
        shareParcel = (CTShareDialogActivity.ShareParcel) getIntent().getSerializableExtra(EXTRA_SHARE_PARCEL);
        secureMode = false;

        if (shareParcel != null) {
            pendingMessages = new ArrayList<>();

            for (CTShareDialogActivity.ShareItem item : shareParcel.getItems()) {
                PendingMessage pendingMessage = new PendingMessage();

                if (item.isFile()) {
                    File file = item.getFile();
                    // A missing file is skipped with a toast; the remaining items are still
                    // queued.
                    if (file != null && file.exists()) {
                        pendingMessage.file = file;
                        pendingMessage.type = MessageType.FILE;
                        // Temporary items are sent as urgent, and copied items, the ones imported
                        // into the cache, are removed after sending.
                        pendingMessage.urgent = item.isTemporary();
                        pendingMessage.removeAfterSend = item.isCopied();
                    } else {
                        Toast.makeText(this, R.string.fileLoadingError, Toast.LENGTH_SHORT).show();
                        continue;
                    }
                } else {
                    // A null text becomes the literal string "null".
                    pendingMessage.text = item.getTextOrNullString();
                    pendingMessage.type = MessageType.IP;
                }
                pendingMessages.add(pendingMessage);
            }
        }

        setupViews();
    }

    private void setupViews() {
        // The regular send layout is hidden; the share button in the description row takes its
        // place.
        sendLayout.setVisibility(View.GONE);

        // A description is added when a single pendingMessage is set or when the list is
        // non-empty.
        if (pendingMessage == null) {
            if (pendingMessages != null && pendingMessages.size() > 0) {
                addDescription(this, findViewById(R.id.sendMessageContainer), shareParcel, true);
            }
        } else {
            addDescription(this, findViewById(R.id.sendMessageContainer), shareParcel, true);
        }

        // Looked up after addDescription because buttonShare lives in the inflated description
        // row.
        sendButton = findViewById(R.id.buttonShare);
        sendButtonText = findViewById(R.id.textButtonShare);
        if (sendButton != null) {
            sendButton.setOnClickListener(this);
        }
    }

    /**
     * Also usable on an existing container. The share button is hidden when showShareButton is
     * false, as on the group and dispatch screen.
     */
    public static void bindDescription(Activity activity, View container, CTShareDialogActivity.ShareParcel shareParcel, boolean showShareButton) {
        ((SecureTextView) container.findViewById(R.id.textDescriptionShare)).setText(shareParcel.getDescription(activity));
        container.findViewById(R.id.buttonShare).setVisibility(showShareButton ? View.VISIBLE : View.GONE);
    }

    public static void addDescription(Activity activity, ViewGroup root, CTShareDialogActivity.ShareParcel shareParcel, boolean showShareButton) {
        // Inflated with attachToRoot false so that root's layout params apply, then added
        // explicitly.
        View container = activity.getLayoutInflater().inflate(R.layout.share_description_container, root, false);
        bindDescription(activity, container, shareParcel, showShareButton);
        root.addView(container);
    }

    @Override
    protected void configureTitle() {
        SecureTextView header = (SecureTextView) findViewById(com.solmetro.gd.R.id.title);
        header.setText(R.string.sharePersonally);
    }

    @Override
    protected void showSendLayout() {
        // _NA_
    }

    @Override
    public void onBackPressed() {
        CTShareDialogActivity.showLeaveAlert(this);
    }

    @Override
    public void onClick(final View view) {
        // The base handler runs first for every click; only buttonShare then starts sending.
        super.onClick(view);
        if (view.getId() == R.id.buttonShare) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                sendMessage();
            } else {
                Toast.makeText(this, R.string.noNetworkConnection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onLeave() {
        finishWithAnimation(0, 0);
    }
}
