/*
 * Warns about a notification alert setting problem and offers to open the matching system
 * notification settings. newInstance resolves the message text with the given context and stores
 * it, together with the NotificationAlertSettings, in the arguments. onAttach reads both back and
 * onCreateView fills the shared warning layout. The first button starts the settings intent built
 * for that issue.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravenex.secureline.ui.controller.manager.alert.NotificationAlertSettings;
import com.dravenex.secureline.ui.controller.manager.alert.NotificationChannels;
import com.dravenex.sl2_bb.R;

public class NotificationChannelIssuesWarningDialog extends BaseWarningDialogFragment implements View.OnClickListener {

    public static final String TAG = NotificationChannelIssuesWarningDialog.class.getName();

    private static final String NOTIFICATION_ISSUE_KEY = "NOTIFICATION_ISSUE_EXTRA";

    private String message;
    private NotificationAlertSettings notificationIssue;

    /**
     * The message is resolved here, so it reflects the context passed at creation, not the one the
     * dialog later attaches to.
     */
    public static NotificationChannelIssuesWarningDialog newInstance(Context context, @NonNull NotificationAlertSettings notificationIssue) {
        NotificationChannelIssuesWarningDialog notificationInstance = new NotificationChannelIssuesWarningDialog();
        Bundle args = new Bundle();
        args.putString("MESSAGE_DIALOG_EXTRA", notificationIssue.getAlertMessage(context));
        args.putSerializable(NOTIFICATION_ISSUE_KEY, notificationIssue);
        notificationInstance.setArguments(args);

        return notificationInstance;
    }

    @Override
    protected void onFirstButton() {
        // Builds the intent from notificationIssue as restored in onAttach.
        startActivity(NotificationChannels.getNotificationSettingsIntent(getHostContext(), notificationIssue));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("MESSAGE_DIALOG_EXTRA")) {
                message = args.getString("MESSAGE_DIALOG_EXTRA");
            }
            if (args.containsKey(NOTIFICATION_ISSUE_KEY)) {
                notificationIssue = (NotificationAlertSettings) args.getSerializable(NOTIFICATION_ISSUE_KEY);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.warning_dialog_layout, null);

        setupView(view);
        setMessage(message);
        setFirstButton(R.string.goToAppSettings);
        // Only the first button has a handler in this class; the second is labelled ignore.
        setSecondButton(R.string.ignore);

        return view;
    }

}
