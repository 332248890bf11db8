/*
 * Bottom sheet listing new-conversation types for scheduled messages. Each option tap puts a fixed
 * number into an Intent under SELECTED_OPTION_VALUE_RESULT and passes it to the target fragment's
 * onActivityResult with RESULT_OK and the target request code, then dismisses. Cancel dismisses
 * without a result. Without a target fragment, the choice is only logged and dropped.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog.scheduled_msg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.log.Logger;

import com.dravenex.sl2_bb.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ScheduledMessageNewConversationBottomDialog extends BottomSheetDialogFragment {

    public static final String TAG = ScheduledMessageNewConversationBottomDialog.class.getName();

    public static final String SELECTED_OPTION_VALUE_RESULT = "SELECTED_OPTION_VALUE_RESULT";

    public static ScheduledMessageNewConversationBottomDialog newInstance() {
        return new ScheduledMessageNewConversationBottomDialog();
    }


    /**
     * For example, tapping the group row calls returnResult(1), so the target gets its request
     * code, RESULT_OK and an intent whose extra is 1.
     */
    private void returnResult(final int selectedOption) {
        Intent intent = new Intent();
        intent.putExtra(SELECTED_OPTION_VALUE_RESULT, selectedOption);
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        } else {
            Logger.debug(TAG, "TargetFragment is not provided. Nowhere to return result.");
        }
        dismiss();
    }

    private void bindOptions(View root) {
        // Option codes by row: dispatch 0, group 1, standard one-to-one 2, secure one-to-one 3.
        // The receiver must decode the same numbers.
        root.findViewById(R.id.dispatch).setOnClickListener(v -> returnResult(0));

        root.findViewById(R.id.group).setOnClickListener(v -> returnResult(1));

        root.findViewById(R.id.standardOneToOne).setOnClickListener(v -> returnResult(2));

        root.findViewById(R.id.secureOneToOne).setOnClickListener(v -> returnResult(3));

        root.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent; the bottom sheet hosts the returned view.
        View root = inflater.inflate(R.layout.dialog_scheduled_msg_new_conv, null);
        bindOptions(root);
        return root;
    }
}
