/*
 * Bottom sheet that shows the scheduled-message disclaimer and reports the user's answer to the
 * host activity through DisclaimerListener, if the activity implements it. OK passes the state of
 * the do-not-show checkbox and Cancel reports a cancel, and both then dismiss. Outside touches and
 * cancelling cannot close the sheet.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog.scheduled_msg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravenex.sl2_bb.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ScheduledMessageDisclaimerBottomDialog extends BottomSheetDialogFragment {

    public static final String TAG = ScheduledMessageDisclaimerBottomDialog.class.getName();

    private CheckBox checkBox;
    public static ScheduledMessageDisclaimerBottomDialog newInstance() {
        return new ScheduledMessageDisclaimerBottomDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the root gets no layout params from a container.
        View root = inflater.inflate(R.layout.dialog_scheduled_msg_disclaimer, null);
        checkBox = root.findViewById(R.id.doNotShowCheckBox);
        root.findViewById(R.id.ok).setOnClickListener(view -> {
            // An activity without DisclaimerListener gets no callback, but the sheet still
            // dismisses.
            if (getActivity() instanceof DisclaimerListener) {
                ((DisclaimerListener) getActivity()).onConfirm(checkBox.isChecked());
            }

            dismiss();
        });

        root.findViewById(R.id.cancel).setOnClickListener((view -> {
            if (getActivity() instanceof DisclaimerListener) {
                ((DisclaimerListener) getActivity()).onCancel();
            }

            dismiss();
        }));

        // The DialogFragment has already created its dialog by the time onCreateView runs, so
        // getDialog() can be configured here.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Consume every key event so the dialog can only be closed by its buttons
        getDialog().setOnKeyListener((dialog, keyCode, event) -> true);

        return root;
    }

    public interface DisclaimerListener {
        void onConfirm(boolean doNotShowMore);
       void onCancel();

    }
}
