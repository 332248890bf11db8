package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.adapter.QuickResponseAdapter;
import app.data.manager.MessageRepository;

/**
 * Lists the member's canned replies (quick messages); the one picked goes to the host activity,
 * which sends it, or with REJECT_WITH_MESSAGE sends it while declining the call.
 */
public class QuickResponseAlertDialog extends DialogFragment {

    public static final String TAG = QuickResponseAlertDialog.class.getSimpleName();
    public static final String FRAGMENT_TAG = TAG;

    private static final String TYPE_EXTRA = "quick_response_type";
    private static final String MEMBER_ID_EXTRA = "member_id";

    public enum QuickResponseType {
        QUICK_RESPONSE, REJECT_WITH_MESSAGE
    }

    public interface QuickResponseListener {
        void onQuickResponseSelected(String message);

        /** The dialog closed without a pick (cancel button, back or outside touch). */
        default void onDismissed() {
        }
    }

    private QuickResponseListener listener;

    public static QuickResponseAlertDialog newInstance(QuickResponseType type, long memberId) {
        QuickResponseAlertDialog dialog = new QuickResponseAlertDialog();
        Bundle args = new Bundle();
        args.putInt(TYPE_EXTRA, type.ordinal());
        args.putLong(MEMBER_ID_EXTRA, memberId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (QuickResponseListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        QuickResponseAdapter adapter = new QuickResponseAdapter(item -> {
            if (listener != null) {
                listener.onQuickResponseSelected(item.getMessageText());
            }
            dismissAllowingStateLoss();
        });
        list.setAdapter(adapter);
        MessageRepository.getInstance().fetchQuickMessages(requireArguments().getLong(MEMBER_ID_EXTRA), messages -> {
            if (messages != null && isAdded()) {
                adapter.addItems(messages);
            }
        });
        return new AlertDialog.Builder(requireActivity())
                .setView(list)
                .setNegativeButton(android.R.string.cancel, (d, which) -> notifyDismissed())
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        notifyDismissed();
    }

    private void notifyDismissed() {
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
