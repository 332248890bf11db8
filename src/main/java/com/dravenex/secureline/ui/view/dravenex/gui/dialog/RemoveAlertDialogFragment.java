package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

/**
 * Confirmation for removing, deleting, leaving, closing or opening one item (or several, with the
 * plural text). The host activity gets the answer with the item id it was opened for.
 */
public class RemoveAlertDialogFragment extends BaseRemoveAlertDialog {

    public static final String TAG = RemoveAlertDialogFragment.class.getSimpleName();
    public static final String DIALOG_TAG = TAG;
    public static final String FRAGMENT_TAG = TAG;

    private static final String REMOVE_TYPE_EXTRA = "remove_type_extra";
    private static final String ITEM_ID_EXTRA = "item_id_extra";

    public interface RemoveAlertListener {
        void onRemoveConfirmed(RemoveType removeType, @Nullable Long itemId);

        void onRemoveCancelled(RemoveType removeType);
    }

    private RemoveAlertListener listener;
    @Nullable
    private Long itemId;

    public static RemoveAlertDialogFragment newInstance(RemoveType removeType, boolean plural) {
        return newInstance(removeType, null, plural);
    }

    public static RemoveAlertDialogFragment newInstance(RemoveType removeType, @Nullable Long itemId, boolean plural) {
        RemoveAlertDialogFragment dialog = new RemoveAlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt(REMOVE_TYPE_EXTRA, removeType.ordinal());
        if (itemId != null) {
            args.putLong(ITEM_ID_EXTRA, itemId);
        }
        putPlural(args, plural);
        dialog.setArguments(args);
        return dialog;
    }

    public static RemoveAlertDialogFragment newInstanceWithId(RemoveType removeType, @Nullable Long itemId, boolean plural) {
        return newInstance(removeType, itemId, plural);
    }

    public static RemoveAlertDialogFragment newInstanceForContact(RemoveType removeType, @Nullable Long contactId, boolean plural) {
        return newInstance(removeType, contactId, plural);
    }

    public static RemoveAlertDialogFragment createInstance(RemoveType removeType, boolean plural) {
        return newInstance(removeType, null, plural);
    }

    public static RemoveAlertDialogFragment createInstance(RemoveType removeType, @Nullable Long itemId, boolean plural) {
        return newInstance(removeType, itemId, plural);
    }

    @Override
    protected void readArguments(@NonNull Bundle arguments) {
        removeType = RemoveType.values()[arguments.getInt(REMOVE_TYPE_EXTRA)];
        itemId = arguments.containsKey(ITEM_ID_EXTRA) ? arguments.getLong(ITEM_ID_EXTRA) : null;
        readPluralExtra(arguments);
    }

    @Override
    protected void attachListener(Activity activity) throws ClassCastException {
        listener = (RemoveAlertListener) activity;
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
                listener.onRemoveConfirmed(removeType, itemId);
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
