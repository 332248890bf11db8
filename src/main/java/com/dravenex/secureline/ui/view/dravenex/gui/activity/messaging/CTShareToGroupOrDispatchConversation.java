/*
 * Selects contacts for a new group or dispatch conversation into which a ShareParcel is shared.
 * The screen code picks the title, and a description of the parcel is shown with its share button
 * hidden. Conversation-creation events arrive on a worker thread and are posted to the UI thread.
 * On success every parcel item is shared into the new conversation before it is opened. On
 * failure, progress is hidden and any message text is shown.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.CTSelectContactsActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.ShareLeaveAlertDialogFragment;
import com.dravenex.sl2_bb.R;

@Deprecated
public class CTShareToGroupOrDispatchConversation extends CTSelectContactsActivity implements ShareLeaveAlertDialogFragment.LeaveListener {
    public static final String EXTRA_SHARE_PARCEL = "SHARE_PARCEL_EXTRA";

    /**
     * Screen codes matched in configureForScreen and, for the group case, in onConversationCreated
     * to show the success toast.
     */
    public static final int REQUEST_CODE_GROUP = 200;
    public static final int REQUEST_CODE_DISPATCH = 202;

    private CTShareDialogActivity.ShareParcel shareParcel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shareParcel = (CTShareDialogActivity.ShareParcel) getIntent().getSerializableExtra(EXTRA_SHARE_PARCEL);
        isNewScreen = false;

        // Passing false hides the description's own share button, since this screen creates the
        // conversation through the base selection flow.
        CTShareToContactActivity.addDescription(this, findViewById(R.id.shareDescriptionContainer), shareParcel, false);
    }

    @Override
    protected void configureForScreen(int screen) {
        super.configureForScreen(screen);

        switch (screen) {
            case REQUEST_CODE_GROUP:
                titleView.setText(R.string.shareToGroup);
                break;
            case REQUEST_CODE_DISPATCH:
                titleView.setText(R.string.shareToDispatch);
                break;
        }
    }

    @Override
    @WorkerThread
    public void handleUIEvent(String eventName, Object data) {
        // Events other than the two creation results are ignored here.
        switch (eventName) {
            case "EVENT_CONVERSATION_CREATED":
                postResult(this::onConversationCreated, data);
                break;

            case "EVENT_CONVERSATION_CREATED_FAILURE":
                postResult(this::onConversationCreateFailed, data);
                break;
        }
    }

    @UiThread
    private void onConversationCreated(@Nullable Object data) {
        // The result may arrive after the screen has started finishing, in which case it is
        // dropped.
        if (isFinishing()) {
            return;
        }

        Long newConversationId = null;

        // Only a positive Long counts as a created conversation; null, another type or 0 takes the
        // failure branch.
        if (data instanceof Long) {
            newConversationId = (Long) data;
        }

        if (newConversationId != null && newConversationId > 0) {
            if (screenState == REQUEST_CODE_GROUP) {
                Toast.makeText(this, getString(R.string.chatCreatedSuccessfully), Toast.LENGTH_SHORT).show();
            }
            // Items are shared before the conversation is opened, using this screen's ownerId.
            CTShareActivity.shareAll(shareParcel, this, newConversationId, this.ownerId);

            openConversation(newConversationId);
        } else {
            hideProgress();
            Toast.makeText(this, getString(R.string.groupWasntCreated), Toast.LENGTH_SHORT).show();
        }
    }

    @UiThread
    private void onConversationCreateFailed(@Nullable Object message) {
        if (isFinishing()) {
            return;
        }

        // Only String payloads are shown; anything else only hides the progress.
        if (message instanceof String) {
            Toast.makeText(this, (String) message, Toast.LENGTH_SHORT).show();
        }

        hideProgress();
    }

    @Override
    public void onBackPressed() {
        CTShareDialogActivity.showLeaveAlert(this);
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onLeave() {
        finishWithAnimation(0, 0);
    }
}
