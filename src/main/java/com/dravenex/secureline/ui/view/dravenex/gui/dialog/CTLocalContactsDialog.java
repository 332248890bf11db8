/*
 * Shows a contact's numbers as a full-screen list dialog and reports the user's choice to the host
 * activity through ContactDialogActions. The contact, list type and voice flag travel in the
 * fragment arguments. onAttach reads them, picks which number list to show and takes the activity
 * as the callback target. onCreateView then builds one row per number under a name header. In the
 * call list type each row shows message, call and add buttons that route to the matching callback;
 * in the other types tapping the row reports it and closes the dialog. onDestroy and onDetach drop
 * the activity references, after which a click only logs a warning and dismisses.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.log.Logger;
import app.contacts.model2.ContactBean;
import app.events.UiEventListener;
import app.contacts.model3.ContactRecord;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.ContactUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

/**
 * CT Dialog - returns contact numbers to their respective callback methods based on
 * the button that was clicked
 */
public class CTLocalContactsDialog extends DialogFragment implements UiEventListener
{

    public static final String TAG = CTLocalContactsDialog.class.getSimpleName();

    /**
     * Implemented by the host activity, and used only when onAttach finds that the activity
     * implements it; for any tapped view onItemSelected is called before the other three.
     */
    public interface ContactDialogActions
    {
        void onItemSelected(ContactRecord item);
        void onMessageContact(ContactRecord item);
        void onCallContact(ContactRecord item);
        void onAddContact(ContactRecord item, boolean numbersInSec);
    }

    /**
     * These values are stored under INTENT_ARG_KEY. LIST_TYPE_MESSAGE lists phone numbers, while
     * LIST_TYPE_DEFAULT and LIST_TYPE_CALL list contact numbers, and only LIST_TYPE_CALL shows
     * per-row action buttons.
     */
    public static final int LIST_TYPE_DEFAULT = 1;
    public static final int LIST_TYPE_MESSAGE = 2;
    
    //-- Table <<GUI Widgets>>
    private View rootView;
    /**
     * These widget fields are reassigned for every row built in onCreateView, so after it returns
     * they point at the last row's views.
     */
    private LinearLayout itemsContainer;
    private LinearLayout clickableArea;
    private LinearLayout messageButton, callButton, addButton;
    private ImageView avatarView;
    private SecureTextView titleView, subTextView;
    
    
    //-- Table << Data >>
    private static final String CONTACT_LIST_ARG_KEY = "CONTACT_LIST_ARG";
    private static final String VOICE_ENABLED_ARG_KEY = "VOICE_IS_ENABLED_ARG";
    private static final String INTENT_ARG_KEY = "INTENT_ARG";
    
    public static final int LIST_TYPE_CALL = 3;
    
    
    private ContactBean contactList;
    /**
     * Left true when the arguments lack the key, as they do when the two-argument constructor is
     * used.
     */
    private boolean voiceEnabled;
    private int listType; //Either a default, message or call list
    private ArrayList<ContactRecord> items;
    /**
     * Holds the record tagged on the most recently clicked row or button.
     */
    private ContactRecord selectedItem;
    
    
    //-- Table << Event >>
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // Without a callback target the click cannot be reported, so the dialog just closes.
            // This happens after onDetach or onDestroy, or when the activity does not implement
            // ContactDialogActions.
            if(actions == null)
            {
                Logger.warn(TAG, "Local Contact Dialog has DialogActions = NULL");
                dismiss();
                return;
            }
            selectedItem  = (ContactRecord) v.getTag();
            if (v.getTag() instanceof ContactRecord) {
                actions.onItemSelected((ContactRecord) v.getTag());
            }

