/*
 * Shows a full-screen picker listing recent call records, followed by two fixed entries for the
 * dial pad and for calling a contact. Every tap is forwarded to the host activity's
 * View.OnClickListener. newInstance stores a record count and a member id in the arguments,
 * onAttach reads them, and onCreateView asks CallRepository for that page of calls. When the
 * records arrive, the callback stores them and populateItems builds one row per record, then
 * appends the fixed entries. The host tells the choices apart by each view's tag: a CallRecord for
 * a call row, or DIAL_PAD_TAG or CALL_A_CONTACT_TAG for a fixed entry.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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

import app.data.manager.CallRepository;
import app.contacts.model2.CallRecord;
import app.contacts.model2.ContactBean;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class CTPickCallDialog extends DialogFragment
{

    /**
     * Tags of the two fixed entries; they are public so the host activity can compare the clicked
     * view's tag against them.
     */
    public static final String DIAL_PAD_TAG = "DIAL_PAD_TAG";
    public static final String CALL_A_CONTACT_TAG = "CALL_A_CONTACT_TAG";

    public static final String TAG = CTPickCallDialog.class.getSimpleName();

    //===========================
    //== Public Methods
    //===========================
    /**
     * Returns a new instance of the call dialog;
     */
    public static CTPickCallDialog newInstance(int callListCount, long relatedMemberId)
    {
        // Inputs go into the arguments so they survive recreation; onAttach substitutes 3 records
        // and member id 0 when the bundle lacks a key.
        CTPickCallDialog instance = new CTPickCallDialog();

        Bundle args = new Bundle();
        args.putInt(CALL_LIST_COUNT_ARG_KEY, callListCount);
        args.putLong(RELATED_MEMBER_ID, relatedMemberId);
        instance.setArguments(args);

        return instance;
    }

    //===========================
    //== Private Methods
    //===========================

    /**
     * Adds the dynamic item views to the dialog content area
     */

    private void addContactItems(LayoutInflater inflater, LinearLayout itemsContainer)
    {
        // The name format is read once per population and applied to every row title.
        ContactsNameFormat contactNameFormat = ContactsNameFormat.loadSaved(getActivity());
        // A null or empty page adds no call rows, but the fixed entries are still added after this
        // method.
        if (items != null && !items.isEmpty())
        {
            for (CallRecord item : items)
            {
                View contentView = inflater.inflate(R.layout.dialog_pick_item, null);

                View clickableArea = contentView.findViewById(R.id.clickableArea);
                ImageView itemAvatar = contentView.findViewById(R.id.itemAvatar);
                SecureTextView avatarInitials = contentView.findViewById(R.id.avatarInitials);
                SecureTextView itemTitle = contentView.findViewById(R.id.itemTitle);
                SecureTextView itemDetails = contentView.findViewById(R.id.subText);
                SecureTextView countIndicator = contentView.findViewById(R.id.countIndicator);

                itemAvatar.setVisibility(View.VISIBLE);
                avatarInitials.setVisibility(View.GONE);
                itemDetails.setVisibility(View.VISIBLE);

                String itemTitleText = item.getFormattedParticipantNames(contactNameFormat);

                //-- set data
                itemTitle.setText(itemTitleText);
                // The subtext depends on the record. A single call with participants shows its
                // formatted number, and the subtext is hidden when the number is empty or hidden.
                // A single call without participants shows the nickname. Any other call shows its
                // call type label.
                if(item.isSingleCall())
                {
                    //Check if participants are available
                    if (item.hasParticipants())
                    {
                    //-- set the phone number
                        if (!TextUtils.isEmpty(item.getPhoneNumber()))
                        {
                            if (VoiceCallUtils.isHiddenNumber(item.getPhoneNumber()))
                            {
                                itemDetails.setVisibility(View.GONE);
                            }
                            else
                            {
                                itemDetails.setText(TextFormatUtils.formatPhoneNumber(item.getPhoneNumber()));
                            }
                        }
                        else
                        {
                            itemDetails.setVisibility(View.GONE);
                        }

                    //-- Set Image
                        if(item.getParticipants() != null && !item.getParticipants().isEmpty())
                        {
                            // Only the first participant's avatar is shown; with no participants
                            // the default avatar is used.
                            ContactBean contact = item.getParticipants().get(0);
                            AvatarManager.getInstance().showContactAvatar(itemAvatar, contact.getMemberId(),
                                    contact.getStandardId(), false, ImageSize.CONTACT_ITEM);
                        } else
                        {
                            itemAvatar.setImageResource(R.drawable.user_default_avatar);
                        }
                }
                    else
                    {
                        itemDetails.setText(item.getNickname());
                        itemAvatar.setImageResource(R.drawable.user_default_avatar);
                    }

                } else
                {
                    //-- Not a single call; show the call type
                    itemDetails.setText(item.getCallType().getLabel(getActivity()));
                }

                //-- hide the participant count
                countIndicator.setVisibility(View.GONE);
                //-- add view to dialog
                itemsContainer.addView(contentView);

                //-- set tag
                clickableArea.setTag(item);

                //-- set click listener
                clickableArea.setOnClickListener(itemClickListener);
            }
        }

    }

    /**
     * Adds the static item views to the dialog content area
     */
    private void addStaticItems(LayoutInflater inflater, LinearLayout itemsContainer)
    {
        //-- Dial Pad
        View dialPadContentView = inflater.inflate(R.layout.dialog_pick_static_item, null);

        // Both fixed entries use the same layout and listener and differ only in tag, icon and
        // text.
        View dialPadClickableArea = dialPadContentView.findViewById(R.id.clickableArea);
        ImageView dialPadItemIcon = dialPadContentView.findViewById(R.id.itemIcon);
        SecureTextView dialPadItemName = dialPadContentView.findViewById(R.id.itemName);


        //-- set data
        dialPadClickableArea.setTag(DIAL_PAD_TAG);
        // Shares the listener used by the call rows, so the host receives these entries through
        // the same onClick.
        dialPadClickableArea.setOnClickListener(itemClickListener);

        dialPadItemIcon.setImageResource(R.drawable.dialpad);
        dialPadItemName.setText(R.string.dialPad);

        //-- add view to dialog
        itemsContainer.addView(dialPadContentView);


        //-- Call Contact
        View callContactContentView = inflater.inflate(R.layout.dialog_pick_static_item, null);

        View callContactClickableArea = callContactContentView.findViewById(R.id.clickableArea);
        ImageView itemIcon = callContactContentView.findViewById(R.id.itemIcon);
        SecureTextView itemName = callContactContentView.findViewById(R.id.itemName);

        //-- set data
        callContactClickableArea.setTag(CALL_A_CONTACT_TAG);
        callContactClickableArea.setOnClickListener(itemClickListener);

        itemIcon.setImageResource(R.drawable.plus);
        itemName.setText(R.string.callContact);

        //-- add view to dialog
        itemsContainer.addView(callContactClickableArea);
    }

    //===========================
    //== Private Helper Methods
    //===========================
    /**
     * Dynamically adds contacts & static items to their respective containers
     */
    private void populateItems()
    {
        // inflater is cleared in onDestroy, so records that arrive after the dialog is destroyed
        // add no rows; both fields are set in onCreateView before the fetch starts.
        if (inflater != null && itemsContainer != null)
        {
            // Call rows are added first, so the fixed entries always come last.
            addContactItems(inflater, itemsContainer);
            addStaticItems(inflater, itemsContainer);
        }
    }

    private void configureWindow()
    {
        // Makes the dialog full-screen, untitled and transparent; requestFeature has to precede
        // the dialog's content, so onCreateView calls this first.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCancelable(true);
    }

    //===========================
    //== Table << Static >>
    //===========================
    private static final String CALL_LIST_COUNT_ARG_KEY = "CALL_LIST_COUNT_ARG";
    private static final String RELATED_MEMBER_ID = "RELATED_MEMBER_ID";
    //===========================
    //== Table << Data >>
    //===========================


    private ArrayList<CallRecord> items;
    /**
     * Page size passed to CallRepository, read from the arguments in onAttach.
     */
    private int callListCount;
    private long relatedMemberId; //Used to fetch a particular call list
    private Context context;

    /**
     * Kept so the asynchronous fetch callback can build rows after onCreateView has returned.
     */
    private LinearLayout itemsContainer;
    private LayoutInflater inflater;
    //===========================
    //== Table << Events >>
    //===========================
    private View.OnClickListener itemClickListener = new View.OnClickListener()
    {
        // Requires the attached activity to implement View.OnClickListener, and the cast throws
        // otherwise; context is also null after onDetach. The host receives the clicked view and
        // reads its tag, and the dialog closes after every tap.
        @Override
        public void onClick(View v)
        {
            //-- Let parent activity handle the click
            ((View.OnClickListener) context).onClick(v);

            //-- hide dialog
            dismiss();
        }
    };

    //===========================
    //== Supper Class Overrides
    //===========================

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.context = activity;
        //-- Retrieve arguments
        final Bundle args = getArguments();
        if (args != null)
        {
            // Defaults to 3 records and member id 0 when a key is missing; with no bundle at all
            // both fields stay 0.
            callListCount = args.getInt(CALL_LIST_COUNT_ARG_KEY, 3);
            relatedMemberId = args.getLong(RELATED_MEMBER_ID, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        configureWindow();
        this.inflater = inflater;
        //-- Inflate Content View
        View contentView = inflater.inflate(R.layout.dialog_pick_layout, null);

        //-- Retrieve Content Area
        itemsContainer = contentView.findViewById(R.id.itemsContainer);

        // The callback receives the page and fills the container; it may run after this method has
        // returned, so rows can appear after the dialog is shown.
        CallRepository.getInstance().fetchCallsPage(callListCount, relatedMemberId, records -> {
            items = records;

            //--populate items
            populateItems();
        });
        //-- Return inflated contentView
        return contentView;
    }

    /**
     * Free data when no longer in use
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // inflater is cleared here, unlike in onDetach, so a late fetch result builds nothing.
        context = null;
        inflater = null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        context = null;
    }


}
