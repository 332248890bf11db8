package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dravenex.sl2_bb.R;

/**
 * Asks whether to leave the share screen; the host activity is told when the user leaves or
 * stays.
 */
public class ShareLeaveAlertDialogFragment extends DialogFragment {

    public static final String LEAVE_ALERT_TAG = ShareLeaveAlertDialogFragment.class.getSimpleName();

    public interface LeaveListener {
        void onLeave();

        default void onDismiss() {
        }
    }

    private LeaveListener listener;

    public static ShareLeaveAlertDialogFragment newInstance() {
        return new ShareLeaveAlertDialogFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (LeaveListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.shareLeaveAlertMessage)
                .setPositiveButton(R.string.shareLeaveAlertLeave, (dialog, which) -> {
                    if (listener != null) {
                        listener.onLeave();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
