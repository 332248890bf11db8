/*
 * Shows a full-screen pick list of actions for one recent call and reports the chosen action to
 * the host activity. newInstance packs the call id and the add-to-contacts flag into the
 * arguments. onAttach reads them back and keeps the activity as the listener when it implements
 * CallDeleteListener. onCreateView builds one row per action from the Action enum, tagging each
 * row with its Action. The one shared click listener dismisses the dialog and sends the call id to
 * onCall, onDeleteCall or onAddContact. The listener reference is dropped in onDetach and
 * onDestroy, and after that a tap only dismisses.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

public class CTRecentCallLongPressDialog extends DialogFragment {

    public static final String TAG = CTRecentCallLongPressDialog.class.getSimpleName();
    /**
     * Argument keys shared by newInstance and onAttach; if a key did not match, the value read
     * back would fall to its default (0 or false).
     */
    public static final String ARG_CALL_ID = "CALL_ID_ARGUMENT";
    public static final String ARG_ALLOW_ADDING_TO_CONTACTS = "ALLOW_ADDING_TO_CONTACTS";

    /**
     * Filled from the arguments in onAttach; the call id goes unchanged to whichever listener
     * method the tapped row selects.
     */
    private long callId;
    private boolean allowAddingToContacts;

    private Context attachedContext;

    /**
     * Set to the host activity when it implements CallDeleteListener, otherwise null; while it is
     * null, a row tap only closes the dialog.
     */
    private CallDeleteListener callDeleteListener;

    /**
     * Stores the values as fragment arguments rather than fields, so they come back when the
     * framework recreates the fragment; the flag decides whether the third row is built.
     */
    public static CTRecentCallLongPressDialog newInstance(long callId, boolean allowAddingToContacts) {
        CTRecentCallLongPressDialog fragment = new CTRecentCallLongPressDialog();

        Bundle args = new Bundle();
        args.putLong(ARG_CALL_ID, callId);
        args.putBoolean(ARG_ALLOW_ADDING_TO_CONTACTS, allowAddingToContacts);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stretches the window to fill the screen, drops the title bar and clears the background so
     * only the inflated layout shows. requestFeature works here because onCreateView runs this
     * before the fragment's view is put into the dialog. Back press and outside taps can cancel
     * this dialog.
     */
    private void configureWindow() {
        final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCancelable(true);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // Read here so callId and allowAddingToContacts are set before onCreateView decides which
        // rows to add; with no arguments they stay 0 and false.
        Bundle extras = getArguments();
        if (extras != null) {
            callId = extras.getLong(ARG_CALL_ID);
            allowAddingToContacts = extras.getBoolean(ARG_ALLOW_ADDING_TO_CONTACTS, false);
        }

        this.attachedContext = context;

        // A host that does not implement the interface leaves the listener null, so rows still
        // dismiss but report nothing.
        if (context instanceof CallDeleteListener)
            callDeleteListener = (CallDeleteListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configureWindow();

        View dialogPickLayout = inflater.inflate(R.layout.dialog_pick_layout, null);
        // Rows are added in a fixed order: call, delete, then add-to-contacts only when allowed.
        LinearLayout listOfItems = dialogPickLayout.findViewById(R.id.itemsContainer);

        // add call button
        {
            View itemView = inflater.inflate(R.layout.dialog_pick_static_item, null);
            View clickableArea = itemView.findViewById(R.id.clickableArea);
            ImageView itemIcon = itemView.findViewById(R.id.itemIcon);
            TextView itemTitle = (SecureTextView) itemView.findViewById(R.id.itemName);

            // Every row's clickable view has the same id, so this tag is how the shared listener
            // tells rows apart.
            clickableArea.setTag(Action.CALL);
            clickableArea.setOnClickListener(onClickListener);

            itemIcon.setImageResource(Action.CALL.getIconRes());
            itemTitle.setText(Action.CALL.getLabelRes());

            listOfItems.addView(clickableArea);
        }

        // add delete button
        {
            View itemView = inflater.inflate(R.layout.dialog_pick_static_item, null);
            View clickableArea = itemView.findViewById(R.id.clickableArea);
            ImageView itemIcon = itemView.findViewById(R.id.itemIcon);
            TextView itemTitle = (SecureTextView) itemView.findViewById(R.id.itemName);

            clickableArea.setTag(Action.DELETE);
            clickableArea.setOnClickListener(onClickListener);

            itemIcon.setImageResource(Action.DELETE.getIconRes());
            itemTitle.setText(Action.DELETE.getLabelRes());

            listOfItems.addView(clickableArea);
        }

        // add add-to-contacts button
        if (allowAddingToContacts) {
            // Built only when newInstance got true; with false the list ends after the delete row.
            View itemView = inflater.inflate(R.layout.dialog_pick_static_item, null);
            View clickableArea = itemView.findViewById(R.id.clickableArea);
            ImageView itemIcon = itemView.findViewById(R.id.itemIcon);
            TextView itemTitle = (SecureTextView) itemView.findViewById(R.id.itemName);

            clickableArea.setTag(Action.ADD_CONTACT);
            clickableArea.setOnClickListener(onClickListener);

            itemIcon.setImageResource(Action.ADD_CONTACT.getIconRes());
            itemTitle.setText(Action.ADD_CONTACT.getLabelRes());

            listOfItems.addView(itemView);
        }

        return dialogPickLayout;
    }

    /**
     * Dismisses first, so every tap closes the dialog even when there is no listener. It then
     * checks the view id and the Action tag to choose one listener method, passing callId; for
     * example, tapping the delete row calls onDeleteCall(callId).
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();

            if (callDeleteListener == null)
                return;

            switch (v.getId()) {
                case R.id.clickableArea:
                    if (v.getTag() instanceof Action) {
                        Action action = (Action) v.getTag();
                        switch (action) {
                            case CALL:
                                callDeleteListener.onCall(callId);
                                break;
                            case DELETE:
                                callDeleteListener.onDeleteCall(callId);
                                break;
                            case ADD_CONTACT:
                                callDeleteListener.onAddContact(callId);
                                break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The listener and context are cleared both here and in onDetach, so after either step the
     * dialog holds no reference to the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        attachedContext = null;
        callDeleteListener = null;
    }


    @Override
    public void onDetach() {
        super.onDetach();

        attachedContext = null;
        callDeleteListener = null;
    }

    /**
     * This enum stores info required to create long press actions
     */
    private enum Action {
        CALL(R.drawable.profile_call_btn, R.string.call),
        DELETE(R.drawable.ct_cancel, R.string.delete),
        ADD_CONTACT(R.drawable.add_contacts, R.string.addContact);

        /**
         * Fixed for each constant; onCreateView reads them through getIconRes and getLabelRes for
         * the row's icon and title.
         */
        @DrawableRes private int iconRes;
        @StringRes private int labelRes;

        Action(@DrawableRes int iconRes, @StringRes int labelRes) {
            this.iconRes   = iconRes;
            this.labelRes    = labelRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getLabelRes() {
            return labelRes;
        }
    }

    /**
     * Implemented by the host activity; each method receives the callId that was passed to
     * newInstance.
     */
    @SuppressWarnings("WeakerAccess")
    public interface CallDeleteListener {
        void onDeleteCall(long callId);
        void onCall(long callId);
        void onAddContact(long callId);
    }
}
