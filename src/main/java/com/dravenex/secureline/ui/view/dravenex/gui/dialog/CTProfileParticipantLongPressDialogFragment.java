/*
 * Offers Message and/or Delete actions for a profile participant in a full-screen transparent
 * dialog, and forwards the tapped action to the host activity. newInstance packs the ids and two
 * flags into the arguments, and onAttach unpacks them into fields. onCreateView uses the flags to
 * pick the action list and inflates one row per action, tagging each row with its action's enum
 * ordinal. onClick turns the tag back into the action and calls the matching
 * ParticipantActionListener method when the host activity implements that interface. The dialog
 * dismisses after any tap, whether or not a listener was called.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

public class CTProfileParticipantLongPressDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String ARG_PARTICIPANT_ID = "PARTICIPANT_ID_LONG_EXTRA";
    private static final String ARG_MEMBER_ID = "MEMBER_ID_LONG_EXTRA";
    private static final String ARG_STANDARD_CONTACT_ID = "STANDARD_CONTACT_ID_LONG_EXTRA";
    private static final String ARG_FOREIGN_STANDARD_CONTACT = "FOREIGN_STANDARD_CONTACT_BOOLEAN_EXTRA";
    private static final String ARG_ALLOW_DELETE_OPTION = "ALLOW_DELETE_OPTION_BOOLEAN_EXTRA";

    public static final String TAG = CTProfileParticipantLongPressDialogFragment.class.getSimpleName();

    private long participantId;
    private long memberId;
    private long standardContactId;
    private boolean foreignStandardContact;
    private boolean allowDeleteOption;
    /**
     * Built in onCreateView from the two flags and read by addActions, so it is null until the
     * view is created.
     */
    private LongPressAction[] actions;

    /**
     * The host activity implements this. onClick checks for it with instanceof, so on a host
     * without it a tap only closes the dialog.
     */
    public interface ParticipantActionListener {
        void onDeleteParticipant(@Nullable Long participantId, long memberId, long standardContactId);

        void onMessageParticipant(@Nullable Long participantId, long memberId, long standardContactId);
    }

    /**
     * Each constant pairs an icon with a label. The constructor takes the icon first but assigns
     * both fields by name, so argument order matters when adding constants.
     */
    private enum LongPressAction {
        MESSAGE(R.drawable.ct_im_icon, R.string.message),
        DELETE(R.drawable.ct_cancel, R.string.delete);

        private final int labelRes;
        private final int iconRes;

        LongPressAction(int iconRes, int labelRes) {
            this.labelRes = labelRes;
            this.iconRes = iconRes;
        }

        @Nullable
        private Drawable loadIcon(@NonNull Context context) {
            return ContextCompat.getDrawable(context, iconRes);
        }

        private String loadLabel(@NonNull Context context) {
            return context.getString(labelRes);
        }
    }

    private void addActionItem(@NonNull LayoutInflater inflater, @NonNull LinearLayout container, @NonNull CTProfileParticipantLongPressDialogFragment.LongPressAction action) {
        View itemView = inflater.inflate(R.layout.dialog_pick_static_item, null);
        View clickableAreaView = itemView.findViewById(R.id.clickableArea);
        TextView nameTextView = (SecureTextView) itemView.findViewById(R.id.itemName);
        ImageView iconImageView = itemView.findViewById(R.id.itemIcon);

        // The ordinal is stored, not the row position. With only DELETE shown, its single row
        // carries tag 1, which onClick maps back to DELETE.
        clickableAreaView.setTag(action.ordinal());
        clickableAreaView.setOnClickListener(this);

        nameTextView.setText(action.loadLabel(nameTextView.getContext()));
        iconImageView.setImageDrawable(action.loadIcon(nameTextView.getContext()));
        // Only the clickable area is added to the container, and it is the view that carries the
        // tag and the listener.
        container.addView(clickableAreaView);
    }

    private void addActions(@NonNull LayoutInflater inflater, @NonNull LinearLayout container) {
        for (CTProfileParticipantLongPressDialogFragment.LongPressAction action : actions) {
            addActionItem(inflater, container, action);
        }
    }

    public static CTProfileParticipantLongPressDialogFragment newInstance(@Nullable Long participantId, long memberId, long standardContactId, boolean foreignStandardContact, boolean allowDeleteOption) {
        CTProfileParticipantLongPressDialogFragment longPressDialogFragment = new CTProfileParticipantLongPressDialogFragment();
        Bundle args = new Bundle();
        // A null participant id is left out of the bundle, so onAttach reads it back as -1 through
        // the default.
        if (participantId != null) {
            args.putLong(ARG_PARTICIPANT_ID, participantId);
        }
        args.putLong(ARG_MEMBER_ID, memberId);
        args.putLong(ARG_STANDARD_CONTACT_ID, standardContactId);
        args.putBoolean(ARG_FOREIGN_STANDARD_CONTACT, foreignStandardContact);
        args.putBoolean(ARG_ALLOW_DELETE_OPTION, allowDeleteOption);
        longPressDialogFragment.setArguments(args);

        return longPressDialogFragment;
    }

    private void configureWindow() {
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCancelable(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys fall back to -1 for the ids and false for the flags. -1 is what the
            // listener receives when no participant id was given.
            participantId = bundle.getLong(ARG_PARTICIPANT_ID, -1);
            memberId = bundle.getLong(ARG_MEMBER_ID, -1);
            standardContactId = bundle.getLong(ARG_STANDARD_CONTACT_ID, -1);
            foreignStandardContact = bundle.getBoolean(ARG_FOREIGN_STANDARD_CONTACT, false);
            allowDeleteOption = bundle.getBoolean(ARG_ALLOW_DELETE_OPTION, false);
        }
    }

    @Override
    public void onClick(View v) {
        // A view without an Integer tag skips the listener call but still reaches dismiss below.
        if (v.getTag() != null && v.getTag() instanceof Integer) {
            if (getActivity() instanceof CTProfileParticipantLongPressDialogFragment.ParticipantActionListener) {
                int actionValue = (Integer) v.getTag();
                // The ordinal written by addActionItem indexes values(). With MESSAGE at 0 and
                // DELETE at 1, a tag of 1 leads to onDeleteParticipant.
                CTProfileParticipantLongPressDialogFragment.LongPressAction action = CTProfileParticipantLongPressDialogFragment.LongPressAction.values()[actionValue];

                switch (action) {
                    case MESSAGE:
                        ((CTProfileParticipantLongPressDialogFragment.ParticipantActionListener) getActivity()).onMessageParticipant(participantId, memberId, standardContactId);
                        break;
                    case DELETE:
                        ((CTProfileParticipantLongPressDialogFragment.ParticipantActionListener) getActivity()).onDeleteParticipant(participantId, memberId, standardContactId);
                        break;
                }
            }
        }
        dismiss();
    }

    /**
     * Life cycle method onCreateView
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configureWindow();

        View rootView = inflater.inflate(R.layout.dialog_pick_layout, null);
        LinearLayout itemsLayout = rootView.findViewById(R.id.itemsContainer);

        // A foreign standard contact gets only Delete, whatever allowDeleteOption says.
        if (foreignStandardContact) {
            actions = new CTProfileParticipantLongPressDialogFragment.LongPressAction[]{
                    CTProfileParticipantLongPressDialogFragment.LongPressAction.DELETE
            };
        } else {
            // Otherwise Message always appears, and Delete is added second only when allowed. For
            // example, allowDeleteOption true gives rows Message and Delete with tags 0 and 1.
            actions = allowDeleteOption
                    ? new CTProfileParticipantLongPressDialogFragment.LongPressAction[]{CTProfileParticipantLongPressDialogFragment.LongPressAction.MESSAGE, CTProfileParticipantLongPressDialogFragment.LongPressAction.DELETE}
                    : new CTProfileParticipantLongPressDialogFragment.LongPressAction[]{CTProfileParticipantLongPressDialogFragment.LongPressAction.MESSAGE};
        }

        addActions(inflater, itemsLayout);

        return rootView;
    }
}