            // Only the call list type dispatches on which button was pressed; every other type
            // closes right after onItemSelected.
            if (listType == LIST_TYPE_CALL) {
                switch (v.getId()) {
                    case R.id.localContactCallBtn:
                        actions.onCallContact((ContactRecord) v.getTag());
                        dismiss();
                        break;

                    case R.id.localContactMessageBtn: {
                        actions.onMessageContact((ContactRecord) v.getTag());
                        dismiss();
                        break;
                    }

                    case R.id.localContactAddBtn: {
                        // Tells the activity whether the contact has more than one phone number:
                        // two numbers give true, while one number or a null list give false.
                        boolean numbersInSec = contactList.getPhoneNumbers() != null && contactList.getPhoneNumbers().size() > 1;
                        actions.onAddContact((ContactRecord) v.getTag(), numbersInSec);
                        dismiss();
                        break;
                    }
                }
            } else {
                    //-- hide dialog
                    dismiss();
            }
        }
    };
    
    
    //-- Table << Constructors >>

    @Deprecated
    public CTLocalContactsDialog(ContactBean contactAccount, int listType, boolean voiceIsEnabled) {
        // Inputs go into the arguments Bundle rather than fields so that they are still there when
        // the fragment is recreated through the no-argument constructor.
        Bundle args = new Bundle();
        args.putSerializable(CONTACT_LIST_ARG_KEY, contactAccount);
        args.putBoolean(VOICE_ENABLED_ARG_KEY, voiceIsEnabled);
        args.putInt(INTENT_ARG_KEY, listType);
        setArguments(args);
    }


    /**
     * Leaves out the voice flag, so onAttach falls back to voice enabled.
     */
    public CTLocalContactsDialog(ContactBean contactAccount, int listType) {
        Bundle args = new Bundle();
        args.putSerializable(CONTACT_LIST_ARG_KEY, contactAccount);
        args.putInt(INTENT_ARG_KEY, listType);
        setArguments(args);
    }

    public CTLocalContactsDialog() {
        //meant to be left empty( required by Android API )


    }
    private void configureWindow()
    {
        // Makes the dialog full-screen, untitled and transparent so the inflated layout supplies
        // all of the visuals. It runs from onCreateView, and requestFeature has to come before the
        // dialog's content is set.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCancelable(true);
    }
    private Context context;
    /**
     * Null until onAttach finds an activity that implements ContactDialogActions, and null again
     * after onDetach or onDestroy.
     */
    @Nullable private ContactDialogActions actions;
    //===========================
    //== Supper Class Overrides
    //===========================

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        //-- Retrieve arguments
        Bundle args = getArguments();
        // Set before the arguments are read, so a missing bundle leaves voice enabled.
        voiceEnabled = true;
        if(args != null)
        {
            contactList = (ContactBean) args.getSerializable(CONTACT_LIST_ARG_KEY);
            // A missing list type falls back to LIST_TYPE_DEFAULT, which lists contact numbers.
            listType = args.getInt(INTENT_ARG_KEY, LIST_TYPE_DEFAULT); //-- We read the list type

            // Expects the contact argument to be present, because both branches read their list
            // from it.
            if (listType == LIST_TYPE_MESSAGE)
            {
                items = contactList.getPhoneNumbers();
            }
            else //LIST TYPE DEFAULT or CALL
            {
                items = contactList.getContactNumbers();
            }
            voiceEnabled = args.getBoolean(VOICE_ENABLED_ARG_KEY, true);
        }


        // Kept for onCreateView, which needs it for the name-format preference and the phone
        // labels.
        this.context = activity;
        if(activity instanceof ContactDialogActions)
        {
            actions = (ContactDialogActions) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        configureWindow();
        rootView = inflater.inflate(R.layout.dialog_pick_layout, null);
        itemsContainer = rootView.findViewById(R.id.itemsContainer);
        //-- add a header with the actual contact name;
        View headerView = inflater.inflate(R.layout.dialog_header, null);
        SecureTextView headerTitle = headerView.findViewById(R.id.headerTitle);
        // The saved name-format preference picks the header text: FIRST_LAST uses the display
        // name, and any other format uses the alternative display name.
        if (ContactsNameFormat.loadSaved(context).equals(ContactsNameFormat.FIRST_LAST)) {
            headerTitle.setText(contactList.getDisplayName());
        } else {
            headerTitle.setText(contactList.getDisplayNameAltValue());
        }

        itemsContainer.addView(headerView);

        //-- populate items
        if (items != null && !items.isEmpty())
        {
            // A null or empty list leaves only the header in the dialog.
            for (ContactRecord item : items)
            {
                View contentView = inflater.inflate(R.layout.dialog_local_contact_item, null);

                //Content Area
                clickableArea  = contentView.findViewById(R.id.clickableArea);
                messageButton  = contentView.findViewById(R.id.localContactMessageBtn);
                callButton  = contentView.findViewById(R.id.localContactCallBtn);
                addButton  = contentView.findViewById(R.id.localContactAddBtn);
                // Buttons are shown only in the call list; the other types make the whole row
                // clickable instead.
                if (listType == LIST_TYPE_CALL) {
                    messageButton.setVisibility(View.VISIBLE);
                    callButton.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);
                } else {
                    messageButton.setVisibility(View.GONE);
                    callButton.setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                }

                avatarView = contentView.findViewById(R.id.itemAvatar);
                titleView  = contentView.findViewById(R.id.itemTitle);
                subTextView = contentView.findViewById(R.id.subText);

                //-------------------------------------
                //-- Configure Content Area; Channel
                //-------------------------------------
                String subtext = "";
                // Only phone-channel records are reformatted and given a label; other records show
                // their raw value with an empty subtext. The formatted value is written back into
                // the record, and that same record is what the click callbacks later receive.
                if (item.getChannel().equals(ContactRecord.Channel.Phone)) {
                    item.setValue(TextFormatUtils.formatPhoneNumber(item.getValue()));
                    String subTextType = item.getLabel();
                    subtext = ContactUtils.getPhoneLabel(context, subTextType);
                }


                ///AVATAR
                AvatarManager.getInstance().showUserAvatar(avatarView,
                        contactList.getRowId(), contactList.getThumbnail(),
                        contactList.getFirstName(),
                        contactList.getLastName(),
                        false,
                        ImageSize.CONTACT_ITEM);
                // Rows differ only in title and subtext, because the avatar above is drawn from
                // the contact and repeats on every row.
                titleView.setText(item.getValue());
                subTextView.setText(subtext);

                itemsContainer.addView(contentView);

                // The record is attached as the tag of each clickable view so the shared listener
                // can recover which number was chosen.
                if (listType == LIST_TYPE_CALL) {

                    messageButton.setOnClickListener(itemClickListener);
                    messageButton.setTag(item);

                    callButton.setOnClickListener(itemClickListener);
                    callButton.setTag(item);

                    addButton.setOnClickListener(itemClickListener);
                    addButton.setTag(item);

                } else {
                    //-- set tag
                    clickableArea.setTag(item);

                    //-- set click listener
                    clickableArea.setOnClickListener(itemClickListener);
                }

                // With voice off the call button stays visible but loses its listener, so tapping
                // it does nothing; outside the call list it never had a listener.
                if (!voiceEnabled) {
                    callButton.setOnClickListener(null);
                }

            }
        }

        //-- Return inflated root view
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both references are cleared here and in onDetach so the fragment stops holding the
        // activity.
        context = null;
        actions = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        actions = null;
    }

    @Override
    public void handleUIEvent(String s, Object o)
    {

    }

}
