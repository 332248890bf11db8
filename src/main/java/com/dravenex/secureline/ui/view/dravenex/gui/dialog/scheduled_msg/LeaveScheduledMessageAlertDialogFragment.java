/*
 * Confirmation dialog that asks whether to stay or leave while working on a scheduled message,
 * built on BaseRemoveAlertDialog. newInstance() stores the remove type's ordinal and a non-plural
 * flag in the arguments, and readArguments() turns them back into removeType. setupButtons() wires
 * two buttons to the host activity's LeaveListener, which attachListener() obtains by casting the
 * activity.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog.scheduled_msg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.BaseRemoveAlertDialog;
import com.dravenex.sl2_bb.R;

public class LeaveScheduledMessageAlertDialogFragment extends BaseRemoveAlertDialog {
    public static final String TAG = LeaveScheduledMessageAlertDialogFragment.class.getSimpleName();

    private static final String TARGET_DIALOG_EXTRA = "target_dialog_extra";

    LeaveListener listener;

    public static LeaveScheduledMessageAlertDialogFragment newInstance() {
        LeaveScheduledMessageAlertDialogFragment fragment = new LeaveScheduledMessageAlertDialogFragment();

        Bundle args = new Bundle();
        // The enum is stored by its ordinal and mapped back through values(), so reordering
        // RemoveType constants changes what a saved ordinal means.
        args.putInt(TARGET_DIALOG_EXTRA, RemoveType.LEAVE_SCHEDULED_MESSAGE.ordinal());
        putPlural(args, false);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void readArguments(@NonNull Bundle arguments) {
        if (arguments.containsKey(TARGET_DIALOG_EXTRA)) {
            // If the key is absent, removeType is left unchanged.
            removeType = RemoveType.values()[arguments.getInt(TARGET_DIALOG_EXTRA)];
        }

        readPluralExtra(arguments);
    }

    @Override
    protected void onCleanup() {
        listener = null;
    }

    @Override
    protected void setupButtons(final SecureTextView firstButton, final SecureTextView secondButton, SecureTextView thirdButton, SecureTextView fourthButton) {
        firstButton.setText(R.string.stay);
        firstButton.setOnClickListener(v -> {
            // The listener is called before dismiss(), so the activity gets the choice while the
            // dialog is still showing.
            listener.onStay();
            dismiss();
        });

        secondButton.setText(R.string.leave);
        secondButton.setOnClickListener(v -> {
            listener.onLeave();
            dismiss();
        });

        // Only two choices are offered: the third button is hidden, and the fourth is left as the
        // base class set it.
        thirdButton.setVisibility(View.GONE);
    }

    @Override
    protected void attachListener(Activity activity) {
        // The host activity must implement LeaveListener; any other activity fails this cast with
        // ClassCastException.
        listener = (LeaveListener) activity;
    }

    public interface LeaveListener {
        void onStay();

        void onLeave();
    }
}
