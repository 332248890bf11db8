package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

import java.util.List;

/**
 * Confirmation for removing several contacts from a group (or the last one, which deletes the
 * group). The host activity gets the answer with the ids the dialog was opened for.
 */
public class RemoveMultiAlertDialogFragment extends BaseRemoveAlertDialog {

    public static final String TAG = RemoveMultiAlertDialogFragment.class.getSimpleName();

    private static final String REMOVE_TYPE_EXTRA = "remove_type_extra";
    private static final String IDS_EXTRA = "ids_extra";

    public interface RemoveMultiAlertListener {
        void onRemoveMultiConfirmed(RemoveType removeType, @Nullable long[] ids);

        void onRemoveCancelled(RemoveType removeType);
    }

    private RemoveMultiAlertListener listener;
    @Nullable
    private long[] ids;

    public static RemoveMultiAlertDialogFragment newInstance(RemoveType removeType) {
        return newContactsInstance(removeType, null);
    }

    public static RemoveMultiAlertDialogFragment newLastContactInstance(RemoveType removeType) {
        return newContactsInstance(removeType, null);
    }

    public static RemoveMultiAlertDialogFragment newInstanceForIds(RemoveType removeType, @Nullable List<Long> ids) {
        return newContactsInstance(removeType, ids);
    }

    public static RemoveMultiAlertDialogFragment newContactsInstance(RemoveType removeType, @Nullable List<Long> ids) {
        RemoveMultiAlertDialogFragment dialog = new RemoveMultiAlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt(REMOVE_TYPE_EXTRA, removeType.ordinal());
        if (ids != null) {
            long[] array = new long[ids.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = ids.get(i);
            }
            args.putLongArray(IDS_EXTRA, array);
        }
        putPlural(args, ids != null && ids.size() > 1);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void readArguments(@NonNull Bundle arguments) {
        removeType = RemoveType.values()[arguments.getInt(REMOVE_TYPE_EXTRA)];
        ids = arguments.getLongArray(IDS_EXTRA);
        readPluralExtra(arguments);
    }

    @Override
    protected void attachListener(Activity activity) throws ClassCastException {
        listener = (RemoveMultiAlertListener) activity;
    }

    @Override
    protected void onCleanup() {
        listener = null;
    }

    @Override
    protected void setupButtons(SecureTextView confirmButton, SecureTextView cancelButton, SecureTextView thirdButton, SecureTextView fourthButton) {
        confirmButton.setText(R.string.ok);
        cancelButton.setText(R.string.cancel);
        confirmButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRemoveMultiConfirmed(removeType, ids);
            }
            dismiss();
        });
        cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRemoveCancelled(removeType);
            }
            dismiss();
        });
        thirdButton.setVisibility(View.GONE);
        fourthButton.setVisibility(View.GONE);
    }
}
