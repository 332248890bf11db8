package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravenex.sl2_bb.R;

/**
 * This dialog fragment displays a warning before a conference participant is added
 */
public class AddConferenceParticipantWarningDialogFragment extends BaseWarningDialogFragment {

    public static final String TAG = AddConferenceParticipantWarningDialogFragment.class.getSimpleName();

    /**
     * Holds the conference name, not the finished text; onCreateView formats it into
     * addConferenceParticipantWarning.
     */
    private String message;

    /**
     * This interface allows a host context to respond to this dialog's button clicks
     */
    public interface WarningListener {

        /**
         * Called when the Add button is pressed, the user wishes to continue
         */
        void onAdd();

        /**
         * Called when the Cancel button is pressed, the user wishes to abort the process
         */
        void onCancel();
    }

    /**
     * The listener is the host activity, looked up at click time; if it does not implement
     * WarningListener, the click only dismisses.
     */
    @Override
    protected void onFirstButton() {
        if (getActivity() instanceof WarningListener) {
            ((WarningListener) getActivity()).onAdd();
        }
    }

    @Override
    protected void onSecondButton() {
        if (getActivity() instanceof WarningListener) {
            ((WarningListener) getActivity()).onCancel();
        }
    }

    /**
     * Constructs and returns a new {@link AddConferenceParticipantWarningDialogFragment} instance
     * @param conferenceName The name shown in the warning message
     * @return The new dialog instance
     */
    public static AddConferenceParticipantWarningDialogFragment newInstance(@NonNull String conferenceName) {
        AddConferenceParticipantWarningDialogFragment dialog = new AddConferenceParticipantWarningDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, conferenceName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey(MESSAGE_KEY)) {
            this.message = bundle.getString(MESSAGE_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View dialogView = inflater.inflate(R.layout.warning_dialog_layout, null);
        setupView(dialogView);
        // If the argument was missing, message is null and the %s formatting renders it as the
        // text "null".
        setMessage(getString(R.string.addConferenceParticipantWarning, this.message));
        // Add is the first button and Cancel the second; setupView keeps the third hidden.
        setFirstButton(R.string.add);
        setSecondButton(R.string.cancel);
        return dialogView;
    }
}
